/*
 * Connects a plugin to a remote device over Bluetooth, found by discovery rather than by a chosen
 * port. connect starts a background thread that begins a general inquiry. A device whose friendly
 * name starts with "PP" ends the inquiry and triggers a service search. The first service record
 * found is opened as a stream connection and stored in the shared connection field, and then the
 * plugin is told it can talk to the device. getInputStream and getOutputStream read that field, so
 * they return null until the search has finished, and close clears it again.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class BluetoothPluginConnector implements PluginConnector {
    private JavaTerminal terminal;

    private Plugin plugin;

    /**
     * Written from the discovery listener once the service URL opens, and read and cleared by the
     * other methods; null means not connected.
     */
    private StreamConnection connection;

    /**
     * Replaced on every connect call, so each call starts a fresh inquiry thread; close reaches
     * the connection through it, so close expects connect to have run first.
     */
    private BluetoothInquiryTask inquiryTask;

    BluetoothPluginConnector(JavaTerminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public void connect() {
        this.inquiryTask = new BluetoothInquiryTask();
        this.inquiryTask.start();
    }

    @Override
    public void close() {
        try {
            // getOuter() returns this same connector, so these lines act on this instance's own
            // connection field.
            if(this.inquiryTask.getOuter().connection != null) {
                this.inquiryTask.getOuter().connection.close();
            }

            // Cleared even when nothing was open, so the stream getters return null until a new
            // discovery connects.
            this.inquiryTask.getOuter().connection = null;

            System.gc();
        }catch (Exception ex) {
            this.inquiryTask.getOuter().terminal.log("Bluepad Connection Exception closing!", LogLevel.LEVEL_ERROR);
        }
    }

    @Override
    public void initialise(Plugin plugin) {
        // Must be set before a service is discovered, because servicesDiscovered calls
        // readyToConnectToDevice on this plugin; a null plugin there ends in the catch that sends
        // ERROR_DEVICE.
        this.plugin = plugin;
    }

    @Override
    public  InputStream getInputStream() {
        if(this.connection != null) {
            try {
                // Each call opens a new stream from the same connection; an IOException is printed
                // and the caller gets null, the same as when nothing is connected.
                return this.connection.openInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public  OutputStream getOutputStream() {
        if(this.connection != null) {
            try {
                return this.connection.openOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void selectPort(String port) {
        // Do nothing
    }

    /**
     * Runs the discovery on its own thread so that connect returns at once.
     */
    final class BluetoothInquiryTask implements Runnable {
        private Thread thread;

        @Override
        public final void run() {

            try {
                DiscoveryListener listener = new DiscoveryListener() {
                    @Override
                    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
                        try {
                            // getFriendlyName(true) asks the remote device for its name instead of
                            // using a cached one and can throw IOException; that is only printed
                            // and the device is skipped.
                            if (remoteDevice.getFriendlyName(true).startsWith("PP")) {

                                BluetoothPluginConnector.this.terminal.log("Bluepad ConnectionBluepad device found", LogLevel.LEVEL_INFO);
                                BluetoothPluginConnector.this.terminal.sendUserMessages(CoreMessage.TRYING_TO_CONNECT);
                                // Stops the inquiry as soon as a matching device is seen, before
                                // searching its services.
                                LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
                                // Only service records carrying this one UUID are returned by the
                                // search below.
                                UUID[] uuidSet = new UUID[1];
                                uuidSet[0] = new UUID("0000110100001000800000805F9B34FB", false);

                                int[] attrSet = new int[1];
                                // 0x0100, the service name attribute
                                attrSet[0] = 256;
                                LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(attrSet, uuidSet, remoteDevice, this);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public final void inquiryCompleted(int discType) {
                        BluetoothPluginConnector.this.terminal.log("Bluepad ConnectionDevice discovery completed", LogLevel.LEVEL_INFO);

                    }

                    @Override
                    public final void serviceSearchCompleted(int transID, int respCode) {
                        BluetoothPluginConnector.this.terminal.log("Bluepad ConnectionService discovery completed", LogLevel.LEVEL_INFO);

                    }

                    @Override
                    public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecords) {
                        // Only the first record of the batch is used; getConnectionURL(0, false)
                        // asks for a URL with no authentication or encryption that does not
                        // require the master role.
                        String connectionUrl = serviceRecords[0].getConnectionURL(0, false);
                        if (connectionUrl != null) {
                            try {
                                BluetoothPluginConnector.this.terminal.log("Bluepad ConnectionTrying to connect to " + connectionUrl, LogLevel.LEVEL_INFO);
                                // Connector.open returns a generic Connection, so the cast expects
                                // this URL to yield a stream connection; a failed open or cast
                                // goes to the catch below.
                                BluetoothPluginConnector.this.connection = (StreamConnection) Connector.open(connectionUrl);

                                BluetoothPluginConnector.this.plugin.readyToConnectToDevice();

                                // The search is cancelled only after the plugin has been notified,
                                // so a failure before this point leaves it running.
                                LocalDevice.getLocalDevice().getDiscoveryAgent().cancelServiceSearch(transID);

                            } catch (Exception e) {
                                e.printStackTrace();
                                BluetoothPluginConnector.this.terminal.sendEvent(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_CONNECTION_FAILED);
                            }
                        }

                    }
                };

                // GIAC asks for all generally discoverable devices; if startInquiry returns false,
                // nothing is logged or sent.
                boolean scanning = LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener);
                if(scanning) {
                    BluetoothPluginConnector.this.terminal.log("Bluepad ConnectionDevice discovery started", LogLevel.LEVEL_INFO);
                    BluetoothPluginConnector.this.terminal.sendUserMessages(CoreMessage.SCAN_STARTED);
                }

            } catch (Exception e) {
                e.printStackTrace();
                BluetoothPluginConnector.this.terminal.sendEvent(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_CONNECTION_FAILED);
            }

        }

        final void start() {
            // A task starts at most one thread; further start calls on the same task do nothing.
            if(this.thread == null) {
                this.thread = new Thread(this);
                this.thread.start();
            }
        }

        final BluetoothPluginConnector getOuter() {
            return BluetoothPluginConnector.this;
        }
    }
}
