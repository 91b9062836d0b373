package com.peltelix.card;

import org.json.JSONObject;

/**
 * A bank the wallet can be topped up from (banner/get-banks "all"), or one of the wallet's own
 * bank accounts to transfer to ("wp"). The fee of a deposit is fixedFee + amount * feePercent.
 */
public class BankAccount {
    private String code;
    private String name;
    private String logo;
    private double feePercent;
    private int fixedFee;
    private String accountName;
    private String accountNumber;
    private String branch;
    private boolean selected;

    public BankAccount(JSONObject json) {
        code = json.optString("code");
        name = json.optString("name");
        logo = json.optString("logo");
        feePercent = json.optDouble("fee_percent", 0);
        fixedFee = json.optInt("fee_additional", 0);
        accountName = json.optString("account_name");
        accountNumber = json.optString("account_number");
        branch = json.optString("branch");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * URL of the bank's logo.
     */
    public String getLogo() {
        return logo;
    }

    /**
     * The fee as a fraction of the amount (0.011 for 1.1%).
     */
    public double getFeePercent() {
        return feePercent;
    }

    public int getFixedFee() {
        return fixedFee;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBranch() {
        return branch;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
