package com.elvevo.core.common.enums;

public enum CoreDeviceError
{
    ERROR_DEVICE_NOT_SUPPORTED
}
