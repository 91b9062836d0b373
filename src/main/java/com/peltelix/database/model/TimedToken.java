/*
 * Pairs a token string with an expiry time and tells whether that time has passed, using a time
 * the caller supplies.
 */
package com.peltelix.database.model;

import android.util.Log;

import java.io.Serializable;

public class TimedToken implements Serializable {

    private String prefix;
    private long expiresAt;


    public TimedToken() {
    }

    public TimedToken(String token, long expiresAt) {
        this.prefix = token;
        this.expiresAt = expiresAt;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * An expiresAt of 0 never counts as expired. Otherwise the token is expired once currentTime
     * reaches expiresAt: with expiresAt 1000, a currentTime of 1000 is expired and 999 is not.
     * Each call logs both values under the tag "CHECK".
     */
    public boolean isExpired(long currentTime){
        Log.d("CHECK", "time: " + expiresAt + " - " + currentTime);
        return this.expiresAt != 0 && this.expiresAt <= currentTime;
    }
}
