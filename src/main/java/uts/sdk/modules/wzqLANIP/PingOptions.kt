package uts.sdk.modules.wzqLANIP

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Ping 设备参数
 */
open class PingOptions(
    /**
     * ping 设备地址
     */
    @JsonNotNull
    var addr: String,
    /**
     * ping 设备超时时间
     */
    var time: Number? = null,
    /**
     * ping 次数
     */
    var count: Number? = null,
    /**
     * ping 设备数据包大小
     */
    var packetSize: Number? = null,
    /**
     * 成功返回连通与否、ping延时和丢包率
     */
    var success: ((res: PingResult) -> Unit)? = null,
    /**
     * 失败返回
     */
    var fail: ((error: UniError) -> Unit)? = null,
    /**
     * 返回成功与否，都会执行
     */
    var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
