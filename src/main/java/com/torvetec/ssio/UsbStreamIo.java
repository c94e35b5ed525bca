package com.torvetec.ssio;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * USB bulk transport: claims an interface, then starts the read and write threads and watches for
 * detach.
 */
public final class UsbStreamIo extends StreamIo {
    public Context context = null;
    public UsbManager manager = null;
    public UsbDevice device = null;
    public UsbInterface usbInterface = null;
    public UsbEndpoint outEndpoint = null;
    public UsbEndpoint inEndpoint = null;
    public UsbDeviceConnection connection = null;
    public UsbDetachReceiver receiver = null;
    public IntentFilter filter = null;

    public UsbStreamIo() {
        super();
        context = null;
        manager = null;
        device = null;
        usbInterface = null;
        outEndpoint = null;
        inEndpoint = null;
        connection = null;

        receiver = null;
        filter = null;

        readBuffer.reset();
    }

    @Override
    public int getMaxPayloadSize() {
        try {
            UsbEndpoint endpointLocal = outEndpoint;
            // The write limit is one OUT packet; -1 means not open or no OUT endpoint.
            return (connection != null && endpointLocal != null) ? endpointLocal.getMaxPacketSize() : -1;
        } catch (Throwable fault) {
            fault.printStackTrace();
        }

        return -1;
    }

    @Override
    public void close() {
        // Interface release, connection close and receiver removal are each guarded so one failure
        // does not skip the rest.
        UsbDeviceConnection con = connection;
        if (con != null) {
            try {
                con.releaseInterface(usbInterface);
            } catch (Throwable fault) {
                fault.printStackTrace();
            }

            try {
                con.close();
            } catch (Throwable fault) {
                fault.printStackTrace();
            }

            Context ctx = context;
            if (ctx != null && receiver != null) {
                try {
                    ctx.unregisterReceiver(receiver);
                } catch (Throwable fault) {
                    fault.printStackTrace();
                }
            }

            usbInterface = null;
            outEndpoint = null;
            inEndpoint = null;
            // Clearing connection last makes isOpen false and stops the read loop.
            connection = null;
        }
    }

    @Override
    public boolean isOpen() {
        return connection != null;
    }

    @Override
    public boolean open() {
        try {
            UsbConnectionInfo info = (UsbConnectionInfo) super.info;
            context = info.appContext;
            manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            //匹配设备..
            if (!info.matchConnectionInfo()) {
                Log.i("SSUsbDeviceIO", "matchConnectionInfo failed");
                return false;
            }
            //匹配权限..
            if (!manager.hasPermission(info.matchedUsbDevice)) {
                // The request may not be granted in time, so the permission is checked again and
                // open fails if it is still missing.
                UsbPermissionRequester.requestPermission(info.matchedUsbDevice, context);
            }
            if (!manager.hasPermission(info.matchedUsbDevice)) {
                Log.i("SSUsbDeviceIO", "UsbManager hasPermission returned false");
                return false;
            }
            //打开连接..
            UsbDeviceConnection connectionLocal = manager.openDevice(info.matchedUsbDevice);
            if (connectionLocal == null) {
                Log.i("SSUsbDeviceIO", "UsbManager openDevice failed");
                return false;
            }
            //确保连接可用..
            if (!connectionLocal.claimInterface(info.matchedInterface, true)) {
                connectionLocal.close();
                Log.i("SSUsbDeviceIO", "UsbDeviceConnection claimInterface failed");
                return false;
            }

            device = info.matchedUsbDevice;
            usbInterface = info.matchedInterface;
            outEndpoint = info.matchedBulkOutEndpoint;
            inEndpoint = info.matchedBulkInEndpoint;
            // The connection is assigned last, since isOpen depends on it.
            connection = connectionLocal;

            registerDetachReceiver();
            if (isOpen() && connection != null) {
                UsbEndpoint endpointInLocal = inEndpoint;
                if (endpointInLocal != null) {
                    // The read thread starts only when an IN endpoint exists.
                    new Thread(new UsbReadLoop(this)).start();
                }
            }

            if (isOpen()) {
                // The write thread starts only when an OUT endpoint exists.
                if (getMaxPayloadSize() != -1) {
                    startWriteThread();
                }
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
        return isOpen();
    }

    /**
     * Creates the receiver and filter once and reuses them on later opens.
     */
    public void registerDetachReceiver() {
        if (receiver == null) {
            receiver = new UsbDetachReceiver(this);
        }

        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//断开连接广播
        }

        Context ctx = context;
        if (ctx != null && receiver != null && filter != null) {
            try {
                ctx.registerReceiver(receiver, filter);
            } catch (Throwable fault) {
                fault.printStackTrace();
            }
        }
    }

    @Override
    public int writeBytes(int size, byte[] data) {
        // Sends in chunks of at most 16384 bytes, so 40000 bytes go as 16384, 16384 and 7232; a
        // short transfer resends from the new offset.
        int sum = 0;
        while (sum < size) {
            int batch = size - sum;
            try {
                byte[] temp = new byte[Math.min(16384, batch)];
                System.arraycopy(data, sum, temp, 0, temp.length);

                // A timeout of 0 waits without limit.
                batch = connection.bulkTransfer(outEndpoint, temp, temp.length, 0);
                if (batch > 0) {
                    sum += batch;
                } else if (batch == 0) {
                    Thread.sleep(1);
                } else {
                    return -1;
                }
            } catch (Throwable fault) {
                fault.printStackTrace();
                return -1;
            }
        }

        return sum;
    }

}
