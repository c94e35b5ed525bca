/*
 * Builds a ping UniError from a code; codes absent from pingErrors get an empty message.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uniapp.UniError

open class PingFailImpl : UniError, PingFail {
    constructor(errCode: Number) : super() {
        this.errSubject = uniErrorSubject
        this.errCode = errCode
        this.errMsg = pingErrors.get(errCode) ?: ""
    }
}
