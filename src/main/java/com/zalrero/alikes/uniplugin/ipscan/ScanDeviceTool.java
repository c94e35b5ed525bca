package com.zalrero.alikes.uniplugin.ipscan;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 局域网设备扫描工具类
 */

public class ScanDeviceTool {
    /**
     * Log tag used for every message from this class.
     */
    String TAG = "ScanDeviceTool";

    /**
     * 每个地址的探测超时（毫秒）
     */
    private static final int TIMEOUT = 300;

    /**
     * 并行探测的线程数
     */
    private static final int THREADS = 64;

    /**
     * Probes the other addresses of the device's /24 in parallel and returns those that answered,
     * in ascending order; an empty list when the device has no such address.
     */
    public List<String> scan() {
        List<String> result = new ArrayList<>();
        String localIp = getLocalIp();
        if (localIp == null) {
            return result;
        }
        String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
        List<String> ips = new ArrayList<>();
        List<Future<Boolean>> futures = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        try {
            for (int i = 1; i < 255; i++) {
                final String ip = prefix + i;
                if (ip.equals(localIp)) {
                    continue;
                }
                ips.add(ip);
                futures.add(pool.submit(() -> {
                    try {
                        return InetAddress.getByName(ip).isReachable(TIMEOUT);
                    } catch (Exception e) {
                        return false;
                    }
                }));
            }
            for (int i = 0; i < ips.size(); i++) {
                if (futures.get(i).get()) {
                    result.add(ips.get(i));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "scan--" + e);
        } finally {
            pool.shutdownNow();
        }
        return result;
    }

    /**
     * 本机 IPv4 地址：第一个已启用且非回环的网卡上的第一个 IPv4 地址；没有时返回 null
     */
    private String getLocalIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalIp--" + e);
        }
        return null;
    }
}
