/*
 * Describes a transfer recipient: bank, card name and number, a type, and optional province,
 * branch and description. It is built from separate values the caller passes in or from a JSON
 * object. It crosses Android component boundaries as a Parcelable through CREATOR.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class TransferPayee implements Parcelable {
    /**
     * Set only by the JSON and Parcel constructors.
     */
    private String id;
    private String bankId;
    private String bankName;
    private String bankShortName;
    private String cardType;
    private String cardName;
    private String cardNumber;
    private String type;
    private String provinceId;
    private String provinceName;
    private String branchId;
    private String branchName;
    private String description;

    /**
     * Leaves id null, since only the JSON and Parcel paths read an id. A payee made this way has
     * no id until it is rebuilt from one of those sources.
     */
    public TransferPayee(String type,
                         String bankId,
                         String bankName,
                         String bankShortName,
                         String cardName,
                         String cardNumber,
                         String provinceId,
                         String provinceName,
                         String branchId,
                         String branchName,
                         String description){
        this.type = type;
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankShortName = bankShortName;
        this.cardName = cardName;
        this.cardNumber = cardNumber;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.branchId = branchId;
        this.branchName = branchName;
        this.description = description;
    }


    /**
     * The core fields use optString, so a missing key gives "". The province, branch and
     * description fields are read through AppUtils.optStringOrNull instead of optString. jsonObj
     * must not be null.
     */
    public TransferPayee(JSONObject jsonObj) {
        this.id = jsonObj.optString("id");
        this.bankId = jsonObj.optString("bank_id");
        this.bankName = jsonObj.optString("bank_name");
        this.bankShortName = jsonObj.optString("bank_short_name");
        this.cardName = jsonObj.optString("card_name");
        this.cardNumber = jsonObj.optString("card_number");
        this.type = jsonObj.optString("type");
        this.provinceId = AppUtils.optStringOrNull(jsonObj, "province_id");
        this.provinceName = AppUtils.optStringOrNull(jsonObj, "province_name");
        this.branchId = AppUtils.optStringOrNull(jsonObj, "branch_id");
        this.branchName = AppUtils.optStringOrNull(jsonObj, "branch_name");
        this.description = AppUtils.optStringOrNull(jsonObj, "description");
    }

    public String getId() {
        return id;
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

    public String getCardName() {
        return cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getType() {
        return type;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen strings in a fixed order that the Parcel constructor mirrors, with cardType
     * between bankShortName and cardName. A field added or moved on one side must be matched on
     * the other, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(bankShortName);
        dest.writeString(cardType);
        dest.writeString(cardName);
        dest.writeString(cardNumber);
        dest.writeString(type);
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(description);
    }

    /**
     * Reads back the same thirteen strings in write order. This is the only constructor that
     * assigns every field, cardType included.
     */
    private TransferPayee(Parcel source) {
        this.id = source.readString();
        this.bankId = source.readString();
        this.bankName = source.readString();
        this.bankShortName = source.readString();
        this.cardType = source.readString();
        this.cardName = source.readString();
        this.cardNumber = source.readString();
        this.type = source.readString();
        this.provinceId = source.readString();
        this.provinceName = source.readString();
        this.branchId = source.readString();
        this.branchName = source.readString();
        this.description = source.readString();
    }

    /**
     * The Android framework uses this to rebuild payees from a Parcel through the private
     * constructor. newArray gives typed arrays of the requested size.
     */
    public static final Creator<TransferPayee> CREATOR = new Creator<TransferPayee>() {
        @Override
        public TransferPayee createFromParcel(Parcel source) {
            return new TransferPayee(source);
        }

        @Override
        public TransferPayee[] newArray(int size) {
            return new TransferPayee[size];
        }
    };
}
