package com.elvevo.core.admin;

import com.elvevo.core.CoreTerminal;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The terminal an app creates. Events meant for the app reach its listener, on the dispatcher's
 * consumer thread or on the connector's thread.
 */
public class JavaTerminal extends TerminalBase {

    /**
     * The app's listener.
     */
    public interface Listener {
        void onEvent(EventTypeEnum type, HashMap<String, Object> data);
    }

    private final Listener listener;

    private final PluginManager pluginManager;

    /**
     * Constructor.
     *
     * @param coreTerminal - Gateway URL and credentials.
     * @param listener - Receives every event meant for the app.
     */
    public JavaTerminal(CoreTerminal coreTerminal, Listener listener) {
        super(coreTerminal);
        this.listener = listener;
        this.pluginManager = new PluginManager(this);
    }

    @Override
    final void sendEvent(EventTypeEnum type, HashMap<String, Object> data) {
        this.listener.onEvent(type, data);
    }

    final void sendEvent(EventTypeEnum type, String key, Object value) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        sendEvent(type, data);
    }

    /**
     * Asks the app to choose a serial port; it answers with selectPort.
     *
     * @param portNames - Descriptive names of the ports found.
     */
    final void sendSelectSerialRequired(ArrayList<String> portNames) {
        sendEvent(EventTypeEnum.SELECT_SERIAL_REQUIRED, "ports", portNames);
    }

    final void sendUserMessages(CoreMessage message) {
        sendEvent(EventTypeEnum.USER_MESSAGES, "message", message);
    }

    public final void log(String message, LogLevel level) {
        AdminLogger.getInstance().log(message, level);
    }

    @Override
    public final void startInitDevice(DeviceEnum device, HashMap<String, Object> settings) {
        this.pluginManager.initialiseDevice(device, settings);
    }

    /**
     * Opens the serial port the app chose from the names it was sent.
     *
     * @param selection - The port's descriptive name, or part of it.
     */
    public final void selectPort(String selection) {
        this.pluginManager.selectPort(selection);
    }

    /**
     * Closes the current plugin's connector, if there is one.
     */
    public final void releaseResources() {
        Plugin plugin = (Plugin) getPluginCallBack();

        if (plugin != null && plugin.connection != null) {
            plugin.connection.close();
        }
    }
}
