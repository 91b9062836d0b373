package com.peltelix.twostep;

import org.json.JSONObject;

import java.util.Date;

/**
 * One way to confirm a sign-in, as the server lists it: an e-mail, a phone number (SMS), a TOTP
 * key or a device (NOTIFY).
 */
public class TwoStepOption {

    private final int id;
    private final String type;
    private final String label;
    /** The base32 key of a TOTP option; "" for the others. */
    private final String key;
    /** 0 until confirmed, 1 after. */
    private final int status;
    /** When it was added. */
    public final Date fromDate;

    public TwoStepOption(JSONObject json) {
        this.id = json.optInt("id");
        this.type = json.optString("type");
        this.label = json.optString("label", json.optString("identification"));
        this.key = json.optString("key");
        this.status = json.optInt("status");
        this.fromDate = new Date(json.optLong("created_at") * 1000);
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }
}
