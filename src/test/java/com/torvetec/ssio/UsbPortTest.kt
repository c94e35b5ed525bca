package com.torvetec.ssio

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbManager
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.Uint8Array
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shadows.ShadowUsbBulkDevice
import uts.sdk.modules.wyjSsioapi.*

@RunWith(RobolectricTestRunner::class)
class UsbPortTest {
    private val handles = ArrayList<Number>()

    @Before
    fun host() {
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @After
    fun closeAll() = handles.forEach { SSIO_Port_CloseByJs(it) }

    private fun opened(handle: Number): Int {
        assertTrue("handle $handle", handle.toInt() > 0)
        handles.add(handle)
        return handle.toInt()
    }

    private fun attachTwo() = listOf(
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, "USB Serial"),
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/003", 0x0483, 0x5740, 0x0A, "Virtual COM"))

    @Test
    fun listedDeviceOpensBothWaysAndDetachCloses() {
        val (serial, _) = attachTwo()
        val list = SSIO_UsbManager_GetUsbDevicesByJs()
        assertEquals(2, list.size)
        val map = list.first { it["DeviceName"] == serial.deviceName }
        assertEquals(listOf("0x1A86", "0x7523", "maker", "USB Serial", "SN/dev/bus/usb/001/002", "1", "0xFF"),
            listOf("VendorId", "ProductId", "ManufacturerName", "ProductName", "SerialNumber", "InterfaceCount", "Interface0Class").map { map[it] })

        val h = opened(SSIO_Port_OpenUsbByJs(map))
        assertTrue(SSIO_Port_IsOpenedByJs(h))
        val info = SSIO_Port_GetPortInfoMapByJs(h)
        assertEquals(listOf("SSUsbDeviceIO", "6790", "29987", "USB Serial"),
            listOf("port_type", "vendor_id", "product_id", "product_name").map { info[it] })

        val out = Uint8Array.from((0 until 200).map { it })
        assertEquals(200, SSIO_Port_WriteBytesByJs(h, out).toInt())
        assertEquals(0, SSIO_Port_WaitTransmitBufferEmptyByJs(h, 2000).toInt())
        assertArrayEquals(ByteArray(200) { it.toByte() }, ShadowUsbBulkDevice.sent())

        ShadowUsbBulkDevice.feed(*ByteArray(150) { (255 - it).toByte() })
        val end = System.currentTimeMillis() + 2000
        while (SSIO_Port_ReceivedBytesCountByJs(h).toInt() < 150 && System.currentTimeMillis() < end) Thread.sleep(5)
        val buf = Uint8Array(152)
        assertEquals(150, SSIO_Port_ReadReceivedBytesByJs(h, buf, 2, 150).toInt())
        assertEquals((0 until 150).map { 255 - it }, (2 until 152).map { buf[it].toInt() })

        ShadowUsbBulkDevice.detach(serial)
        assertFalse(SSIO_Port_IsOpenedByJs(h))
    }

    @Test
    fun vidPidAndProductNameOpenTheMatchingDevice() {
        attachTwo()
        val byIds = opened(SSIO_Port_OpenUsbWithVidPidByJs(0x0483, 0x5740))
        assertEquals("Virtual COM", SSIO_Port_GetPortInfoMapByJs(byIds)["product_name"])
        val byName = opened(SSIO_Port_OpenUsbWithProductNameByJs("USB Serial"))
        assertEquals("6790", SSIO_Port_GetPortInfoMapByJs(byName)["vendor_id"])
        assertEquals(listOf(byIds, byName), SSIO_Port_GetPortHandleListByJs().map { it.toInt() }.filter { it == byIds || it == byName })
    }

    @Test
    fun deviceWithoutAccessIsAskedForItByThisApp() {
        val (serial, _) = attachTwo()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UsbManager::class.java)).revokePermission(serial, app.packageName)
        assertEquals(0, SSIO_Port_OpenUsbWithVidPidByJs(0x1A86, 0x7523).toInt())
        val asked = Intent(UsbPermissionRequester.ACTION_USB_PERMISSION_REQUEST).setPackage(app.packageName)
        assertNotNull(PendingIntent.getBroadcast(app, 0, asked, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    }

    @Test
    fun noDeviceOrUnknownHandleFails() {
        attachTwo()
        assertEquals(0, SSIO_Port_OpenUsbWithVidPidByJs(0x1234, 0x5678).toInt())
        assertEquals(0, SSIO_Port_OpenUsbWithProductNameByJs("Printer").toInt())
        assertEquals(0, SSIO_Port_OpenUsbByJs(Map<String, String>().apply { put("DeviceName", "/dev/bus/usb/001/009") }).toInt())
        assertFalse(SSIO_Port_IsOpenedByJs(999))
        assertTrue(SSIO_Port_GetPortInfoMapByJs(999).isEmpty())
        assertEquals(-1, SSIO_Port_WriteBytesByJs(999, Uint8Array(1)).toInt())
    }
}
