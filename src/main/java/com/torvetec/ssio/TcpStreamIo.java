package com.torvetec.ssio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client: open binds and connects, then starts the read thread and the write thread.
 */
public final class TcpStreamIo extends StreamIo implements TcpOpenTarget {
    /**
     * Largest chunk per read and the reported payload limit while open.
     */
    public static final int MAX_PAYLOAD_SIZE = 4096;

    public Socket socket;
    public DataOutputStream output;
    public DataInputStream input;

    public TcpStreamIo() {
        super();
        socket = null;
        output = null;
        input = null;

        readBuffer.reset();
    }

    @Override
    public int getMaxPayloadSize() {
        // -1 signals "not open" to callers.
        return isOpen() ? MAX_PAYLOAD_SIZE : -1;
    }

    @Override
    public void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Throwable fault) {
                fault.printStackTrace();
            }

            // Streams are cleared after the socket closes so the read loop sees null and exits.
            output = null;
            input = null;
            socket = null;
        }
    }

    @Override
    public boolean isOpen() {
        // Open state is defined only by a non-null socket.
        return socket != null;
    }

    @Override
    public boolean open() {
        try {
            TcpClientConfig info = (TcpClientConfig) super.info;

            Socket s = new Socket();
            // Binding before connect fixes the local address; port 0 lets the system choose one.
            s.bind(new InetSocketAddress(info.local_ip, info.local_port));
            s.connect(new InetSocketAddress(info.dest_ip, info.dest_port), info.connect_timeout_ms);

            // Records the address and port actually bound, which matters when 0 was requested.
            info.bound_local_ip = s.getLocalAddress().getHostAddress();
            info.bound_local_port = s.getLocalPort();

            output = new DataOutputStream(s.getOutputStream());
            input = new DataInputStream(s.getInputStream());
            if (output != null) {
                // The socket is published before the threads start, because the read loop and
                // isOpen depend on it.
                socket = s;
                // 启动TCP读线程
                new Thread(new TcpReadLoop(this)).start();

                startWriteThread();
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }

        // Failures are only printed, so the return value is the only failure signal.
        return isOpen();
    }

    @Override
    public int writeBytes(int size, byte[] data) {
        try {
            DataOutputStream os = output;
            if (os != null) {
                os.write(data, 0, size);

                return size;
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }

        return -1;
    }
}
