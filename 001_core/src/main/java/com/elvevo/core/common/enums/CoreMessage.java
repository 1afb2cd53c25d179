/*
 * Four message kinds: user cancellation, settings updated, connecting, and scan started.
 */
package com.elvevo.core.common.enums;

public enum CoreMessage
{
    TRANSACTION_CANCELLED_BY_USER,
    SETTINGS_UPDATE_SUCCESSFUL,
    TRYING_TO_CONNECT,
    SCAN_STARTED
}
