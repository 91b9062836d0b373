package com.peltelix.card;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every field, so the elements of items and promotions must be
 * serializable too.
 */
public class TopupOrder implements Serializable {
    public static String TYPE_DEPOSIT_LATE = "NAP_CHAM";
    public static String TYPE_DEPOSIT_FAST = "NAP_NHANH";
    public static String TYPE_DEPOSIT_PROMO = "NAP_VAO_KM";
    public static String TYPE_DEPOSIT_AFTERPAY = "NAP_CHAM_TRASAU";
    /**
     * TYPE_CARD_TOPUP and TYPE_CARD_PURCHASE hold the same string, so either constant matches the
     * same orders.
     */
    public static String TYPE_CARD_TOPUP = "TOPUP_CARD";
    public static String TYPE_UTILITY_BILL = "TTDIEN";
    public static String TYPE_BILL_PAYMENT = "PAYBILL";
    public static String TYPE_CARD_PURCHASE = "TOPUP_CARD";

    public static String TELCO_VIETTEL = "VTT";
    public static String TELCO_MOBIFONE = "VMS";
    public static String TELCO_VINAPHONE = "VNP";
    public static String TELCO_VIETNAMOBILE = "VNM";
    public static String TELCO_BEELINE = "BEE";
    public static String TELCO_VINAGAME = "ZING";
    public static String PROVIDER_VCOIN = "VCOIN";
    public static String PROVIDER_GATE = "GATE";
    public static String PROVIDER_ONCASH = "ONCASH";
    public static String PROVIDER_GARENA = "GARENA";

    /**
     * Status codes are not contiguous (9 and 10 follow 2), so compare with the constants rather
     * than by range.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_INACTIVE = 2;
    public static int STATUS_DONE = 9;
    public static int STATUS_CANCELLED = 10;

    List<TransactionItem> items;

    List<CardInfo2> promotions;

    int value;
    String label;
    String description;
    String type;
    int amount;
    String cardCode;
    long timestamp;
    int quantity;
    String note;
    boolean paid;
    int fee;
    long createdAt;
    boolean hidden;
    String provider;
    int multiplier;
    boolean enabled;
    public boolean isRead() {
        return enabled;
    }

    public void setRead(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return serial;
    }

    public void setDescription(String serial) {
        this.serial = serial;
    }

    String serial;
    public void setActualValue(int p) {
        position = p;
    }

    int position;
    public String getEmail() {
        return transactionId;
    }

    public void setEmail(String transactionId) {
        this.transactionId = transactionId;
    }


    public int getQuantity() {
        return multiplier;
    }

    public void setQuantity(int multiplier) {
        this.multiplier = multiplier;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    String transactionId;


    public List<TransactionItem> getItems() {
        return items;
    }

    public void setItems(List<TransactionItem> items) {
        this.items = items;
    }

    /**
     * Never returns null; a missing description reads as an empty string.
     */
    public String getTelcoName() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public void setTelcoName(String description) {
        this.description = description;
    }

