/*
 * Holds one bank record parsed from JSON and carries it between Android components as a
 * Parcelable. The JSON constructor derives two flags from letter codes and builds a display name.
 * writeToParcel and the private Parcel constructor copy all eleven fields in one fixed order.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class Bank implements Parcelable {

    private String bankRecordId;
    private String bankId;
    private String bankCode;
    private String bankName;
    private String bankShortName;
    private String keyword;
    private boolean requireBranch = false;
    private String bankNote;
    private String bankAlias;

    private String displayName;

    private boolean realtimeTransfer = false;

    public Bank(){

    }

    public Bank(JSONObject json) {
        // A null object leaves every field at its default: null strings and both flags false.
        if (json == null) return;

        bankRecordId = json.optString("id");
        bankId = json.optString("bank_id");
        bankName = json.optString("bank_name", "");
        bankShortName = json.optString("bank_short_name", "");
        keyword = json.optString("keyword");

        String requireBranchStr = json.optString("require_branch");
        String realtimeTransferStr = json.optString("realtime_transfer");
        // "Y" or "R" in any case both mean a branch is required, so "r" gives true, while "N" or a
        // missing key gives false.
        requireBranch = "Y".equalsIgnoreCase(requireBranchStr) || "R".equalsIgnoreCase(requireBranchStr);
        realtimeTransfer = "Y".equalsIgnoreCase(realtimeTransferStr);

        // Both names pass through AppUtils.removeDiacritics and are joined by one space.
        displayName = AppUtils.getInstance().removeDiacritics(bankName) + " " + AppUtils.getInstance().removeDiacritics(bankShortName);
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public boolean isRequireBranch() {
        return requireBranch;
    }

    public boolean isRealtimeTransfer() {
        return realtimeTransfer;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as a single byte, 1 or 0. The Parcel constructor reads the fields in exactly
     * this order, so a field added here must be read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankRecordId);
        dest.writeString(bankId);
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(bankShortName);
        dest.writeString(keyword);
        dest.writeByte((byte) (requireBranch ? 1 : 0));
        dest.writeString(bankNote);
        dest.writeString(bankAlias);
        dest.writeString(displayName);
        dest.writeByte((byte) (realtimeTransfer ? 1 : 0));
    }

    private Bank(Parcel in){
        this.bankRecordId = in.readString();
        this.bankId = in.readString();
        this.bankCode = in.readString();
        this.bankName = in.readString();
        this.bankShortName = in.readString();
        this.keyword = in.readString();
        // Only a byte equal to 1 reads as true.
        this.requireBranch = in.readByte() == 1;
        this.bankNote = in.readString();
        this.bankAlias = in.readString();
        this.displayName = in.readString();
        this.realtimeTransfer = in.readByte() == 1;
    }
}
