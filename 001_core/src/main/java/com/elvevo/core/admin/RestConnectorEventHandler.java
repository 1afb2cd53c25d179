/*
 * Carries out terminal requests against the REST backend and turns each outcome into a follow-up
 * event on the terminal. handle logs the event type and reads coreTerminal from the event data. It
 * then dispatches on the type: each branch takes its request object from the data map, calls a
 * static RestConnector method, and posts the result under a fixed key and response type. Offline
 * sales never reach RestConnector; they are time-stamped and re-posted as OFFLINE_TRANSACTION, or
 * rejected with ERROR_SALE. Any exception thrown inside the dispatch becomes an error event.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleEmv;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSecureCardResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreTerminalUpdate;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.CoreException;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.LogLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Listener for Rest Connector events.
 */
final class RestConnectorEventHandler extends EventHandler {

    /**
     * Terminal.
     */
    private TerminalBase terminal;

    /**
     * Log prefix.
     */
    private static String logPrefix = "RestConnectorListener: ";

    /**
     * Constructor.
     *
     * @param terminal - Terminal.
     */
    RestConnectorEventHandler(TerminalBase terminal) {

        this.terminal = terminal;
    }

    /**
     * Handles an Event.
     *
     * @param event - Event.
     */
    @Override
    final void handle(Event event) {

        // Logged before dispatch, so every event, including types with no branch below, leaves a
        // log line.
        AdminLogger.getInstance().log(logPrefix + event.getEnumType().name(),
                LogLevel.LEVEL_INFO);

        // Read once and shared by every branch below, each of which passes it on to RestConnector.
        CoreTerminal coreTerminal = (CoreTerminal) event.getEventData()
                .get("coreTerminal");

        try {

            if (event.getEnumType().equals(EventTypeEnum.SALE)) {
                CoreSale coreSale = (CoreSale) event.getEventData()
                        .get("coreSale");

                // Offline mode accepts only three kinds of sale: track sales, EMV sales of type
                // QUICK_CHIP, and EMV sales entered by TAP. For example, an EMV sale of another
                // type entered by some other method gets ERROR_SALE with
                // TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED and stops here.
                if (coreTerminal.getOfflineMode()) {
                    if (!(coreSale instanceof CoreSaleTrack)
                            && !(coreSale instanceof CoreSaleEmv
                            && coreSale.getEmvType()
                            .equals(CoreEmvType.QUICK_CHIP))
                            && !(coreSale instanceof CoreSaleEmv
                            && coreSale.getTransactionInputMethod()
                            .equals(CoreTransactionInputMethod.TAP))) {

                        HashMap<String, Object> errorData =
                                new HashMap<String, Object>();

                        errorData.put("error",
                                CoreError.TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED);

                        errorData.put("message",
                                "Terminal offline. Input method not supported.");

                        this.terminal.postEvent(
                                EventTypeEnum.ERROR_SALE, errorData);
                        return;
                    }

                    if (coreSale.getSignature() != null) {
                        coreSale.getSignature().signatureText();
                    }

                    // Seconds precision with no zone offset, in the JVM default time zone. A new
                    // formatter on each call means no SimpleDateFormat instance is shared between
                    // threads.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss");

                    coreSale.setDateTime(sdf.format(new Date()));

                    // The sale and terminal go to whichever handler processes OFFLINE_TRANSACTION;
                    // nothing is sent to the server in this branch.
                    HashMap<String, Object> offlineData = new HashMap<String, Object>();
                    offlineData.put("offlineRequest", coreSale);
                    offlineData.put("coreTerminal", coreTerminal);

                    this.terminal.postEvent(EventTypeEnum.OFFLINE_TRANSACTION,
                            offlineData);
                    return;
                }

                CoreSaleResponse coreResponse = RestConnector.sendSale(coreSale,
                        coreTerminal);

                // Keyed sales skip SALE_RETRIEVED and go straight to TRANSACTION_FINISHED, so
                // PluginEventHandler never calls onSaleRetrieved for them. Other online sales get
                // SALE_RETRIEVED with the terminal attached.
                if (coreSale instanceof CoreSaleKeyed) {
                    this.terminal.postSingleValueEvent(
                            EventTypeEnum.TRANSACTION_FINISHED,
                            "response", coreResponse);
                    return;
                }

                HashMap<String, Object> responseMap = new HashMap<String, Object>();
                responseMap.put("response", coreResponse);
                responseMap.put("coreTerminal",
                        event.getEventData().get("coreTerminal"));

                this.terminal.postEvent(EventTypeEnum.SALE_RETRIEVED,
                        responseMap);
            } else if (event.getEnumType().equals(EventTypeEnum.REFUND)) {

                // The flag chooses both the request sent and the class the refund payload is cast
                // to. If the flag is missing, unboxing throws NullPointerException, which the
                // catch below reports as ERROR_SETTINGS.
                boolean unreferenced = (Boolean) event.getEventData()
                        .get("unreferenced");

                CoreRefundResponse coreRefundResponse = null;

                if (unreferenced) {
                    CoreUnreferencedRefund coreUnreferencedRefund =
                            (CoreUnreferencedRefund) event.getEventData()
                                    .get("refund");
                    coreRefundResponse = RestConnector
                            .requestUnreferencedRefund(coreUnreferencedRefund,
                                    coreTerminal);
                } else {
                    CoreRefund coreRefund = (CoreRefund) event.getEventData()
                            .get("refund");
                    coreRefundResponse = RestConnector.requestReferencedRefund(
                            coreRefund, coreTerminal);
                }

                // Posted even when the response is null. The login, list, settings and update
                // branches post only non-null results.
                this.terminal.postSingleValueEvent(
                        EventTypeEnum.REFUND_RETRIEVED,
                        "response", coreRefundResponse);

            } else if (event.getEnumType().equals(EventTypeEnum.LOGIN_REQUIRED)) {

                String schemaCode = (String) event.getEventData()
                        .get("schema");
                String loginUrl = RestConnector.login(schemaCode, coreTerminal);
                // When the URL is null, no event is posted, so the requester hears nothing back.
                if (loginUrl != null) {
                    this.terminal.postSingleValueEvent(
                            EventTypeEnum.LOGIN_URL_RETRIEVED,
                            "url", loginUrl);
                }

            } else if (event.getEnumType()
                    .equals(EventTypeEnum.LIST_TRANSACTIONS)) {

                CoreTransactionFilter filter =
                        (CoreTransactionFilter) event.getEventData()
                                .get("filter");
                // Passed to RestConnector exactly as found, so it is null when the data has no
                // page entry.
                Integer page = (Integer) event.getEventData()
                        .get("page");
                ArrayList transactionsLists =
                        RestConnector.requestTransactionList(filter,
                                page, coreTerminal);
                if (transactionsLists != null) {
                    this.terminal.postSingleValueEvent(EventTypeEnum
                            .TRANSACTIONS_RETRIEVED, "transactions",
                            transactionsLists);
                }

            } else if (event.getEnumType()
                    .equals(EventTypeEnum.RETRIEVE_SETTINGS)) {

                CoreSettings coreSettings = RestConnector.requestSettings(coreTerminal);
                if (coreSettings != null) {
                    this.terminal.postSingleValueEvent(
                            EventTypeEnum.SETTINGS_RETRIEVED,
                            "terminalConfiguration", coreSettings);
                }

            } else if (event.getEnumType()
                    .equals(EventTypeEnum.UPDATE_TRANSACTION)) {

                CoreUpdate coreUpdate = (CoreUpdate) event.getEventData()
                        .get("coreUpdate");
                CoreResponse coreUpdateResponse = RestConnector.updateTransaction(coreUpdate, coreTerminal, event.getEventData());
                if (coreUpdateResponse != null) {
                    this.terminal.postSingleValueEvent(
                            EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED,
                            "updateResponse", coreUpdateResponse);
                }

            } else if (event.getEnumType()
                    .equals(EventTypeEnum.TERMINAL_UPDATE)) {

                CoreTerminalUpdate coreTerminalUpdate = (CoreTerminalUpdate) event.getEventData()
                        .get("updateTerminal");
                boolean wasModified = RestConnector.updateTerminal(coreTerminalUpdate, coreTerminal);
                // On success, two SETTINGS_RETRIEVED events follow in order. The first carries
                // terminalUpdateResponse, which PluginEventHandler turns into a
                // SETTINGS_UPDATE_SUCCESSFUL message. The second carries freshly fetched settings
                // marked terminalHasBeenUpdated, so they are stored without a parsed-settings
                // event. An unmodified terminal posts nothing.
                if (wasModified) {
                    this.terminal.postSingleValueEvent(
                            EventTypeEnum.SETTINGS_RETRIEVED,
                            "terminalUpdateResponse", true);

                    CoreSettings coreSettings = RestConnector.requestSettings(coreTerminal);
                    if (coreSettings != null) {

                        HashMap<String, Object> eventData =
                                new HashMap<String, Object>();
                        eventData.put("terminalConfiguration",
                                coreSettings);
                        eventData
                                .put("terminalHasBeenUpdated",
                                        true);

                        this.terminal.postEvent(
                                EventTypeEnum.SETTINGS_RETRIEVED, eventData);
                    }
                }
            } else if (event.getEnumType()
                    .equals(EventTypeEnum.TRANSACTION_REVERSAL)) {

                CoreReversal coreReversal = (CoreReversal) event.getEventData()
                        .get("reversal");
                // Posted without a null check; PluginEventHandler passes it to
                // onReversalCompleted.
                CoreResponse response = RestConnector.requestReversal(coreReversal, coreTerminal);
                this.terminal.postSingleValueEvent(
                        EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED,
                        "reversal", response);

            } else if (event.getEnumType().equals(
                    EventTypeEnum.SECURE_CARD)) {

                CoreSecureCard coreSecureCard;
                String action = ((String) event.getEventData().get(
                        "action"));

                // For "get", only the merchant reference is sent, wrapped in a new CoreSecureCard.
                // Any other action sends the caller's CoreSecureCard together with the action
                // string.
                if (action.equals("get")) {
                    String merchantReference = (String) event.getEventData().get(
                            "merchantReference");

                    coreSecureCard = new CoreSecureCard();
                    coreSecureCard.setMerchantReference(merchantReference);
                } else {
                    coreSecureCard = (CoreSecureCard) event.getEventData().get(
                            "coreSecureCard");
                }

                CoreSecureCardResponse coreSecureCardResponse = RestConnector.requestSecureCard(
                        coreSecureCard, coreTerminal, action);

                this.terminal.postSingleValueEvent(
                        EventTypeEnum.SECURECARD_RESPONSE,
                        "secureCardResponse",
                        coreSecureCardResponse);
            } else if (event.getEnumType().equals(EventTypeEnum
                    .CLOSE_TRANSACTION_BATCH)) {

                CoreCloseBatchResponse coreCloseBatchResponse = RestConnector
                        .closeTransactionsBatch(coreTerminal);

                this.terminal.postSingleValueEvent(
                        EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE,
                        "closeBatchResponse",
                        coreCloseBatchResponse);
            }
        } catch (Exception e) {

            HashMap<String, Object> errorData = new HashMap<String, Object>();

            // A CoreException supplies both the error code and the name of the event type to post.
            // If that name is not in EventTypeEnum, valueOf throws IllegalArgumentException, which
            // escapes handle because it is outside the try.
            if (e instanceof CoreException) {
                CoreException coreException = (CoreException) e;

                errorData.put("error", coreException.getError());
                errorData.put("message",
                        coreException.getMessage() != null ?
                                coreException.getMessage() : e.getMessage());

                this.terminal.postEvent(
                        EventTypeEnum.valueOf(coreException.getEventType()),
                        errorData);
                return;
            }

            // Any other exception is reported as ERROR_SETTINGS, whichever branch threw it. A
            // failing refund request, for example, also ends up as ERROR_SETTINGS, which
            // PluginEventHandler forwards as onErrorPerm.
            errorData.put("error", CoreError.ERROR_UNKNOWN);
            errorData.put("message", "ERROR_UNKNOWN");

            this.terminal.postEvent(EventTypeEnum.ERROR_SETTINGS, errorData);
        }
    }
}
