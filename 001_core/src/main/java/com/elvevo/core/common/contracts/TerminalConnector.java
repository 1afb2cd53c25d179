package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreSettings;
import com.elvevo.core.common.enums.DeviceEnum;

import java.util.HashMap;

/**
 * What the plugin event handler needs from a terminal.
 */
public interface TerminalConnector {

    /**
     * Stores the terminal settings.
     *
     * @param settings - Settings retrieved from the gateway.
     */
    void setSettings(CoreSettings settings);

    /**
     * @return the current plugin's callback, or null before a device was initialised.
     */
    PluginListener getPluginCallBack();

    /**
     * Initialises a device.
     *
     * @param device - Device to initialise.
     * @param settings - Initialisation settings.
     */
    void startInitDevice(DeviceEnum device, HashMap<String, Object> settings);
}
