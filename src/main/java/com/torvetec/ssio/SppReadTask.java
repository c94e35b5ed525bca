/*
 * Background loop that copies bytes from the owner's socket input stream into its receive ring
 * while the owner still holds that stream. It ends when the stream reports end of data or a read
 * throws. In both cases it closes the owner, which also stops the write thread.
 */
package com.torvetec.ssio;

import android.util.Log;

public final class SppReadTask implements Runnable
{
    public final SppStreamIo owner;

    public SppReadTask(SppStreamIo o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        int maxSize = 4096;
        byte[] buf = new byte[maxSize];
        while (owner.input != null) {
            try {
                // Caps the read at the ring's free space so all bytes read fit; with a full ring
                // this asks for 0 bytes, the read returns 0, and the loop pauses 1 ms.
                int maxRead = Math.min(maxSize, owner.readBuffer.getCapacity() - owner.readBuffer.getAvailable());
                int bytesRead = owner.input.read(buf, 0, maxRead);
                if (bytesRead > 0) {
                    owner.readBuffer.write(bytesRead, buf);
                } else if (bytesRead == -1) {
                    Log.i("SSBluetooth", "is.read EOF");
                    if (owner.isOpen()) {
                        owner.close();
                    }
                    return;
                } else {
                    Thread.sleep(1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (owner.isOpen()) {
                    owner.close();
                }
                return;
            }
        }
    }
}
