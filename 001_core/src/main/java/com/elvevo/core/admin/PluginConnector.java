package com.elvevo.core.admin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plugin's link to its device. connect() starts connecting; the plugin's readyToConnectToDevice
 * is called once the streams can be used.
 */
public interface PluginConnector {

    void connect();

    void close();

    void initialise(Plugin plugin);

    InputStream getInputStream();

    OutputStream getOutputStream();

    void selectPort(String port);
}
