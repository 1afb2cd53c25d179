package com.elvevo.core.common.enums;

/**
 * How the card of a sale is read. A tapped EMV sale may be queued while the terminal is offline.
 */
public enum CoreTransactionInputMethod
{
    SWIPE_OR_INSERT,
    TAP
}
