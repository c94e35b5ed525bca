package com.torvetec.ssio;

/**
 * Settings for opening a TCP client; the bound_ fields are filled by open.
 */
public final class TcpClientConfig extends IoConnectionInfo {
    public String local_ip;
    public int local_port;

    public String dest_ip;
    public int dest_port;
    /**
     * Passed to Socket.connect, where 0 means wait without limit.
     */
    public int connect_timeout_ms;

    public String bound_local_ip;
    public int bound_local_port;

    public TcpClientConfig() {
        super();
        local_ip = null;
        local_port = 0;

        dest_ip = null;
        dest_port = 0;
        connect_timeout_ms = 0;

        bound_local_ip = null;
        bound_local_port = 0;
    }

    @Override
    public String toString() {
        return "SSTcpClientIOConnectionInfo{" +
                "local_ip=\'" + local_ip + '\'' +
                ", local_port=" + local_port +
                ", dest_ip=\'" + dest_ip + '\'' +
                ", dest_port=" + dest_port +
                ", connect_timeout_ms=" + connect_timeout_ms +
                ", bound_local_ip=\'" + bound_local_ip + '\'' +
                ", bound_local_port=" + bound_local_port +
                '}';
    }
}
