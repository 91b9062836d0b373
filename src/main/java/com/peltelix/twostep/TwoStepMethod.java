package com.peltelix.twostep;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** A kind of two-step verification (TOTP, EMAIL, SMS, NOTIFY, or the screen's GUIDE) and its options. */
public class TwoStepMethod {

    private final String type;
    private final List<TwoStepOption> options = new ArrayList<>();
    /** The method offered first at sign-in. */
    public boolean isDefault;

    public TwoStepMethod(String type) {
        this.type = type;
    }

    public TwoStepMethod(String type, JSONArray value) throws JSONException {
        this(type);
        for (int i = 0; i < value.length(); i++) {
            options.add(new TwoStepOption(value.getJSONObject(i)));
        }
    }

    public String getType() {
        return type;
    }

    public List<TwoStepOption> getOptions() {
        return options;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
