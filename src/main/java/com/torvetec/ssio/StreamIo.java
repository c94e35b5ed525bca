/*
 * Shared base for the stream connections. It holds a receive ring that each subclass's reader task
 * fills, and a queue of outgoing byte chunks. Callers add chunks with enqueueWrite, and the thread
 * started by startWriteThread sends them in order. The lock guards queue changes made by callers
 * and by that thread.
 */
package com.torvetec.ssio;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 为其他I/O提供一个通用的“流式”接口。
 */
public abstract class StreamIo extends IoConnection implements IoLifecycle, PayloadWriter, IoCapabilities
{
    public final RingBuffer readBuffer = new RingBuffer();
    public final Vector<byte[]> writeQueue = new Vector<byte[]>();
    public final ReentrantLock queueLock = new ReentrantLock();

    public final void startWriteThread()
    {
        new Thread(new WriteTask(this)).start();
    }

    /**
     * Queues a copy of data from offset to offset+length and returns its length. It returns 0 when
     * the range runs past the end of data, when length is 0, or on an error such as a negative
     * offset. For example, 10 bytes with offset 4 and length 6 queues 6 bytes, while length 7
     * returns 0.
     */
    public final int enqueueWrite(byte[] data, int offset, int length)
    {
        try {
            if (length > data.length - offset) {
                return 0;
            }
            byte[] temp = Arrays.copyOfRange(data, offset, offset + length);
            if (temp != null && temp.length > 0) {
                queueLock.lock();
                writeQueue.add(temp);
                queueLock.unlock();
                return temp.length;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
