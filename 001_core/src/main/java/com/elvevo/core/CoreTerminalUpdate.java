package com.elvevo.core;

/**
 * A change of the terminal's settings. A null value leaves the setting as it is.
 */
public class CoreTerminalUpdate {

    /**
     * Merchant name.
     */
    private String merchantName;

    /**
     * Currency code.
     */
    private String currency;

    /**
     * True when tips may be added.
     */
    private Boolean tipsEnabled;

    public final String getMerchantName() {
        return merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final Boolean getTipsEnabled() {
        return tipsEnabled;
    }

    public final void setTipsEnabled(Boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }
}
