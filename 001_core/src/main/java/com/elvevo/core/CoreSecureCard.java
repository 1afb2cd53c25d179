package com.elvevo.core;

/**
 * A card stored at the gateway under the merchant's reference.
 */
public class CoreSecureCard {

    /**
     * Merchant's reference of the card.
     */
    private String merchantReference;

    /**
     * Card number.
     */
    private String cardNumber;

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

    public final String getCardHolderName() {
        return cardHolderName;
    }

    public final void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}
