/*
 * Routes admin events to a terminal connector and its plugin callback. handle tests the event type
 * in a chain of checks. Depending on the type, it stores settings on the connector, posts a
 * follow-up event through the connector cast to TerminalBase, or hands the event payload to the
 * plugin callback when one is set. The deviceConnected flag is set by DEVICE_CONNECTED and cleared
 * by DEVICE_DISCONNECTED. CANCEL_TRANSACTION reaches the callback only while that flag is true.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;

/**
 * Listener for plugin events.
 */
final class PluginEventHandler extends EventHandler {

    /**
     * Terminal Connector.
     */
    private TerminalConnector connector;

    /**
     * Flag that indicates if the Device is Connected.
     */
    private boolean deviceConnected;

    /**
     * Constructor.
     *
     * @param connector - Terminal Connector.
     */
    PluginEventHandler(TerminalConnector connector) {

        this.connector = connector;
    }

    /**
     * Handles an Event.
     *
     * @param event - Event.
     */
    @Override
    final void handle(Event event) {

        // SETTINGS_RETRIEVED carries one of two payloads: parsed settings under
        // terminalConfiguration, or terminalUpdateResponse after a terminal update. The
        // configuration key is checked first, so an event holding both keys takes the first
        // branch.
        if (event.getEnumType()
                .equals(EventTypeEnum.SETTINGS_RETRIEVED)) {

            if (event.getEventData()
                    .containsKey("terminalConfiguration")) {

                CoreSettings coreSettings = (CoreSettings) event
                        .getEventData().get("terminalConfiguration");

                this.connector.setSettings(coreSettings);

                // A missing terminalHasBeenUpdated counts as false. Settings fetched right after a
                // terminal update are therefore stored on the connector but not re-announced as
                // SETTINGS_RETRIEVED_AND_PARSED.
                if (!event.getEventData().containsKey(
                        "terminalHasBeenUpdated")
                        || !(Boolean) event.getEventData()
                        .get("terminalHasBeenUpdated")) {

                    ((TerminalBase) this.connector).postSingleValueEvent(
                            EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED,
                            "settings", coreSettings);
                }
            } else if (event.getEventData().containsKey("terminalUpdateResponse")) {
                ((TerminalBase) this.connector).postSingleValueEvent(
                        EventTypeEnum.USER_MESSAGES,
                        "message", CoreMessage.SETTINGS_UPDATE_SUCCESSFUL);
            }
        } else if (event.getEnumType()
                .equals(EventTypeEnum.DEVICE_CONNECTED)) {

            // Only records the state; the CANCEL_TRANSACTION branch below reads it.
            this.deviceConnected = true;

        } else if (event.getEnumType()
                .equals(EventTypeEnum.DEVICE_DISCONNECTED)) {

            this.deviceConnected = false;

        } else if (event.getEnumType()
                .equals(EventTypeEnum.CANCEL_TRANSACTION)) {

            // The field starts false, so a cancel that arrives before any DEVICE_CONNECTED, or
            // after a disconnect, is dropped without notice.
            if (this.deviceConnected) {
                if (this.connector.getPluginCallBack() != null) {
                    this.connector.getPluginCallBack().cancelTransaction();
                }
            }
        } else if (event.getEnumType()
                .equals(EventTypeEnum.SALE_RETRIEVED)) {

            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().onSaleRetrieved(
                        (CoreSaleResponse) event.getEventData().get("response"));
            }
        } else if (event.getEnumType()
                .equals(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED)) {

            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().onReversalCompleted(
                        (CoreResponse) event.getEventData().get("reversal"));
            }
        } else if (event.getEnumType().equals(EventTypeEnum.ERROR_SALE) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REFUND) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_SETTINGS) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_UPDATE) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_SECURE_CARD) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REVERSAL) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REPORTING)) {

            // Each listed error type leads to the same onErrorPerm call, and the error data in the
            // event is not passed on.
            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().onErrorPerm();
            }
        } else if (event.getEnumType().equals(EventTypeEnum.PRINT_RECEIPT)) {
            // The whole event data map is passed as the print request.
            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().requestPrint(event.getEventData());
            }
        } else if (event.getEnumType().equals(EventTypeEnum.DEVICE_INIT)) {
            // Unlike the other branches, this one does not depend on a plugin callback. The device
            // value and the whole data map both go to the connector.
            this.connector.startInitDevice((DeviceEnum) event.getEventData().get("device"), event.getEventData());
        } else if (event.getEnumType().equals(EventTypeEnum.REQUEST_CARD)) {

            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().onRequestCard(
                        (CoreSale) event.getEventData().get("coreSale"));
            }
        } else if (event.getEnumType().equals(EventTypeEnum.TERMINAL_OFFLINE)) {

            if (this.connector.getPluginCallBack() != null) {
                this.connector.getPluginCallBack().terminalWasSetToOffline();
            }
        }
    }
}
