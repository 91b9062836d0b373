/*
 * Builds a booking from a server JSON record in which the from, to and pickup entries arrive as
 * JSON text nested inside string fields. Each nested string has its backslashes stripped and is
 * parsed on its own. A parse failure is printed and leaves that part's fields at their defaults.
 * The pickup stop is tied to the booking's pickup time of day, so it can carry an absolute time.
 * Quantity and confirmed seats are never read from JSON and change only through their setters.
 */
package com.peltelix.database.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class Booking implements Serializable {

    private String code;
    private String tripCode;
    private String fromName;
    private String toName;
    private int quantity;
    private long price;
    private long pickupDate;
    private String status;
    private String bookingCode;
    private String company;
    private StopPoint pickupPoint;
    private int fromId;
    private int toId;
    /**
     * Starts at 0 and changes only through setConfirmedSeats.
     */
    private int confirmedSeats = 0;
    private String note = "";

    public Booking() {
    }

    public Booking(JSONObject jsonObject) {

        // optString yields an empty string rather than null when a key is absent, and optLong
        // yields 0, so these top-level fields are never null after this constructor.
        tripCode = jsonObject.optString("trip_code");
        code = jsonObject.optString("code");
        bookingCode = jsonObject.optString("booking_code");
        price = jsonObject.optLong("price");
        pickupDate = jsonObject.optLong("pickup_date");
        status = jsonObject.optString("status");
        company = jsonObject.optString("company");
        
        String str = jsonObject.optString("from");
        if (!TextUtils.isEmpty(str)) {
            try {
                // Removes every backslash so that escaped quotes in the embedded text parse, e.g.
                // {\"id\":4} becomes {"id":4}.
                str = str.replaceAll("\\\\", "");
                JSONObject fromJson = new JSONObject(str);
                fromName = fromJson.optString("name");
                fromId = fromJson.optInt("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        str = jsonObject.optString("to");
        if (!TextUtils.isEmpty(str)) {
            try {
                str = str.replaceAll("\\\\", "");
                JSONObject toJson = new JSONObject(str);
                toName = toJson.optString("name");
                toId = toJson.optInt("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        str = jsonObject.optString("pickup");
        if (!TextUtils.isEmpty(str)) {
            try {
                Calendar calendar = Calendar.getInstance();
                // pickupDate is treated as seconds, hence the multiplication. The minutes-of-day
                // value is read in the device's default time zone, so 07:30 local gives 7 * 60 +
                // 30 = 450.
                calendar.setTimeInMillis(pickupDate * 1000);
                int pickupNum = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                str = str.replaceAll("\\\\", "");
                JSONObject pickupJson = new JSONObject(str);
                // The pickup stop's absolute time is its own offset plus this minutes-of-day
                // figure, e.g. 450 + 15 = 465.
                pickupPoint = new StopPoint(pickupJson, pickupNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCode() {
        return code;
    }

    public int getConfirmedSeats() {
        return confirmedSeats;
    }

    public void setConfirmedSeats(int confirmedSeats) {
        this.confirmedSeats = confirmedSeats;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPickupDate() {
        return pickupDate;
    }

    public String getStatus() {
        return status;
    }

    public StopPoint getPickupPoint() {
        return pickupPoint;
    }

    public String getCompany() {
        return company;
    }
}
