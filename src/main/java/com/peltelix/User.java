/*
 * Mutable account record holding identity, wallet balance, bank and card details and two status
 * ints, set and read through plain accessors with no validation.
 */
package com.peltelix;

public class User {
    private String facebookId;
    /**
     * phone starts null, and id and isAgent start at 0. The other fields take Java defaults:
     * null, 0, 0.0 or false.
     */
    private String phone = null;
    /**
     * Held as an int, so only whole units fit; the setter does no range check and keeps negative
     * values.
     */
    private int walletBalance;
    private String accountName;
    private String email;
    private String token;
    private boolean hasPassword;
    private String bankCode;
    private String bankName;
    /**
     * bankFeePercent is a double, so amounts carry binary floating-point rounding.
     */
    private double bankFeePercent;
    /**
     * Stored as a raw int; this class gives no meaning to its values.
     */
    private int bankMode;
    /**
     * Held as an int next to the double fee percent; how the two are combined is left to callers.
     */
    private int bankFixedFee;
    private int id = 0;
    private String bankAccountNumber;
    private String cardNumber;
    private String cardHolder;
    /**
     * Card month and year are strings, so leading zeros such as "07" are kept, and no format check
     * is made.
     */
    private String cardSinceMonth;
    private String cardSinceYear;
    private int ctvRefer;
    /**
     * isCtv and isAgent are ints rather than booleans, and their setters store any value
     * unchanged.
     */
    private int isCtv;
    private int isAgent = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns false until setHasPassword(true) has been called.
     */
    public boolean hasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public double getBankFeePercent() {
        return bankFeePercent;
    }

    public void setBankFeePercent(double bankFeePercent) {
        this.bankFeePercent = bankFeePercent;
    }

    public int getBankFixedFee() {
        return bankFixedFee;
    }

    public void setBankFixedFee(int bankFixedFee) {
        this.bankFixedFee = bankFixedFee;
    }

    public int getBankMode() {
        return bankMode;
    }

    public void setBankMode(int bankMode) {
        this.bankMode = bankMode;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCardSinceMonth() {
        return cardSinceMonth;
    }

    public void setCardSinceMonth(String cardSinceMonth) {
        this.cardSinceMonth = cardSinceMonth;
    }

    public String getCardSinceYear() {
        return cardSinceYear;
    }

    public void setCardSinceYear(String cardSinceYear) {
        this.cardSinceYear = cardSinceYear;
    }

    public int getIsCtv() {
        return isCtv;
    }

    public void setIsCtv(int isCtv) {
        this.isCtv = isCtv;
    }

    public int getCtvRefer() {
        return ctvRefer;
    }

    public void setCtvRefer(int ctvRefer) {
        this.ctvRefer = ctvRefer;
    }

    public int getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(int isAgent) {
        this.isAgent = isAgent;
    }
}
