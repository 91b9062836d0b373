/*
 * Wraps a bill text and a detail string and passes both through a Parcel.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DepositRemindBill implements Parcelable {
    private String billText;
    private String billDetail;

    public DepositRemindBill() {

    }

    /**
     * Sets only the text; billDetail stays null until a parcel supplies it.
     */
    public DepositRemindBill(String s) {
        billText = s;
    }

    public String getBillText() {
        return billText;
    }

    public static final Parcelable.Creator<DepositRemindBill> CREATOR = new Parcelable.Creator<DepositRemindBill>() {
        public DepositRemindBill createFromParcel(Parcel in) {
            return new DepositRemindBill(in);
        }

        public DepositRemindBill[] newArray(int size) {
            return new DepositRemindBill[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings, text then detail, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billText);
        dest.writeString(billDetail);
    }

    private DepositRemindBill(Parcel in){
        this.billText = in.readString();
        this.billDetail = in.readString();
    }
}
