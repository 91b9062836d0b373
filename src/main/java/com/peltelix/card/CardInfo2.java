/*
 * Holds one card record built from a JSON object: provider, code, serial, expiry, read flag and
 * ids, with toString giving a short code-and-serial line.
 */
package com.peltelix.card;

import org.json.JSONObject;

public class CardInfo2 {

    public static int count = 0;
    public static int defaultFlag = 1;

    String provider;
    private String cardCode, cardSerial;

    long expiredDate;
    int isRead;
    int id, schedulerId;

    public CardInfo2() {
    }

    /**
     * Only opt accessors are used, so missing keys become empty strings or 0; expired_date is read
     * as a long.
     */
    public CardInfo2(JSONObject object) {
        provider = object.optString("provider");
        cardCode = object.optString("card_code");
        cardSerial = object.optString("card_serial");
        expiredDate = object.optLong("expired_date");
        isRead = object.optInt("is_read");
        id = object.optInt("id");
        schedulerId = object.optInt("scheduler_id");
    }

    public int getSchedulerId() {
        return schedulerId;
    }

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * isRead is the only field with a setter, so it is the only value that changes after
     * construction.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return "Mã: " + cardCode + " Serial: " + cardSerial;
    }
}
