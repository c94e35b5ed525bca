/*
 * Adapts a GATT client to the stream interface. open copies the device address and timeout into a
 * fresh BLE config that uses the default adapter, connects, and picks the first characteristic
 * that accepts writes. It then starts a reader task and, when a payload size is available, the
 * shared write thread. That thread passes queued chunks to writeBytes, which sends them to the
 * chosen characteristic. open, close and isOpen all follow the client's open state.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

final public class BleStreamIo extends StreamIo
{
    public final BleGattClient gatt = new BleGattClient();
    /**
     * Set by open to the UUID of the first writable characteristic found; it stays null when none
     * is found, and writeBytes then sends nothing.
     */
    public UUID characteristicUuid = null;

    public BleStreamIo()
    {
        readBuffer.reset();
    }

    @Override
    public boolean open()
    {
        try {
            // The cast throws if info is not a BleClientConfig; the catch below turns that into a
            // false return.
            BleClientConfig source = (BleClientConfig)info;
            BleClientConfig config = new BleClientConfig();
            config.adapter = BluetoothAdapter.getDefaultAdapter();
            config.deviceAddress = source.deviceAddress;
            config.connectTimeoutMs = source.connectTimeoutMs;
            gatt.info = config;
            gatt.connect();
            if (gatt.isOpen()) {
                ArrayList<BluetoothGattCharacteristic> chars = gatt.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : chars) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        characteristicUuid = characteristic.getUuid();
                        break;
                    }
                }
            }
            if (gatt.isOpen()) {
                new Thread(new BleReadTask(this)).start();
            }
            // getMaxPayloadSize gives -1 while the client is closed, and the write thread's loop
            // stops on -1, so the thread is only started when a usable size exists.
            if (gatt.isOpen() && getMaxPayloadSize() != -1) {
                startWriteThread();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return gatt.isOpen();
    }

    @Override
    public int writeBytes(int length, byte[] data)
    {
        try {
            if (gatt.isOpen() && characteristicUuid != null) {
                // Copies just the first length bytes, since the client's write call takes a whole
                // array.
                byte[] force_data = Arrays.copyOfRange(data, 0, length);
                try {
                    if (gatt.isOpen() && gatt.isStateConnected()
                            && gatt.writeData(gatt.findCharacteristic(characteristicUuid), force_data)) {
                        return length;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (!gatt.isOpen()) {
                    return -1;
                }
            }
            // 0 tells the write thread that nothing was sent while the link is still open; -1
            // means closed.
            return gatt.isOpen() ? 0 : -1;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * For example, an MTU of 23 gives 20 bytes per write, and -1 while closed tells the write
     * thread to stop.
     */
    @Override
    public int getMaxPayloadSize()
    {
        // ATT payload is the MTU minus the 3-byte ATT header
        return gatt.isOpen() ? gatt.mtu - 3 : -1;
    }

    @Override
    public void close()
    {
        if (gatt.isOpen()) {
            gatt.close();
        }
    }

    @Override
    public boolean isOpen()
    {
        return gatt.isOpen();
    }
}
