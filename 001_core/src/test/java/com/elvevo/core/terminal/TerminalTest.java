/*
 * Exercises JavaTerminal end to end: each test posts events or calls methods on a fresh terminal
 * wired to a Recorder, then asserts on what the Recorder receives. Replies arrive on another
 * thread, so Recorder.next waits up to 30 s for an event of one type and discards any others. The
 * serial tests start a socat process that links a pty at /dev/ttyUSB7. release() releases the
 * terminal first and then kills that process. The cancel test uses the Recorder's hold to block
 * delivery, so later events queue up in the terminal.
 */
package com.elvevo.core.terminal;

import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.admin.EventTypeEnum;
import com.elvevo.core.admin.JavaTerminal;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.stubs.bluetooth.CardReaderDevice;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Drives JavaTerminal as an app does: device init over the serial and Bluetooth stand-ins, an
 * unknown device, a cancel, and settings retrieved.
 */
public class TerminalTest {

    /** Records the events the app gets; blocks on one event of type {@code hold} until released. */
    static final class Recorder implements JavaTerminal.Listener {
        /**
         * Each entry is {type, data}. A blocking queue lets next() wait with a timeout while
         * onEvent adds from the delivering thread.
         */
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        /**
         * A one-shot latch: once counted down, it never blocks again.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Written by the test thread and read and cleared by the delivering thread, hence
         * volatile.
         */
        volatile EventTypeEnum hold;

