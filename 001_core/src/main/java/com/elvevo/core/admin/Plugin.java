package com.elvevo.core.admin;

import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceConnectionType;

/**
 * Base of the device plugins. PluginManager sets the settings, then calls init.
 */
public abstract class Plugin implements PluginListener {

    /**
     * Terminal the plugin works for, set by init.
     */
    protected JavaTerminal terminal;

    /**
     * Link to the device, or null for a plugin that connects by itself.
     */
    protected PluginConnector connection;

    /**
     * Settings that PluginManager sets before init.
     */
    protected DeviceConnectionType connectionType;

    protected String bluetoothDeviceAddress;

    protected CoreEmvType emvType;

    protected CoreTransactionInputMethod inputMethod;

    protected String portName;

    protected boolean configureOnlyAtStart;

    protected boolean enableTips;

    protected int tipPreDefinedAmount;

    /**
     * Makes this plugin the terminal's callback and starts connecting to the device.
     *
     * @param terminal - Terminal.
     */
    final void init(JavaTerminal terminal) {
        this.terminal = terminal;
        terminal.setPluginCallBack(this);

        if (this.connection != null) {
            this.connection.initialise(this);
            this.connection.connect();
        }
    }

    /**
     * Hands the port chosen by the app on to the connector.
     *
     * @param selection - Port name, or part of it.
     */
    final void selectPort(String selection) {
        this.connection.selectPort(selection);
    }

    /**
     * Called by the connector once the device's streams can be used.
     */
    public abstract void readyToConnectToDevice();

    final void setConnection(PluginConnector connection) {
        this.connection = connection;
    }

    final void setConnectionType(DeviceConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    final void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
        this.bluetoothDeviceAddress = bluetoothDeviceAddress;
    }

    final void setEmvType(CoreEmvType emvType) {
        this.emvType = emvType;
    }

    final void setInputMethod(CoreTransactionInputMethod inputMethod) {
        this.inputMethod = inputMethod;
    }

    final void setPortName(String portName) {
        this.portName = portName;
    }

    final void setConfigureOnlyAtStart(boolean configureOnlyAtStart) {
        this.configureOnlyAtStart = configureOnlyAtStart;
    }

    final void setEnableTips(boolean enableTips) {
        this.enableTips = enableTips;
    }

    final void setTipPreDefinedAmount(int tipPreDefinedAmount) {
        this.tipPreDefinedAmount = tipPreDefinedAmount;
    }
}
