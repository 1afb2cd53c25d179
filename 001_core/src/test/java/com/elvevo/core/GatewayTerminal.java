/*
 * Runs a GatewayServer and a JavaTerminal pointed at it, for the tests. The terminal reports every
 * event to onEvent, which queues it as a type/data pair. request builds the data map from
 * key/value pairs and posts it; await then drains the queue up to the wanted type and records the
 * types it passed in skipped. Events after the awaited one stay queued, so a test can wait for
 * follow-up events in the order they came.
 */
package com.elvevo.core;

import com.elvevo.core.admin.EventTypeEnum;
import com.elvevo.core.admin.JavaTerminal;
import com.elvevo.stubs.gateway.GatewayServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * A gateway stand-in on a free port and a JavaTerminal on it, with the events the app receives.
 */
class GatewayTerminal implements JavaTerminal.Listener {

    /**
     * Port 0 lets the server take a free port, so the tests do not depend on a fixed one.
     */
    final GatewayServer gateway = new GatewayServer(0);
    final CoreTerminal coreTerminal = new CoreTerminal();
    final JavaTerminal terminal;
    /**
     * Filled by onEvent on the terminal's thread and drained by await on the test thread, so it
     * must be a thread-safe blocking queue.
     */
    final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /**
     * Types of the events passed over by the last await.
     */
    final ArrayList<EventTypeEnum> skipped = new ArrayList<>();

    GatewayTerminal() throws IOException {
        // Started before its URL is handed to the terminal, so the first request finds it
        // listening.
        gateway.start();
        coreTerminal.setUrl(gateway.getUrl());
        coreTerminal.setTerminalId("T1");
        coreTerminal.setSecret("secret");
        terminal = new JavaTerminal(coreTerminal, this);
    }

    @Override
    public void onEvent(EventTypeEnum type, HashMap<String, Object> data) {
        events.add(new Object[] {type, data});
    }

    /**
     * Posts a request as an app does, from key/value pairs, and waits for the answer.
     */
    HashMap<String, Object> request(EventTypeEnum type, EventTypeEnum answer, Object... pairs)
            throws InterruptedException {
        HashMap<String, Object> data = new HashMap<>();
        // Pairs alternate key and value: "action", "add" becomes data.put("action", "add"). An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        terminal.postEvent(type, data);
        return await(answer);
    }

    /**
     * Waits up to 30 s for an event of the type; an unexpected error event fails at once.
     */
    @SuppressWarnings("unchecked")
    HashMap<String, Object> await(EventTypeEnum answer) throws InterruptedException {
        skipped.clear();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // The wait shrinks toward the single 30 s deadline. Once it has passed, poll returns
            // null at once and the assertion reports the types it skipped.
            Object[] event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull("no " + answer + " after " + skipped, event);
            if (event[0] == answer) {
                return (HashMap<String, Object>) event[1];
            }
            // The type is matched before this check, so a test waiting for an ERROR_ type still
            // receives it, while any other error fails the test with its message.
            if (event[0].toString().startsWith("ERROR_")) {
                fail(event[0] + " " + ((HashMap<?, ?>) event[1]).get("message") + " instead of " + answer);
            }
            skipped.add((EventTypeEnum) event[0]);
        }
    }

    /**
     * A keyed sale that waits for TRANSACTION_FINISHED and returns its "response".
     */
    CoreSaleResponse sale(double amount) throws InterruptedException {
        return (CoreSaleResponse) request(EventTypeEnum.SALE, EventTypeEnum.TRANSACTION_FINISHED,
                "coreSale", keyed(amount)).get("response");
    }

    static CoreSaleKeyed keyed(double amount) {
        CoreSaleKeyed sale = new CoreSaleKeyed();
        sale.setAmount(amount);
        sale.setCardNumber("4111111111111111");
        sale.setExpiryDate("1230");
        return sale;
    }

    static CoreSaleTrack track(double amount) {
        CoreSaleTrack sale = new CoreSaleTrack();
        sale.setAmount(amount);
        sale.setTrack(";4111111111111111=30121010000000000000?");
        return sale;
    }
}
