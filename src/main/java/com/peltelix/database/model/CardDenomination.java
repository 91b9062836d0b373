/*
 * Holds one card face value with two discount figures parsed from JSON, plus a selection flag for
 * the caller to set, and passes all four through a Parcel.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CardDenomination implements Parcelable {
    private int value;
    private double discount;
    private double inputDiscount;
    /**
     * Not read from JSON; it starts false and survives parceling.
     */
    private boolean selected = false;

    public CardDenomination() {

    }

    /**
     * json must not be null. A missing value gives 0, and missing discounts give 0.0.
     */
    public CardDenomination(JSONObject json) {
        value = json.optInt("value");
        discount = json.optDouble("discount", 0.0);
        inputDiscount = json.optDouble("input_discount", 0.0);
    }

    public int getValue() {
        return value;
    }

    public double getDiscount() {
        return discount;
    }

    public double getInputDiscount() {
        return inputDiscount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public static final Creator<CardDenomination> CREATOR = new Creator<CardDenomination>() {
        public CardDenomination createFromParcel(Parcel source) {
            return new CardDenomination(source);
        }

        public CardDenomination[] newArray(int size) {
            return new CardDenomination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor: an int, two doubles, then the flag as a
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeDouble(discount);
        dest.writeDouble(inputDiscount);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    private CardDenomination(Parcel in){
        this.value = in.readInt();
        this.discount = in.readDouble();
        this.inputDiscount = in.readDouble();
        this.selected = in.readByte() != 0;
    }
}
