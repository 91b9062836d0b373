/*
 * Holds one received transfer: its type and type group, bank and card details, optional province
 * and branch, value, fee, a token, a status code and a creation date. It is filled from a JSON
 * object or from a Parcel. The no-argument constructor leaves every field at its Java default.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class TransferReceived implements Parcelable {
    private String id;
    private String type;
    private String bankId;
    private String bankName;
    private String bankShortName;
    private String cardName;
    private String cardNumber;
    private String priceDesc;
    /**
     * typeGroup and token have no getters. In the shown code they are read only by writeToParcel.
     */
    private String typeGroup;
    private String provinceId;
    private String provinceName;
    private String branchId;
    private String branchName;
    private long value;
    private long fee;
    private String token;
    private int status;
    private long createDate;



    public TransferReceived() {

    }

    /**
     * Reads in write order, which is not declaration order: bankId and the four province and
     * branch fields come after createDate.
     */
    private TransferReceived(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.bankName = in.readString();
        this.bankShortName = in.readString();
        this.cardName = in.readString();
        this.cardNumber = in.readString();
        this.priceDesc = in.readString();
        this.typeGroup = in.readString();
        this.value = in.readLong();
        this.fee = in.readLong();
        this.token = in.readString();
        this.status = in.readInt();
        this.createDate = in.readLong();
        this.bankId = in.readString();
        this.provinceId = in.readString();
        this.provinceName = in.readString();
        this.branchId = in.readString();
        this.branchName = in.readString();
    }

    public TransferReceived(JSONObject jsonObj) {
        this.id = jsonObj.optString("id");
        this.type = jsonObj.optString("type");
        // Unlike the other strings, bankId passes an explicit "" fallback. A plain optString also
        // returns "" for a missing key, so the two forms behave the same when the key is absent.
        this.bankId = jsonObj.optString("bank_id", "");
        this.bankName = jsonObj.optString("bank_name");
        this.bankShortName = jsonObj.optString("bank_short_name");
        this.cardName = jsonObj.optString("card_name");
        this.cardNumber = jsonObj.optString("card_number");
        this.priceDesc = jsonObj.optString("price_desc");
        this.typeGroup = jsonObj.optString("type_group");
        // These four go through AppUtils.optStringOrNull rather than optString, so they do not
        // take the plain empty-string default used above.
        this.provinceId = AppUtils.optStringOrNull(jsonObj, "province_id");
        this.provinceName = AppUtils.optStringOrNull(jsonObj, "province_name");
        this.branchId = AppUtils.optStringOrNull(jsonObj, "branch_id");
        this.branchName = AppUtils.optStringOrNull(jsonObj, "branch_name");
        // value and fee are read as longs and status as an int, each 0 when the key is missing.
        this.value = jsonObj.optLong("value");
        this.fee = jsonObj.optLong("fee");
        this.token = jsonObj.optString("token");
        this.status = jsonObj.optInt("status");
        this.createDate = jsonObj.optLong("create_date");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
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

    public String getPriceDesc() {
        return priceDesc;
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

    public long getValue() {
        return value;
    }


    public long getFee() {
        return fee;
    }

    public int getStatus() {
        return status;
    }



    public long getCreateDate() {
        return createDate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eighteen values: first id through createDate, then bankId, provinceId, provinceName,
     * branchId and branchName at the end. The Parcel constructor must read them in exactly this
     * sequence, so a new field belongs at the same spot on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(bankName);
        dest.writeString(bankShortName);
        dest.writeString(cardName);
        dest.writeString(cardNumber);
        dest.writeString(priceDesc);
        dest.writeString(typeGroup);
        dest.writeLong(value);
        dest.writeLong(fee);
        dest.writeString(token);
        dest.writeInt(status);
        dest.writeLong(createDate);
        dest.writeString(bankId);
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(branchId);
        dest.writeString(branchName);
    }



    /**
     * Rebuilds records through the private Parcel constructor. newArray gives typed arrays of the
     * requested size.
     */
    public static final Creator<TransferReceived> CREATOR = new Creator<TransferReceived>() {
        @Override
        public TransferReceived createFromParcel(Parcel source) {
            return new TransferReceived(source);
        }

        @Override
        public TransferReceived[] newArray(int size) {
            return new TransferReceived[size];
        }
    };
}
