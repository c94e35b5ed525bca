package uts.sdk.modules.wzqLANIP

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 获取局域网IP地址列表参数
 */
open class GetLanIpListPingOptions(
    /**
     * ping 设备超时时间
     */
    var time: Number? = null,
    /**
     * ping 次数
     */
    var count: Number? = null,
    /**
     * 成功返回IP地址列表
     */
    var success: ((res: LanIpListResult) -> Unit)? = null,
    /**
     * 失败返回
     */
    var fail: ((error: UniError) -> Unit)? = null,
    /**
     * 返回成功与否，都会执行
     */
    var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
