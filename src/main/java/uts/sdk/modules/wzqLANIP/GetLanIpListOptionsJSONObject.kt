/*
 * Holds a LAN IP list request's success, fail and complete callbacks as untyped UTSCallback fields
 * on a JSON object.
 */
package uts.sdk.modules.wzqLANIP

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetLanIpListOptionsJSONObject : UTSJSONObject() {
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
