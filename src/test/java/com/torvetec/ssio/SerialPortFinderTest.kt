package com.torvetec.ssio

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.wyjSsioapi.SSIO_SerialPortFinder_GetDeviceListByJs
import java.io.File

/** The serial device list, against this machine's /proc/tty/drivers and /dev. */
@RunWith(RobolectricTestRunner::class)
class SerialPortFinderTest {
    @Test
    fun listsTheDevicesOfSerialDrivers() {
        val prefixes = File("/proc/tty/drivers").readLines().map { it.trim().split(Regex(" +")) }
            .filter { it.size >= 5 && it.last() == "serial" }.map { it[1] }
        val expected = File("/dev").listFiles()!!.map { it.absolutePath }
            .filter { path -> prefixes.any { path.startsWith(it) } }.sorted()
        assertEquals(expected, SSIO_SerialPortFinder_GetDeviceListByJs().sorted())
    }
}
