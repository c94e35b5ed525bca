/*
 * JSON-object form of the dialog callbacks as they arrive from JS; showScannerDialogByJs invokes
 * each field.
 */
package uts.sdk.modules.ixraroUsbsacnner

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OnScanResultJSONObject: UTSJSONObject() {

    open lateinit var onScanSuccess: UTSCallback

    open lateinit var onScanCancel: UTSCallback

    open lateinit var onError: UTSCallback
}
