/*
 * JSON-object form of ScanResult from JS, read by setOnScanListenerByJs.
 */
package uts.sdk.modules.ixraroUsbsacnner

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ScanResultJSONObject: UTSJSONObject() {
    open lateinit var onScanSuccess: UTSCallback
}
