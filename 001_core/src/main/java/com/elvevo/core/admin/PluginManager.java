/*
 * Builds and configures the plugin for a chosen device. initialiseDevice releases the terminal's
 * resources and looks the device up in the class registry that the base class fills. It then
 * creates the plugin through its public no-argument constructor, copies optional entries of the
 * settings map into it, and calls init last so that every setting is already in place. Failures
 * become ERROR_DEVICE events instead of exceptions. The plugin is kept so that later port choices
 * can be forwarded to it.
 */
package com.elvevo.core.admin;

import com.elvevo.core.JavaPluginConnector;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.util.HashMap;

final class PluginManager extends PluginManagerBase {
    private static String tag = PluginManager.class.getSimpleName();

    private JavaTerminal terminal;

    /**
     * Null until a device initialises, and again after a failed one, so selectPort then does
     * nothing.
     */
    private Plugin plugin;

    PluginManager(JavaTerminal terminal) {
        this.terminal = terminal;
    }

    final void initialiseDevice(DeviceEnum deviceEnum, HashMap<String, Object> settings) {
        // Called first, before the device is looked up, so it runs even for a device that turns
        // out to be unsupported.
        this.terminal.releaseResources();

        try {
            getDeviceDisplayNames();

            if(pluginClasses.get(deviceEnum) != null) {
                // The registry stores PluginListener classes; this cast is unchecked, so a class
                // that is not a Plugin fails only at the instance cast below, which lands in the
                // catch.
                Class<? extends Plugin> cls = (Class<? extends Plugin>) pluginClasses.get(deviceEnum);

                // getConstructor finds only a public no-argument constructor; without one it
                // throws NoSuchMethodException and initialisation fails.
                this.plugin = (Plugin) JavaPluginConnector.getPluginInstance(cls.getConstructor());
                if (settings != null) {
                    // Each optional key is applied only when present, and its value must have the
                    // type it is cast to, for example Boolean for configureOnlyAtStart or Integer
                    // for tipPreDefinedAmount.
                    if (settings.containsKey("connectionType")) {
                        plugin.setConnectionType((DeviceConnectionType) settings.get("connectionType"));
                    }
                }

                if (settings != null) {
                    if (settings.containsKey("bluetoothAddress")) {
                        plugin.setBluetoothDeviceAddress((String) settings.get("bluetoothAddress"));
                    }
                }

                String deviceName = plugin.getClass().getName();
                // Only a plugin whose class has exactly this fully qualified name, ignoring case,
                // is given a connector here; other plugins get none from this method.
                if (deviceName.equalsIgnoreCase("com.elvevo.core.Bluepad")) {
                    // Defaults to USB when there are no settings or no connectionType entry; USB
                    // selects the serial connector and any other value selects the Bluetooth one.
                    DeviceConnectionType connectionType = DeviceConnectionType.USB;
                    if (settings != null) {
                        connectionType = (settings.containsKey("connectionType"))
                                ? (DeviceConnectionType) settings.get("connectionType")
                                : DeviceConnectionType.USB;
                    }


                    PluginConnector connection;

                    if (connectionType.equals(DeviceConnectionType.USB)) {
                        connection = new SerialPluginConnector(this.terminal);
                    } else {
                        connection = new BluetoothPluginConnector(this.terminal);
                    }

                    plugin.setConnection(connection);
                }
                // Always set, with STANDARD as the default; the input method below likewise
                // defaults to SWIPE_OR_INSERT.
                CoreEmvType emvType = CoreEmvType.STANDARD;
                if (settings != null) {
                    if (settings.containsKey("emvType")) {
                        emvType = (CoreEmvType) settings.get("emvType");
                    }
                }

                plugin.setEmvType(emvType);

                CoreTransactionInputMethod inputMethod = CoreTransactionInputMethod.SWIPE_OR_INSERT;
                if (settings != null) {
                    if (settings.containsKey("inputMethod")) {
                        inputMethod = (CoreTransactionInputMethod) settings.get("inputMethod");
                    }
                }

                plugin.setInputMethod(inputMethod);

                if (settings != null) {
                    if (settings.containsKey("portName")) {
                        plugin.setPortName((String) settings.get("portName"));
                    }
                }

                if (settings != null) {
                    if (settings.containsKey("configureOnlyAtStart")) {
                        plugin.setConfigureOnlyAtStart((Boolean) settings.get("configureOnlyAtStart"));
                    }
                }

                if (settings != null) {
                    if (settings.containsKey("enableTips")) {
                        plugin.setEnableTips((Boolean) settings.get("enableTips"));
                    }
                }

                if (settings != null) {
                    if (settings.containsKey("tipPreDefinedAmount")) {
                        plugin.setTipPreDefinedAmount((Integer) settings.get("tipPreDefinedAmount"));
                    }
                }

                // Called after every setter, so init sees the final configuration.
                this.plugin.init(this.terminal);
            } else {
                // The device has no registered class, for example when its plugin class was not
                // found while the registry was built.
                this.terminal.sendEvent(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_NOT_SUPPORTED);
            }
        } catch (Exception ex) {
            // Any failure here, such as a bad cast or a missing constructor, drops the plugin and
            // reaches the caller as ERROR_DEVICE with ERROR_DEVICE_INIT_FAILED.
            this.plugin = null;
            AdminLogger.getInstance().log(tag + " Exception occurred while initialising device " + deviceEnum.name(), LogLevel.LEVEL_ERROR);
            this.terminal.sendEvent(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_INIT_FAILED);
        }
    }

    final void selectPort(String selection) {
        if(this.plugin != null) {
            this.plugin.selectPort(selection);
        }
    }
}
