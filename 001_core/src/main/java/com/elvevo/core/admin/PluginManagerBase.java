/*
 * Keeps a static registry from device constants to plugin classes, built by reflection from a
 * fixed list of names, and lists the registered devices that users can pick. Each constructor call
 * repeats the lookup and overwrites the same keys, so constructing it again only refreshes the
 * entries.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.contracts.Accessory;
import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

class PluginManagerBase {
    private static String tag = PluginManagerBase.class.getSimpleName();

    private static LinkedList<String> supportedPluginNames = new LinkedList<String>(Arrays.asList("Rambler", "Bluepad", "Idtech", "Ingenico", "BBPosDevice"));

    /**
     * Static and shared by every instance; the constructor fills it, so it stays empty until one
     * instance has been created.
     */
    final static HashMap<DeviceEnum, Class<? extends PluginListener>> pluginClasses = new HashMap<DeviceEnum, Class<? extends PluginListener>>();

    PluginManagerBase() {
        Class<? extends PluginListener> clazz;
        DeviceEnum deviceEnum;

        for(String name: supportedPluginNames) {

            try {
                // A name must match both a PluginListener class under com.elvevo.core and an
                // upper-cased DeviceEnum constant. For example, "Bluepad" maps to
                // com.elvevo.core.Bluepad and BLUEPAD. A missing class or constant only skips
                // that plugin.
                clazz = Class.forName("com.elvevo.core." + name).asSubclass(PluginListener.class);
                deviceEnum = DeviceEnum.valueOf(name.toUpperCase());
                pluginClasses.put(deviceEnum, clazz);
                AdminLogger.getInstance().log(tag + " Adding plugin : " + name, LogLevel.LEVEL_INFO);
            } catch (Exception e) {
                AdminLogger.getInstance().log(tag + " Plugin " + name + " not found" , LogLevel.LEVEL_INFO);
            }
        }
    }

    static LinkedHashMap<String, String> getDeviceDisplayNames() {
        LinkedHashMap<String, String> pluginList =
                new LinkedHashMap<String, String>();

        // Iterates a HashMap, so the result follows its key order rather than the order of the
        // supported names.
        for(DeviceEnum deviceEnum: pluginClasses.keySet()) {
            try {
                AdminLogger.getInstance().log(tag + " payment device " + deviceEnum.name(),LogLevel.LEVEL_INFO);
                // Reads the enum constant as a field so that its annotations can be checked;
                // constants annotated with Accessory are left out of the list.
                Field field = deviceEnum.getClass().getField(deviceEnum.name());
                if(!field.isAnnotationPresent(Accessory.class)) {
                    // Keyed by plugin name, so two devices that share a plugin name keep only the
                    // last display name.
                    pluginList.put(deviceEnum.getPluginName(), deviceEnum.getDisplayName());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        return pluginList;
    }
}
