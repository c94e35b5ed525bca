/*
 * Stands in for the system's USB service in every Robolectric run (registered through shadows= in
 * src/test/resources/robolectric.properties). Robolectric's own shadow opens any attached device;
 * as on a phone, openDevice here gives no connection to an app that has not been granted access.
 */
package shadows;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbPermissionManager extends ShadowUsbManager {
    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return hasPermission(device) ? super.openDevice(device) : null;
    }
}
