package com.ixraro.utsuniplugin.scannercode.util;

import android.util.Log;

/**
 * Description:
 * 日志输出类
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Set by init but not read by the output methods, so every message is logged whatever the
     * mode.
     */
    private static boolean debug;

    private static final String TAG = "SCAN_LOGGER";

    /**
     * Stores the debug flag; call once at startup.
     */
    public static void init(boolean debugMode) {
        LogUtils.debug = debugMode;
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Exception ex) {
        Log.e(TAG, msg, ex);
    }
}
