package com.ixraro.utsuniplugin.scannercode.listener;

/**
 * Callbacks for a single scan: exactly one outcome is expected per scan, whether success, cancel
 * or error.
 */
public interface OnScanApiListener {
    /**
     * 回调扫码结果
     * @param code  本次扫码的结果
     */
    void onScanSuccess(String code);

    /**
     * 取消了这次扫码
     */
    void onScanCancel();

    /**
     * 扫码出错
     * @param code      错误码
     * @param message   错误信息
     */
    void onError(int code, String message);
}
