/*
 * Stands in for the USB device at the far end of an android.hardware.usb.UsbDeviceConnection in
 * every Robolectric run (registered through shadows= in src/test/resources/robolectric.properties).
 * Robolectric's own shadow writes every bulk transfer to one outgoing pipe whatever the endpoint's
 * direction; here a bulk transfer to an OUT endpoint is kept for sent(), and one from an IN endpoint
 * is served from the bytes handed to feed(), waiting at most its timeout (0 waits without limit)
 * and answering -1 when nothing came, as a device connection does. Each test starts empty.
 * heldConnections() counts connections that claimed an interface and were not closed; after
 * stall() the device takes no more OUT data, and each such transfer fails with -1.
 * attach()/detach() plug such a device in and out of Robolectric's UsbManager as the system would.
 */
package shadows;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbBulkDevice extends ShadowUsbDeviceConnection {
    private static final Object lock = new Object();
    private static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private static byte[] incoming = new byte[0];
    private static final Set<ShadowUsbBulkDevice> held = new HashSet<>();
    private static boolean stalled = false;
    private static Object test = null;

    /**
     * Plugs in a device with access granted: one interface of the given class holding a bulk OUT
     * (0x01) and a bulk IN (0x81) endpoint of 64-byte packets; manufacturer "maker", serial "SN"+name.
     */
    public static UsbDevice attach(String name, int vendorId, int productId, int interfaceClass, String productName) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", productName, "1.0",
                new UsbConfiguration[] {configuration}, "SN" + name, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN" + name;
                    }
                });
        Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Unplugs the device and delivers the detach broadcast, as the system does. */
    public static void detach(UsbDevice device) {
        Shadows.shadowOf(usbManager()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** All bytes that bulk transfers delivered to OUT endpoints in this test, in order. */
    public static byte[] sent() {
        synchronized (lock) {
            fresh();
            return sent.toByteArray();
        }
    }

    /** Bytes the device sends: served to the next bulk transfers from IN endpoints. */
    public static void feed(byte... data) {
        synchronized (lock) {
            fresh();
            int old = incoming.length;
            incoming = Arrays.copyOf(incoming, old + data.length);
            System.arraycopy(data, 0, incoming, old, data.length);
            lock.notifyAll();
        }
    }

    /** Connections in this test that claimed an interface and have not been closed. */
    public static int heldConnections() {
        synchronized (lock) {
            fresh();
            return held.size();
        }
    }

    /** From now on in this test, transfers to OUT endpoints fail with -1. */
    public static void stall() {
        synchronized (lock) {
            fresh();
            stalled = true;
        }
    }

    /** A new test (a new application) starts with nothing sent, nothing to read and nothing held. */
    private static void fresh() {
        if (test != RuntimeEnvironment.getApplication()) {
            test = RuntimeEnvironment.getApplication();
            sent.reset();
            incoming = new byte[0];
            held.clear();
            stalled = false;
        }
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        synchronized (lock) {
            fresh();
            held.add(this);
            return super.claimInterface(usbInterface, force);
        }
    }

    @Implementation
    protected void close() {
        synchronized (lock) {
            held.remove(this);
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (lock) {
            fresh();
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (stalled) return -1;
                sent.write(buffer, offset, length);
                return length;
            }
            long end = System.currentTimeMillis() + timeout;
            while (incoming.length == 0) {
                long left = end - System.currentTimeMillis();
                if (timeout != 0 && left <= 0) return -1;
                try {
                    lock.wait(timeout == 0 ? 0 : left);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            int count = Math.min(length, incoming.length);
            System.arraycopy(incoming, 0, buffer, offset, count);
            incoming = Arrays.copyOfRange(incoming, count, incoming.length);
            return count;
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
