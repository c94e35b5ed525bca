package com.ixraro.utsuniplugin.scannercode;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixraro.utsuniplugin.scannercode.listener.OnScanApiListener;
import com.ixraro.utsuniplugin.scannercode.listener.OnScanListener;
import com.ixraro.utsuniplugin.scannercode.listener.UsbPermissionListener;
import com.ixraro.utsuniplugin.scannercode.listener.UsbPlugListener;
import com.ixraro.utsuniplugin.scannercode.util.ByteUtils;
import com.ixraro.utsuniplugin.scannercode.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Description:
 * USB扫码枪（HID键盘）：连续扫码和弹窗扫码
 */
public class ScannerCodeApi {

    /** 未连接扫码枪 */
    public static final int ERROR_NO_SCANNER = 1001;
    /** USB权限被拒绝 */
    public static final int ERROR_PERMISSION_DENIED = 1002;

    private static final String ACTION_USB_PERMISSION = "com.ixraro.utsuniplugin.scannercode.USB_PERMISSION";

    /**
     * Characters of the HID key codes 0x04 (a) to 0x38 (/), without and with shift; '\0' marks a key
     * that types nothing here (Enter, Esc, Backspace, Tab, non-US #).
     */
    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz1234567890\0\0\0\0 -=[]\\\0;'`,./";
    private static final String SHIFT_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()\0\0\0\0 _+{}|\0:\"~<>?";

    private final Activity activity;
    private final UsbManager usbManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnScanListener onScanListener;
    private OnScanApiListener onScanApiListener;
    private Dialog scannerDialog;

    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    private UsbRequest usbRequest;

    private final UsbPermissionListener logPermissionListener = new UsbPermissionListener() {
        @Override
        public void onGranted() {
            LogUtils.i("扫码枪已打开");
        }

        @Override
        public void onDenied() {
            LogUtils.w("USB权限被拒绝");
        }
    };

    private final UsbPlugListener usbPlugListener = new UsbPlugListener() {
        @Override
        public void onAttached(UsbDevice attached) {
            if (onScanListener != null || onScanApiListener != null) {
                openScanner(logPermissionListener);
            }
        }

        @Override
        public void onDetached(UsbDevice detached) {
            if (detached != null && detached.equals(device)) {
                closeDevice();
            }
        }
    };

