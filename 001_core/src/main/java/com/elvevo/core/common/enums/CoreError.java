package com.elvevo.core.common.enums;

/**
 * Errors reported in the "error" value of error events and to the health check listener.
 */
public enum CoreError
{
    TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED,
    ERROR_UNKNOWN,
    CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE,
    SETTINGS_MISSING,
    INCORRECT_CHECKER_TIMEOUT_OR_INTERVAL,
    SERVER_UNREACHABLE,
    REQUEST_REFUSED
}
