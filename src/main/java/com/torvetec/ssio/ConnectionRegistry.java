/*
 * Maps stream connections to positive integer IDs in both directions, so a connection can be
 * referred to by number and found again. IDs start at 1 and count up. A connection that is already
 * registered gets its existing ID back.
 */
package com.torvetec.ssio;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class ConnectionRegistry
{
    public static final ConcurrentHashMap<Integer, Object> idToConnection = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Object, Integer> connectionToId = new ConcurrentHashMap<>();
    public static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Synchronized so the lookup and the two puts happen as one step; otherwise two threads could
     * give one connection two IDs. Returns 0 on failure, a value never assigned.
     */
    synchronized public static int getOrAssignId(StreamIo connection)
    {
        try {
            // 查找是否已存在 ID
            Integer id = connectionToId.get(connection);
            if (id == null) {
                // Once the counter wraps past the largest int it turns negative; restarting at 1
                // keeps IDs positive and leaves 0 free as the failure value.
                if (nextId.get() <= 0) {
                    nextId.set(1);
                }

                // 生成新 ID 并保存映射
                id = nextId.getAndIncrement();
                connectionToId.put(connection, id);
                idToConnection.put(id, connection);
            }
            return id;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for an ID that was never assigned.
     */
    synchronized public static Object findConnection(int id)
    {
        try {
            return idToConnection.get(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
