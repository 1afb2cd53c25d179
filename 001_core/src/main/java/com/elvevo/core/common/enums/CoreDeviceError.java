/*
 * Three kinds of device failure: unsupported device, failed initialisation, failed connection.
 */
package com.elvevo.core.common.enums;

public enum CoreDeviceError
{
    ERROR_DEVICE_NOT_SUPPORTED,
    ERROR_DEVICE_INIT_FAILED,
    ERROR_DEVICE_CONNECTION_FAILED
}
