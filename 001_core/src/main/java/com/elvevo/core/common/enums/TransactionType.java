/*
 * Transaction kinds; fromValue("sale") throws because matching is case-sensitive on constant
 * names.
 */
package com.elvevo.core.common.enums;

public enum TransactionType
{
    SALE,
    PRE_AUTH,
    OFFLINE_DECLINE;

    public final String value()
    {
        return name();
    }

    public static TransactionType fromValue(String v)
    {
        return valueOf(v);
    }

}
