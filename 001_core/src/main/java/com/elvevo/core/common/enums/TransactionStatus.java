/*
 * Transaction outcome statuses; value and fromValue round-trip through the exact constant name,
 * e.g. "VOID".
 */
package com.elvevo.core.common.enums;

public enum TransactionStatus
{
    PENDING,
    READY,
    VOID,
    DECLINED,
    COMPLETE,
    REFERRAL,
    REVERSAL,
    OTHER;

    public final String value()
    {
        return name();
    }

    public static TransactionStatus fromValue(String v)
    {
        return valueOf(v);
    }

}
