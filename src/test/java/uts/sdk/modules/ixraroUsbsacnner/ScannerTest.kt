package uts.sdk.modules.ixraroUsbsacnner

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.ixraro.utsuniplugin.scannercode.ScannerCodeApi
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The USB barcode scanner module. The module keeps one ScannerCodeApi for the whole sandbox (made when
 * Index.kt loads), so each test works whether or not an earlier test already opened the scanner.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun attachHost() {
        UTSAndroid.attach(app, Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /** Plugs in a keyboard-style scanner (HID interface, 8-byte interrupt IN endpoint) with access granted. */
    private fun plugScanner() {
        val hid = UsbInterface(0, 0, null, UsbConstants.USB_CLASS_HID, 1, 1)
        hid.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1)))
        val config = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(hid)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/009", 0x1eab, 0x1a03, 0, 0, 0, "maker", "scanner", "1.0",
            arrayOf(config), "SN1", false, false, false, false, false).build(IUsbSerialReader.Default())
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
    }

    /** The scanner types the code and Enter: one key-down report and one empty key-up report per key. */
    private fun scan(code: String) {
        val field = ScannerCodeApi::class.java.getDeclaredField("connection").apply { isAccessible = true }
        val device = shadowOf(field.get(scannerCodeApi) as UsbDeviceConnection)
        for (c in code + "\n") {
            val key = when (c) {
                in 'a'..'z' -> c - 'a' + 0x04
                in 'A'..'Z' -> c - 'A' + 0x04
                in '1'..'9' -> c - '1' + 0x1E
                '0' -> 0x27
                '-' -> 0x2D
                else -> 0x28
            }
            device.writeIncomingData(byteArrayOf(if (c.isUpperCase()) 0x02 else 0, 0, key.toByte(), 0, 0, 0, 0, 0))
            device.writeIncomingData(ByteArray(8))
        }
    }

    /** Runs the main thread until the condition holds or ~tries*10 ms pass (Robolectric's USB pipe may hold a report back for up to 1 s). */
    private fun settle(tries: Int = 500, done: () -> Boolean) {
        for (i in 0 until tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun callback(f: (Array<out Any?>) -> Unit) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = f(args)
    }

    /** The module writes the resolved path back into its params, so each call gets its own. */
    private fun params() = UTSJSONObject().apply { set("imagePath", "/static/scan.png") }

    private fun scanResult(codes: MutableList<Any?>) =
        ScanResultJSONObject().apply { onScanSuccess = callback { codes += it[0] } }

    private fun dialogResult(events: MutableList<String>) = OnScanResultJSONObject().apply {
        onScanSuccess = callback { events += "success ${it[0]}" }
        onScanCancel = callback { events += "cancel" }
        onError = callback { events += "error ${it[0]} ${it[1]}" }
    }

    private fun <T> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    @Test
    fun continuousScanningDeliversCodesInOrderUntilRemoved() {
        plugScanner()
        val codes = mutableListOf<Any?>()
        setOnScanListenerByJs(scanResult(codes))
        scan("6901234567892")
        scan("Ab-12")
        settle { codes.size == 2 }
        assertEquals(listOf("6901234567892", "Ab-12"), codes)

        removeOnScanListenerByJs()
        scan("111")
        settle(200) { codes.size > 2 }
        assertEquals(listOf("6901234567892", "Ab-12"), codes)
    }

    @Test
    fun dialogShowsImageAndEndsWithScanCancelOrClose() {
        plugScanner()
        File(app.filesDir, "static").mkdirs()
        ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", File(app.filesDir, "static/scan.png"))
        val events = mutableListOf<String>()

        showScannerDialogByJs(params(), dialogResult(events))
        val dialog = ShadowDialog.getLatestDialog()
        val image = dialog.window!!.decorView.find(ImageView::class.java)!!
        assertEquals(3, (image.drawable as BitmapDrawable).bitmap.width)
        scan("6901234567892")
        settle { events.isNotEmpty() }
        assertEquals(listOf("success 6901234567892"), events)
        assertFalse(dialog.isShowing)

        showScannerDialogByJs(params(), dialogResult(events))
        ShadowDialog.getLatestDialog().window!!.decorView.find(Button::class.java)!!.performClick()
        settle { events.size == 2 }
        assertEquals("cancel", events[1])

        showScannerDialogByJs(params(), dialogResult(events))
        val closed = ShadowDialog.getLatestDialog()
        closeScannerDialogByJs()
        assertFalse(closed.isShowing)
        scan("999")
        settle(200) { events.size > 2 }
        assertEquals(2, events.size)
    }

    @Test
    fun noScannerAttachedGivesError() {
        val events = mutableListOf<String>()
        showScannerDialogByJs(params(), dialogResult(events))
        assertEquals(listOf("error ${ScannerCodeApi.ERROR_NO_SCANNER} 未找到扫码枪"), events)
    }
}
