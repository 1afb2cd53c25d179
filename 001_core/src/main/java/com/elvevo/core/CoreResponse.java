package com.elvevo.core;

import com.elvevo.core.common.enums.TransactionStatus;

/**
 * The gateway's answer about one transaction.
 */
public class CoreResponse {

    /**
     * Reference the gateway gave the transaction.
     */
    private String reference;

    /**
     * Status of the transaction.
     */
    private TransactionStatus status;

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final TransactionStatus getStatus() {
        return status;
    }

    public final void setStatus(TransactionStatus status) {
        this.status = status;
    }
}
