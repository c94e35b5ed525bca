/*
 * Serial Port Profile client over a Bluetooth RFCOMM socket. connectTo fills in the settings with
 * the standard SPP service UUID and calls connect. open then enables the adapter if needed, stops
 * discovery, and retries the socket connect until one succeeds or the timeout runs out. On success
 * it keeps the socket and its two streams and starts a reader task that fills the receive ring,
 * plus the shared write thread that sends queued chunks. close clears the socket and both streams,
 * which ends both loops.
 */
package com.torvetec.ssio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

final public class SppStreamIo extends StreamIo
{
    /**
     * Set only after the connect and both stream lookups succeed, so a non-null socket means both
     * streams are ready.
     */
    public BluetoothSocket socket = null;
    public OutputStream output = null;
    public InputStream input = null;

    public SppStreamIo()
    {
        readBuffer.reset();
    }

    /**
     * Replaces any earlier settings in info; secure chooses between a secure and an insecure
     * RFCOMM socket, and timeoutMs bounds the retry loop in open.
     */
    public boolean connectTo(String deviceAddress, boolean secure, int timeoutMs)
    {
        SppConnectionInfo config = new SppConnectionInfo();
        config.adapter = BluetoothAdapter.getDefaultAdapter();
        config.deviceAddress = deviceAddress;
        config.serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        config.secureRfcomm = secure;
        config.connectTimeoutMs = timeoutMs;
        info = config;
        return connect();
    }

    @Override
    public boolean open()
    {
        try {
            SppConnectionInfo config = (SppConnectionInfo)info;
            BluetoothAdapter adapter = config.adapter;
            BluetoothDevice device = adapter.getRemoteDevice(config.deviceAddress);
            UUID serviceUuid = config.serviceUuid;
            long timeoutMs = config.connectTimeoutMs;
            // enable does not wait for the adapter, so connect attempts made before it is ready
            // fail and are retried below.
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
            // A running discovery slows RFCOMM connects, so it is cancelled before the first
            // attempt.
            adapter.cancelDiscovery();
            long startTime = System.currentTimeMillis();

            // Retry the RFCOMM connection until it succeeds or the timeout elapses
            do {
                // Each pass builds a fresh socket, and failures wait 100 ms; a 1000 ms timeout
                // therefore allows about ten attempts.
                BluetoothSocket candidate = null;
                try {
                    if (config.secureRfcomm) {
                        candidate = device.createRfcommSocketToServiceRecord(serviceUuid);
                    } else {
                        candidate = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
                    }
                    candidate.connect();
                    input = candidate.getInputStream();
                    output = candidate.getOutputStream();
                    // Assigned last, after both streams are obtained, because isOpen checks socket
                    // alone.
                    socket = candidate;
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // A failed socket is closed before the next attempt so sockets from failed
                // attempts do not stay open.
                if (candidate != null) {
                    try {
                        candidate.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // An interrupt during this sleep escapes the inner catches, leaves the loop
                // through the outer catch, and open returns false.
                Thread.sleep(100);
            } while (System.currentTimeMillis() - startTime < timeoutMs);

            if (isOpen()) {
                new Thread(new SppReadTask(this)).start();
                startWriteThread();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isOpen();
    }

    @Override
    public void close()
    {
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Streams are cleared along with the socket; the reader loop tests input, so it stops.
            output = null;
            input = null;
            socket = null;
        }
    }

    @Override
    public boolean isOpen()
    {
        return socket != null;
    }

    @Override
    public int writeBytes(int length, byte[] data)
    {
        try {
            if (output != null) {
                output.write(data, 0, length);
                // Reports the full length once the stream write returns; a throw gives -1.
                return length;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    @Override
    public int getMaxPayloadSize()
    {
        // Chunks of up to 4096 bytes while open; -1 once closed.
        return isOpen() ? 4096 : -1;
    }
}
