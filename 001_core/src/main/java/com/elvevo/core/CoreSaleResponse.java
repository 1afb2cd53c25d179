package com.elvevo.core;

import com.elvevo.core.common.enums.InputMethod;
import com.elvevo.core.common.enums.TransactionState;
import com.elvevo.core.common.enums.TransactionType;

/**
 * The gateway's answer about a sale, also one entry of the transaction list.
 */
public class CoreSaleResponse extends CoreResponse {

    /**
     * Amount.
     */
    private double amount;

    /**
     * Tip added by a transaction update.
     */
    private double tipAmount;

    /**
     * Amount refunded so far.
     */
    private double refundedAmount;

    /**
     * Currency code.
     */
    private String currency;

    /**
     * Date and time of the sale.
     */
    private String dateTime;

    /**
     * Sale or pre-authorisation.
     */
    private TransactionType transactionType;

    /**
     * Open until the batch is closed.
     */
    private TransactionState state;

    /**
     * How the card was read.
     */
    private InputMethod inputMethod;

    /**
     * Card number with all but the last four digits hidden, may be null.
     */
    private String maskedCardNumber;

    public final double getAmount() {
        return amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final double getTipAmount() {
        return tipAmount;
    }

    public final void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public final double getRefundedAmount() {
        return refundedAmount;
    }

    public final void setRefundedAmount(double refundedAmount) {
        this.refundedAmount = refundedAmount;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getDateTime() {
        return dateTime;
    }

    public final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public final TransactionType getTransactionType() {
        return transactionType;
    }

    public final void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public final TransactionState getState() {
        return state;
    }

    public final void setState(TransactionState state) {
        this.state = state;
    }

    public final InputMethod getInputMethod() {
        return inputMethod;
    }

    public final void setInputMethod(InputMethod inputMethod) {
        this.inputMethod = inputMethod;
    }

    public final String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public final void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }
}
