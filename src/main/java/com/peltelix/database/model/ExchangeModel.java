package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Exchange entry parsed from JSON. Some fields are filled only through setters.
 */
public class ExchangeModel implements Parcelable {

    private String telco;
    private String networkCode;
    private int simSlot = 0;
    private int telcoIndex;
    private String ussd;
    private String ussdResponse;
    private String exchangeId;
    /**
     * Starts at 1. Neither the JSON constructor nor toJson carries it.
     */
    private int displayOrder = 1;

    public ExchangeModel() {

    }

    public ExchangeModel(JSONObject json) {
        exchangeId = json.optString("id");
        // networkCode, telcoIndex and ussdResponse are not in the JSON. They are set only through
        // setters.
        telco = json.optString("telco");
        // A missing sim_slot gives 0, the same as the field default.
        simSlot = json.optInt("sim_slot");
        ussd = json.optString("ussd");
    }

    /**
     * Writes only the four keys the JSON constructor reads, so a round trip keeps just those
     * fields. Returns null if building fails.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // output.
            json.put("id", exchangeId);
            json.put("telco", telco);
            json.put("sim_slot", simSlot);
            json.put("ussd", ussd);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getTelco() {
        return telco;
    }

    public void setTelco(String telco) {
        this.telco = telco;
    }

    public String getSimLabel() {
        return networkCode;
    }

    public void setSimLabel(String networkCode) {
        this.networkCode = networkCode;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public int getValue() {
        return telcoIndex;
    }

    public void setValue(int telcoIndex) {
        this.telcoIndex = telcoIndex;
    }

    public int getPayType() {
        return displayOrder;
    }

    public void setPayType(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getUssd() {
        return ussd;
    }

    public void setUssd(String ussd) {
        this.ussd = ussd;
    }

    public String getServiceNumber() {
        return ussdResponse;
    }

    public void setServiceNumber(String ussdResponse) {
        this.ussdResponse = ussdResponse;
    }

    public static final Creator<ExchangeModel> CREATOR = new Creator<ExchangeModel>() {
        public ExchangeModel createFromParcel(Parcel source) {
            return new ExchangeModel(source);
        }

        public ExchangeModel[] newArray(int size) {
            return new ExchangeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(telco);
        dest.writeString(networkCode);
        dest.writeInt(simSlot);
        dest.writeInt(telcoIndex);
        // displayOrder is written between telcoIndex and ussd, and the constructor must read it at
        // that same position.
        dest.writeInt(displayOrder);
        dest.writeString(ussd);
        dest.writeString(ussdResponse);
        dest.writeString(exchangeId);
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private ExchangeModel(Parcel in) {
        this.telco = in.readString();
        this.networkCode = in.readString();
        this.simSlot = in.readInt();
        this.telcoIndex = in.readInt();
        this.displayOrder = in.readInt();
        this.ussd = in.readString();
        this.ussdResponse = in.readString();
        this.exchangeId = in.readString();
    }
}
