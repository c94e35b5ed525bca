/*
 * JSON-object form of the single-host ping options: a target address, an optional timeout, count
 * and packet size, and UTSCallback callbacks. The address is lateinit, so it must be set before it
 * is read.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PingOptionsJSONObject : UTSJSONObject() {
    /**
     * ping 设备地址
     */
    lateinit var addr: String
    /**
     * ping 设备超时时间
     */
    var time: Number? = null
    /**
     * ping 次数
     */
    var count: Number? = null
    /**
     * ping 设备数据包大小
     */
    var packetSize: Number? = null
    /**
     * 成功返回连通与否、ping延时和丢包率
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
