package com.zalrero.alikes.uniplugin.ipscan

import netns.assertInsideTestNamespace
import com.alibaba.fastjson.JSONObject
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** scan probes the real interfaces' /24, so it runs only inside the test namespace (10.77.0.1-3 answer). */
@RunWith(RobolectricTestRunner::class)
class DeviceFinderTest {
    @Test
    fun scanHandsTheOtherNamespaceHostsToTheCallback() {
        val own = assertInsideTestNamespace()
        val finder = DeviceFinder()
        var got: Any? = null
        var start = System.nanoTime()
        finder.scan(JSONObject(), UniJSCallback { got = it })
        val scanMs = (System.nanoTime() - start) / 1_000_000
        assertEquals(listOf("10.77.0.1", "10.77.0.2", "10.77.0.3") - own, got)

        // No callback: nothing is scanned, so it returns well before a single probe's timeout.
        start = System.nanoTime()
        finder.scan(JSONObject(), null)
        assertTrue((System.nanoTime() - start) / 1_000_000 < scanMs / 2)
    }

    @Test
    fun testFuncsAnswerSuccess() {
        var got: Any? = null
        DeviceFinder().testAsyncFunc(JSONObject(), UniJSCallback { got = it })
        assertEquals(mapOf("code" to "success"), got)
        assertEquals(mapOf("code" to "success"), DeviceFinder().testSyncFunc())
    }
}
