/*
 * Holds one bank branch record, filled from the JSON keys id, branch_id, branch_name and keyword,
 * and passed between components as a Parcelable.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BankBranch implements Parcelable {
    private String bankBranchRecordId;
    private String branchId;
    private String branchName;
    private String keyword;

    public BankBranch() {

    }

    public BankBranch(JSONObject json) {
        // A null object leaves all four fields null.
        if (json == null) return;

        // Missing keys become empty strings, not null, because optString without a fallback
        // returns "".
        bankBranchRecordId = json.optString("id");
        branchId = json.optString("branch_id");
        branchName = json.optString("branch_name");
        keyword = json.optString("keyword");

    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public static final Parcelable.Creator<BankBranch> CREATOR = new Parcelable.Creator<BankBranch>() {
        public BankBranch createFromParcel(Parcel in) {
            return new BankBranch(in);
        }

        public BankBranch[] newArray(int size) {
            return new BankBranch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings in the order the Parcel constructor reads them back, so both must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankBranchRecordId);
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(keyword);
    }

    private BankBranch (Parcel in) {
        bankBranchRecordId = in.readString();
        branchId = in.readString();
        branchName = in.readString();
        keyword = in.readString();
    }
}
