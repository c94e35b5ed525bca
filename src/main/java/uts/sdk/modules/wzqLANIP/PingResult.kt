/*
 * Outcome of one ping: the error code, subject and message are required non-null, while time and
 * packet loss may stay null.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PingResult(
    /**
     * 错误码。
     */
    @JsonNotNull
    var errCode: Number,
    /**
     * 错误主题。
     */
    @JsonNotNull
    var errSubject: String,
    /**
     * 发生的错误时的描述信息。
     */
    @JsonNotNull
    var errMsg: String,
    /**
     * 耗时
     */
    var time: Number? = null,
    /**
     * 丢包率
     */
    var packetLoss: Number? = null,
) : UTSObject()
