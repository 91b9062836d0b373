/*
 * Describes one trip, parsed from a JSON object with a "route" part and a "company" part, or
 * restored from a Parcel. The JSON constructor reads route details, the first departure time,
 * fares, endpoint names and the company's overall rating, then derives totalMinutes from hour and
 * minute. Callers read values through getters, mark a trip with setSelected and setNote, and
 * compare fares through getMinFare.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.helper.NumberParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketTrip implements Parcelable {
    private long routeId;
    private String routeName;
    private String companyName;
    private String departureDate;
    private int duration;
    private String vehicleType;
    private String tripCode;
    private int hour;
    private int minute;

    private long originalFare;
    private long discountFare;

    private String fromName;
    private String toName;

    private String note;

    /**
     * Departure time as one count of minutes, hour * 60 + minute. It is set in both the JSON and
     * the Parcel constructors instead of being parceled. Example: hour 7 and minute 30 give 450.
     */
    private int totalMinutes;

    private float rating = 0;
    private float baseRating = 0;

    private boolean selected;


    public TicketTrip() {

    }

    /**
     * A missing "route" or "company" object leaves those fields at Java defaults: null strings and
     * zero numbers. totalMinutes then comes out as 0. dataJson itself must not be null.
     */
    public TicketTrip(JSONObject dataJson) {
        JSONObject routeJson = dataJson.optJSONObject("route");
        if (routeJson != null) {
            this.routeId = routeJson.optLong("id");
            this.routeName = routeJson.optString("name");

            this.departureDate = routeJson.optString("departure_date");
            this.duration = routeJson.optInt("duration");
            this.vehicleType = routeJson.optString("vehicle_type");

            // only the first departure time is used
            JSONArray departureTimesJsonArray = routeJson.optJSONArray("departure_times");
            if (departureTimesJsonArray != null && departureTimesJsonArray.length() > 0) {
                // getJSONObject throws when element 0 is not an object. The catch prints the error
                // and leaves tripCode, hour and minute at their defaults.
                try {
                    JSONObject firstTripJson = departureTimesJsonArray.getJSONObject(0);
                    this.tripCode = firstTripJson.optString("trip_code");
                    this.hour = firstTripJson.optInt("hour");
                    this.minute = firstTripJson.optInt("minute");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            JSONObject fareJson = routeJson.optJSONObject("fare");
            if (fareJson != null) {
                this.originalFare = fareJson.optLong("original");
                this.discountFare = fareJson.optLong("discount");
            }

            JSONObject fromJson = routeJson.optJSONObject("from");
            if (fromJson != null) {
                this.fromName = fromJson.optString("name");
            }

            JSONObject toJson = routeJson.optJSONObject("to");
            if (toJson != null) {
                this.toName = toJson.optString("name");
            }
        }

        JSONObject companyJson = dataJson.optJSONObject("company");
        if(companyJson != null){
            this.companyName = companyJson.optString("name");
            JSONObject ratingsJson = companyJson.optJSONObject("ratings");
            if(ratingsJson != null) {
                // The rating arrives as a string under "overall" and is parsed with 0f passed as
                // the fallback.
                this.rating = NumberParser.parseFloatOrDefault(ratingsJson.optString("overall"), 0f);
            }
        }

        // Computed after all parsing, so it uses whatever hour and minute were set. With no
        // departure times both stay 0 and so does totalMinutes.
        this.totalMinutes = this.hour * 60 + this.minute;
    }


    public String getRouteName() {
        return routeName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public int getDuration() {
        return duration;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getTripCode() {
        return tripCode;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public long getOriginalFare() {
        return originalFare;
    }

    /**
     * Returns the discount fare whenever it is positive, otherwise the original fare. Example:
     * original 200000 with discount 180000 returns 180000. With discount 0 it returns 200000.
     */
    public long getMinFare() {
        return discountFare > 0 ? discountFare : originalFare;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public float getRating() {
        return rating;
    }

    public float getBaseRating() {
        return baseRating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of fields here must match the Parcel constructor exactly. totalMinutes is left out
     * because the reader recomputes it. selected goes out as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(routeId);
        dest.writeString(routeName);
        dest.writeString(companyName);

        dest.writeString(departureDate);
        dest.writeInt(duration);
        dest.writeString(vehicleType);
        dest.writeString(tripCode);
        dest.writeInt(hour);
        dest.writeInt(minute);

        dest.writeLong(originalFare);
        dest.writeLong(discountFare);

        dest.writeString(fromName);
        dest.writeString(toName);

        dest.writeString(note);
        dest.writeFloat(rating);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * baseRating is neither written nor read, so a restored trip keeps its initial 0.
     */
    private TicketTrip(Parcel source) {
        this.routeId = source.readLong();
        this.routeName = source.readString();
        this.companyName = source.readString();

        this.departureDate = source.readString();
        this.duration = source.readInt();
        this.vehicleType = source.readString();
        this.tripCode = source.readString();
        this.hour = source.readInt();
        this.minute = source.readInt();
        // Recomputed right after hour and minute are read, because totalMinutes is never written
        // to the Parcel.
        this.totalMinutes = this.hour * 60 + this.minute;

        this.originalFare = source.readLong();
        this.discountFare = source.readLong();

        this.fromName = source.readString();
        this.toName = source.readString();

        this.note = source.readString();
        this.rating = source.readFloat();
        // Any non-zero byte reads back as true.
        this.selected = source.readByte() != 0;
    }

    public static final Creator<TicketTrip> CREATOR = new Creator<TicketTrip>() {
        @Override
        public TicketTrip createFromParcel(Parcel source) {
            return new TicketTrip(source);
        }

        @Override
        public TicketTrip[] newArray(int size) {
            return new TicketTrip[size];
        }
    };
}
