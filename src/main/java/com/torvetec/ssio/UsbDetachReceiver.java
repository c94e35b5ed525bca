package com.torvetec.ssio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Closes its owner when the owner's device, matched by device name, is unplugged.
 */
public final class UsbDetachReceiver extends BroadcastReceiver {
    public final UsbStreamIo owner;
    public UsbDetachReceiver(UsbStreamIo owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().compareTo(UsbManager.ACTION_USB_DEVICE_DETACHED) == 0) {
                UsbDevice deviceLocal = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (deviceLocal != null) {
                    UsbDevice ownerDevice = owner.device;
                    if (ownerDevice != null && deviceLocal.getDeviceName().compareTo(ownerDevice.getDeviceName()) == 0 && owner.isOpen()) {
                        owner.close();
                    }
                }
            }
        } catch (Throwable fault) {
            fault.printStackTrace();
        }
    }
}
