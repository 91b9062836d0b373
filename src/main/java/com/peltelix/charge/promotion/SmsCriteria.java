/*
 * Describes one SMS offer for the same network or another network. Promotion reads type and amount
 * to price messages, and describe gives the label shown in its tag list.
 */
package com.peltelix.charge.promotion;

public class SmsCriteria extends ChargeBase {

    public static final int TYPE_FREE = 0;
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_DISCOUNT_AMOUNT = 2;

    /**
     * The value 1 means the same network ("nội"), and any other value means another network
     * ("ngoại").
     */
    private int internal;
    /**
     * Its meaning depends on type: a count of free messages for TYPE_FREE, a percent for
     * TYPE_DISCOUNT, or a price per message for TYPE_DISCOUNT_AMOUNT.
     */
    private int amount;
    private int type;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Copies amount, internal and type into a new instance. Null input gives null.
     */
    public static SmsCriteria copyOf(SmsCriteria criteria) {
        if (criteria == null) {
            return null;
        }

        SmsCriteria res = new SmsCriteria();

        res.amount = criteria.amount;
        res.internal = criteria.internal;
        res.type = criteria.type;
        return res;
    }


    public String describe() {
        String network = "nội";

        if (internal != 1) {
            network = "ngoại";
        }


        if (type == TYPE_FREE) {
            return amount + " tin nhắn " + network + " mạng miễn phí";
        } else if (type == TYPE_DISCOUNT) {
            return "Giảm " + amount + "% tin nhắn " + network + " mạng";
        } else if (type == TYPE_DISCOUNT_AMOUNT) {
            return "Giảm còn " + amount + "đ/tin nhắn " + network + " mạng";

        }
        // A type other than the three constants falls back to the plain label "SMS".
        return "SMS";
    }

    public void setInternal(int internal) {
        this.internal = internal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
