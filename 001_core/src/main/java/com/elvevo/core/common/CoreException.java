package com.elvevo.core.common;

import com.elvevo.core.common.enums.CoreError;

/**
 * A failed server request. It names the error event that reports it, so the caller can post it.
 */
public class CoreException extends Exception {

    /**
     * Error.
     */
    private final CoreError error;

    /**
     * Name of the EventTypeEnum constant to post.
     */
    private final String eventType;

    /**
     * Constructor.
     *
     * @param error - Error.
     * @param eventType - Name of the error event.
     * @param message - Message.
     */
    public CoreException(CoreError error, String eventType, String message) {
        super(message);
        this.error = error;
        this.eventType = eventType;
    }

    public final CoreError getError() {
        return error;
    }

    public final String getEventType() {
        return eventType;
    }
}
