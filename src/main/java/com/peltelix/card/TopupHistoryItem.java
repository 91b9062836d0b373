/*
 * Plain holder for one history row. parseHistory in TopupHistoryFragment fills it through the
 * setters, and getView reads it back, reading telco directly from within the package. status can
 * be set but has no getter here.
 */
package com.peltelix.card;

public class TopupHistoryItem {
    /**
     * Holds the same string as TopupOrder.TYPE_UTILITY_BILL, so either constant matches the same
     * rows.
     */
    public static String TYPE_UTILITY_BILL = "TTDIEN";
    int value;
    int price;
    String message;
    /**
     * Stored in seconds, not milliseconds; getView multiplies it by 1000 before formatting.
     */
    long topupTime;
    int status;
    String number;
    String type;
    String telco;

    public String getTelco() {
        return telco;
    }

    public void setTelco(String telco) {
        this.telco = telco;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTopupTime() {
        return topupTime;
    }

    public void setTopupTime(long topupTime) {
        this.topupTime = topupTime;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
