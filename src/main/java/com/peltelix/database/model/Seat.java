/*
 * Describes one seat in a coach grid as read from JSON, plus a selected flag that the app toggles
 * locally. The seat key combines code, coach and grid position, so the same seat code in two
 * coaches stays distinct.
 */
package com.peltelix.database.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Seat implements Serializable {

    private int seatType;
    private int seatNumber;
    private String seatCode;
    private int rowNum;
    private int colNum;
    private int rowSpan;
    private int colSpan;
    private String seatGroup;
    private boolean available;
    private long fare;
    private int coachNum;
    /**
     * Client-side only; neither constructor reads it from JSON.
     */
    private boolean selected = false;
    private int status = 0;

    /**
     * A seat built without JSON gets status 1 and is unavailable, while seats built from JSON get
     * status 0.
     */
    public Seat() {
        status = 1;
        available = false;
    }

    public Seat(JSONObject jsonObject, int coachNum) {
        seatType = jsonObject.optInt("seat_type");
        seatNumber = jsonObject.optInt("seat_number");
        seatCode = jsonObject.optString("seat_code");
        rowNum = jsonObject.optInt("row_num");
        colNum = jsonObject.optInt("col_num");
        rowSpan = jsonObject.optInt("row_span");
        colSpan = jsonObject.optInt("col_span");
        seatGroup = jsonObject.optString("seat_group");
        // A missing is_available key counts as not available.
        available = jsonObject.optBoolean("is_available", false);
        fare = jsonObject.optLong("fare");
        status = 0;
        this.coachNum = coachNum;
    }

    /**
     * Sends only the number, code and fare; returns null if building the object throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("seat_number", seatNumber);
            jsonObject.put("seat_code", seatCode);
            jsonObject.put("fare", fare);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getSeatType() {
        return seatType;
    }

    public String getSeatCode() {
        return seatCode;
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColNum() {
        return colNum;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getFare() {
        return fare;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    /**
     * E.g. code A1 in coach 2 at row 3, column 4 gives "A1|2|3|4".
     */
    public String getSeatKey() {
        return seatCode + "|" + coachNum + "|" + rowNum + "|" + colNum;
    }
}
