package com.elvevo.core;

/**
 * A sale with the card number typed in.
 */
public class CoreSaleKeyed extends CoreSale {

    /**
     * Card number.
     */
    private String cardNumber;

    /**
     * Expiry date, MMYY.
     */
    private String expiryDate;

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
