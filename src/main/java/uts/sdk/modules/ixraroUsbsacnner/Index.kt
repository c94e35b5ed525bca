/*
 * Wraps one shared scanner API object, built with the current uni activity, behind plain and
 * JS-facing functions. Every dialog and listener call goes to that one instance. Each ByJs variant
 * wraps its JSON-object callbacks in a typed ScanResult or OnScanResult and delegates to the plain
 * function.
 */
package uts.sdk.modules.ixraroUsbsacnner

import com.alibaba.fastjson.JSONObject
import com.ixraro.utsuniplugin.scannercode.ScannerCodeApi

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

var scannerCodeApi = ScannerCodeApi(UTSAndroid.getUniActivity())

fun setOnScanListener(scanResult: ScanResult) {
	scannerCodeApi.setOnScanListener(MyOnScanListener(scanResult))
}

fun showScannerDialog(params: UTSJSONObject, onScanResult: OnScanResult) {
	// params must hold imagePath as a string. The resolved path overwrites the value in the
	// caller's own object, which is then serialized and reparsed into the library's JSONObject.
	var imagePath = UTSAndroid.getResourcePath(params["imagePath"] as String);
	params["imagePath"] = imagePath
	console.log("--->",imagePath);
	scannerCodeApi.showScannerDialog(JSONObject.parseObject(JSON.stringify(params)), MyOnScanApiListener(onScanResult))
}

fun closeScannerDialog() {
	scannerCodeApi.closeScannerDialog()
}

fun removeOnScanListener() {
	scannerCodeApi.removeOnScanListener()
}

fun setOnScanListenerByJs(scanResult: ScanResultJSONObject) {
	setOnScanListener(ScanResult({ ean ->
		scanResult.onScanSuccess(ean)
	}))
}

fun showScannerDialogByJs(params: UTSJSONObject, onScanResult: OnScanResultJSONObject) {
	showScannerDialog(params, OnScanResult({ ean ->
		onScanResult.onScanSuccess(ean)
	}, {
		onScanResult.onScanCancel()
	}, { code, message ->
		onScanResult.onError(code, message)
	}))
}

fun closeScannerDialogByJs() {
	closeScannerDialog()
}

fun removeOnScanListenerByJs() {
	removeOnScanListener()
}
