/*
 * Two ways a device can be connected: USB or Bluetooth.
 */
package com.elvevo.core.common.enums;

public enum DeviceConnectionType
{
    USB,
    BLUETOOTH
}
