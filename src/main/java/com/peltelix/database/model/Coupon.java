/*
 * Reads a coupon's fields from JSON; absent numbers become 0 and absent strings become empty. Only
 * the code and the discount amount are exposed. The other values are kept on the object but have
 * no getters here.
 */
package com.peltelix.database.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Coupon implements Serializable {

    private String name;
    private int type;
    private String code;
    private int unit;
    private String unitDescription;
    private long value;
    private long maxDiscountValue;
    private long minApplyValue;
    private int maxTicketNumber;
    private long discount;

    public Coupon() {

    }

    public Coupon(JSONObject jsonObject) {

        name = jsonObject.optString("name");
        type = jsonObject.optInt("type");
        code = jsonObject.optString("code");
        unit = jsonObject.optInt("unit");
        unitDescription = jsonObject.optString("unit_description");
        value = jsonObject.optLong("value");
        maxDiscountValue = jsonObject.optLong("max_discount_value");
        minApplyValue = jsonObject.optLong("min_apply_value");
        maxTicketNumber = jsonObject.optInt("max_ticket_number");
        // Read straight from the "discount" key; it is not computed here from the value, the
        // limits or the ticket count.
        discount = jsonObject.optLong("discount");
    }

    public String getCode() {
        return code;
    }

    public long getDiscount() {
        return discount;
    }
}
