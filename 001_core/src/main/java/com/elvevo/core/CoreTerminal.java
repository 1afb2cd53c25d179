package com.elvevo.core;

/**
 * The terminal as the gateway knows it: where the gateway is, the credentials that identify
 * the terminal there, and whether sales go the offline way.
 */
public class CoreTerminal {

    /**
     * Base URL of the gateway.
     */
    private String url;

    /**
     * Terminal id at the gateway.
     */
    private String terminalId;

    /**
     * Secret that goes with the terminal id.
     */
    private String secret;

    /**
     * True while sales are not sent to the gateway.
     */
    private boolean offlineMode;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final String getSecret() {
        return secret;
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    public final boolean getOfflineMode() {
        return offlineMode;
    }

    public final void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }
}
