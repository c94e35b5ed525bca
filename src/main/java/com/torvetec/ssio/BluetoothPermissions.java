/*
 * Checks for and requests the runtime permissions that Bluetooth use needs, choosing the set by
 * platform level. From API S the scan, advertise and connect permissions are needed as well as
 * fine location; below that only location is needed. Callers check first with
 * hasBluetoothPermission and, when it returns false, call requestBluetoothPermissions from an
 * Activity. The outcome arrives in that Activity's permission callback under the given request
 * code.
 */
package com.torvetec.ssio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class BluetoothPermissions
{
    public static boolean hasBluetoothPermission(Context context)
    {
        // True only when all four are granted; a single denial fails the whole check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasLocation = (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            boolean hasBLE_scan = (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
            boolean hasBLE_advertise = (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED);
            boolean hasBLE_connect = (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
            return hasLocation && hasBLE_scan && hasBLE_advertise && hasBLE_connect;
        } else {
            // Coarse location is requested below but never checked here; fine location alone
            // decides the result.
            boolean hasLocation = (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            return hasLocation;
        }
    }

    /**
     * requestCode is passed through unchanged so the Activity can match the callback to this
     * request.
     */
    public static void requestBluetoothPermissions(Activity activity, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.requestPermissions(new String[] { android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION }, requestCode);
        } else {
            activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                    android.Manifest.permission.ACCESS_COARSE_LOCATION },
                                        requestCode);
        }
    }
}
