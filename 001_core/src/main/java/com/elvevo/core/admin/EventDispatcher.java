/*
 * Separates event producers from handlers through one in-memory deque that a daemon thread drains.
 * Producers post from any thread, normal events at the tail and priority ones at the head. Every
 * 100 ms the consumer walks the deque, runs every handler registered for each event's type in
 * registration order, and then removes the event. A CANCEL_TRANSACTION event drops everything
 * still queued and is followed by a user message saying the transaction was cancelled.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

class EventDispatcher {

    private final LinkedBlockingDeque<Event> eventQueue = new LinkedBlockingDeque<Event>();

    /**
     * One list per event type; registering the same handler twice makes it run twice for each
     * event.
     */
    private HashMap<EventTypeEnum, ArrayList<EventHandler>> handlers = new HashMap<EventTypeEnum, ArrayList<EventHandler>>();


    public final void addListener(EventTypeEnum eventType, EventHandler handler) {

        if(handlers.get(eventType) == null) {
            handlers.put(eventType, new ArrayList<EventHandler>());

        }

        handlers.get(eventType).add(handler);

    }

    final void postSingleValueEvent(EventTypeEnum eventType, String key, Object value) {

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put(key, value);

        Event event = new Event(eventType, data);

        try {
            // The deque has no capacity bound, so put never waits for space; an interrupt is
            // logged and rethrown as an unchecked exception.
            eventQueue.put(event);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }

    }

    final void postEvent(EventTypeEnum eventType, HashMap<String, Object> data) {

        Event event = new Event(eventType, data);

        try {
            eventQueue.put(event);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }


    }

    /**
     * Carries no data and goes to the head, so it is handled before every waiting event when the
     * consumer next starts a pass.
     */
    final void postPriorityEvent(EventTypeEnum eventType) {
        Event event = new Event(eventType);

        try {
            eventQueue.putFirst(event);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }
    }

    public EventDispatcher(){

        Thread consumer = new Thread(new EventConsumer(), "EventQueue Consumer Thread");
        // A daemon thread, so it does not keep the JVM running; because it starts in the
        // constructor, events posted right after construction are picked up.
        consumer.setDaemon(true);
        consumer.start();

    }

    final class EventConsumer implements Runnable{

        public final void run() {


            try {

                while(true) {
                    Thread.sleep(100);

                    if(!eventQueue.isEmpty()) {

                        // The deque's iterator is weakly consistent, so removing the current event
                        // inside the loop does not throw, and events added at the tail during the
                        // pass can still be reached.
                        Iterator<Event> iterator = eventQueue.iterator();
                        while(iterator.hasNext()) {
                            Event event = iterator.next();

                            AdminLogger.getInstance().log("Controller Got event " + event.getEnumType().toString(), LogLevel.LEVEL_INFO);
                            ArrayList<EventHandler> handlers = EventDispatcher.this.handlers.get(event.getEnumType());

                            for(EventHandler handler: handlers) {
                                AdminLogger.getInstance().log("Controller Processing event ", LogLevel.LEVEL_INFO);
                                handler.handle(event);
                            }

                            // Removed only after every handler has returned, so an event stays
                            // queued while it is being handled.
                            eventQueue.remove(event);

                            if(event.getEnumType().equals(EventTypeEnum.CANCEL_TRANSACTION)) {

                                // Discards every other waiting event, including any that the
                                // handlers just run have posted.
                                eventQueue.clear();

                                HashMap<String, Object> data = new HashMap<String, Object>();

                                data.put("message", CoreMessage.TRANSACTION_CANCELLED_BY_USER);

                                postEvent(EventTypeEnum.USER_MESSAGES, data);

                                // Ends the pass so the cancel message queued above is handled on
                                // the next pass, 100 ms later.
                                break;
                            }
                        }

                    }

                }
            } catch (InterruptedException e) {
                AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
                throw new RuntimeException(e);
            }

        }
    }




}
