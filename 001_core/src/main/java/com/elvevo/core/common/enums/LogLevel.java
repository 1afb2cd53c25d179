/*
 * Logging verbosity levels, exchanged as text by their constant names.
 */
package com.elvevo.core.common.enums;

public enum LogLevel
{
    LEVEL_FULL,
    LEVEL_INFO,
    LEVEL_ERROR,
    LEVEL_NONE;
    
    public final String value()
    {
        return name();
    }

    /**
     * Needs the exact constant name, so "full" throws IllegalArgumentException.
     */
    public static LogLevel fromValue(String v)
    {
        return valueOf(v);
    }
}
