/*
 * Adapts the library's continuous scan listener by passing each barcode unchanged to the stored
 * ScanResult's success function.
 */
package uts.sdk.modules.ixraroUsbsacnner

import com.ixraro.utsuniplugin.scannercode.listener.OnScanListener

open class MyOnScanListener : OnScanListener {

  open lateinit var scanResult: ScanResult;

  constructor(param: ScanResult) : super() {
    this.scanResult = param
  }
  // 回调扫描数据
  override fun onScanSuccess(barcode: String) {
    this.scanResult.onScanSuccess(barcode)
  }
}
