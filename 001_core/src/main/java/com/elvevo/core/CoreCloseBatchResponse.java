package com.elvevo.core;

/**
 * The gateway's answer to closing the batch.
 */
public class CoreCloseBatchResponse {

    /**
     * Number of transactions closed.
     */
    private int transactionCount;

    /**
     * Sales less refunds of the closed transactions.
     */
    private double total;

    public final int getTransactionCount() {
        return transactionCount;
    }

    public final void setTransactionCount(int transactionCount) {
        this.transactionCount = transactionCount;
    }

    public final double getTotal() {
        return total;
    }

    public final void setTotal(double total) {
        this.total = total;
    }
}
