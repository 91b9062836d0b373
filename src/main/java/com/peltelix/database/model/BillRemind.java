/*
 * Holds a bill reminder parsed from JSON, plus an enabled flag that the JSON does not set, and
 * passes it between components as a Parcelable.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BillRemind implements Parcelable {

    private long remindId;
    private int price;
    private String title;
    private String description;
    /**
     * Starts true and changes only through setEnabled or a parcel, so every reminder built from
     * JSON begins enabled.
     */
    private boolean enabled = true;

    public BillRemind() {

    }

    /**
     * json must not be null, because fillFromJson calls methods on it directly.
     */
    public BillRemind(JSONObject json) {
        fillFromJson(json);
    }

    public long getRemindId() {
        return remindId;
    }

    public int getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void fillFromJson(JSONObject json) {
        // A missing or non-numeric id or price becomes 0; a missing title or desc becomes an empty
        // string.
        remindId = json.optLong("id");
        price = json.optInt("price");
        title = json.optString("title");
        description = json.optString("desc");
    }

    public static final Parcelable.Creator<BillRemind> CREATOR = new Parcelable.Creator<BillRemind>() {
        public BillRemind createFromParcel(Parcel in) {
            return new BillRemind(in);
        }

        public BillRemind[] newArray(int size) {
            return new BillRemind[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remindId);
        dest.writeInt(price);
        dest.writeString(title);
        dest.writeString(description);
        // enabled travels as one byte and reads back as true for any non-zero value.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    private BillRemind(Parcel in){
        this.remindId = in.readLong();
        this.price = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.enabled = in.readByte() != 0;
    }
}
