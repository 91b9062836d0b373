/*
 * Represents one record parsed from a JSON object: transaction type, amount, fee, status,
 * reference id, text fields, partner id and creation date, plus a position supplied by the caller.
 * It can be passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, move the same twelve values in the same order.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class IntermediaryItem implements Parcelable {
    private String id;
    private String transType;
    private long amount;
    private long fee;
    /**
     * Both constructors assign every field, so these initial values are replaced on each path. A
     * missing JSON key yields 0 or the empty string from the opt getters instead.
     */
    private int status = 0;
    private int refId = 0;
    private String title = "";
    private String description = "";
    private String username = "";
    private String partnerRid = "";
    private long createDate = 0L;

    // tech fields
    private int index = 0;


    private IntermediaryItem(Parcel in) {
        id = in.readString();
        transType = in.readString();
        amount = in.readLong();
        fee = in.readLong();
        status = in.readInt();
        refId = in.readInt();
        title = in.readString();
        description = in.readString();
        username = in.readString();
        partnerRid = in.readString();
        createDate = in.readLong();

        // Read last because writeToParcel writes it last. A field added to one side must be added
        // at the same position on the other side, or every later read shifts.
        index = in.readInt();
    }

    /**
     * Uses opt getters throughout, so a missing key leaves 0 for numbers and the empty string for
     * strings instead of throwing. json itself must not be null.
     */
    public IntermediaryItem(JSONObject json, int index) {
        this.id = json.optString("id");
        this.transType = json.optString("trans_type");
        this.amount = json.optLong("amount");
        this.status = json.optInt("status");
        this.refId = json.optInt("ref_id");
        this.fee = json.optLong("fee");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.username = json.optString("username");
        this.partnerRid = json.optString("partner_rid");
        this.createDate = json.optLong("create_date");

        // index does not come from any JSON key. It is taken from the caller's argument.
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public long getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public int getRefId() {
        return refId;
    }

    public void setRefId(int refId) {
        this.refId = refId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUsername() {
        return username;
    }

    public String getPartnerRid() {
        return partnerRid;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(transType);
        dest.writeLong(amount);
        dest.writeLong(fee);
        dest.writeInt(status);
        dest.writeInt(refId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(username);
        dest.writeString(partnerRid);
        dest.writeLong(createDate);

        dest.writeInt(index);

    }

    public static final Creator<IntermediaryItem> CREATOR = new Creator<IntermediaryItem>() {
        @Override
        public IntermediaryItem createFromParcel(Parcel in) {
            return new IntermediaryItem(in);
        }

        @Override
        public IntermediaryItem[] newArray(int size) {
            return new IntermediaryItem[size];
        }
    };
}
