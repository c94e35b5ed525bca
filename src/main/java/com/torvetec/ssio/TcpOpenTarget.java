package com.torvetec.ssio;

/**
 * Work that TcpOpenTask runs on its own thread: it opens the connection.
 */
public interface TcpOpenTarget {
    boolean open();

    default void openFromTask() {
        open();
    }
}
