/*
 * JSON-object form of the ping-based LAN IP list options: an optional ping timeout and count, plus
 * success, fail and complete UTSCallback callbacks.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetLanIpListPingOptionsJSONObject : UTSJSONObject() {
    /**
     * ping 设备超时时间
     */
    var time: Number? = null
    /**
     * ping 次数
     */
    var count: Number? = null
    /**
     * 成功返回IP地址列表
     */
    var success: UTSCallback? = null
    /**
     * 失败返回
     */
    var fail: UTSCallback? = null
    /**
     * 返回成功与否，都会执行
     */
    var complete: UTSCallback? = null
}
