/*
 * Kinds of sale request, converted to and from text by exact constant name.
 */
package com.elvevo.core.common.enums;

public enum SaleRequestType
{
    SALE,
    PURCHASE,
    CASH_WITHDRAWAL,
    FOOD_RETURN;

    public final String value()
    {
        return name();
    }

    public static SaleRequestType fromValue(String v)
    {
        return valueOf(v);
    }

}
