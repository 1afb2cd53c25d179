package com.elvevo.core.admin;

import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.CoreError;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Owns the terminal's event dispatcher and the handlers of every event type. Requests go to the
 * gateway or to the plugin; every other event reaches the app through sendEvent, after the
 * plugin's handler where it has one.
 */
public abstract class TerminalBase implements TerminalConnector {

    /**
     * Requests to the gateway.
     */
    private static final EnumSet<EventTypeEnum> REST_EVENTS = EnumSet.of(
            EventTypeEnum.SALE, EventTypeEnum.REFUND, EventTypeEnum.LOGIN_REQUIRED,
            EventTypeEnum.LIST_TRANSACTIONS, EventTypeEnum.RETRIEVE_SETTINGS,
            EventTypeEnum.UPDATE_TRANSACTION, EventTypeEnum.TERMINAL_UPDATE,
            EventTypeEnum.TRANSACTION_REVERSAL, EventTypeEnum.SECURE_CARD,
            EventTypeEnum.CLOSE_TRANSACTION_BATCH);

    /**
     * Events the plugin event handler acts on.
     */
    private static final EnumSet<EventTypeEnum> PLUGIN_EVENTS = EnumSet.of(
            EventTypeEnum.SETTINGS_RETRIEVED, EventTypeEnum.DEVICE_CONNECTED,
            EventTypeEnum.DEVICE_DISCONNECTED, EventTypeEnum.CANCEL_TRANSACTION,
            EventTypeEnum.SALE_RETRIEVED, EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED,
            EventTypeEnum.ERROR_SALE, EventTypeEnum.ERROR_REFUND, EventTypeEnum.ERROR_SETTINGS,
            EventTypeEnum.ERROR_UPDATE, EventTypeEnum.ERROR_SECURE_CARD,
            EventTypeEnum.ERROR_REVERSAL, EventTypeEnum.ERROR_REPORTING,
            EventTypeEnum.PRINT_RECEIPT, EventTypeEnum.DEVICE_INIT, EventTypeEnum.REQUEST_CARD,
            EventTypeEnum.TERMINAL_OFFLINE);

    /**
     * Requests to the plugin, which the app does not get back.
     */
    private static final EnumSet<EventTypeEnum> PLUGIN_REQUESTS = EnumSet.of(
            EventTypeEnum.DEVICE_INIT, EventTypeEnum.CANCEL_TRANSACTION,
            EventTypeEnum.PRINT_RECEIPT, EventTypeEnum.REQUEST_CARD);

    private final EventDispatcher dispatcher = new EventDispatcher();

    /**
     * The app's terminal: gateway URL and credentials. Its offline flag follows the manual and
     * the automatic offline mode.
     */
    private final CoreTerminal coreTerminal;

    private CoreSettings settings;

    private PluginListener pluginCallBack;

    /**
     * Offline mode set by the app.
     */
    private boolean offlineMode;

    /**
     * Offline mode set by the health check.
     */
    private boolean automaticOfflineMode;

    /**
     * Listener of the terminal health check.
     */
    public interface TerminalHealthListener {
        void onHealthCheckStarted();

        void onHealthCheckStopped();

        void onError(CoreError error);
    }

    /**
     * Constructor. Registers a handler for every event type.
     *
     * @param coreTerminal - The app's terminal.
     */
    TerminalBase(CoreTerminal coreTerminal) {
        this.coreTerminal = coreTerminal;

        RestConnectorEventHandler restHandler = new RestConnectorEventHandler(this);
        PluginEventHandler pluginHandler = new PluginEventHandler(this);
        EventHandler appHandler = new EventHandler() {
            @Override
            final void handle(Event event) {
                sendEvent(event.getEnumType(), event.getEventData());
            }
        };

        for (EventTypeEnum type : EventTypeEnum.values()) {
            if (REST_EVENTS.contains(type)) {
                this.dispatcher.addListener(type, restHandler);
            }

            if (PLUGIN_EVENTS.contains(type)) {
                this.dispatcher.addListener(type, pluginHandler);
            }

            if (!REST_EVENTS.contains(type) && !PLUGIN_REQUESTS.contains(type)) {
                this.dispatcher.addListener(type, appHandler);
            }
        }
    }

    /**
     * Delivers an event to the app.
     *
     * @param type - Event type.
     * @param data - Event data.
     */
    abstract void sendEvent(EventTypeEnum type, HashMap<String, Object> data);

    /**
     * Queues an event. The data gets the terminal's CoreTerminal under "coreTerminal" unless it
     * holds one.
     *
     * @param type - Event type.
     * @param data - Event data.
     */
    public final void postEvent(EventTypeEnum type, HashMap<String, Object> data) {
        if (!data.containsKey("coreTerminal")) {
            data.put("coreTerminal", this.coreTerminal);
        }

        this.dispatcher.postEvent(type, data);
    }

    public final void postSingleValueEvent(EventTypeEnum type, String key, Object value) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        postEvent(type, data);
    }

    /**
     * Queues an event with no data ahead of the waiting ones.
     *
     * @param type - Event type.
     */
    public final void postPriorityEvent(EventTypeEnum type) {
        this.dispatcher.postPriorityEvent(type);
    }

    @Override
    public final void setSettings(CoreSettings settings) {
        this.settings = settings;
    }

    public final CoreSettings getSettings() {
        return this.settings;
    }

    @Override
    public final PluginListener getPluginCallBack() {
        return this.pluginCallBack;
    }

    final void setPluginCallBack(PluginListener pluginCallBack) {
        this.pluginCallBack = pluginCallBack;
    }

    public final String getTerminalUrl() {
        return this.coreTerminal.getUrl();
    }

    /**
     * @return the offline mode set by the app.
     */
    public final boolean getOfflineMode() {
        return this.offlineMode;
    }

    /**
     * Sets the offline mode by hand. Switching it on stops the health check; it is ignored while
     * the terminal has no settings or URL.
     *
     * @param offlineMode - True for offline.
     */
    public final void setOfflineMode(boolean offlineMode) {
        if (TerminalHealth.applyOfflineMode(this, offlineMode)) {
            this.offlineMode = offlineMode;
            updateCoreTerminalOfflineMode();
        }
    }

    final void setAutomaticOfflineMode(boolean automaticOfflineMode) {
        this.automaticOfflineMode = automaticOfflineMode;
        updateCoreTerminalOfflineMode();
    }

    /**
     * Sales go the offline way while either mode is on. Going offline is posted as
     * TERMINAL_OFFLINE.
     */
    private void updateCoreTerminalOfflineMode() {
        boolean offline = this.offlineMode || this.automaticOfflineMode;

        if (offline && !this.coreTerminal.getOfflineMode()) {
            postEvent(EventTypeEnum.TERMINAL_OFFLINE, new HashMap<String, Object>());
        }

        this.coreTerminal.setOfflineMode(offline);
    }
}
