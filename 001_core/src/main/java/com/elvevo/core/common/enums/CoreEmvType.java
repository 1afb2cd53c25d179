package com.elvevo.core.common.enums;

/**
 * How an EMV sale is processed. Only a quick-chip sale may be queued while the terminal is
 * offline.
 */
public enum CoreEmvType
{
    STANDARD,
    QUICK_CHIP
}
