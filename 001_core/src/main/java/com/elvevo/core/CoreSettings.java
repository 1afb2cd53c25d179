/*
 * Holds the terminal's merchant name, currency, terminal type and tip flag. TerminalBase keeps the
 * last instance passed to setSettings and returns it from getSettings, so it stays null until
 * something sets it. The setters replace their field without checks.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.TerminalType;

/**
 * The terminal's settings held by the gateway.
 */
public class CoreSettings {

    /**
     * Merchant name.
     */
    private String merchantName;

    /**
     * Currency code.
     */
    private String currency;

    /**
     * Type of terminal.
     */
    private TerminalType terminalType;

    /**
     * True when tips may be added.
     */
    private boolean tipsEnabled;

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

    public final TerminalType getTerminalType() {
        return terminalType;
    }

    public final void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * This is a primitive, so it reads false until set. CoreTerminalUpdate uses a nullable Boolean
     * so that null can mean "leave unchanged".
     */
    public final boolean isTipsEnabled() {
        return tipsEnabled;
    }

    public final void setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }
}
