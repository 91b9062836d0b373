/*
 * Holds one call-charging promotion rule: a free-minute allowance, a free minute range, a percent
 * discount or a fixed per-minute price, chosen by type. It also records whether the rule applies
 * to same-network calls. Fields are filled through the setters, duplicated with copy, and turned
 * by describe into a Vietnamese sentence. The type decides which fields describe reads: minutes
 * for free calls, fromMinute and toMinute for free time, and discount for both discount kinds.
 */
package com.peltelix.charge.promotion;

public class PromotionItem extends ChargeBase {
    public static int TYPE_FREE_CALL = 1;
    public static int TYPE_FREE_TIME = 2;
    public static int TYPE_DISCOUNT_PERCENT = 3;
    public static int TYPE_DISCOUNT_AMOUNT = 4;

    private int type;
    private int minutes;
    private int discount;
    private int blockSeconds;
    private int fromMinute;
    private int toMinute;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getBlockSeconds() {
        return blockSeconds;
    }

    public void setBlockSeconds(int blockSeconds) {
        this.blockSeconds = blockSeconds;
    }

    public int getFromMinute() {
        return fromMinute;
    }

    public void setFromMinute(int fromMinute) {
        this.fromMinute = fromMinute;
    }

    public int getToMinute() {
        return toMinute;
    }

    public void setToMinute(int toMinute) {
        this.toMinute = toMinute;
    }

    /**
     * Sets the network field that describe reads; 1 means same network.
     */
    public void setIntra(int network) {
        this.network = network;
    }

    /**
     * Returns null for a null source; otherwise a new item with all seven int fields copied, so
     * later changes to the copy leave src as it was.
     */
    public static PromotionItem copy(PromotionItem src) {
        if (src == null)
            return null;
        PromotionItem r = new PromotionItem();
        r.type = src.type;
        r.minutes = src.minutes;
        r.discount = src.discount;
        r.blockSeconds = src.blockSeconds;
        r.fromMinute = src.fromMinute;
        r.toMinute = src.toMinute;
        r.network = src.network;
        return r;
    }

    // 1 = calls within the same network, anything else = calls to other networks
    private int network;

    public String describe() {

        // Example: type TYPE_FREE_CALL, minutes 30 and network 1 give "30 phút gọi nội mạng miễn
        // phí"; any network other than 1 switches the word to ngoại.
        String networkType = "nội";
        if (network != 1)
            networkType = "ngoại";

        if (type == TYPE_FREE_CALL) {
            return minutes + " phút gọi " + networkType + " mạng miễn phí";
        } else if (type == TYPE_FREE_TIME) {
            return "Miễn phí gọi " + networkType + " mạng từ phút " + fromMinute + " đến phút " + toMinute;
        } else if (type == TYPE_DISCOUNT_PERCENT) {
            return "Giảm " + discount + "% cuộc gọi " + networkType + " mạng";
        } else if (type == TYPE_DISCOUNT_AMOUNT) {
            return "Giảm còn " + discount + "đ/phút gọi " + networkType + " mạng";
        }
        // Reached for any type outside 1 to 4, including the default 0 of a fresh item.
        return "Call";
    }


}
