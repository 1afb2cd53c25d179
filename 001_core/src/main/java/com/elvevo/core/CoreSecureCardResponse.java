package com.elvevo.core;

/**
 * The gateway's answer about a stored card.
 */
public class CoreSecureCardResponse {

    /**
     * Merchant's reference of the card.
     */
    private String merchantReference;

    /**
     * Reference the gateway gave the card.
     */
    private String cardReference;

    /**
     * Card number with all but the last four digits hidden.
     */
    private String maskedCardNumber;

    /**
     * Expiry date, MMYY.
     */
    private String expiryDate;

    /**
     * Card holder name.
     */
    private String cardHolderName;

    public final String getMerchantReference() {
        return merchantReference;
    }

    public final void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public final String getCardReference() {
        return cardReference;
    }

    public final void setCardReference(String cardReference) {
        this.cardReference = cardReference;
    }

    public final String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public final void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final String getCardHolderName() {
        return cardHolderName;
    }

    public final void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}
