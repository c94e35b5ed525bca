package com.zalrero.alikes.uniplugin.ipscan;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 设备查找工具类
 */

public class DeviceFinder extends UniModule {
    /**
     * Log tag used for every message from this module.
     */
    String TAG = "DeviceFinder";

    /**
     * Runs the device scan synchronously on the UI thread and hands its result to the callback;
     * nothing is scanned without a callback.
     */
    @UniJSMethod(uiThread = true)
    public void scan(JSONObject options, UniJSCallback uniJSCallback) {
        Log.e(TAG, "scan--" + options);
        if (uniJSCallback != null) {
            ScanDeviceTool scanDeviceTool = new ScanDeviceTool();
            uniJSCallback.invoke(scanDeviceTool.scan());
        }
    }

    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback uniJSCallback) {
        Log.e(TAG, "testAsyncFunc--" + options);
        if (uniJSCallback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            uniJSCallback.invoke(data);
        }
    }

    // 同步方法
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

}
