/*
 * Serializable order model with string codes for order types and providers, int status codes, and
 * helpers that turn codes into display text. getTotalValue gives an order's worth, multiplying by
 * quantity only for card-code orders. add and subtract fold another order's amount and total into
 * this order's running fields. isMobileTelco and describeTelco both read the provider codes, while
 * describeType reads the type codes.
 */
package com.peltelix.card;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TopupOrder implements Serializable {
    /**
     * Type codes are compared with equals against the type field by describeType and
     * getTotalValue.
     */
    public static String TYPE_DEPOSIT_LATE = "NAP_CHAM";
    public static String TYPE_DEPOSIT_FAST = "NAP_NHANH";
    public static String TYPE_DEPOSIT_PROMO = "NAP_VAO_KM";
    public static String TYPE_DEPOSIT_AFTERPAY = "NAP_CHAM_TRASAU";
    /**
     * TYPE_CARD_TOPUP and TYPE_CARD_PURCHASE hold the same string, so any equals test on one also
     * matches the other.
     */
    public static String TYPE_CARD_TOPUP = "TOPUP_CARD";
    public static String TYPE_UTILITY_BILL = "TTDIEN";
    public static String TYPE_BILL_PAYMENT = "PAYBILL";
    public static String TYPE_CARD_PURCHASE = "TOPUP_CARD";

    /**
     * Provider codes read by isMobileTelco and describeTelco; only the first five count as mobile
     * telcos.
     */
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
     * Status codes for the int status field; nothing in this class compares against them.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_INACTIVE = 2;
    public static int STATUS_DONE = 9;
    public static int STATUS_CANCELLED = 10;

    /**
     * Serializing an order also serializes both lists, so each non-null list and its elements must
     * implement Serializable.
     */
    List<TransactionItem> items;

    List<CardInfo2> cards;

    int value;
    String groupType;
    String telcoName;
    String type;
    int amount;
    String message;
    long timestamp;
    int status;
    String number;
    boolean prepaid;
    int id;
    long createdAt;
    boolean repeat;
    String provider;
    int quantity;
    boolean read;
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String description;
    public void setActualValue(int actualValue) {
        this.actualValue = actualValue;
    }

    int actualValue;
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    String email;


    public List<TransactionItem> getItems() {
        return items;
    }

    public void setItems(List<TransactionItem> items) {
        this.items = items;
    }

    /**
     * Never returns null; a missing telco name reads as an empty string.
     */
    public String getTelcoName() {
        if (telcoName == null) {
            return "";
        }
        return telcoName;
    }

    public void setTelcoName(String telcoName) {
        this.telcoName = telcoName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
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
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Maps a type code to a display label. Null, empty, utility-bill and unknown codes all give an
     * empty string. Because the card-purchase constant equals TYPE_CARD_TOPUP, it also gets the
     * card-code label.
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
     * Only card-code orders scale by quantity: value 50000 with quantity 3 gives 150000. Every
     * other type returns value as is and ignores quantity.
     */
    public int getTotalValue() {
        if (TopupOrder.TYPE_CARD_TOPUP.equals(type)) {
            // The product is an int and wraps past Integer.MAX_VALUE.
            return value * quantity;
        } else {
            return value;
        }
    }


    /**
     * Running total of getTotalValue across added orders. It starts at 0 unless setTotalAmount
     * overrides it.
     */
    int totalAmount = 0;

    /**
     * Folds o into this order. Starting from amount 0 and totalAmount 0, adding a card-code order
     * with amount 20000, value 50000 and quantity 3 leaves amount 20000 and totalAmount 150000.
     * This order's own value and quantity are not counted.
     */
    public void add(TopupOrder o) {
        this.amount += o.amount;
        this.totalAmount += o.getTotalValue();
    }

    /**
     * Exact inverse of add for the same o, as long as its value, quantity, type and amount have
     * not changed in between.
     */
    public void subtract(TopupOrder o) {
        this.amount -= o.amount;
        this.totalAmount -= o.getTotalValue();
    }

    /**
     * Replaces the running total outright, discarding whatever add and subtract accumulated.
     */
    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * True only for the five mobile operator codes in provider. ZING, the voucher providers, an
     * empty or null provider and any other code give false. telcoName plays no part.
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
     * Returns a display name for a provider code; "VMSDATA" is matched as a literal. An unknown
     * code is returned unchanged, so "ABC" gives "ABC", while null or empty gives an empty string.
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

    /**
     * Returns the stored list reference, which is null if setCards was never called.
     */
    public List<CardInfo2> getCards() {
        return cards;
    }

    public void setCards(List<CardInfo2> cards) {
        this.cards = cards;
    }
}
