package com.elvevo.core.admin;

import java.util.HashMap;

/**
 * An event type with its data map.
 */
final class Event {

    /**
     * Event type.
     */
    private final EventTypeEnum enumType;

    /**
     * Event data.
     */
    private final HashMap<String, Object> eventData;

    /**
     * Constructor for an event with no data, such as a priority event.
     *
     * @param enumType - Event type.
     */
    Event(EventTypeEnum enumType) {
        this(enumType, new HashMap<String, Object>());
    }

    /**
     * Constructor.
     *
     * @param enumType - Event type.
     * @param eventData - Event data.
     */
    Event(EventTypeEnum enumType, HashMap<String, Object> eventData) {
        this.enumType = enumType;
        this.eventData = eventData;
    }

    final EventTypeEnum getEnumType() {
        return this.enumType;
    }

    final HashMap<String, Object> getEventData() {
        return this.eventData;
    }
}
