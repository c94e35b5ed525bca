package com.torvetec.ssio;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * 用于查找USB设备，获取USB设备实例
 */
public abstract class UsbDeviceFinder {
    /**
     * Looks the device up by its system device name; returns null if it is absent or the lookup
     * fails.
     */
    public static UsbDevice findByDeviceName(Context context, String deviceName) {
        try {
            return ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().get(deviceName);
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
        return null;
    }
}
