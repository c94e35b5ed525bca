/*
 * Fixed-size byte ring used as a stream's receive buffer. Positions keep growing instead of
 * wrapping at the array size and are masked to 31 bits; the array index is the position modulo the
 * capacity. reset must run before use, as the stream constructors do.
 */
package com.torvetec.ssio;

public final class RingBuffer
{
    /**
     * Total bytes ever written, masked to 31 bits; readPos is the matching count for the reader.
     */
    public int writePos = 0;
    public int readPos = 0;
    public byte[] data = null;
    public int mask = 0;

    public void reset()
    {
        writePos = 0;
        readPos = 0;
        int max_capacity = 4096;

        // 计算不超过 max_capacity 的最大 2 的幂
        int power = -1;
        // Scans down from 2^30 for the largest power of two not above 4096; here that is 2^12,
        // giving a 4096-byte array and a mask of 4095.
        for (int i = 30; i >= 0; i--) {
            if ((1 << i) <= max_capacity) {
                power = i;
                break;
            }
        }

        // 计算实际容量（2 的幂）
        int actualCapacity = 0;
        if (power >= 1) {
            actualCapacity = 1 << power;
        }

        data = actualCapacity >= 2 ? new byte[actualCapacity] : null;
        if (data != null) {
            mask = actualCapacity - 1;
        } else {
            mask = 0;
        }
    }

    public int getAvailable()
    {
        // The mask keeps the difference correct after writePos wraps past 31 bits; for example,
        // writePos 5 and readPos 0x7FFFFFFE give 7.
        return (writePos - readPos) & 0x7FFFFFFF;
    }

    public int getCapacity()
    {
        return data != null ? (mask + 1) : 0;
    }

    /**
     * Stores at most the free space and drops the rest of the input; a copy that reaches the array
     * end continues at index 0. For example, with capacity 4096, index 4090 and 10 bytes, 6 bytes
     * go to the end and 4 to the start.
     */
    public void write(int len, byte[] pdata)
    {
        int available_to_write = getCapacity() - getAvailable();
        int bytes_to_write = len > available_to_write ? available_to_write : len;

        // 计算写指针位置
        int writePosLocal = writePos;
        int capacity = getCapacity();

        if (capacity > 0) {
            int actual_pos = writePosLocal % capacity;
            int first_part = Math.min(bytes_to_write, capacity - actual_pos);
            System.arraycopy(pdata, 0, data, actual_pos, first_part);
            if (first_part < bytes_to_write) {
                System.arraycopy(pdata, first_part, data, 0, bytes_to_write - first_part);
            }
        }

        // 更新写指针
        writePos = (writePos + bytes_to_write) & 0x7FFFFFFF;
    }
}
