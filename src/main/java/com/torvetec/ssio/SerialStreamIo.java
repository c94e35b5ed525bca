/*
 * Opens a native serial port from the serial settings and keeps its descriptor in fd, where -1
 * means closed. A successful open starts a reader task that fills the receive ring and the shared
 * write thread that sends queued chunks through writeBytes. close releases the descriptor and sets
 * fd back to -1, which ends both loops.
 */
package com.torvetec.ssio;

import com.torvetec.ssio.ssio_serialport.SSSerialPort;

/**
 * Access a native serial port.
 */
final public class SerialStreamIo extends StreamIo
{
    /**
     * volatile so the reader and writer threads see the -1 that close stores.
     */
    public volatile int fd = -1;

    public SerialStreamIo()
    {
        readBuffer.reset();
    }

    @Override
    public boolean open()
    {
        try {
            SerialConnectionInfo config = (SerialConnectionInfo)info;
            // Stop bits, parity and flow control are passed zero-based, so stopBits 1 becomes 0; a
            // value of 0 throws, and open returns false.
            fd = SSSerialPort.open(config.devicePath,
                config.baudRate,
                config.dataBits,
                SerialOptionIndex.toZeroBased(config.stopBits),
                SerialOptionIndex.toZeroBased(config.parity),
                SerialOptionIndex.toZeroBased(config.flowControl));
            if (isOpen()) {
                new Thread(new SerialReadTask(this)).start();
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
        if (fd != -1) {
            try {
                SSSerialPort.close(fd);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reset even when the native close throws, so the port counts as closed afterwards.
            fd = -1;
        }
    }

    @Override
    public boolean isOpen()
    {
        return fd != -1;
    }

    @Override
    public int writeBytes(int length, byte[] data)
    {
        try {
            if (isOpen()) {
                // Drains only after a write that sent something; the native count is returned as
                // is and may be smaller than length.
                int bytes_written = SSSerialPort.write(fd, data, length, 0);
                if (bytes_written > 0) {
                    SSSerialPort.drain(fd);
                }
                return bytes_written;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getMaxPayloadSize()
    {
        // Fixed chunk size of 256 while open; -1 once closed.
        return isOpen() ? 256 : -1;
    }
}
