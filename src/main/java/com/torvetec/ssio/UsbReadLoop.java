package com.torvetec.ssio;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * Polls the IN endpoint with bulk reads into the owner's read buffer until the connection closes.
 */
public final class UsbReadLoop implements Runnable {
    public final UsbStreamIo owner;

    public UsbReadLoop(UsbStreamIo owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            int packetSize = owner.inEndpoint.getMaxPacketSize();
            byte[] temp = new byte[packetSize];
            while (true) {
                if (owner.isOpen()) {
                    UsbDeviceConnection connectionLocal = owner.connection;
                    UsbEndpoint endpointInLocal = owner.inEndpoint;
                    // Leaves the loop once close has cleared these fields.
                    if (connectionLocal == null)break;
                    if (endpointInLocal == null)break;
                    RingBuffer buffer = owner.readBuffer;
                    // Reads only when a full packet fits, so a packet is never cut short.
                    if ((buffer.getCapacity() - buffer.getAvailable()) < packetSize) {
                        Thread.sleep(1);
                        continue;
                    }

                    try {//用于执行批量读写操作的方法
                        // A 100 ms timeout keeps the loop coming back to check whether the
                        // connection closed.
                        int size = connectionLocal.bulkTransfer(endpointInLocal, temp, packetSize, 100);
                        if (size > 0) {
                            owner.readBuffer.write(size, temp);
                        } else {
                            Thread.sleep(1);
                        }
                    } catch (Throwable fault) {
                        fault.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
    }
}
