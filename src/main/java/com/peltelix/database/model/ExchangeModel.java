/*
 * Holds one exchange entry. The id, telco, sim_slot and ussd come from JSON, while the label,
 * value, service number and payment type are set afterwards. toJson writes back only the four JSON
 * fields, whereas the parcel methods carry all eight. A JSON round trip therefore drops the rest,
 * but a parcel round trip keeps them.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ExchangeModel implements Parcelable {

    private String telco;
    private String simLabel;
    /**
     * The slot is 0 unless JSON or setSimSlot gives another.
     */
    private int simSlot = 0;
    private int value;
    private String ussd;
    private String serviceNumber;
    private String exchangeId;
    /**
     * Defaults to 1 and changes only through setPayType or a parcel.
     */
    private int payType = 1;

    public ExchangeModel() {

    }

    /**
     * json must not be null; a missing sim_slot gives slot 0.
     */
    public ExchangeModel(JSONObject json) {
        exchangeId = json.optString("id");
        // simLabel, value and serviceNumber are not in the JSON. They are set only through
        // setters.
        telco = json.optString("telco");
        simSlot = json.optInt("sim_slot");
        ussd = json.optString("ussd");
    }

    /**
     * Writes id, telco, sim_slot and ussd under the keys the JSON constructor reads, and returns
     * null if building fails. A null string field is left out of the output, so reading it back
     * yields an empty string.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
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
        return simLabel;
    }

    public void setSimLabel(String simLabel) {
        this.simLabel = simLabel;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getUssd() {
        return ussd;
    }

    public void setUssd(String ussd) {
        this.ussd = ussd;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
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
        dest.writeString(simLabel);
        dest.writeInt(simSlot);
        dest.writeInt(value);
        // payType is written between value and serviceNumber, and the constructor must read it at
        // that same position.
        dest.writeInt(payType);
        dest.writeString(ussd);
        dest.writeString(serviceNumber);
        dest.writeString(exchangeId);
    }

    /**
     * Reads in write order: two strings, three ints, then three strings.
     */
    private ExchangeModel(Parcel in) {
        this.telco = in.readString();
        this.simLabel = in.readString();
        this.simSlot = in.readInt();
        this.value = in.readInt();
        this.payType = in.readInt();
        this.ussd = in.readString();
        this.serviceNumber = in.readString();
        this.exchangeId = in.readString();
    }
}
