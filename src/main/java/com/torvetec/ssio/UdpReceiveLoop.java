package com.torvetec.ssio;

import java.net.DatagramPacket;

/**
 * Receives datagrams into the owner's read buffer while the socket is open.
 */
public final class UdpReceiveLoop implements Runnable {
    public final UdpStreamIo owner;

    public UdpReceiveLoop(UdpStreamIo owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // Up to 1500 bytes of each datagram are kept; the rest is cut off.
            byte[] temp = new byte[1500];
            while (owner.isOpen()) {
                RingBuffer buffer = owner.readBuffer;
                // Waits until a whole 1500-byte datagram fits, so received data is never lost for
                // lack of room.
                if ((buffer.getCapacity() - buffer.getAvailable()) < 1500) {
                    Thread.sleep(1);
                    continue;
                }

                DatagramPacket packet = new DatagramPacket(temp, 1500);
                try {
                    owner.socket.receive(packet);
                } catch (Throwable fault) {
                    fault.printStackTrace();
                    Thread.sleep(1);
                    continue;
                }

                int size = packet.getLength();
                if (size > 0) {
                    owner.readBuffer.write(size, temp);
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
    }
}
