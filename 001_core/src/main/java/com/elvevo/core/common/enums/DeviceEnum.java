/*
 * Maps device plugin names to constants, with an optional display label that falls back to the
 * plugin name.
 */
package com.elvevo.core.common.enums;

public enum DeviceEnum
{
    NODEVICE("NoDevice", null),
    RAMBLER("Rambler", null),
    BLUEPAD("Bluepad", null),
    IDTECH("Idtech", null),
    BBPOSDEVICE("BBPosDevice", "Walker/Nomad"),
    INGENICO("Ingenico", null);

    private final String pluginName;
    private final String displayName;

    private DeviceEnum(String pluginName, String displayName)
    {
        this.pluginName = pluginName;
        this.displayName = displayName;
    }

    public final String getPluginName()
    {
        return pluginName;
    }

    /**
     * Only BBPOSDEVICE has its own label, so it returns "Walker/Nomad"; every other constant
     * returns its plugin name.
     */
    public final String getDisplayName()
    {
        if (displayName != null)
            return displayName;
        return pluginName;
    }

    /**
     * Matching is case-sensitive. Null gives null, and any unmatched text, such as "rambler" or
     * even "NoDevice", falls to NODEVICE.
     */
    public static DeviceEnum getPluginByName(String name)
    {
        if (name == null) return null;

        switch (name)
        {
            case "Rambler":
                return RAMBLER;
            case "Bluepad":
                return BLUEPAD;
            case "Idtech":
                return IDTECH;

            case "BBPosDevice":
                return BBPOSDEVICE;
            case "Ingenico":
                return INGENICO;
            default:
                return NODEVICE;

        }

    }
}
