/*
 * Collects what the user chooses while booking a trip. The trip details are given to the
 * constructor, and the seats, pickup and drop-off stops, customer contact and an optional coupon
 * are then set one by one. Only the trip fields and hour/minute are fixed at construction;
 * everything else stays null until its setter runs. The two JSON helpers turn the chosen stops
 * into request objects and return null when no stop has been chosen.
 */
package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BookingRequest implements Serializable {

    private String tripCode;
    private String fromName;
    private String toName;
    private String vehicleType;
    private String companyName;
    private String departureDate;
    /**
     * hour and minute are stored as given; nothing here checks their range.
     */
    private int hour;
    private int minute;
    /**
     * Starts empty, not null, until setRouteName is called.
     */
    private String routeName = "";
    /**
     * setSelectedSeats stores the caller's list itself, not a copy, so later changes to that list
     * show up here.
     */
    private ArrayList<Seat> selectedSeats;
    private StopPoint pickupPoint;
    private String customerName;
    private StopPoint dropOffPoint;
    private String customerPhone;
    private String customerEmail;
    private Coupon discount;

    /**
     * Leaves every field null or zero except routeName, which starts empty.
     */
    public BookingRequest() {

    }

    /**
     * Nothing is validated. Null strings are stored as given, except departureDate, which its
     * getter turns into an empty string.
     */
    public BookingRequest(String tripCode, String fromName, String toName, String vehicleType,
                          String companyName, String departureDate, int hour, int minute) {
        this.tripCode = tripCode;
        this.fromName = fromName;
        this.toName = toName;
        this.vehicleType = vehicleType;
        this.companyName = companyName;
        this.departureDate = departureDate;
        this.hour = hour;
        this.minute = minute;
    }

    public String getTripCode() {
        return tripCode;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartureDate() {
        // A null departure date is replaced by an empty string and stored, so this getter never returns
        // null.
        if (departureDate == null) {
            departureDate = "";
        }
        return departureDate;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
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
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public Coupon getDiscount() {
        return discount;
    }

    public void setDiscount(Coupon discount) {
        this.discount = discount;
    }

    /**
     * Writes the stop's relative time, not its absolute time, together with its id, name and
     * address. Returns null when no pickup point is set or when building the object throws.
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
     * Mirrors getPickupPointJson for the drop-off stop, with the same four keys and the same null
     * results.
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
