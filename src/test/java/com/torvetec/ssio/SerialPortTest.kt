package com.torvetec.ssio

import io.dcloud.uts.Uint8Array
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.wyjSsioapi.SSIO_API_VersionByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_CloseByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_GetPortInfoMapByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_OpenSerialPortByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_ReadReceivedBytesByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_ReceivedBytesCountByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_SerialPort_GetModemStatusByJs
import uts.sdk.modules.wyjSsioapi.SSIO_Port_WriteStringUsingUTF8EncodingByJs
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.nio.file.Files

/**
 * The serial port through the module's entry points, on a pseudo terminal pair made by socat:
 * the port opens end a, the test plays the device on end b.
 */
@RunWith(RobolectricTestRunner::class)
class SerialPortTest {
    private lateinit var dir: File
    private lateinit var socat: Process

    @Before
    fun startPtyPair() {
        dir = Files.createTempDirectory("pty").toFile()
        socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/a", "pty,raw,echo=0,link=$dir/b").start()
        waitFor { File(dir, "a").exists() && File(dir, "b").exists() }
    }

    @After
    fun stopPtyPair() {
        socat.destroy()
        socat.waitFor()
        dir.deleteRecursively()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    @Test
    fun opensWritesAndReads() {
        val handle = SSIO_Port_OpenSerialPortByJs("$dir/a", 9600, 8, 0, 0, 0)
        assertNotEquals(0, handle.toInt())
        try {
            assertEquals(
                mapOf("port_type" to "SSSerialPortIO", "device" to "$dir/a", "baudrate" to "9600", "databits" to "8",
                    "parity" to "None", "stopbits" to "1", "flowcontrol" to "None"),
                SSIO_Port_GetPortInfoMapByJs(handle))

            RandomAccessFile("$dir/b", "rw").use { device ->
                val deviceIn = FileInputStream(device.fd)
                assertEquals(5, SSIO_Port_WriteStringUsingUTF8EncodingByJs(handle, "hello").toInt())
                waitFor { deviceIn.available() >= 5 }
                val sent = ByteArray(5)
                device.readFully(sent)
                assertEquals("hello", String(sent))

                device.write(byteArrayOf(0x01, 0xFF.toByte(), 0x7E))
                waitFor { SSIO_Port_ReceivedBytesCountByJs(handle).toInt() >= 3 }
                val received = Uint8Array(3)
                assertEquals(3, SSIO_Port_ReadReceivedBytesByJs(handle, received, 0, 3).toInt())
                assertEquals(listOf(1, 255, 126), (0 until 3).map { received[it].toInt() })
            }

            // A pseudo terminal has no modem lines and answers -1; a real UART answers 0 or 1.
            val modem = SSIO_Port_SerialPort_GetModemStatusByJs(handle)
            assertEquals(setOf("RTS", "CTS", "DTR", "DSR", "DCD", "RI"), modem.keys)
            assertTrue(modem.toString(), modem.values.all { it in setOf("-1", "0", "1") })
        } finally {
            SSIO_Port_CloseByJs(handle)
        }
        // The stand-in library's build number is 1.
        assertTrue(SSIO_API_VersionByJs(), SSIO_API_VersionByJs().endsWith(" ssserialport:1)"))
    }

    @Test
    fun stopBitsReachTheTtyAsStopBits() {
        // Public stop-bit code 2 (two stop bits) with parity 0; a pty keeps CSTOPB (not parity).
        val handle = SSIO_Port_OpenSerialPortByJs("$dir/a", 19200, 8, 0, 2, 0)
        try {
            val stty = ProcessBuilder("stty", "-F", "$dir/a", "-a").start().inputStream.bufferedReader().readText()
            assertTrue(stty, stty.contains("speed 19200 baud") && Regex("(?<!-)cstopb").containsMatchIn(stty))
        } finally {
            SSIO_Port_CloseByJs(handle)
        }
    }

    @Test
    fun missingDeviceOrUnknownParityGivesHandleZero() {
        assertEquals(0, SSIO_Port_OpenSerialPortByJs("$dir/missing", 9600, 8, 0, 0, 0).toInt())
        assertEquals(0, SSIO_Port_OpenSerialPortByJs("$dir/a", 9600, 8, 9, 0, 0).toInt())
    }
}
