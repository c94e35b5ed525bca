package com.torvetec.ssio;

/**
 * Settings for opening a UDP client; the bound_ fields are filled by open.
 */
public final class UdpClientConfig extends IoConnectionInfo {
    public String local_ip;
    public int local_port;

    public String dest_ip;
    public int dest_port;

    public String bound_local_ip;
    public int bound_local_port;

    public UdpClientConfig() {
        super();
        local_ip = null;
        local_port = 0;

        dest_ip = null;
        dest_port = 0;

        bound_local_ip = null;
        bound_local_port = 0;
    }

    public String toString() {
        return "SSUdpClientIOConnectionInfo{" +
                "local_ip=\'" + local_ip + '\'' +
                ", local_port=" + local_port +
                ", dest_ip=\'" + dest_ip + '\'' +
                ", dest_port=" + dest_port +
                ", bound_local_ip=\'" + bound_local_ip + '\'' +
                ", bound_local_port=" + bound_local_port +
                '}';
    }
}
