/*
 * Runs as its own task, moving queued characteristic values from the client's pending list into
 * the session's read ring buffer until the gatt is closed. Entries are taken one at a time from
 * the head, so their order is kept. An entry is only copied whole: if the buffer lacks room, the
 * entry is held and retried every 1 ms, and the pending list is not touched until it fits.
 */
package com.torvetec.ssio;

public final class BleReadTask implements Runnable {
    public final BleStreamIo session;

    public BleReadTask (BleStreamIo session) {
        super();
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            byte[] pendingData = null;
            while (true) {
                // break if read task should exit
                if (!session.gatt.isGattOpen()) break;

                // fetch pending data
                if (pendingData == null) {
                    BufferedIoConnection connection = session.gatt;
                    CharacteristicValue cv;
                    // A failing remove is treated as no data for this round.
                    try {
                        if (!connection.receivedChunks.isEmpty()) {
                            cv = (CharacteristicValue) connection.receivedChunks.remove(0);
                        } else {
                            cv = null;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        cv = null;
                    }
                    if (cv != null) pendingData = cv.value;
                }

                // sleep 1ms if no character
                if (pendingData == null) {
                    Thread.sleep(1);
                    continue;
                }

                // copy character to read buffer if has enough capacity,otherwise sleep
                RingBuffer rxFifo = session.readBuffer;
                // Free space is the capacity minus the bytes available. Example: capacity 64 with
                // 50 unread bytes leaves 14, so a 20-byte entry waits until the reader takes at
                // least 6 bytes.
                if (rxFifo.getCapacity() - rxFifo.getAvailable() >= pendingData.length) {
                    // copy pending data to read buffer
                    session.readBuffer.write(pendingData.length,pendingData);
                    // mark character is copied
                    pendingData = null;
                    continue;
                }

                Thread.sleep(1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
