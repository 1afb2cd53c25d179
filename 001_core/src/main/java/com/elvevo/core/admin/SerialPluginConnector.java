/*
 * Connects a plugin over a serial port that the user chooses. connect lists the ports and sends
 * their descriptive names to the terminal. The choice comes back through selectPort, which opens
 * the matching port on a separate thread and then tells the plugin it can use the streams.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.enums.CoreDeviceError;
import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

final class SerialPluginConnector implements PluginConnector {
    private final JavaTerminal terminal;

    private SerialPort serialPort;

    private Plugin plugin;

    private SerialConnectTask connectTask;

    /**
     * A snapshot taken in connect; selectPort searches it, so connect must run first.
     */
    private ArrayList<SerialPort> ports;

    SerialPluginConnector(JavaTerminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public void connect() {
        this.ports = new ArrayList<SerialPort>(Arrays.asList(SerialPort.getCommPorts()));
        ArrayList<String> portNames = new ArrayList<String>();

        for(SerialPort port: this.ports) {
            portNames.add(port.getDescriptivePortName());
        }

        this.terminal.sendSelectSerialRequired(portNames);
    }

    @Override
    public void close() {
        // Closes only a port that selectPort matched and tried to open.
        if(this.connectTask != null && this.serialPort != null) {
            this.serialPort.closePort();
        }
    }

    @Override
    public void initialise(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public InputStream getInputStream() {

        // Null until selectPort has matched a port; the output getter below follows the same rule.
        if(this.serialPort != null) {
            return this.serialPort.getInputStream();
        }

        return null;
    }

    @Override
    public OutputStream getOutputStream() {
        if(this.serialPort != null) {
            return this.serialPort.getOutputStream();
        }

        return null;
    }

    @Override
    public void selectPort(String port) {
        for(SerialPort item: this.ports) {
            // Matches by substring, and the first match in the order getCommPorts returned wins;
            // with no match, nothing happens and no event is sent.
            if (item.getDescriptivePortName().contains(port)) {
                this.serialPort = item;

                this.connectTask = new SerialConnectTask();
                this.connectTask.start();
                break;
            }
        }
    }

    final class SerialConnectTask implements Runnable {
        private Thread thread;

        @Override
        public final void run() {
            // Opening happens off the caller's thread; on failure the plugin is not notified and
            // ERROR_DEVICE is sent instead.
            if (!SerialPluginConnector.this.serialPort.openPort()) {
                SerialPluginConnector.this.terminal.sendEvent(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_CONNECTION_FAILED);
                return;
            }

            // The baud rate is set after a successful open and before the plugin is told to start
            // talking.
            SerialPluginConnector.this.serialPort.setBaudRate(115200);
            SerialPluginConnector.this.plugin.readyToConnectToDevice();
        }

        final void start() {
            if(this.thread == null) {
                this.thread = new Thread(this);
                this.thread.start();
            }
        }
    }
}