        @Override
        public void onEvent(EventTypeEnum type, HashMap<String, Object> data) {
            events.add(new Object[]{type, data});
            if (type == hold) {
                // Cleared so that only the first matching event blocks. Later events of the same
                // type pass straight through.
                hold = null;
                try {
                    // Bounded, so a test that never releases resumes delivery after 30 s instead
                    // of hanging.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /** Skips other events until one of the type comes, for at most 30 s. */
        @SuppressWarnings("unchecked")
        HashMap<String, Object> next(EventTypeEnum type) throws InterruptedException {
            // One deadline covers all polls, so skipping many other events never stretches the
            // total wait past 30 s.
            long deadline = System.currentTimeMillis() + 30000;
            while (true) {
                // Once the deadline has passed the timeout is negative, so poll only takes an
                // event already queued; otherwise it returns null.
                Object[] event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                // Null means time ran out; the message names the type that never came.
                assertNotNull("no " + type, event);
                // Skipped events are consumed, so a later next() for their type cannot see them.
                if (event[0] == type) {
                    return (HashMap<String, Object>) event[1];
                }
            }
        }
    }

    private final Recorder events = new Recorder();

    /**
     * JUnit builds a new instance per test, so every test gets its own terminal and recorder.
     */
    private final JavaTerminal terminal = new JavaTerminal(new CoreTerminal(), events);

    /**
     * Stays null in tests that never call initSerial, which release() checks.
     */
    private Process socat;

    @After
    public void release() throws Exception {
        terminal.releaseResources();
        if (socat != null) {
            socat.destroy();
            // The wait lets socat exit before the next test links the same path again.
            socat.waitFor(10, TimeUnit.SECONDS);
        }
    }

    private void initDevice(DeviceEnum device, DeviceConnectionType connectionType) {
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("device", device);
        settings.put("connectionType", connectionType);
        // Posting returns at once; the result comes back only as listener events.
        terminal.postEvent(EventTypeEnum.DEVICE_INIT, settings);
    }

    /** Makes the socat pty and inits the Bluepad on USB. */
    private void initSerial() throws Exception {
        File port = new File("/dev/ttyUSB7");
        // With exec:cat, whatever the terminal writes to the pty is looped back to it. inheritIO
        // sends socat's own output to the test console.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "exec:cat").inheritIO().start();
        long deadline = System.currentTimeMillis() + 10000;
        // socat creates the link asynchronously, so this polls every 50 ms for up to 10 s. If the
        // link never appears, the test fails later in next().
        while (!port.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        initDevice(DeviceEnum.BLUEPAD, DeviceConnectionType.USB);
    }

    /** Inits the Bluepad on a socat pty and picks the pty from the port names the app is sent. */
    @SuppressWarnings("unchecked")
    private void connectSerial() throws Exception {
        initSerial();
        String choice = null;
        // When several port names contain "PTY", the last one listed is chosen.
        for (String name : (ArrayList<String>) events.next(EventTypeEnum.SELECT_SERIAL_REQUIRED).get("ports")) {
            if (name.contains("PTY")) {
                choice = name;
            }
        }
        assertNotNull("pty not listed", choice);
        // Selecting a port resumes the pending init, which then reports DEVICE_CONNECTED with the
        // device's response text.
        terminal.selectPort(choice);
        assertEquals("Bluepad SWIPE_OR_INSERT", events.next(EventTypeEnum.DEVICE_CONNECTED).get("response"));
    }

    @Test
    public void serialDeviceConnectsOnChosenPort() throws Exception {
        connectSerial();
        // stty -F prints the current line settings of the linked pty. Its first line starts "speed
        // 115200 baud" only if the terminal set that rate. Errors are merged in so they fail the
        // assertion too.
        Process stty = new ProcessBuilder("stty", "-F", "/dev/ttyUSB7").redirectErrorStream(true).start();
        assertTrue(new String(stty.getInputStream().readAllBytes()).startsWith("speed 115200 baud"));
    }

    @Test
    public void serialPortThatCannotOpenIsReported() throws Exception {
        initSerial();
        events.next(EventTypeEnum.SELECT_SERIAL_REQUIRED);
        // The pty disappears between the port request and the selection, so opening must fail and
        // be reported as ERROR_DEVICE_CONNECTION_FAILED.
        socat.destroy();
        socat.waitFor(10, TimeUnit.SECONDS);
        terminal.selectPort("PTY");
        assertEquals(CoreDeviceError.ERROR_DEVICE_CONNECTION_FAILED, events.next(EventTypeEnum.ERROR_DEVICE).get("error"));
    }

    @Test
    public void bluetoothDeviceConnects() throws Exception {
        // CardReaderDevice is started with this address before init, so it is running before the
        // Bluetooth init.
        CardReaderDevice.start("0B10000000AA");
        initDevice(DeviceEnum.BLUEPAD, DeviceConnectionType.BLUETOOTH);
        assertEquals("Bluepad SWIPE_OR_INSERT", events.next(EventTypeEnum.DEVICE_CONNECTED).get("response"));
    }

    @Test
    public void unknownDeviceIsNotSupported() throws Exception {
        initDevice(DeviceEnum.RAMBLER, DeviceConnectionType.USB);
        assertEquals(CoreDeviceError.ERROR_DEVICE_NOT_SUPPORTED, events.next(EventTypeEnum.ERROR_DEVICE).get("error"));
    }

    @Test
    public void failedInitLeavesNoPlugin() throws Exception {
        // These settings carry no connectionType and give enableTips as a String; init answers
        // ERROR_DEVICE_INIT_FAILED.
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("device", DeviceEnum.BLUEPAD);
        settings.put("enableTips", "yes");
        terminal.postEvent(EventTypeEnum.DEVICE_INIT, settings);
        assertEquals(CoreDeviceError.ERROR_DEVICE_INIT_FAILED, events.next(EventTypeEnum.ERROR_DEVICE).get("error"));
        // With no device after the failed init, the port choice and the receipt request go
        // nowhere. The echoed user message shows that the terminal still processes events posted
        // after them.
        terminal.selectPort("PTY");
        terminal.postEvent(EventTypeEnum.PRINT_RECEIPT, new HashMap<String, Object>());
        terminal.postSingleValueEvent(EventTypeEnum.USER_MESSAGES, "message", "after print");
        assertEquals("after print", events.next(EventTypeEnum.USER_MESSAGES).get("message"));
    }

    @Test
    public void cancelDropsQueuedEventsAndReachesPlugin() throws Exception {
        connectSerial();
        // Printed text is the only trace that the plugin got the cancel, so System.out is captured
        // and restored in finally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // The hold is set before posting, so delivering "held" blocks the delivery thread, and
            // both "dropped" posts stay queued behind it.
            events.hold = EventTypeEnum.USER_MESSAGES;
            terminal.postSingleValueEvent(EventTypeEnum.USER_MESSAGES, "message", "held");
            assertEquals("held", events.next(EventTypeEnum.USER_MESSAGES).get("message"));
            terminal.postSingleValueEvent(EventTypeEnum.USER_MESSAGES, "message", "dropped");
            terminal.postSingleValueEvent(EventTypeEnum.USER_MESSAGES, "message", "dropped");
            // The priority cancel is posted while both "dropped" events are still queued. After
            // release, the next USER_MESSAGES event must be the cancel message, which shows the
            // queued ones were dropped; otherwise next() would return "dropped" first.
            terminal.postPriorityEvent(EventTypeEnum.CANCEL_TRANSACTION);
            events.release.countDown();
            assertEquals(CoreMessage.TRANSACTION_CANCELLED_BY_USER, events.next(EventTypeEnum.USER_MESSAGES).get("message"));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(log.toString().contains("Bluepad cancelTransaction"));
    }

    @Test
    public void settingsParsedOnlyWhenNotFromTerminalUpdate() throws Exception {
        CoreSettings updated = new CoreSettings();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("terminalConfiguration", updated);
        // With terminalHasBeenUpdated true, the terminal echoes SETTINGS_RETRIEVED and keeps this
        // very instance, with no parsed event expected.
        data.put("terminalHasBeenUpdated", true);
        terminal.postEvent(EventTypeEnum.SETTINGS_RETRIEVED, data);
        events.next(EventTypeEnum.SETTINGS_RETRIEVED);
        assertSame(updated, terminal.getSettings());

        CoreSettings retrieved = new CoreSettings();
        // Without the flag, the same instance comes back under "settings" in
        // SETTINGS_RETRIEVED_AND_PARSED and also becomes the terminal's settings.
        terminal.postSingleValueEvent(EventTypeEnum.SETTINGS_RETRIEVED, "terminalConfiguration", retrieved);
        assertSame(retrieved, events.next(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED).get("settings"));
        assertSame(retrieved, terminal.getSettings());
    }
}
