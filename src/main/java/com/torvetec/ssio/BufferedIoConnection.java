/*
 * Base type for connections that offer connect-with-retry, disconnect and a GATT-open check, plus
 * a synchronized list of received chunks of any type.
 */
package com.torvetec.ssio;

import java.util.Vector;

public abstract class BufferedIoConnection extends IoConnection
{
    public final Vector<Object> receivedChunks = new Vector<>();

    abstract public boolean connectWithRetry();
    abstract public void disconnect();
    abstract public boolean isGattOpen();
}
