package com.peltelix.card;

/**
 * The parser fills only amount and responseDate. All other fields keep their Java defaults of 0 or
 * null.
 */
public class TransactionItem {

    int sequence;
    String label;
    String summary;
    int weight;
    int rank;
    String detail;
    String channel;
    int amount;
    long responseDate;
    String responseCode;
    int category;
    String reference;
    int state;
    int count;

    public long getResponseDate() {
        return responseDate;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getCategory() {
        return category;
    }

    public int getWeight() {
        return weight;
    }

    public int getState() {
        return state;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String _note) {
        this.note = _note;
    }

    private String note;
}
