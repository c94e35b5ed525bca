/*
 * Background loop that moves bytes from the native serial descriptor into the owner's receive
 * ring. It runs until close resets the descriptor; errors are printed and the loop goes on.
 */
package com.torvetec.ssio;

import com.torvetec.ssio.ssio_serialport.SSSerialPort;

public final class SerialReadTask implements Runnable
{
    public final SerialStreamIo owner;

    public SerialReadTask(SerialStreamIo o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        int maxSize = 4096;
        byte[] buf = new byte[maxSize];
        while (owner.isOpen()) {
            try {
                if (!owner.isOpen()) {
                    break;
                }
                // Asks for no more than the ring's free space, so every byte read fits; when the
                // ring is full this requests 0 bytes.
                int maxRead = Math.min(maxSize, owner.readBuffer.getCapacity() - owner.readBuffer.getAvailable());
                int bytesRead = SSSerialPort.read(owner.fd, buf, maxRead, 0);
                if (bytesRead > 0) {
                    owner.readBuffer.write(bytesRead, buf);
                } else {
                    // When nothing arrives, a 1 ms pause stops the loop from spinning.
                    Thread.sleep(1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
