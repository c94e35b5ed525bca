package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 局域网IP地址列表返回参数
 */
open class LanIpListResult(
    /**
     * 局域网IP地址列表
     */
    @JsonNotNull
    var ipList: UTSArray<String>,
) : UTSObject()
