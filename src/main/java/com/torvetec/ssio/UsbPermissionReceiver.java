/*
 * Receives the broadcast that the USB permission request sends back and records the user's answer
 * in the requester's permissionResults map, keyed by device name. A stored false also ends the
 * requester's wait, because the wait only checks that a key exists.
 */
package com.torvetec.ssio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final UsbPermissionRequester requester;
    public UsbPermissionReceiver(UsbPermissionRequester requester) {
        super();
        this.requester = requester;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Other actions are ignored; the device and the grant flag come from extras that the
            // system adds to the intent.
            if (action != null && action.compareTo(UsbPermissionRequester.ACTION_USB_PERMISSION_REQUEST) == 0) {
                UsbDevice usbDevice = null;
                boolean hasPermission = false;
                synchronized (this)
                {
                    usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                }
                if (usbDevice != null) {
                    // Keyed by getDeviceName to match the lookup in waitForPermission; a later
                    // answer for the same device replaces the earlier one.
                    requester.permissionResults.put(usbDevice.getDeviceName(),hasPermission);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
