/*
 * Holds one stop with its offset time from JSON and an absolute time found by adding the departure
 * time passed in.
 */
package com.peltelix.database.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StopPoint implements Serializable {

    private int id;
    private String name;
    private String address;
    private long time;
    private long absoluteTime;

    public StopPoint() {

    }

    public StopPoint(JSONObject jsonObject, long departTime) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        address = jsonObject.optString("address");
        // A missing time gives 0, which makes the absolute time equal to departTime.
        time = jsonObject.optLong("time", 0);
        // The sum uses whatever unit the caller supplies; Booking passes minutes of day, so 450
        // plus an offset of 15 gives 465.
        absoluteTime = time + departTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }

    public long getAbsoluteTime() {
        return absoluteTime;
    }
}
