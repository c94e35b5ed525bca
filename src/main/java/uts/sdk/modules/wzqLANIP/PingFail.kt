package uts.sdk.modules.wzqLANIP

import io.dcloud.uniapp.IUniError

/**
 * Ping 失败错误
 */
open interface PingFail : IUniError {
    /**
     * 错误码。
     */
    override var errCode: Number
}
