/*
 * Holds a contact's name, phone number and prepaid flag, and converts them to and from a
 * JSONObject keyed "name", "number" and "prepaid"; toString puts the number before the name.
 */
package com.peltelix.screen.contact;

import org.json.JSONObject;

public class ContactInfo {
    protected String name;
    protected String number;
    protected boolean prepaid;

    public ContactInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public ContactInfo(String name, String number, boolean prepaid) {
        this.name = name;
        this.number = number;
        this.prepaid = prepaid;
    }

    /**
     * Absent keys do not throw here, and a missing prepaid flag falls back to false.
     */
    public ContactInfo(JSONObject object) {
        name = object.optString("name");
        number = object.optString("number");
        prepaid = object.optBoolean("prepaid", false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public boolean getPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    /**
     * Any exception while building the object makes this return null instead of throwing, so
     * callers must check the result for null.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("number", number);
            object.put("prepaid", prepaid);
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return number + " " + name;
    }
}
