package com.torvetec.ssio;

/**
 * Work that UdpOpenTask runs on its own thread: it opens the connection.
 */
public interface UdpOpenTarget {
    boolean open();

    default void openFromTask() {
        open();
    }
}
