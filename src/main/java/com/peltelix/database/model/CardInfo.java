/*
 * Holds one transfer receiver built from a JSON object or from six strings, and passes it between
 * components as a Parcelable. writeToParcel and CREATOR must handle the six fields in the same
 * order.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The receiver of a bank transfer: an ATM card (type "card") or a bank account, with its holder's
 * name as the bank reports it.
 */
public class CardInfo implements Parcelable {
    private String bankId;
    private String bankName;
    private String bankShortName;
    private String type;
    private String accountNumber;
    private String holderName;

    /**
     * Reads the keys of a transfer receiver, the same ones TransferPayee reads.
     */
    public CardInfo(JSONObject json) {
        // Keys map by position: "card_number" fills accountNumber and "card_name" fills
        // holderName, for bank accounts too; optString gives an empty string for a missing key, so
        // no field is null here.
        this(json.optString("bank_id"), json.optString("bank_name"), json.optString("bank_short_name"),
                json.optString("type"), json.optString("card_number"), json.optString("card_name"));
    }

    /**
     * Takes the values as given, nulls included; the parcel constructor reads through this same
     * argument order.
     */
    public CardInfo(String bankId, String bankName, String bankShortName, String type, String accountNumber, String holderName) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankShortName = bankShortName;
        this.type = type;
        this.accountNumber = accountNumber;
        this.holderName = holderName;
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

    public String getType() {
        return type;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order at createFromParcel; a new field must go into both at
        // the same position.
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(bankShortName);
        dest.writeString(type);
        dest.writeString(accountNumber);
        dest.writeString(holderName);
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the six readString calls line up with the
            // six writes: bankId, bankName, bankShortName, type, accountNumber, holderName.
            return new CardInfo(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public CardInfo[] newArray(int size) {
            // Gives Android a typed array when it unparcels arrays of this class.
            return new CardInfo[size];
        }
    };
}
