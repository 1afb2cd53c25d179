package com.elvevo.core;

/**
 * A sale with the card inserted or tapped.
 */
public class CoreSaleEmv extends CoreSale {

    /**
     * EMV data read from the card, hex TLV.
     */
    private String emvData;

    public final String getEmvData() {
        return emvData;
    }

    public final void setEmvData(String emvData) {
        this.emvData = emvData;
    }
}
