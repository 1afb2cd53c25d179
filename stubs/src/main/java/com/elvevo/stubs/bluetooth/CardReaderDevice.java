// Stand-in for the Bluetooth card reader that com.elvevo.core's BluetoothPluginConnector looks
// for: a BlueCove emulator device (named "PP..." in bluecove.emulator.properties on the class
// path) serving the SPP UUID and echoing each line it receives. Everything runs in one JVM.
package com.elvevo.stubs.bluetooth;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class CardReaderDevice {

    /**
     * Starts the device at the given address and returns once it accepts connections. The calling
     * thread's emulated stack becomes the default one, so threads that it or others start later
     * (such as the connector's inquiry thread) can reach the device.
     */
    public static void start(String address) throws Exception {
        CountDownLatch listening = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        Thread device = new Thread(() -> {
            try {
                EmulatorTestsHelper.useThreadLocalEmulator(null, address);
                StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                        "btspp://localhost:0000110100001000800000805F9B34FB;name=CardReader");
                listening.countDown();
                StreamConnection connection = notifier.acceptAndOpen();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.openInputStream()));
                OutputStream out = connection.openOutputStream();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    out.write((line + "\n").getBytes());
                    out.flush();
                }
                in.close();
                out.close();
                connection.close();
            } catch (Exception e) {
                failure[0] = e;
                listening.countDown();
            }
        }, "Bluetooth card reader " + address);
        device.setDaemon(true);
        device.start();
        listening.await();
        if (failure[0] != null) {
            throw failure[0];
        }
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }
}
