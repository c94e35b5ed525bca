package uni.app.UNIFFA0F1F

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.zalrero.alikes.uniplugin.ipscan.DeviceFinder
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.lerugeUtsPriter.getDeviceListByJs
import uts.sdk.modules.wyjSsioapi.SSIO_API_VersionByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Encoding_GetAvailableEncodingListByJs
import uts.sdk.modules.wyjSsioapi.SSIO_SerialPortFinder_GetDeviceListByJs
import uts.sdk.modules.wzqLANIP.PingOptionsJSONObject
import uts.sdk.modules.wzqLANIP.pingByJs

/**
 * The start: no uni-app runtime runs here, so this does the host's part under Robolectric (hands UTSAndroid the
 * application and a started Activity), then calls the modules' JS entry points as the app's pages would and prints
 * each result or callback. Run by the README's start command, inside a private network namespace.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun start() {
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity::class.java).setup().get())

        println("SSIO_API_VersionByJs -> " + SSIO_API_VersionByJs())
        println("SSIO_Encoding_GetAvailableEncodingListByJs -> " + SSIO_Encoding_GetAvailableEncodingListByJs())
        println("SSIO_SerialPortFinder_GetDeviceListByJs -> " + SSIO_SerialPortFinder_GetDeviceListByJs())
        println("getDeviceListByJs (USB printers) -> " + getDeviceListByJs())

        val done = CountDownLatch(1)
        pingByJs(object : PingOptionsJSONObject() {}.apply {
            addr = "127.0.0.1"
            count = 2
            success = printer("pingByJs success")
            fail = printer("pingByJs fail")
            complete = object : UTSCallback() {
                override fun invoke(vararg args: Any?): Any? = done.countDown()
            }
        })
        done.await(30, TimeUnit.SECONDS)

        val deviceFinder = DeviceFinder()
        println("DeviceFinder.testSyncFunc -> " + deviceFinder.testSyncFunc())
        deviceFinder.testAsyncFunc(JSONObject()) { println("DeviceFinder.testAsyncFunc -> $it") }
        deviceFinder.scan(JSONObject()) { println("DeviceFinder.scan -> $it") }
    }

    private fun printer(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println(name + " -> " + com.alibaba.fastjson.JSON.toJSONString(args[0]))
            return null
        }
    }
}