    private final BroadcastReceiver usbPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice plugged = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                usbPlugListener.onAttached(plugged);
            } else {
                usbPlugListener.onDetached(plugged);
            }
        }
    };

    public ScannerCodeApi(Activity activity) {
        this.activity = activity;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbPlugReceiver, filter);
    }

    /**
     * 连续扫码：每个条码都回调给listener，直到removeOnScanListener
     */
    public void setOnScanListener(OnScanListener listener) {
        activity.runOnUiThread(() -> {
            onScanListener = listener;
            if (!openScanner(logPermissionListener)) {
                LogUtils.w("未找到扫码枪");
            }
        });
    }

    public void removeOnScanListener() {
        activity.runOnUiThread(() -> onScanListener = null);
    }

    /**
     * 弹窗扫码：显示params.imagePath的图片，扫到一个条码或取消后关闭
     */
    public void showScannerDialog(JSONObject params, OnScanApiListener listener) {
        activity.runOnUiThread(() -> {
            closeScannerDialog();
            boolean found = openScanner(new UsbPermissionListener() {
                @Override
                public void onGranted() {
                    showDialog(params.getString("imagePath"), listener);
                }

                @Override
                public void onDenied() {
                    listener.onError(ERROR_PERMISSION_DENIED, "USB权限被拒绝");
                }
            });
            if (!found) {
                listener.onError(ERROR_NO_SCANNER, "未找到扫码枪");
            }
        });
    }

    /**
     * 关闭弹窗，不回调
     */
    public void closeScannerDialog() {
        activity.runOnUiThread(() -> {
            onScanApiListener = null;
            if (scannerDialog != null) {
                scannerDialog.dismiss();
                scannerDialog = null;
            }
        });
    }

    private void showDialog(String imagePath, OnScanApiListener listener) {
        Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        layout.addView(image);
        TextView hint = new TextView(activity);
        hint.setText("请扫描条码");
        layout.addView(hint);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.cancel());
        layout.addView(cancel);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(d -> {
            if (scannerDialog == dialog) {
                scannerDialog = null;
                onScanApiListener = null;
                listener.onScanCancel();
            }
        });
        scannerDialog = dialog;
        onScanApiListener = listener;
        dialog.show();
    }

    /**
     * Opens the first attached HID device with an IN endpoint, asking for permission when it is
     * missing; the listener hears whether it opened. False when no scanner is attached.
     */
    private boolean openScanner(UsbPermissionListener listener) {
        for (UsbDevice attached : usbManager.getDeviceList().values()) {
            if (findScannerInterface(attached) == null) {
                continue;
            }
            if (attached.equals(device)) {
                listener.onGranted();
            } else if (usbManager.hasPermission(attached)) {
                openDevice(attached);
                listener.onGranted();
            } else {
                requestPermission(attached, new UsbPermissionListener() {
                    @Override
                    public void onGranted() {
                        openDevice(attached);
                        listener.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        listener.onDenied();
                    }
                });
            }
            return true;
        }
        return false;
    }

    private static UsbInterface findScannerInterface(UsbDevice usbDevice) {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface hid = usbDevice.getInterface(i);
            if (hid.getInterfaceClass() == UsbConstants.USB_CLASS_HID && findInEndpoint(hid) != null) {
                return hid;
            }
        }
        return null;
    }

    private static UsbEndpoint findInEndpoint(UsbInterface hid) {
        for (int i = 0; i < hid.getEndpointCount(); i++) {
            if (hid.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                return hid.getEndpoint(i);
            }
        }
        return null;
    }

    private void requestPermission(UsbDevice usbDevice, UsbPermissionListener listener) {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    listener.onGranted();
                } else {
                    listener.onDenied();
                }
            }
        }, new IntentFilter(ACTION_USB_PERMISSION));
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
        // the system adds the answer to the intent, so it must stay mutable
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(activity, 0, intent, flags));
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private void openDevice(UsbDevice usbDevice) {
        closeDevice();
        UsbInterface hid = findScannerInterface(usbDevice);
        UsbEndpoint endpoint = findInEndpoint(hid);
        UsbDeviceConnection opened = usbManager.openDevice(usbDevice);
        if (opened == null || !opened.claimInterface(hid, true)) {
            LogUtils.e("打开扫码枪失败");
            return;
        }
        UsbRequest request = new UsbRequest();
        request.initialize(opened, endpoint);
        device = usbDevice;
        usbInterface = hid;
        connection = opened;
        usbRequest = request;
        new Thread(() -> readReports(opened, request, endpoint.getMaxPacketSize()), "ScannerReader").start();
    }

    private void closeDevice() {
        if (connection == null) {
            return;
        }
        usbRequest.close();
        connection.releaseInterface(usbInterface);
        connection.close();
        device = null;
        usbInterface = null;
        connection = null;
        usbRequest = null;
    }

    /**
     * Reads keyboard reports until the request is closed; Enter ends one code.
     */
    private void readReports(UsbDeviceConnection opened, UsbRequest request, int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        StringBuilder code = new StringBuilder();
        try {
            while (request.queue(buffer) && opened.requestWait() == request) {
                byte[] report = Arrays.copyOf(buffer.array(), buffer.position());
                buffer.clear();
                LogUtils.i("report: " + ByteUtils.byteArrToHexString(report));
                boolean shift = (report[0] & 0x22) != 0;
                for (int i = 2; i < report.length; i++) {
                    int key = report[i] & 0xFF;
                    if (key == 0x28 || key == 0x58) {
                        String done = code.toString();
                        code.setLength(0);
                        if (!done.isEmpty()) {
                            mainHandler.post(() -> deliver(done));
                        }
                    } else if (key >= 0x04 && key - 0x04 < KEYS.length()) {
                        char c = (shift ? SHIFT_KEYS : KEYS).charAt(key - 0x04);
                        if (c != '\0') {
                            code.append(c);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // the request stops working once the device is closed
        }
        LogUtils.i("扫码枪读取结束");
    }

    private void deliver(String code) {
        if (onScanListener != null) {
            onScanListener.onScanSuccess(code);
        }
        if (onScanApiListener != null) {
            OnScanApiListener listener = onScanApiListener;
            closeScannerDialog();
            listener.onScanSuccess(code);
        }
    }
}
