package com.elvevo.core;

/**
 * A refund of a sale the gateway holds.
 */
public class CoreRefund {

    /**
     * Reference of the sale.
     */
    private String reference;

    /**
     * Amount to refund.
     */
    private double amount;

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final double getAmount() {
        return amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }
}
