/*
 * Callback that the dispatcher's consumer thread runs for each registered event type.
 */
package com.elvevo.core.admin;

abstract class EventHandler {

    abstract void handle(Event event);
}
