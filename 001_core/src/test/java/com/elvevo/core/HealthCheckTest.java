/*
 * Checks TerminalHealth against a GatewayServer: the configure rule, a start without settings, a
 * second start, and the switch to offline and back when the gateway stops and restarts. The test
 * is itself the health listener. It queues each callback ("started", "stopped" or a CoreError) for
 * callback() to take within 10 s. tearDown stops the checker and then the server.
 */
package com.elvevo.core;

import com.elvevo.core.admin.TerminalBase;
import com.elvevo.core.admin.TerminalHealth;
import com.elvevo.core.common.enums.CoreError;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.elvevo.core.admin.EventTypeEnum.*;
import static org.junit.Assert.*;

/**
 * The terminal health check against the gateway stand-in.
 */
public class HealthCheckTest implements TerminalBase.TerminalHealthListener {

    /**
     * Callbacks come from the checker's thread, so a blocking queue hands them to the test thread.
     */
    private final LinkedBlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
    private GatewayTerminal app;

    @Before
    public void setUp() throws Exception {
        app = new GatewayTerminal();
    }

    @After
    public void tearDown() {
        TerminalHealth.stopTerminalHealthCheck(app.terminal, null);
        app.gateway.stop();
    }

    @Override
    public void onHealthCheckStarted() {
        callbacks.add("started");
    }

    @Override
    public void onHealthCheckStopped() {
        callbacks.add("stopped");
    }

    @Override
    public void onError(CoreError error) {
        callbacks.add(error);
    }

    private Object callback() throws InterruptedException {
        return callbacks.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Polls the CoreTerminal's offline flag every 200 ms and fails after 40 s without the wanted
     * value.
     */
    private void awaitOffline(boolean offline) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40000;
        while (app.coreTerminal.getOfflineMode() != offline) {
            assertTrue("offline mode not " + offline, System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    @Test
    public void configureRule() {
        // Equal values, a first value of 4000 and a second value of 9000 are refused, while 5000
        // with 10000 is accepted.
        assertFalse(TerminalHealth.configureTerminalHealthChecker(8000, 8000));
        assertFalse(TerminalHealth.configureTerminalHealthChecker(4000, 10000));
        assertFalse(TerminalHealth.configureTerminalHealthChecker(5000, 9000));
        assertTrue(TerminalHealth.configureTerminalHealthChecker(5000, 10000));
    }

    @Test(timeout = 30000)
    public void startNeedsSettings() throws Exception {
        // No settings have been retrieved yet, so the start is refused with SETTINGS_MISSING and
        // the terminal is not checked.
        TerminalHealth.startTerminalHealthCheck(app.terminal, this);
        assertEquals(CoreError.SETTINGS_MISSING, callback());
        assertFalse(TerminalHealth.isTerminalBeingChecked(app.terminal));
    }

    @Test(timeout = 60000)
    public void secondStartStopsTheFirstChecker() throws Exception {
        // Settings come first, because a start without them is refused.
        app.request(RETRIEVE_SETTINGS, SETTINGS_RETRIEVED_AND_PARSED);
        // Two starts, then one stop. If the first checker kept running, the gateway outage below
        // would switch the terminal offline within 15 s.
        TerminalHealth.startTerminalHealthCheck(app.terminal, null);
        TerminalHealth.startTerminalHealthCheck(app.terminal, null);
        TerminalHealth.stopTerminalHealthCheck(app.terminal, null);
        // the checks each start ran at once finish against the running gateway
        Thread.sleep(2000);
        app.gateway.stop();
        Thread.sleep(15000);
        assertFalse(app.coreTerminal.getOfflineMode());
    }

    @Test(timeout = 150000)
    public void gatewayDownSwitchesOffline() throws Exception {
        app.request(RETRIEVE_SETTINGS, SETTINGS_RETRIEVED_AND_PARSED);
        TerminalHealth.startTerminalHealthCheck(app.terminal, this);
        assertEquals("started", callback());
        assertTrue(TerminalHealth.isTerminalBeingChecked(app.terminal));

        // With the gateway down, the checks fail and set the CoreTerminal's offline flag. The
        // JavaTerminal's own offline mode stays false.
        app.gateway.stop();
        awaitOffline(true);
        assertFalse(app.terminal.getOfflineMode());
        // While offline, a track sale is queued as OFFLINE_TRANSACTION with its date and time set.
        // A keyed sale is refused with TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED.
        HashMap<String, Object> offline = app.request(SALE, OFFLINE_TRANSACTION,
                "coreSale", GatewayTerminal.track(5));
        assertNotNull(((CoreSale) offline.get("offlineRequest")).getDateTime());
        assertEquals(CoreError.TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED, app.request(SALE, ERROR_SALE,
                "coreSale", GatewayTerminal.keyed(5)).get("error"));

        // After a restart the checker clears the flag, and a sale goes through online again.
        app.gateway.start();
        awaitOffline(false);
        app.sale(5);

        // Setting offline by hand sets the CoreTerminal flag and ends checking. A new start is
        // then refused with CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE.
        app.terminal.setOfflineMode(true);
        assertTrue(app.coreTerminal.getOfflineMode());
        assertFalse(TerminalHealth.isTerminalBeingChecked(app.terminal));
        TerminalHealth.startTerminalHealthCheck(app.terminal, this);
        assertEquals(CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE, callback());
    }
}
