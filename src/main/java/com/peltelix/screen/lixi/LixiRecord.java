/*
 * Serializable record read from a JSON object's id, amount, user, fb_id and open_time keys;
 * amount, user and open time have getters.
 */
package com.peltelix.screen.lixi;

import java.io.Serializable;

import org.json.JSONObject;

public class LixiRecord implements Serializable {
    private String user;
    private String fbId;
    private int amount;
    private long openTime;
    private long id;

    public LixiRecord(JSONObject jsonObject) {
        // Missing or unconvertible keys fall back to 0 for numbers and an empty string for text.
        this.id = jsonObject.optLong("id", 0);
        this.amount = jsonObject.optInt("amount", 0);
        this.user = jsonObject.optString("user", "");
        this.fbId = jsonObject.optString("fb_id", "");
        this.openTime = jsonObject.optLong("open_time", 0);
    }

    /**
     * This form leaves both strings null and every number zero.
     */
    public LixiRecord() {

    }

    public int getAmount() {
        return amount;
    }

    public String getUser() {
        return user;
    }

    public long getOpenTime() {
        return openTime;
    }
}
