/*
 * Receives GATT events for one BleGattClient and passes them into that client's volatile fields
 * and pending list, which the client's polling loops and BleReadTask read from other threads.
 * Connection changes and service discovery set the times that connect() waits on. Write
 * completions set lastWriteTime, which writeData waits on, and MTU changes set the chunk size
 * writeData uses. Notifications and successful reads are copied into CharacteristicValue entries
 * added to pending; descriptor, RSSI, PHY and reliable-write events are only logged.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.Arrays;

public final class BleGattCallback extends BluetoothGattCallback {
    public final BleGattClient client;
    public BleGattCallback(BleGattClient client) {
        super();
        this.client = client;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("SSBluetooth", "onConnectionStateChange device:" + gatt.getDevice().getAddress()
                + " status:" + status
                + " newState:" + newState);
        // The state is stored before the time, so a waiter that sees a non-zero stateChangeTime
        // also reads the new state.
        client.connectionState = newState;
        client.stateChangeTime = System.currentTimeMillis();
        // If the link drops while the client still holds a gatt, the gatt is closed here. The
        // awaitDisconnected call inside disconnect then returns at once, because the state is no
        // longer connected.
        if (!client.isStateConnected() && client.isGattOpen()) client.disconnect();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.i("SSBluetooth", "onServicesDiscovered status:" + status);
        // Set even when the status is a failure; connect() decides success only by whether
        // getServices is empty.
        client.servicesDiscoveredTime = System.currentTimeMillis();
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i("SSBluetooth", "onCharacteristicChanged characteristic:" + characteristic.getUuid());
        byte[] newValue = characteristic.getValue();
        byte[] copyValue = Arrays.copyOf(newValue,newValue.length);
        CharacteristicValue cv = new CharacteristicValue(copyValue,characteristic.getUuid());
        client.receivedChunks.add(cv);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Log.i("SSBluetooth", "onCharacteristicChanged characteristic:" + characteristic.getUuid()
                + " value.length:" + value.length);
        byte[] newValue = Arrays.copyOf(value,value.length);
        CharacteristicValue cv = new CharacteristicValue(newValue,characteristic.getUuid());
        client.receivedChunks.add(cv);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i("SSBluetooth", "onCharacteristicRead characteristic:" + characteristic.getUuid()
                + " status:" + status);
        // Failed reads queue nothing, so the read task only gets values that were read
        // successfully.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] newValue = characteristic.getValue();
            byte[] copyValue = Arrays.copyOf(newValue,newValue.length);
            CharacteristicValue cv = new CharacteristicValue(copyValue,characteristic.getUuid());
            client.receivedChunks.add(cv);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        Log.i("SSBluetooth", "onCharacteristicRead characteristic:" + characteristic.getUuid()
                + " value.length:" + value.length
                + " status:" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] newValue = Arrays.copyOf(value,value.length);
            CharacteristicValue cv = new CharacteristicValue(newValue,characteristic.getUuid());
            client.receivedChunks.add(cv);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        Log.i("SSBluetooth", "onCharacteristicWrite characteristic:" + characteristic.getUuid()
                + " status:" + status
                + (value != null ? " value.length:" + value.length : " value:null"));
        // The status must be stored before the time. writeData waits for lastWriteTime to become
        // non-zero and then reads lastWriteStatus.
        client.lastWriteStatus = status;
        client.lastWriteTime = System.currentTimeMillis();
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i("SSBluetooth", "onDescriptorRead descriptor:" + descriptor.getUuid()
                + " status:" + status);
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        Log.i("SSBluetooth", "onDescriptorRead descriptor:" + descriptor.getUuid()
                + " value.length:" + value.length
                + " status:" + status);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i("SSBluetooth", "onDescriptorWrite descriptor:" + descriptor.getUuid()
                + " status:" + status);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.i("SSBluetooth", "onReliableWriteCompleted status:" + status);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.i("SSBluetooth", "onReadRemoteRssi rssi:" + rssi + " status:" + status);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i("SSBluetooth", "onMtuChanged mtu:" + mtu + " status:" + status);
        // Stored whatever the status; writeData sends chunks of mtu - 3 bytes, the 3 being the ATT
        // write header.
        client.mtu = mtu;
    }

    @Override
    public final void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.i("SSBluetooth", "onPhyRead txPhy:" + txPhy + " rxPhy:" + rxPhy + " status:" + status);
    }

    @Override
    public final void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.i("SSBluetooth", "onPhyUpdate txPhy:" + txPhy + " rxPhy:" + rxPhy + " status:" + status);
    }

    @Override
    public final void onServiceChanged(BluetoothGatt gatt) {
        Log.i("SSBluetooth", "onServiceChanged");
    }

}
