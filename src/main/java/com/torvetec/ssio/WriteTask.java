/*
 * Body of the write thread. While the owner is open and reports a payload size, it takes the
 * oldest queued chunk, hands it to writeBytes and then removes it. A chunk leaves the queue even
 * when fewer bytes were written; the shortfall is only logged.
 */
package com.torvetec.ssio;

import android.util.Log;

public final class WriteTask implements Runnable
{
    public final StreamIo owner;

    public WriteTask(StreamIo o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        Log.i("SSStreamIO", "startWriteThread");
        // getMaxPayloadSize returns -1 once the owner closes, so either test ends the loop.
        while (owner.isOpen() && owner.getMaxPayloadSize() != -1) {
            try {
                if (owner.writeQueue.size() > 0) {
                    byte[] first_item = owner.writeQueue.get(0);
                    int bytes_written = owner.writeBytes(first_item.length, first_item);
                    if (bytes_written != first_item.length) {
                        Log.i("SSStreamIO", "write: " + first_item.length + " written: " + bytes_written);
                    }
                    owner.queueLock.lock();
                    // Removal comes after the write, so a chunk stays at the head while it is sent
                    // and new chunks queue behind it in order.
                    owner.writeQueue.remove(0);
                    owner.queueLock.unlock();
                } else {
                    // An empty queue gets a 1 ms pause instead of a busy spin.
                    Thread.sleep(1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Log.i("SSStreamIO", "exitWriteThread");
    }
}
