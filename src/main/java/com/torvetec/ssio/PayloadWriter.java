package com.torvetec.ssio;

/**
 * Size limit and raw write shared by the transport classes.
 */
public interface PayloadWriter {
    int getMaxPayloadSize();

    int writeBytes(int size, byte[] data);
}
