package com.torvetec.ssio;

import android.util.Log;

import java.io.DataInputStream;

/**
 * Copies socket bytes into the owner's read buffer until EOF or until the input stream is cleared
 * by close.
 */
public final class TcpReadLoop implements Runnable {
    public final TcpStreamIo owner;
    public TcpReadLoop(TcpStreamIo owner) {
        this.owner = owner;
    }
    public final void run() {
        try {
            // One payload-sized scratch array is reused for every read.
            byte[] temp = new byte[TcpStreamIo.MAX_PAYLOAD_SIZE];
            while (true) {
                // Re-read each pass so a close from another thread stops the loop.
                DataInputStream is = owner.input;
                if (is == null) {
                    return;
                }

                RingBuffer buffer = owner.readBuffer;
                // Never reads more than the ring buffer can take, so write cannot overflow; a full
                // buffer gives size 0, which leads to a short sleep.
                int size = Math.min(TcpStreamIo.MAX_PAYLOAD_SIZE, buffer.getCapacity() - buffer.getAvailable());
                size = is.read(temp, 0, size);

                if (size > 0) {
                    owner.readBuffer.write(size, temp);
                } else if (size == -1) {
                    Log.i("SSTcpClientIO", "is.read EOF");
                    if (owner.isOpen()) {
                        owner.close();
                    }

                    return;
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
    }
}
