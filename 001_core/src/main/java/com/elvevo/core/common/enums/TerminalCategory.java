/*
 * Attended or unattended terminal kind; fromValue rejects any text other than these two names.
 */
package com.elvevo.core.common.enums;

public enum TerminalCategory
{
    UNATTENDED_TERMINAL,
    ATTENDED_TERMINAL;
    
    public final String value() {
        return name();
    }

    public static TerminalCategory fromValue(String v)
    {
        return valueOf(v);
    }
}
