package com.ixraro.utsuniplugin.scannercode.listener;

/**
 * Reports the outcome of a USB permission request.
 */
public interface UsbPermissionListener {
    void onGranted();
    void onDenied();
}