    public void setGroupType(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isRepeat() {
        return hidden;
    }

    public void setRepeat(boolean hidden) {
        this.hidden = hidden;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return cardCode;
    }

    public void setMessage(String cardCode) {
        this.cardCode = cardCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return quantity;
    }

    public void setStatus(int quantity) {
        this.quantity = quantity;
    }

    public String getNumber() {
        return note;
    }

    public void setNumber(String note) {
        this.note = note;
    }

    public boolean isPrepaid() {
        return paid;
    }

    public void setPrepaid(boolean paid) {
        this.paid = paid;
    }

    public int getId() {
        return fee;
    }

    public void setId(int fee) {
        this.fee = fee;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Maps a type code to its display label. Null, empty and unmatched codes all give an empty
     * string. This includes TYPE_UTILITY_BILL and TYPE_BILL_PAYMENT.
     */
    public static String describeType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        if (type.equals(TopupOrder.TYPE_DEPOSIT_LATE)) {
            return "Nạp chậm";
        } else if (type.equals(TopupOrder.TYPE_DEPOSIT_FAST)) {
            return "Nạp ngay";
        } else if (type.equals(TopupOrder.TYPE_DEPOSIT_PROMO)) {
            return "Nạp vào KM";
        } else if (type.equals(TopupOrder.TYPE_DEPOSIT_AFTERPAY)) {
            return "Nạp trả sau";
        } else if (type.equals(TopupOrder.TYPE_CARD_TOPUP)) {
            return "Mua mã thẻ";
        } else if (type.equals(TopupOrder.TYPE_UTILITY_BILL)) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Only card-code orders scale by multiplier: value 50000 with multiplier 3 gives 150000. Every
     * other type returns value as is and ignores multiplier.
     */
    public int getTotalValue() {
        if (TopupOrder.TYPE_CARD_TOPUP.equals(type)) {
            return value * multiplier;
        } else {
            return value;
        }
    }


    /**
     * Running total kept apart from amount. add and subtract feed it from getTotalValue, not from
     * the other order's amount or totalAmount.
     */
    int totalAmount = 0;

    /**
     * Folds o into this order and leaves o unchanged. amount sums raw amounts, while totalAmount
     * sums the values from getTotalValue.
     */
    public void add(TopupOrder o) {
        this.amount += o.amount;
        this.totalAmount += o.getTotalValue();
    }

    /**
     * Exact inverse of add for the same o, as long as its value, multiplier, type and amount have
     * not changed in between.
     */
    public void subtract(TopupOrder o) {
        this.amount -= o.amount;
        this.totalAmount -= o.getTotalValue();
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * True only for the five mobile network codes. Null, empty and every other provider code,
     * TELCO_VINAGAME included, give false.
     */
    public boolean isMobileTelco() {
        if (TextUtils.isEmpty(provider)) {
            return false;
        }
        return (provider.equals(TopupOrder.TELCO_VIETTEL)
                || provider.equals(TopupOrder.TELCO_VINAPHONE)
                || provider.equals(TopupOrder.TELCO_MOBIFONE)
                || provider.equals(TopupOrder.TELCO_VIETNAMOBILE)
                || provider.equals(TopupOrder.TELCO_BEELINE)
        );
    }

    /**
     * Null or empty gives an empty string. Any code not listed comes back unchanged, so callers
     * always get some text for a non-empty code.
     */
    public static String describeTelco(String provider) {
        if (TextUtils.isEmpty(provider)) {
            return "";
        }
        if (provider.equals(TopupOrder.TELCO_VIETTEL)) {
            return "Viettel";
        } else if (provider.equals(TopupOrder.TELCO_VINAPHONE)) {
            return "Vina";
        } else if (provider.equals(TopupOrder.TELCO_MOBIFONE)) {
            return "Mobi";
        } else if (provider.equals(TopupOrder.TELCO_VIETNAMOBILE)) {
            return "VNMobile";
        } else if (provider.equals(TopupOrder.TELCO_BEELINE)) {
            return "Beeline";
        } else if (provider.equals(TopupOrder.TELCO_VINAGAME)) {
            return "VinaGame";
        } else if (provider.equals(TopupOrder.PROVIDER_VCOIN)) {
            return "VTC";
        } else if (provider.equals(TopupOrder.PROVIDER_GATE)) {
            return "FPT";
        } else if (provider.equals(TopupOrder.PROVIDER_ONCASH)) {
            return "Net2E";
        } else if (provider.equals(TopupOrder.PROVIDER_GARENA)) {
            return "Garena";
        } else if (provider.equals("VMSDATA")) {
            return "3G Mobi";
        }
        return provider;
    }

    public List<CardInfo2> getCards() {
        return promotions;
    }

    public void setCards(List<CardInfo2> promotions) {
        this.promotions = promotions;
    }
}
