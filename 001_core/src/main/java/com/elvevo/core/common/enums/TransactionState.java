/*
 * Open or closed transaction flag; fromValue throws on null or unknown text.
 */
package com.elvevo.core.common.enums;

public enum TransactionState
{
    OPEN,
    CLOSED;

    public final String value()
    {
        return name();
    }

    public static TransactionState fromValue(String v)
    {
        return valueOf(v);
    }

}
