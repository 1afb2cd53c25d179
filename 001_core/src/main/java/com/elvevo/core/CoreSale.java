package com.elvevo.core;

import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.TransactionType;

/**
 * A sale to send to the gateway. The subclass tells how the card was read.
 */
public abstract class CoreSale {

    /**
     * Amount.
     */
    private double amount;

    /**
     * Currency code.
     */
    private String currency;

    /**
     * Sale or pre-authorisation.
     */
    private TransactionType transactionType = TransactionType.SALE;

    /**
     * EMV processing of the sale.
     */
    private CoreEmvType emvType = CoreEmvType.STANDARD;

    /**
     * How the card was presented.
     */
    private CoreTransactionInputMethod transactionInputMethod =
            CoreTransactionInputMethod.SWIPE_OR_INSERT;

    /**
     * Signature of the card holder, may be null.
     */
    private CoreSignature signature;

    /**
     * Local date and time, set when the sale is queued offline.
     */
    private String dateTime;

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

    public final TransactionType getTransactionType() {
        return transactionType;
    }

    public final void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public final CoreEmvType getEmvType() {
        return emvType;
    }

    public final void setEmvType(CoreEmvType emvType) {
        this.emvType = emvType;
    }

    public final CoreTransactionInputMethod getTransactionInputMethod() {
        return transactionInputMethod;
    }

    public final void setTransactionInputMethod(CoreTransactionInputMethod transactionInputMethod) {
        this.transactionInputMethod = transactionInputMethod;
    }

    public final CoreSignature getSignature() {
        return signature;
    }

    public final void setSignature(CoreSignature signature) {
        this.signature = signature;
    }

    public final String getDateTime() {
        return dateTime;
    }

    public final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
