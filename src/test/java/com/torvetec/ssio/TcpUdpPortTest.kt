package com.torvetec.ssio

import io.dcloud.uts.UTSArray
import io.dcloud.uts.Uint8Array
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.wyjSsioapi.*
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** TCP and UDP ports through the module's JS entry points, against peers on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TcpUdpPortTest {
    private val loopback = InetAddress.getByName("127.0.0.1")

    private fun u8(vararg v: Int) = Uint8Array.from(v.map { it as Number })

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(cond())
    }

    @Test
    fun tcpWritesReadsAndCloses() {
        ServerSocket(0, 1, loopback).use { server ->
            val h = SSIO_Port_OpenTcpByJs("127.0.0.1", server.localPort, "", 0, 2000)
            server.accept().use { peer ->
                peer.soTimeout = 3000
                assertTrue(h.toInt() > 0)
                assertTrue(SSIO_Port_IsOpenedByJs(h))
                val info = SSIO_Port_GetPortInfoMapByJs(h)
                assertEquals("SSTcpClientIO", info["port_type"])
                assertEquals("127.0.0.1", info["dest_ip"])
                assertEquals("${server.localPort}", info["dest_port"])
                assertEquals("${peer.port}", info["bound_local_port"])
                assertTrue(SSIO_Port_GetPortHandleListByJs().contains(h))

                val lists = UTSArray<Uint8Array>()
                lists.push(u8(0x0A), u8(0x0B, 0x0C))
                val counts = listOf(
                    SSIO_Port_WriteBytesByJs(h, u8(1, 2, 255)),
                    SSIO_Port_WriteBytesOfRangeByJs(h, u8(0, 1, 2, 3, 4, 5), 2, 3),
                    SSIO_Port_WriteBytesListByJs(h, lists),
                    SSIO_Port_WriteBytesFromHexStringByJs(h, "0A 1b-FF:30"),
                    SSIO_Port_WriteBytesFromBase64StringByJs(h, "AQID/w=="),
                    SSIO_Port_WriteStringUsingEncodingByJs(h, "é", "ISO-8859-1"),
                    SSIO_Port_WriteStringUsingUTF8EncodingByJs(h, "中"),
                    SSIO_Port_WriteStringUsingGBKEncodingByJs(h, "中"),
                ).map { it.toInt() }
                assertEquals(listOf(3, 3, 3, 4, 4, 1, 3, 2), counts)
                val expected = intArrayOf(1, 2, 255, 2, 3, 4, 0x0A, 0x0B, 0x0C, 0x0A, 0x1B, 0xFF, 0x30,
                    1, 2, 3, 0xFF, 0xE9, 0xE4, 0xB8, 0xAD, 0xD6, 0xD0).map { it.toByte() }.toByteArray()
                val got = ByteArray(expected.size)
                java.io.DataInputStream(peer.getInputStream()).readFully(got)
                assertArrayEquals(expected, got)
                assertEquals(0, SSIO_Port_WaitTransmitBufferEmptyByJs(h, 2000).toInt())
                assertEquals(0, SSIO_Port_TransmitBufferRemainingCountByJs(h).toInt())

                peer.getOutputStream().write(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10))
                waitFor { SSIO_Port_ReceivedBytesCountByJs(h).toInt() == 10 }
                val p1 = Uint8Array(4)
                val p2 = Uint8Array(4)
                assertEquals(4, SSIO_Port_PeekReceivedBytesByJs(h, p1, 0, 4).toInt())
                assertEquals(4, SSIO_Port_PeekReceivedBytesByJs(h, p2, 0, 4).toInt())
                assertEquals(listOf(1, 2, 3, 4), (0 until 4).map { p1[it].toInt() })
                assertEquals((0 until 4).map { p1[it] }, (0 until 4).map { p2[it] })
                val buf = Uint8Array(6)
                assertEquals(3, SSIO_Port_ReadReceivedBytesByJs(h, buf, 2, 3).toInt())
                assertEquals(listOf(0, 0, 1, 2, 3, 0), (0 until 6).map { buf[it].toInt() })
                assertEquals(2, SSIO_Port_SkipReceivedBytesByJs(h, 2).toInt())
                assertEquals(5, SSIO_Port_ReceivedBytesCountByJs(h).toInt())
                assertEquals(2, SSIO_Port_ReadReceivedBytesByJs(h, buf, 0, 2).toInt())
                assertEquals(listOf(6, 7), (0 until 2).map { buf[it].toInt() })
                SSIO_Port_ClearReceivedBytesByJs(h)
                assertEquals(0, SSIO_Port_ReceivedBytesCountByJs(h).toInt())

                SSIO_Port_CloseByJs(h)
                assertFalse(SSIO_Port_IsOpenedByJs(h))
                assertFalse(SSIO_Port_GetPortHandleListByJs().contains(h))
                assertTrue(SSIO_Port_GetPortInfoMapByJs(h).isEmpty())
            }
        }
    }

    @Test
    fun failedOpenAndUnknownHandle() {
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        assertEquals(0, SSIO_Port_OpenTcpByJs("127.0.0.1", port, "", 0, 1000).toInt())
        val h = 987654
        assertFalse(SSIO_Port_IsOpenedByJs(h))
        assertEquals(-1, SSIO_Port_WriteBytesByJs(h, u8(1)).toInt())
        assertEquals(-1, SSIO_Port_ReceivedBytesCountByJs(h).toInt())
        assertEquals(-1, SSIO_Port_PeekReceivedBytesByJs(h, Uint8Array(1), 0, 1).toInt())
        assertEquals(-1, SSIO_Port_ReadReceivedBytesByJs(h, Uint8Array(1), 0, 1).toInt())
        assertEquals(-1, SSIO_Port_SkipReceivedBytesByJs(h, 1).toInt())
        assertEquals(-1, SSIO_Port_TransmitBufferRemainingCountByJs(h).toInt())
        assertEquals(-1, SSIO_Port_WaitTransmitBufferEmptyByJs(h, 10).toInt())
        assertTrue(SSIO_Port_GetPortInfoMapByJs(h).isEmpty())
    }

    @Test
    fun udpBothDirections() {
        DatagramSocket(InetSocketAddress(loopback, 0)).use { peer ->
            peer.soTimeout = 3000
            val h = SSIO_Port_OpenUdpByJs("127.0.0.1", peer.localPort, "127.0.0.1", 0)
            assertTrue(h.toInt() > 0)
            val info = SSIO_Port_GetPortInfoMapByJs(h)
            assertEquals("SSUdpClientIO", info["port_type"])
            assertEquals("127.0.0.1", info["dest_ip"])
            assertEquals("${peer.localPort}", info["dest_port"])
            assertEquals("127.0.0.1", info["bound_local_ip"])

            assertEquals(3, SSIO_Port_WriteBytesByJs(h, u8(7, 8, 200)).toInt())
            val packet = DatagramPacket(ByteArray(16), 16)
            peer.receive(packet)
            assertArrayEquals(byteArrayOf(7, 8, 200.toByte()), packet.data.copyOf(packet.length))
            assertEquals(info["bound_local_port"], "${packet.port}")

            peer.send(DatagramPacket(byteArrayOf(9, 10), 2, packet.socketAddress))
            waitFor { SSIO_Port_ReceivedBytesCountByJs(h).toInt() == 2 }
            val buf = Uint8Array(2)
            assertEquals(2, SSIO_Port_ReadReceivedBytesByJs(h, buf, 0, 2).toInt())
            assertEquals(listOf(9, 10), (0 until 2).map { buf[it].toInt() })
            SSIO_Port_CloseByJs(h)
            assertFalse(SSIO_Port_IsOpenedByJs(h))
        }
    }
}
