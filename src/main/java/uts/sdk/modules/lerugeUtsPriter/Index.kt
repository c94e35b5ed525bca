/*
 * Finds USB printers and sends raw bytes to them. getDeviceList reports the vendor and product ids
 * of printer-class devices. printHex converts a hex string to bytes, then selects a device,
 * obtains permission and opens it. It writes the bytes to a bulk OUT endpoint and returns a code
 * and message. Codes: 1 printed, -1 no device, -2 no bulk OUT endpoint, -3 transfer failed, 0 any
 * thrown error.
 */
package uts.sdk.modules.lerugeUtsPriter

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.match
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseInt

/**
 * Only interface 0 of each device is tested. An empty array comes back when no device matches.
 */
val getDeviceList: () -> UTSArray<UTSJSONObject> = fun(): UTSArray<UTSJSONObject> {
	val usbManager = UTSAndroid.getAppContext()?.getSystemService(Context.USB_SERVICE) as UsbManager
	val deviceList = usbManager.getDeviceList().values
	val printerList: UTSArray<UTSJSONObject> = UTSArray<UTSJSONObject>()
	for (device in deviceList) {
		val usbInterface = device.getInterface(0);
		if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
			val obj = object: UTSJSONObject(){
				var vid: Int = device.vendorId;
				var pid: Int = device.productId;
			}
			printerList.push(obj);
		}
	}
	return printerList
}

val printHex: (String, Number, Number) -> UTSJSONObject = fun(hex: String, pid: Number, vid: Number): UTSJSONObject {
	try {
		val usbManager = UTSAndroid.getAppContext()?.getSystemService(Context.USB_SERVICE) as UsbManager
		// Each pair of hex characters becomes one byte. With an odd length such as "1B4" the size
		// is 1, so the bounds check below skips the trailing "4" at index 1.
		val bytes = ByteArray(hex.length / 2)
		// 每两个十六进制字符转换为一个字节
		hex.match(UTSRegExp(".{1,2}", "g"))?.map { m, i, _ ->
			if (i.toInt() < bytes.size) bytes[i.toInt()] = parseInt(m!!, 16).toByte()
		}
		// 获取设备列表
		val deviceList = usbManager.getDeviceList().values
		var targetDevice: UsbDevice? = null
		// When both ids are zero, the first printer-class device in the map's iteration order is
		// chosen. Otherwise both ids must match and the device must also be printer class.
		if (numberEquals(pid, 0) && numberEquals(vid, 0)) {
			for (device in deviceList) {
				val usbInterface = device.getInterface(0);
				if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
					targetDevice = device
					break
				}
			}
		} else {
			// 过滤设备
			for (device in deviceList) {
				if (numberEquals(device.vendorId, vid) && numberEquals(device.productId, pid)) {
					val usbInterface = device.getInterface(0);
					if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
						targetDevice = device
						break
					}
				}
			}
		}

		if (targetDevice == null) {
			return object: UTSJSONObject(){
				var code: Number = -1;
				var msg: String ="没有找到设备";
			}
		}
		// 判断权限
		if (!usbManager.hasPermission(targetDevice)) {
			// 没有权限
			val mPermissionIntent = PendingIntent.getBroadcast(UTSAndroid.getAppContext(), 0,
			Intent("com.kw.print.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
			// The request is asynchronous, so the print waits up to 10000 ms for the user's grant;
			// without it openDevice fails and the print ends as code 0.
			usbManager.requestPermission(targetDevice, mPermissionIntent);
			val beginTime = System.currentTimeMillis()
			while (!usbManager.hasPermission(targetDevice) && System.currentTimeMillis() - beginTime < 10000) {
				Thread.sleep(10)
			}
		}
		// 连接设备
		val usbDeviceConnection = usbManager.openDevice(targetDevice) as UsbDeviceConnection
		// This is the same interface 0 that was tested during selection. It is claimed with force
		// set to true, which detaches any kernel driver bound to it.
		val usbInterface = targetDevice.getInterface(0);
		usbDeviceConnection.claimInterface(usbInterface, true);

		var usbEndpoint: UsbEndpoint? = null;
		// The loop does not break, so if there are several bulk OUT endpoints the last one is
		// used.
		for (i in 0 until usbInterface.endpointCount) {
			if (usbInterface.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
				usbInterface.getEndpoint(i).direction == UsbConstants.USB_DIR_OUT) {
				usbEndpoint = usbInterface.getEndpoint(i)
			}
		}
		// The interface and connection are released before returning -2, so the device is not left
		// claimed.
		if (usbEndpoint == null) {
			usbDeviceConnection.releaseInterface(usbInterface);
			usbDeviceConnection.close();
			return object: UTSJSONObject(){
				var code: Number = -2;
				var msg: String = "设备不支持打印";
			}
		}
		// Timeout is 4000 ms; code -3 means the transfer failed or timed out.
		val sent = usbDeviceConnection.bulkTransfer(usbEndpoint, bytes, bytes.size, 4000);
		// Release and close run before the sent check, so both the -3 path and the success path
		// free the connection.
		usbDeviceConnection.releaseInterface(usbInterface);
		usbDeviceConnection.close();
		if (sent < 0) {
			return object: UTSJSONObject(){
				var code: Number = -3;
				var msg: String = "打印失败";
			}
		}
		return object: UTSJSONObject(){
			var code: Number = 1;
			var msg: String = "打印成功";
		}
	} catch (error: Throwable) {
		// Only the stack trace is printed, so the caller receives code 0 with no detail of the
		// cause.
		error.printStackTrace()
	}
	return object: UTSJSONObject(){
		var code: Number = 0;
		var msg: String = "未知错误";
	}
}

fun getDeviceListByJs(): UTSArray<UTSJSONObject> {
	return getDeviceList();
}
 
/**
 * Arguments come in the order hex, pid, vid, as printHex takes them. Pass 0 for both ids to use
 * the first printer found.
 */
fun printHexByJs(hex: String, pid: Number, vid: Number): UTSJSONObject {
	return printHex(hex,pid,vid);
}
