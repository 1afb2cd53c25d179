package com.elvevo.core;

/**
 * The gateway's answer about a refund.
 */
public class CoreRefundResponse extends CoreResponse {

    /**
     * Amount refunded.
     */
    private double amount;

    /**
     * Reference of the refunded sale, null for an unreferenced refund.
     */
    private String saleReference;

    public final double getAmount() {
        return amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final String getSaleReference() {
        return saleReference;
    }

    public final void setSaleReference(String saleReference) {
        this.saleReference = saleReference;
    }
}
