package com.elvevo.core.admin;

import com.elvevo.core.common.enums.LogLevel;

/**
 * The library's logger: prints each message to standard output with its level.
 */
public final class AdminLogger {

    private static final AdminLogger instance = new AdminLogger();

    private AdminLogger() {
    }

    public static AdminLogger getInstance() {
        return instance;
    }

    public final void log(String message, LogLevel level) {
        System.out.println(level.name() + ": " + message);
    }
}
