/*
 * Adapts the library's dialog listener to an OnScanResult. Success, cancel and error each pass
 * their arguments unchanged to the matching function field, so the stored object decides the
 * outcome.
 */
package uts.sdk.modules.ixraroUsbsacnner

import com.ixraro.utsuniplugin.scannercode.listener.OnScanApiListener

open class MyOnScanApiListener : OnScanApiListener {

  open lateinit var onScanResult: OnScanResult;

  constructor(param: OnScanResult) : super() {
    this.onScanResult = param
  }

  override fun onScanSuccess(barcode: String) {
    this.onScanResult.onScanSuccess(barcode)
  }

  override fun onScanCancel() {
    this.onScanResult.onScanCancel()
  }

  override fun onError(code: Int, message: String) {
    this.onScanResult.onError(code, message)
  }
}
