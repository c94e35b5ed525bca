package com.torvetec.ssio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.wyjSsioapi.*

/** Encodings and sleep through the module's JS entry points. */
@RunWith(RobolectricTestRunner::class)
class EncodingTest {
    @Test
    fun gbkRoundTripAndUnknownEncoding() {
        val list = SSIO_Encoding_GetAvailableEncodingListByJs()
        assertTrue(list.contains("UTF-8") && list.contains("GBK"))
        val bytes = SSIO_Encoding_GetBytesFromStringUsingEncodingByJs("中文ab", "GBK")
        assertEquals(listOf(0xD6, 0xD0, 0xCE, 0xC4, 0x61, 0x62), (0 until bytes.length.toInt()).map { bytes[it].toInt() })
        assertEquals("中文ab", SSIO_Encoding_GetStringFromBytesUsingEncodingByJs(bytes, "GBK"))
        assertEquals(0, SSIO_Encoding_GetBytesFromStringUsingEncodingByJs("x", "NO-SUCH-ENCODING").length.toInt())
    }

    @Test
    fun sleepWaitsAtLeastTheTime() {
        val start = System.nanoTime()
        SSIO_Thread_SleepMsByJs(50)
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 50)
    }
}
