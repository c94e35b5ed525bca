package com.ixraro.utsuniplugin.scannercode.listener;

import android.hardware.usb.UsbDevice;

/**
 * Notified when a USB device is plugged in or removed.
 */
public interface UsbPlugListener {
    void onAttached(UsbDevice device);
    void onDetached(UsbDevice device);
}
