/*
 * Base for all connections. It holds the settings in info, which each subclass casts to its own
 * type inside open, and routes connect to open.
 */
package com.torvetec.ssio;

abstract public class IoConnection
{
    public IoConnectionInfo info = null;

    /**
     * Final so that every connect goes through the subclass's open.
     */
    public final boolean connect()
    {
        return open();
    }

    abstract public boolean open();
    abstract public void close();
    abstract public boolean isOpen();
}
