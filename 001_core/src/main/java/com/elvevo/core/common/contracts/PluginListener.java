package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;

import java.util.HashMap;

/**
 * Callback of the device plugin. The terminal's plugin event handler calls it on the dispatcher's
 * consumer thread.
 */
public interface PluginListener {

    /**
     * The user cancelled the transaction.
     */
    void cancelTransaction();

    /**
     * The gateway answered a sale.
     *
     * @param response - Sale response.
     */
    void onSaleRetrieved(CoreSaleResponse response);

    /**
     * The gateway answered a reversal.
     *
     * @param response - Reversal response.
     */
    void onReversalCompleted(CoreResponse response);

    /**
     * A request ended in an error.
     */
    void onErrorPerm();

    /**
     * Prints a receipt.
     *
     * @param printData - Print request.
     */
    void requestPrint(HashMap<String, Object> printData);

    /**
     * Asks the device for a card.
     *
     * @param coreSale - Sale waiting for the card.
     */
    void onRequestCard(CoreSale coreSale);

    /**
     * The terminal went offline.
     */
    void terminalWasSetToOffline();
}
