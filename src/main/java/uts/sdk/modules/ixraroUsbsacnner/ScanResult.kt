/*
 * Holds the single success callback, which receives each scanned code string as it is.
 */
package uts.sdk.modules.ixraroUsbsacnner

import io.dcloud.uts.UTSObject

open class ScanResult: UTSObject {

  open lateinit var onScanSuccess: (codeVal: String) -> Unit;

  constructor(onScanSuccess: (codeVal: String) -> Unit) : super() {
    this.onScanSuccess = onScanSuccess
  }
}
