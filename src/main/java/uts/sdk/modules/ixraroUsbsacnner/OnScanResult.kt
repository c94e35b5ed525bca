/*
 * Holds the three callbacks for a scanner dialog outcome: a scanned code, a cancel, or an error
 * with a state code and message. The constructor sets all three together.
 */
package uts.sdk.modules.ixraroUsbsacnner

import io.dcloud.uts.UTSObject

open class OnScanResult: UTSObject {

  open lateinit var onScanSuccess: (codeVal: String) -> Unit;

  open lateinit var onScanCancel: () -> Unit;

  open lateinit var onError: (stateCode: Int, error: String) -> Unit;

  constructor(onScanSuccess: (codeVal: String) -> Unit, onScanCancel: () -> Unit, onError: (stateCode: Int, error: String) -> Unit) : super() {
    this.onScanSuccess = onScanSuccess
    this.onScanCancel = onScanCancel
    this.onError = onError
  }
}
