package uts.sdk.modules.lerugeUtsPriter

import android.app.Activity
import android.hardware.usb.UsbManager
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shadows.ShadowUsbBulkDevice

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    @Before
    fun host() {
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun listsOnlyPrinters() {
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/002", 0x0416, 0x5011, 7, "Printer")
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/003", 0x1A86, 0x7523, 0xFF, "USB Serial")
        val list = getDeviceListByJs()
        assertEquals(listOf(listOf(0x0416, 0x5011)), list.map { o, _, _ -> listOf(o["vid"], o["pid"]) })
    }

    @Test
    fun printHexDeliversBytesToThePrinter() {
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/002", 0x0416, 0x5011, 7, "Printer")
        val answer = printHexByJs("1B4048690A", 0x5011, 0x0416)
        assertEquals(1, answer["code"])
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x48, 0x69, 0x0A), ShadowUsbBulkDevice.sent())
        assertEquals(0, ShadowUsbBulkDevice.heldConnections())
    }

    @Test
    fun printHexWaitsForTheUsersGrant() {
        val device = ShadowUsbBulkDevice.attach("/dev/bus/usb/001/002", 0x0416, 0x5011, 7, "Printer")
        val app = RuntimeEnvironment.getApplication()
        val usb = shadowOf(app.getSystemService(UsbManager::class.java))
        usb.revokePermission(device, app.packageName)
        Thread { Thread.sleep(300); usb.addOrUpdateUsbDevice(device, true) }.start()
        assertEquals(1, printHexByJs("1B40", 0, 0)["code"])
        assertArrayEquals(byteArrayOf(0x1B, 0x40), ShadowUsbBulkDevice.sent())
    }

    @Test
    fun printHexFailuresAreReported() {
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/003", 0x1A86, 0x7523, 0xFF, "USB Serial")
        assertEquals(-1, printHexByJs("1B40", 0, 0)["code"])
        ShadowUsbBulkDevice.attach("/dev/bus/usb/001/002", 0x0416, 0x5011, 7, "Printer")
        ShadowUsbBulkDevice.stall()
        assertEquals(-3, printHexByJs("1B40", 0, 0)["code"])
    }
}
