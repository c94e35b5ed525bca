package com.torvetec.ssio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * UDP客户端IO，管理套接字和接收线程
 */
public final class UdpStreamIo extends StreamIo implements UdpOpenTarget {
    /**
     * Send size limit reported while open.
     */
    public static final int MAX_PAYLOAD_SIZE = 548;
    public DatagramSocket socket;

    public UdpStreamIo() {
        super();
        socket = null;

        readBuffer.reset();
    }

    @Override
    public int getMaxPayloadSize() {
        return isOpen() ? MAX_PAYLOAD_SIZE : -1;
    }

    @Override
    public void close() {
        DatagramSocket socketLocal = socket;
        if (socketLocal != null) {
            try {
                socketLocal.close();
            } catch (Throwable fault) {
                fault.printStackTrace();
            }

            socket = null;
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null;
    }

    @Override
    public boolean open() {
        try {
            UdpClientConfig info = (UdpClientConfig) super.info;
            // Binds to the configured local address; port 0 picks a free port.
            DatagramSocket s = new DatagramSocket(new InetSocketAddress(info.local_ip, info.local_port));
            // A connected socket sends only to dest, so send needs no address per packet.
            s.connect(new InetSocketAddress(info.dest_ip, info.dest_port));
            info.bound_local_ip = s.getLocalAddress().getHostAddress();
            info.bound_local_port = s.getLocalPort();

            // The socket is set before the receive loop starts, because the loop runs only while
            // isOpen is true.
            socket = s;
            new Thread(new UdpReceiveLoop(this)).start();

            startWriteThread();
        } catch (Throwable fault) {
            fault.printStackTrace();
        }

        return isOpen();
    }

    @Override
    public int writeBytes(int size, byte[] data) {
        try {
            if (isOpen()) {
                // No address is given; the connected destination is used.
                DatagramPacket packet = new DatagramPacket(data, 0, size);
                socket.send(packet);
                return size;
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }

        return -1;
    }

}
