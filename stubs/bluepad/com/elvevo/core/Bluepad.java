// Stand-in for the Bluepad card-reader plugin (com.elvevo.core.Bluepad), which the library finds
// on the class path but does not ship. Compiled into 001_core's tests only. Once its connector is
// ready it writes one line to the device, reads the device's echo and posts DEVICE_CONNECTED; its
// callbacks log what they receive through the terminal.
package com.elvevo.core;

import com.elvevo.core.admin.EventTypeEnum;
import com.elvevo.core.admin.Plugin;
import com.elvevo.core.common.enums.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;

public class Bluepad extends Plugin {

    @Override
    public void readyToConnectToDevice() {
        try {
            OutputStream out = this.connection.getOutputStream();
            InputStream in = this.connection.getInputStream();
            out.write((getClass().getSimpleName() + " " + this.inputMethod + "\n").getBytes());
            out.flush();
            this.terminal.postSingleValueEvent(EventTypeEnum.DEVICE_CONNECTED, "response", readLine(in));
        } catch (IOException e) {
            this.terminal.log("Bluepad connection failed: " + e, LogLevel.LEVEL_ERROR);
        }
    }

    /**
     * Reads up to the end of the line. A serial port that has nothing yet says so with an
     * InterruptedIOException, so the read is tried again.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        while (true) {
            int c;
            try {
                c = in.read();
            } catch (InterruptedIOException e) {
                continue;
            }
            if (c == '\n' || c < 0) {
                return line.toString();
            }
            line.append((char) c);
        }
    }

    @Override
    public void cancelTransaction() {
        this.terminal.log("Bluepad cancelTransaction", LogLevel.LEVEL_INFO);
    }

    @Override
    public void onSaleRetrieved(CoreSaleResponse response) {
        this.terminal.log("Bluepad onSaleRetrieved " + response, LogLevel.LEVEL_INFO);
    }

    @Override
    public void onReversalCompleted(CoreResponse response) {
        this.terminal.log("Bluepad onReversalCompleted " + response, LogLevel.LEVEL_INFO);
    }

    @Override
    public void onErrorPerm() {
        this.terminal.log("Bluepad onErrorPerm", LogLevel.LEVEL_INFO);
    }

    @Override
    public void requestPrint(HashMap<String, Object> printData) {
        this.terminal.log("Bluepad requestPrint " + printData, LogLevel.LEVEL_INFO);
    }

    @Override
    public void onRequestCard(CoreSale coreSale) {
        this.terminal.log("Bluepad onRequestCard " + coreSale, LogLevel.LEVEL_INFO);
    }

    @Override
    public void terminalWasSetToOffline() {
        this.terminal.log("Bluepad terminalWasSetToOffline", LogLevel.LEVEL_INFO);
    }
}
