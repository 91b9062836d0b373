package com.peltelix.card;

/**
 * A wallet transaction as the history lists it. Fields the reply lacks keep their Java defaults of
 * 0 or null.
 */
public class TransactionItem {

    int quantity;
    String message;
    String telco;
    int balance;
    int transactionFee;
    String displayType;
    String number;
    int amount;
    long time;
    String transType;
    int price;
    String topupType;
    int displayId;
    int id;

    public long getTime() {
        return time;
    }

    public String getTransType() {
        return transType;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }

    public int getDisplayId() {
        return displayId;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private String iconUrl;
}
