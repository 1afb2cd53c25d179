package com.elvevo.core;

/**
 * A refund to a card, not tied to any sale.
 */
public class CoreUnreferencedRefund {

    /**
     * Amount to refund.
     */
    private double amount;

    /**
     * Currency code.
     */
    private String currency;

    /**
     * Card number.
     */
    private String cardNumber;

    /**
     * Expiry date, MMYY.
     */
    private String expiryDate;

    public final double getAmount() {
        return amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
