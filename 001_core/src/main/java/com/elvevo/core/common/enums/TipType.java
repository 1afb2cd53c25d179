/*
 * Tip as a percentage or fixed amount, exchanged by constant name.
 */
package com.elvevo.core.common.enums;

public enum TipType
{
    PERCENTAGE,
    FIXED_AMOUNT;

    public final String value()
    {
        return name();
    }

    public static TipType fromValue(String v)
    {
        return valueOf(v);
    }

}
