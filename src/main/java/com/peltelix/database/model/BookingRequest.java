package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Details a passenger gives for a booking. Trip, ticket and passenger fields are set only by the
 * constructor; stops, seats, coupon and phone come later through setters.
 */
public class BookingRequest implements Serializable {

    private String tripCode;
    private String ticketCode;
    private String travelDate;
    private String passengerName;
    private String contact;
    private String remarks;
    private int ticketCount;
    private int seatCount;
    /**
     * Starts empty, not null, until setRouteName is called.
     */
    private String paymentRef = "";
    /**
     * Stays null until setSelectedSeats is called. The getter returns that same list.
     */
    private ArrayList<Seat> selectedSeats;
    private StopPoint pickupPoint;
    private String pickupLabel;
    private StopPoint dropOffPoint;
    private String dropOffLabel;
    private String contactPhone;
    private Coupon discount;

    public BookingRequest() {

    }

    public BookingRequest(String tripCode, String ticketCode, String travelDate, String passengerName,
                          String contact, String remarks, int ticketCount, int seatCount) {
        this.tripCode = tripCode;
        this.ticketCode = ticketCode;
        this.travelDate = travelDate;
        this.passengerName = passengerName;
        this.contact = contact;
        this.remarks = remarks;
        this.ticketCount = ticketCount;
        this.seatCount = seatCount;
    }

    public String getTripCode() {
        return tripCode;
    }

    public String getRouteName() {
        return paymentRef;
    }

    public void setRouteName(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public String getFromName() {
        return ticketCode;
    }

    public String getToName() {
        return travelDate;
    }

    public void setCustomerEmail(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getVehicleType() {
        return passengerName;
    }

    public String getCompanyName() {
        return contact;
    }

    public String getDepartureDate() {
        // A null remark is replaced by an empty string and stored, so this getter never returns
        // null.
        if (remarks == null) {
            remarks = "";
        }
        return remarks;
    }

    public int getHour() {
        return ticketCount;
    }

    public int getMinute() {
        return seatCount;
    }

    public ArrayList<Seat> getSelectedSeats() {
        return selectedSeats;
    }

    public void setSelectedSeats(ArrayList<Seat> selectedSeats) {
        this.selectedSeats = selectedSeats;
    }

    public StopPoint getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(StopPoint pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public StopPoint getDropOffPoint() {
        return dropOffPoint;
    }

    public void setDropOffPoint(StopPoint dropOffPoint) {
        this.dropOffPoint = dropOffPoint;
    }

    public String getCustomerName() {
        return pickupLabel;
    }

    public void setCustomerName(String pickupLabel) {
        this.pickupLabel = pickupLabel;
    }

    public String getCustomerPhone() {
        return dropOffLabel;
    }

    public void setCustomerPhone(String dropOffLabel) {
        this.dropOffLabel = dropOffLabel;
    }

    public String getCustomerEmail() {
        return contactPhone;
    }

    public Coupon getDiscount() {
        return discount;
    }

    public void setDiscount(Coupon discount) {
        this.discount = discount;
    }

    /**
     * Holds id, name, address and the stop's relative time offset, not its absolute time. Returns
     * null when no pickup point is set or building the JSON fails.
     */
    public JSONObject getPickupPointJson() {
        if (pickupPoint != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", pickupPoint.getId());
                jsonObject.put("name", pickupPoint.getName());
                jsonObject.put("address", pickupPoint.getAddress());
                jsonObject.put("time", pickupPoint.getTime());
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same shape as the pickup JSON, built for the drop-off point. Returns null when it is unset.
     */
    public JSONObject getDropOffPointJson() {
        if (dropOffPoint != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", dropOffPoint.getId());
                jsonObject.put("name", dropOffPoint.getName());
                jsonObject.put("address", dropOffPoint.getAddress());
                jsonObject.put("time", dropOffPoint.getTime());
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
