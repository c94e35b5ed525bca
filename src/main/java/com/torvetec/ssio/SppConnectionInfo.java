/*
 * Settings that the SPP stream's open reads to reach a remote device over RFCOMM, including which
 * kind of socket to create and how many ms to keep retrying. A timeout of 0 still allows one
 * attempt.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

public final class SppConnectionInfo extends IoConnectionInfo
{
    public BluetoothAdapter adapter = null;
    public String deviceAddress = null;
    public UUID serviceUuid = null;
    public boolean secureRfcomm = false;
    public int connectTimeoutMs;

    @Override
    public String toString()
    {
        return "SSBluetoothSppClientIOConnectionInfo{" +
            "bluetooth_adapter=" + adapter +
            ", device_address='" + deviceAddress + '\'' +
            ", service_uuid=" + serviceUuid +
            ", secure_rfcomm=" + secureRfcomm +
            ", connect_timeout_ms=" + connectTimeoutMs +
            '}';
    }
}
