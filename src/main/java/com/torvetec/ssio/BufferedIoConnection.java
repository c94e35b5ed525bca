package com.torvetec.ssio;

import java.util.Vector;

/**
 * Connection that collects received data as a list of byte chunks.
 */
public abstract class BufferedIoConnection extends IoConnection
{
    public final Vector<byte[]> receivedChunks = new Vector<>();
}
