/*
 * Asks the user for access to a USB device and blocks the calling thread until an answer arrives
 * or a time limit passes. requestPermission builds a fresh requester, registers its receiver for
 * the private action, starts the system request with a PendingIntent carrying that action, waits
 * in waitForPermission, then unregisters the receiver. Results travel from UsbPermissionReceiver
 * to the waiting thread through the concurrent permissionResults map. Every step catches and
 * prints its own failure, so nothing is thrown and the caller has to check the permission again
 * itself.
 */
package com.torvetec.ssio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

public final class UsbPermissionRequester {
    static final String ACTION_USB_PERMISSION_REQUEST = "com.lry.ssio.ssio_usb.USB_DEVICE_PERMISSION";
    /**
     * Written by the receiver and polled by the waiting thread, which is why a concurrent map is
     * used.
     */
    public final ConcurrentHashMap<String, Boolean> permissionResults = new ConcurrentHashMap<>();
    public final Context context;
    public UsbPermissionReceiver receiver = null;
    public IntentFilter filter = null;

    public UsbPermissionRequester(Context context) {
        super();
        this.context = context;
        receiver = new UsbPermissionReceiver(this);
        filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION_REQUEST);
    }

    /**
     * Polls every 1 ms and stops after 10000 ms, when the receiver has stored any answer for this
     * device, or when the manager already reports permission. On the main thread it does not wait
     * at all: a receiver registered without a handler runs on that thread, so spinning there would
     * keep the answer from arriving.
     */
    public final void waitForPermission(UsbDevice device) {
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                long beginTime = System.currentTimeMillis();
                while (true) {
                    if (System.currentTimeMillis() - beginTime >= 10000) {
                        break;
                    } else if (permissionResults.containsKey(device.getDeviceName())) {
                        break;
                    } else if (usbManager.hasPermission(device)) {
                        break;
                    }
                    Thread.sleep(1);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void requestPermission(UsbDevice device, Context context) {
        try {
            // Each call gets a new requester, so each request has its own results map and
            // receiver.
            UsbPermissionRequester permissionRequester = new UsbPermissionRequester(context);
            boolean hasPermission = false;
            try {
                UsbManager usbManager = (UsbManager) permissionRequester.context.getSystemService(Context.USB_SERVICE);
                hasPermission = usbManager.hasPermission(device);
            } catch (Throwable e) {
                e.printStackTrace();
                hasPermission = false;
            }
            // If permission is already granted, no receiver is registered, no dialog is shown and
            // there is no wait.
            if (!hasPermission) {
                try {
                    permissionRequester.context.registerReceiver(permissionRequester.receiver,permissionRequester.filter);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    UsbManager usbManager = (UsbManager) permissionRequester.context.getSystemService(Context.USB_SERVICE);
                    // FLAG_MUTABLE lets the system add the device and grant extras that the
                    // receiver reads; the intent names this app's package, so no other app can
                    // take the answer, and newer platforms accept it as explicit.
                    usbManager.requestPermission(device,PendingIntent.getBroadcast(permissionRequester.context,0,new Intent(ACTION_USB_PERMISSION_REQUEST).setPackage(permissionRequester.context.getPackageName()), PendingIntent.FLAG_MUTABLE));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The receiver stays registered for the whole wait and is unregistered afterwards,
                // whether or not an answer came.
                permissionRequester.waitForPermission(device);
                try {
                    permissionRequester.context.unregisterReceiver(permissionRequester.receiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
