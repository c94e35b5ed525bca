/*
 * Opens and holds a BLE GATT connection to the address in its BleClientConfig and writes bytes to
 * characteristics in chunks, each acknowledged before the next. connectWithRetry calls connect
 * repeatedly. connect blocks in polling loops on fields that BleGattCallback updates from other
 * threads, first for a connection state and then for service discovery. writeData likewise blocks
 * on each chunk until its write callback arrives, while incoming values collect in the inherited
 * pending list for BleReadTask. A non-null gatt field means the connection is open; disconnect
 * closes and clears it, and the callback calls disconnect when the link drops.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BleGattClient extends BufferedIoConnection {
    /**
     * Written by BleGattCallback and polled here, hence volatile; a time of 0 means the awaited
     * event has not happened yet.
     */
    public volatile int connectionState = BluetoothGatt.STATE_DISCONNECTED;
    public volatile long stateChangeTime = 0;
    public volatile long servicesDiscoveredTime = 0;
    /**
     * 23 is the BLE default ATT MTU, used until onMtuChanged reports a new value.
     */
    public volatile int mtu = 23;
    public volatile int lastWriteStatus = 0;
    public volatile long lastWriteTime = 0;

    public volatile BluetoothGatt gatt = null;
    public BleGattCallback gattCallback = null;

    public BleGattClient () {
        gattCallback = new BleGattCallback(this);
    }

    /**
     * Returns a connected gatt with its services discovered, or null after closing whatever it
     * opened. The local gatt hides the field, which is only set from this return value in
     * connectWithRetry.
     */
    public final BluetoothGatt connect(BluetoothAdapter adapter, BluetoothDevice device) {
        BluetoothGatt gatt = null;
        try {
            // reset gatt status flag
            stateChangeTime = 0;
            // Without this reset, a time left over from an earlier attempt would end the wait
            // below at once.
            connectionState = BluetoothProfile.STATE_DISCONNECTED;

            gatt = device.connectGatt(null, false, gattCallback, BluetoothDevice.TRANSPORT_LE);

            // waiting for gatt connected
            long timeout = 5000;
            try {
                long startTime = System.currentTimeMillis();
                // Waits up to 5000 ms for the first state callback, or until Bluetooth is turned
                // off. The state is checked afterwards, so a first callback reporting disconnected
                // fails the attempt.
                while (adapter.isEnabled()) {
                    if (stateChangeTime != 0) break;
                    // connect timeout
                    if (System.currentTimeMillis() - startTime > timeout) break;
                    Thread.sleep(1);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // GATT_STATUS_CONNECTED
            if (connectionState != BluetoothProfile.STATE_CONNECTED) throw new Exception("waitConnectionStateConnected failed");
            // still need to wait a while before gatt commands
            Thread.sleep(100);

            // reset the services discovered time, then waiting onServicesDiscovered()
            servicesDiscoveredTime = 0;

            // discover services
            if (gatt.discoverServices()) {
                try {
                    long service_discovery_start_time = System.currentTimeMillis();
                    // Gives up after 3000 ms or as soon as the link drops. A timeout is not an
                    // error by itself; only an empty service list below is.
                    while (adapter.isEnabled() && isStateConnected()) {
                        // services discovered
                        if (servicesDiscoveredTime != 0) break;
                        // service discovery timeout
                        if (System.currentTimeMillis() - service_discovery_start_time > 3000) break;
                        Thread.sleep(1);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // get services
            if (gatt.getServices().isEmpty()) throw new Exception("BluetoothGatt not found services");

            // request mtu
            gatt.requestMtu(517);

            // still need to wait a while
            Thread.sleep(120);
            return gatt;
        } catch (Throwable e) {
            e.printStackTrace();
            // Disconnects first and lets the state leave connected, for up to 1 s, before closing.
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    awaitDisconnected();
                    gatt.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return null;
    }


    @Override
    public final void disconnect() {
        // The field is cleared first, so the state callback that gatt.disconnect() brings finds
        // no gatt to close again.
        BluetoothGatt gatt = this.gatt;
        this.gatt = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                awaitDisconnected();
                gatt.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public final boolean isGattOpen() {
        return (gatt != null);
    }

    @Override
    public final boolean connectWithRetry() {
        try {
            // info is inherited and must be a BleClientConfig; a failed cast is caught, and the
            // result is then just isGattOpen().
            BleClientConfig config = (BleClientConfig)info;
            BluetoothAdapter adapter = config.adapter;
            BluetoothDevice device = adapter.getRemoteDevice(config.deviceAddress);
            int timeout = config.connectTimeoutMs;
            long startTime = System.currentTimeMillis();
            while (true) {
                // connect
                gatt = connect(adapter, device);
                if (isGattOpen()) break;
                // connect timeout
                if (!adapter.isEnabled() || System.currentTimeMillis() - startTime > timeout) break;
                // sleep
                Thread.sleep(100);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isGattOpen();
    }

    @Override
    public final boolean open() {
        return connectWithRetry();
    }

    @Override
    public final void close() {
        disconnect();
    }

    @Override
    public final boolean isOpen() {
        return isGattOpen();
    }

    /**
     * Collects every characteristic of every discovered service into one list; the list is empty
     * if gatt is null.
     */
    public final ArrayList<BluetoothGattCharacteristic> getCharacteristics() {
        ArrayList<BluetoothGattCharacteristic> result = new ArrayList<BluetoothGattCharacteristic>();
        try {
            List<BluetoothGattService> services = gatt.getServices();
            Iterator<BluetoothGattService> serviceIterator = services.iterator();
            while (serviceIterator.hasNext()) {
                BluetoothGattService service = serviceIterator.next();
                result.addAll(service.getCharacteristics());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public final boolean isStateConnected() {
        return (connectionState == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Polls for at most 1000 ms until the callback reports any state other than connected.
     */
    public final void awaitDisconnected() {
        try {
            long tmp = System.currentTimeMillis();
            while (System.currentTimeMillis() - tmp < 1000) {
                if (connectionState != BluetoothProfile.STATE_CONNECTED) break;
                Thread.sleep(1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * The first service that has a characteristic with this UUID wins; returns null if none has
     * one or if gatt is null.
     */
    public final BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        try {
            List<BluetoothGattService> services = gatt.getServices();
            Iterator<BluetoothGattService> serviceIterator = services.iterator();
            while (serviceIterator.hasNext()) {
                BluetoothGattService service = serviceIterator.next();
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) return characteristic;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Sends outputData in chunks of mtu - 3 bytes, one at a time, and each chunk waits for its
     * write callback before the next is sent. Returns true only if every byte was acknowledged;
     * empty input returns true without writing. Example with mtu 23 and 45 bytes: chunks cover
     * bytes 0-20, 20-40 and 40-45.
     */
    public final boolean writeData(BluetoothGattCharacteristic characteristic, byte[] outputData) {
        try {
            int write_len = 0;
            // The default write type asks for a response, which is what makes
            // onCharacteristicWrite arrive for each chunk.
            if (characteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            int max_package_capacity = mtu - 3;
            package_loop:
            while (isGattOpen() && isStateConnected() && write_len < outputData.length) {
                int package_end = Math.min(outputData.length - write_len,max_package_capacity) + write_len;
                byte[] tmp_package = Arrays.copyOfRange(outputData,write_len,package_end);
                characteristic.setValue(tmp_package);
                // Cleared before the write, so only the callback for this chunk can make it
                // non-zero.
                lastWriteTime = 0;
                if (gatt.writeCharacteristic(characteristic)) try {
                    // wait for onCharacteristicWrite()
                    while (isGattOpen() && isStateConnected()) {
                        if (lastWriteTime != 0) {
                            if (lastWriteStatus == BluetoothGatt.GATT_SUCCESS) {
                                write_len = package_end;
                                continue package_loop;
                            }
                            break;
                        }
                        Thread.sleep(1);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                Log.i("SSBluetooth", "writeCharacteristic failed");
                break;
            }
            return write_len == outputData.length;
        } catch (Throwable t) {
            t.printStackTrace();
            Log.i("SSBluetooth", t.toString());
            return false;
        }
    }

    /**
     * Turns on notifications locally, then writes the enable value to the characteristic's
     * descriptor with the fixed UUID; every failing step returns false. It sleeps 120 ms
     * rather than waiting on onDescriptorWrite, which only logs.
     */
    public final boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        try {
            if (!isGattOpen() || !isStateConnected()) return false;
            boolean success = gatt.setCharacteristicNotification(characteristic,true);
            if (!success) return false;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor == null) return false;
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            success = gatt.writeDescriptor(descriptor);
            if (!success) return false;
            Thread.sleep(120);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
