/*
 * Holds the connection settings read by BleGattClient.connectWithRetry: the adapter, the remote
 * device address it looks up, and the total retry time in milliseconds.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothAdapter;

public final class BleClientConfig extends IoConnectionInfo {
    public int connectTimeoutMs;
    public BluetoothAdapter adapter = null;
    public String deviceAddress = null;
    @Override
    public final String toString() {
        return "SSBluetoothLeClientIOConnectionInfo{" +
                "bluetooth_adapter=" + adapter + ", " +
                "device_address='" + deviceAddress + "', " +
                "connect_timeout_ms=" + connectTimeoutMs +
                "}";
    }
}
