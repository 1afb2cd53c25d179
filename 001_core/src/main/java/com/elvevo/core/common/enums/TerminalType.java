/*
 * Terminal connection type, read and written as the exact constant name.
 */
package com.elvevo.core.common.enums;

public enum TerminalType
{
    INTERNET,
    CHP;

    public final String value()
    {
        return name();
    }

    public static TerminalType fromValue(String v)
    {
        return valueOf(v);
    }

}
