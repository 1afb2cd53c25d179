package com.elvevo.core;

/**
 * A reversal (void) of a sale.
 */
public class CoreReversal {

    /**
     * Reference of the sale.
     */
    private String reference;

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }
}
