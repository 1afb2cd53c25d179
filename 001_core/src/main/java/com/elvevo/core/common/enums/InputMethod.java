/*
 * Card entry methods, each carrying a short code that getInputMethodName, value and toString all
 * return.
 */
package com.elvevo.core.common.enums;

import java.io.Serializable;

public enum InputMethod implements Serializable
{
    INPUT_METHOD_KEYED("keyed"),
    INPUT_METHOD_MSR_SIGNATURE("swipeSig"),
    INPUT_METHOD_ICC("emv"),
    INPUT_METHOD_MSR_FALLBACK("swipeFallback"),
    INPUT_METHOD_CONTACTLESS_MSR("contactlessMsr"),
    INPUT_METHOD_CONTACTLESS_ICC("contactlessEmv");
    private final String inputMethodName;

    private InputMethod(String inputMethodName)
    {
        this.inputMethodName = inputMethodName;
    }

    public final String getInputMethodName()
    {
        return inputMethodName;
    }

    /**
     * String concatenation therefore yields codes like "emv", while valueOf still expects constant
     * names such as INPUT_METHOD_ICC.
     */
    @Override
    public final String toString()
    {
        return inputMethodName;
    }
    public final String value()
    {
        return inputMethodName;
    }
}
