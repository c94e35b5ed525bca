package com.torvetec.ssio;

/**
 * Work that EventRunnable runs on its own thread: notifying opens the connection.
 */
public interface EventNotifier {
    boolean open();

    default void notifyEvents() {
        open();
    }
}
