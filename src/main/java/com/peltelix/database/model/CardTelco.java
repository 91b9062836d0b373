/*
 * Holds one telecom provider and its card denominations, built from JSON or rebuilt from a Parcel.
 * The JSON constructor turns each object in the "value" array into a CardDenomination. The parcel
 * methods write the six strings, the selection flag and then that list, and read them back in the
 * same order.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardTelco implements Parcelable {
    private String name;
    private String code;
    private String imageUrl;
    private String ussdPrepaid;
    private String ussdPostpaid;
    private String serviceNumber;
    /**
     * Empty rather than null after the JSON constructor, even when "value" is missing; null after
     * the no-argument constructor.
     */
    private ArrayList<CardDenomination> denominations;
    private boolean selected = false;

    public CardTelco() {

    }

    public CardTelco(JSONObject json) {
        name = json.optString("name");
        code = json.optString("code");
        imageUrl = json.optString("img");
        ussdPrepaid = json.optString("ussd_prepaid");
        ussdPostpaid = json.optString("ussd_postpaid");
        serviceNumber = json.optString("service_number");
        // The selection is never taken from JSON, so every provider starts unselected.
        selected = false;

        denominations = new ArrayList<>();
        JSONArray denomArr = json.optJSONArray("value");
        if (denomArr != null) {
            int length = denomArr.length();
            for (int i = 0; i < length; i++) {
                // An element that is not an object throws inside the loop and is skipped, so
                // [{...}, 5, {...}] yields two denominations.
                try {
                    JSONObject denomJSON = denomArr.getJSONObject(i);
                    CardDenomination denom = new CardDenomination(denomJSON);
                    denominations.add(denom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUssdPrepaid() {
        return ussdPrepaid;
    }

    public String getUssdPostpaid() {
        return ussdPostpaid;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public ArrayList<CardDenomination> getDenominations() {
        return denominations;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static final Creator<CardTelco> CREATOR = new Creator<CardTelco>() {
        public CardTelco createFromParcel(Parcel source) {
            return new CardTelco(source);
        }

        public CardTelco[] newArray(int size) {
            return new CardTelco[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(imageUrl);
        dest.writeString(ussdPrepaid);
        dest.writeString(ussdPostpaid);
        dest.writeString(serviceNumber);
        dest.writeByte((byte) (selected ? 1 : 0));
        // The list is written last. Reading it needs CardDenomination's class loader, since it
        // holds Parcelable elements.
        dest.writeList(denominations);
    }

    private CardTelco(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.imageUrl = in.readString();
        this.ussdPrepaid = in.readString();
        this.ussdPostpaid = in.readString();
        this.serviceNumber = in.readString();
        this.selected = in.readByte() != 0;
        // readList appends into this list, so the list must be created before reading.
        this.denominations = new ArrayList<>();
        in.readList(this.denominations, CardDenomination.class.getClassLoader());
    }
}
