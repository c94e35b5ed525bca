package uts.sdk.modules.wzqLANIP

import netns.assertInsideTestNamespace
import android.content.Context
import android.net.wifi.WifiManager
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** The device's Wi-Fi address is 127.0.0.1, so every sweep stays on loopback, but one inside the test namespace. */
@RunWith(RobolectricTestRunner::class)
class LanIpTest {
    private val all = (1..254).map { "127.0.0.$it" }

    @Before
    fun setUp() {
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), null)
        wifiAddress(InetAddress.getByName("127.0.0.1"))
    }

    private fun wifiAddress(address: InetAddress?) {
        val info = ShadowWifiInfo.newInstance()
        if (address != null) shadowOf(info).setInetAddress(address)
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(info)
    }

    /** Sets the callbacks as JS would, starts the call and waits for complete: (success value, fail error). */
    private fun <O : UTSJSONObject> call(options: O, start: (O) -> Unit): Pair<Any?, UniError?> {
        val done = CountDownLatch(1)
        var ok: Any? = null
        var err: UniError? = null
        fun cb(f: (Any?) -> Unit) = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = f(args[0])
        }
        options["success"] = cb { ok = it }
        options["fail"] = cb { err = it as UniError }
        options["complete"] = cb { done.countDown() }
        start(options)
        assertTrue("no complete", done.await(60, TimeUnit.SECONDS))
        return ok to err
    }

    private fun assertFails(code: Int, r: Pair<Any?, UniError?>) {
        assertNull(r.first)
        val e = r.second!!
        assertEquals(code, e.errCode)
        assertEquals(uniErrorSubject, e.errSubject)
        assertEquals(pingErrors[code], e.errMsg)
    }

    private fun ipList(r: Pair<Any?, UniError?>): List<String> {
        assertNull(r.second)
        return (r.first as LanIpListResult).ipList
    }

    @Test
    fun pingLoopbackGivesTimeAndNoLoss() {
        val r = call(PingOptionsJSONObject().apply { addr = "127.0.0.1" }, ::pingByJs)
        val res = r.first as PingResult
        assertEquals(0, res.errCode)
        assertEquals(uniErrorSubject, res.errSubject)
        assertTrue(res.time!!.toDouble() > 0)
        assertEquals(0.0, res.packetLoss!!.toDouble(), 0.0)
    }

    @Test
    fun pingEmptyAddressFails() {
        assertFails(9010001, call(PingOptionsJSONObject().apply { addr = "" }, ::pingByJs))
    }

    @Test
    fun pingSilentNamespaceHostFails() {
        assertInsideTestNamespace()
        assertFails(9010002, call(PingOptionsJSONObject().apply { addr = "10.77.0.9"; time = 500 }, ::pingByJs))
    }

    /**
     * In the namespace, where only 10.77.0.1 to .3 answer: when all 254 loopback hosts answer at once, the JVM's
     * concurrent ICMP probes sometimes lose one of their own replies among the others.
     */
    @Test
    fun getLanIpListListsAnsweringNamespaceHosts() {
        assertInsideTestNamespace()
        wifiAddress(InetAddress.getByName("10.77.0.1"))
        assertEquals(listOf("10.77.0.1", "10.77.0.2", "10.77.0.3"), ipList(call(GetLanIpListOptionsJSONObject(), ::getLanIpListByJs)))
    }

    @Test
    fun getLanIpListPingListsAnsweringLoopbackAddresses() {
        assertEquals(all, ipList(call(GetLanIpListPingOptionsJSONObject().apply { time = 500 }, ::getLanIpListPingByJs)))
    }

    @Test
    fun getLanIpListWithPortFindsTheListeners() {
        ServerSocket().use { a ->
            a.bind(InetSocketAddress("127.0.0.7", 0))
            ServerSocket(a.localPort, 50, InetAddress.getByName("127.0.0.9")).use {
                val options = GetLanIpListWithPortOptionsJSONObject().apply { port = a.localPort; time = 300; count = 2 }
                assertEquals(listOf("127.0.0.7", "127.0.0.9"), ipList(call(options, ::getLanIpListWithPortByJs)))
            }
        }
    }

    @Test
    fun listsFailWithoutWifiAddress() {
        wifiAddress(null)
        assertFails(9010003, call(GetLanIpListOptionsJSONObject(), ::getLanIpListByJs))
        assertFails(9010003, call(GetLanIpListPingOptionsJSONObject(), ::getLanIpListPingByJs))
        assertFails(9010003, call(GetLanIpListWithPortOptionsJSONObject().apply { port = 80 }, ::getLanIpListWithPortByJs))
    }
}
