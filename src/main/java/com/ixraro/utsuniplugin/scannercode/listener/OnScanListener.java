package com.ixraro.utsuniplugin.scannercode.listener;

/**
 * Receives a scanned result as a single string message.
 */
public interface OnScanListener {
    void onScanSuccess(String msg);
}
