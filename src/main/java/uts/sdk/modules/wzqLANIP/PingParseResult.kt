/*
 * Pairs a ping's measured time with its packet loss; both are required non-null.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PingParseResult(
    /**
     * 耗时
     */
    @JsonNotNull
    var time: Number,
    @JsonNotNull
    var packetLoss: Number,
) : UTSObject()
