package com.torvetec.ssio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base connection: open, close and query state; connect simply delegates to open.
 */
abstract public class IoConnection extends Object
{
    public IoConnectionInfo info = null;

    public IoConnection()
    {
        new ConcurrentHashMap<>();
    }

    public final boolean connect()
    {
        return open();
    }

    abstract public boolean open();
    abstract public void close();
    abstract public boolean isOpen();
}
