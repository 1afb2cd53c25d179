package com.elvevo.core;

import com.elvevo.core.common.enums.TipType;

/**
 * A tip added to a sale the gateway holds.
 */
public class CoreUpdate {

    /**
     * Reference of the sale.
     */
    private String reference;

    /**
     * Tip, an amount or a percentage of the sale amount.
     */
    private double tip;

    /**
     * How the tip is read.
     */
    private TipType tipType;

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final double getTip() {
        return tip;
    }

    public final void setTip(double tip) {
        this.tip = tip;
    }

    public final TipType getTipType() {
        return tipType;
    }

    public final void setTipType(TipType tipType) {
        this.tipType = tipType;
    }
}
