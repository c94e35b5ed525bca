package com.torvetec.ssio;

/**
 * Work that DispatchRunnable runs on its own thread: dispatching opens the connection.
 */
public interface Dispatcher {
    boolean open();

    default void dispatch() {
        open();
    }
}
