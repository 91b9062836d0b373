/*
 * Holds one history record: id, amount, request id, response description, share text and creation
 * date. It is parsed from JSON or passed between Android components as a Parcelable through
 * CREATOR.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TransferBalanceHistory implements Parcelable {
    private String id;
    /**
     * amount and requestId have no getters. In the shown code they are read only when parceling.
     */
    private long amount;
    private String requestId;
    private String responseDesc;
    private String share;
    private long createDate;



    public TransferBalanceHistory() {

    }



    /**
     * Only opt getters are used, so missing keys give "" for the strings and 0 for amount and
     * createDate. jsonObj must not be null.
     */
    public TransferBalanceHistory(JSONObject jsonObj) {
        this.id = jsonObj.optString("id");
        this.amount = jsonObj.optLong("amount");
        this.requestId = jsonObj.optString("request_id");
        this.responseDesc = jsonObj.optString("response_desc");
        this.share = jsonObj.optString("share");
        this.createDate = jsonObj.optLong("create_date");
    }

    public String getId() {
        return id;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public String getShare() {
        return share;
    }


    public long getCreateDate() {
        return createDate;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(amount);
        dest.writeString(requestId);
        dest.writeString(responseDesc);
        dest.writeString(share);
        dest.writeLong(createDate);
    }

    /**
     * Reads the six values in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later field.
     */
    private TransferBalanceHistory(Parcel source) {
        this.id = source.readString();
        this.amount = source.readLong();
        this.requestId = source.readString();
        this.responseDesc = source.readString();
        this.share = source.readString();
        this.createDate = source.readLong();
    }

    public static final Creator<TransferBalanceHistory> CREATOR = new Creator<TransferBalanceHistory>() {
        @Override
        public TransferBalanceHistory createFromParcel(Parcel source) {
            return new TransferBalanceHistory(source);
        }

        @Override
        public TransferBalanceHistory[] newArray(int size) {
            return new TransferBalanceHistory[size];
        }
    };
}
