package uts.sdk.modules.wzqLANIP

import android.content.Context
import android.net.wifi.WifiManager
import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/**
 * 错误主题
 */
val uniErrorSubject = "uni-wzqLANIP"

/**
 * 错误码及其描述
 */
val pingErrors: Map<Number, String> = Map<Number, String>().apply {
    put(9010001, "ping 设备地址不能为空")
    put(9010002, "ping 设备无响应")
    put(9010003, "未获取到 WiFi IP 地址")
    put(9010004, "执行失败")
}

/**
 * 未传入时的默认值：超时时间（毫秒）、ping 次数、ping 数据包大小（字节）
 */
private val DEFAULT_TIME: Number = 1000
private val DEFAULT_COUNT: Number = 1
private val DEFAULT_PACKET_SIZE: Number = 56

/**
 * 网段扫描时并行探测的线程数
 */
private const val SWEEP_THREADS = 64

/**
 * Runs work on its own thread; a PingFailImpl (or any exception, as 9010004) goes to fail,
 * anything else to success, and complete always gets the same value.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> runOffThread(success: ((res: T) -> Unit)?, fail: ((error: UniError) -> Unit)?, complete: ((result: Any) -> Unit)?, work: () -> Any) {
    Thread {
        val result = try {
            work()
        } catch (e: Throwable) {
            PingFailImpl(9010004)
        }
        if (result is PingFailImpl) {
            fail?.invoke(result)
        } else {
            success?.invoke(result as T)
        }
        complete?.invoke(result)
    }.start()
}

/**
 * Runs the system ping and parses its summary; null when no packet came back.
 * ping's -W counts whole seconds, so time (ms) is rounded up to at least 1 second.
 */
private fun runPing(addr: String, time: Number, count: Number, packetSize: Number): PingParseResult? {
    val seconds = Math.max(1, Math.ceil(time.toDouble() / 1000).toInt())
    val process = ProcessBuilder("ping", "-c", count.toInt().toString(), "-W", seconds.toString(), "-s", packetSize.toInt().toString(), addr)
        .redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    process.waitFor()
    // 例如 "1 packets transmitted, 1 received, 0% packet loss" 与 "rtt min/avg/max/mdev = 0.05/0.06/0.07/0.01 ms"
    val loss = Regex("([\\d.]+)% packet loss").find(output) ?: return null
    val avg = Regex("= [\\d.]+/([\\d.]+)/").find(output) ?: return null
    return PingParseResult(avg.groupValues[1].toDouble(), loss.groupValues[1].toDouble())
}

/**
 * Probes x.x.x.1 to x.x.x.254 of the Wi-Fi address's /24 in parallel and lists those the probe
 * accepts, in ascending order; no Wi-Fi address gives 9010003.
 */
private fun sweepLan(probe: (ip: String) -> Boolean): Any {
    val wifiManager = UTSAndroid.getAppContext()!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val ip = wifiManager.connectionInfo?.ipAddress ?: 0
    if (ip == 0) {
        return PingFailImpl(9010003)
    }
    // ipAddress 为小端序：最低字节是地址的第一段
    val prefix = "${ip and 0xff}.${(ip shr 8) and 0xff}.${(ip shr 16) and 0xff}."
    val pool = Executors.newFixedThreadPool(SWEEP_THREADS)
    try {
        val futures = (1..254).map { n ->
            pool.submit<Boolean> {
                try {
                    probe(prefix + n)
                } catch (e: Exception) {
                    false
                }
            }
        }
        val ipList = UTSArray<String>()
        futures.forEachIndexed { i, future ->
            if (future.get()) {
                ipList.push(prefix + (i + 1))
            }
        }
        return LanIpListResult(ipList)
    } finally {
        pool.shutdownNow()
    }
}

/**
 * Whether ip accepts a TCP connection on port within timeout ms.
 */
private fun acceptsTcp(ip: String, port: Number, timeout: Number): Boolean {
    return try {
        Socket().use { it.connect(InetSocketAddress(ip, port.toInt()), timeout.toInt()) }
        true
    } catch (e: IOException) {
        false
    }
}

/**
 * Ping 设备：返回 ping 延时（平均，毫秒）和丢包率（百分比）
 */
fun ping(options: PingOptions) {
    runOffThread(options.success, options.fail, options.complete) {
        if (options.addr.trim() == "") {
            return@runOffThread PingFailImpl(9010001)
        }
        val parsed = runPing(options.addr, options.time ?: DEFAULT_TIME, options.count ?: DEFAULT_COUNT, options.packetSize ?: DEFAULT_PACKET_SIZE)
        if (parsed == null) {
            PingFailImpl(9010002)
        } else {
            PingResult(0, uniErrorSubject, "ping:ok", parsed.time, parsed.packetLoss)
        }
    }
}

/**
 * 获取局域网IP地址列表（InetAddress.isReachable）
 */
fun getLanIpList(options: GetLanIpListOptions) {
    runOffThread(options.success, options.fail, options.complete) {
        sweepLan { ip -> InetAddress.getByName(ip).isReachable(DEFAULT_TIME.toInt()) }
    }
}

/**
 * 获取局域网IP地址列表（系统 ping）
 */
fun getLanIpListPing(options: GetLanIpListPingOptions) {
    runOffThread(options.success, options.fail, options.complete) {
        val time = options.time ?: DEFAULT_TIME
        val count = options.count ?: DEFAULT_COUNT
        sweepLan { ip -> runPing(ip, time, count, DEFAULT_PACKET_SIZE) != null }
    }
}

/**
 * 根据端口获取局域网IP地址列表（TCP 连接，最多尝试 count 次）
 */
fun getLanIpListWithPort(options: GetLanIpListWithPortOptions) {
    runOffThread(options.success, options.fail, options.complete) {
        val time = options.time ?: DEFAULT_TIME
        val count = (options.count ?: DEFAULT_COUNT).toInt()
        sweepLan { ip -> (1..count).any { acceptsTcp(ip, options.port, time) } }
    }
}

fun pingByJs(options: PingOptionsJSONObject) {
    ping(PingOptions(addr = options.addr, time = options.time, count = options.count, packetSize = options.packetSize, success = { res ->
        options.success?.invoke(res)
    }, fail = { error ->
        options.fail?.invoke(error)
    }, complete = { result ->
        options.complete?.invoke(result)
    }))
}

fun getLanIpListByJs(options: GetLanIpListOptionsJSONObject) {
    getLanIpList(GetLanIpListOptions(success = { res ->
        options.success?.invoke(res)
    }, fail = { error ->
        options.fail?.invoke(error)
    }, complete = { result ->
        options.complete?.invoke(result)
    }))
}

fun getLanIpListPingByJs(options: GetLanIpListPingOptionsJSONObject) {
    getLanIpListPing(GetLanIpListPingOptions(time = options.time, count = options.count, success = { res ->
        options.success?.invoke(res)
    }, fail = { error ->
        options.fail?.invoke(error)
    }, complete = { result ->
        options.complete?.invoke(result)
    }))
}

fun getLanIpListWithPortByJs(options: GetLanIpListWithPortOptionsJSONObject) {
    getLanIpListWithPort(GetLanIpListWithPortOptions(port = options.port, time = options.time, count = options.count, success = { res ->
        options.success?.invoke(res)
    }, fail = { error ->
        options.fail?.invoke(error)
    }, complete = { result ->
        options.complete?.invoke(result)
    }))
}
