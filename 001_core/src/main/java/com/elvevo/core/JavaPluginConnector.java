package com.elvevo.core;

import java.lang.reflect.Constructor;

/**
 * Creates plugin instances for the plugin manager.
 */
public final class JavaPluginConnector {

    /**
     * Creates a plugin.
     *
     * @param constructor - The plugin's no-argument constructor.
     *
     * @return the new plugin.
     */
    public static Object getPluginInstance(Constructor<?> constructor) throws ReflectiveOperationException {
        return constructor.newInstance();
    }
}
