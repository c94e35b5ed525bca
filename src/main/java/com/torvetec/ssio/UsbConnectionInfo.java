/*
 * Finds a USB device, one of its interfaces and that interface's bulk OUT and bulk IN endpoints
 * that fit the filter fields, and stores them in the matched fields. Callers set appContext and
 * either a foundDevice or the filter values, then call matchConnectionInfo. A preset device
 * skips the device filters, and only its interfaces are searched. An integer filter of -1 or a
 * string filter of null accepts anything. When a serial filter needs a serial the system hides,
 * matching can block while UsbPermissionRequester asks the user for access.
 */
package com.torvetec.ssio;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;

public final class UsbConnectionInfo extends IoConnectionInfo {
    /**
     * Must be set before matchConnectionInfo, which reads the USB service from it even when
     * foundDevice is preset.
     */
    public Context appContext = null;
    /**
     * When non-null, this is used as the matched device as it is; the vendor, product, name and
     * serial filters are never checked against it.
     */
    public UsbDevice foundDevice = null;
    /**
     * A value of -1 turns this filter off; the same holds for productId and the three interface
     * fields below.
     */
    public int vendorId = -1;
    public int productId = -1;
    /**
     * A null turns the string filters off; a filter that is set rejects any device whose value
     * cannot be read.
     */
    public String manufacturerName = null;
    public String productName = null;
    public String serialNumber = null;
    public int interfaceClass = -1;
    public int interfaceSubclass = -1;
    public int interfaceProtocol = -1;

    /**
     * Outputs of matchConnectionInfo, cleared at the start of every call. The endpoints can still
     * be null after a true result if the interface has no bulk endpoint in that direction.
     */
    public UsbDevice matchedUsbDevice = null;
    public UsbInterface matchedInterface = null;
    public UsbEndpoint matchedBulkOutEndpoint = null;
    public UsbEndpoint matchedBulkInEndpoint = null;

    /**
     * Returns true once a device and an interface are found; endpoints are searched last and do
     * not change the result. Without a preset device, the first device in the manager's list that
     * passes every filter and has at least one passing interface wins, together with that
     * interface.
     */
    public final boolean matchConnectionInfo () {
        matchedUsbDevice = null;
        matchedInterface = null;
        matchedBulkOutEndpoint = null;
        matchedBulkInEndpoint = null;

        if (foundDevice != null)
            matchedUsbDevice = foundDevice;

        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        ArrayList<UsbDevice> iterate_usb_devices = new ArrayList<>();
        // Copied into a list, so the loop works on its own collection of the devices known at this
        // moment.
        iterate_usb_devices.addAll(usbManager.getDeviceList().values());

        // enumerate all matched usb devices
        if (matchedUsbDevice == null) {
            for (UsbDevice iterate : iterate_usb_devices) {
                int tmp_usb_vendor = iterate.getVendorId();
                int tmp_usb_product = iterate.getProductId();
                String tmp_usb_manufacturer = null;
                String tmp_usb_product_name = null;
                String tmp_usb_serial_number = null;
                // Any of these getters can throw, for instance when the app has no access to the
                // device. A throw leaves the later ones null too, so a set manufacturer or product
                // filter then rejects the device.
                try {
                    tmp_usb_manufacturer = iterate.getManufacturerName();
                    tmp_usb_product_name = iterate.getProductName();
                    tmp_usb_serial_number = iterate.getSerialNumber();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (vendorId != -1 && vendorId != tmp_usb_vendor) continue;
                if (productId != -1 && productId != tmp_usb_product) continue;
                // compareTo gives an exact, case-sensitive match; a device reporting no name fails
                // a set filter.
                if (manufacturerName != null && (tmp_usb_manufacturer == null || manufacturerName.compareTo(tmp_usb_manufacturer) != 0)) continue;
                if (productName != null && (tmp_usb_product_name == null || productName.compareTo(tmp_usb_product_name) != 0)) continue;
                if (serialNumber != null) {
                    if (tmp_usb_serial_number == null) {
                        // On API 29 and later a serial can stay hidden until permission is
                        // granted, so the code asks for it and reads the serial again.
                        // requestPermission can block for up to 10 seconds when called off the
                        // main thread.
                        if (Build.VERSION.SDK_INT >= 29) {
                            // request permission for android Q
                            if (!usbManager.hasPermission(iterate))
                                UsbPermissionRequester.requestPermission(iterate,appContext);
                            // try to get usb device serial again
                            if (usbManager.hasPermission(iterate)) {
                                try {
                                    tmp_usb_serial_number = iterate.getSerialNumber();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                    // Still no serial, or a different one, rejects the device.
                    if (tmp_usb_serial_number == null || serialNumber.compareTo(tmp_usb_serial_number) != 0) continue;
                }

                int usb_device_interface_count = iterate.getInterfaceCount();
                // The device is kept only if one of its interfaces passes the class, subclass and
                // protocol filters; otherwise the search moves on to the next device.
                for (int i = 0; i < usb_device_interface_count; i++) {
                    UsbInterface check_interface = iterate.getInterface(i);
                    if (interfaceClass != -1 && interfaceClass != check_interface.getInterfaceClass()) continue;
                    if (interfaceSubclass != -1 && interfaceSubclass != check_interface.getInterfaceSubclass()) continue;
                    if (interfaceProtocol != -1 && interfaceProtocol != check_interface.getInterfaceProtocol()) continue;
                    matchedUsbDevice = iterate;
                    matchedInterface = check_interface;
                    break;
                }

                // matchedUsbDevice is only set together with matchedInterface in the loop above, so
                // a non-null value here means both were found.
                if (matchedUsbDevice != null) break;
            }
        }

        // matchedUsbDevice == null
        if (matchedUsbDevice == null) return false;

        // enumerate all matched usb interface
        if (matchedInterface == null) {
            // Only runs for a preset device, because the enumeration above always fills both
            // fields together.
            int usb_device_interface_count = matchedUsbDevice.getInterfaceCount();
            for (int i = 0; i < usb_device_interface_count; i++) {
                UsbInterface check_interface = matchedUsbDevice.getInterface(i);
                if (interfaceClass != -1 && interfaceClass != check_interface.getInterfaceClass()) continue;
                if (interfaceSubclass != -1 && interfaceSubclass != check_interface.getInterfaceSubclass()) continue;
                if (interfaceProtocol != -1 && interfaceProtocol != check_interface.getInterfaceProtocol()) continue;
                matchedInterface = check_interface;
                break;
            }
        }

        // matchedInterface == null
        if (matchedInterface == null) return false;

        // enumerate all bulk endpoint
        if (matchedBulkOutEndpoint == null || matchedBulkInEndpoint == null) {
            // Both directions come from the same interface; the first bulk OUT and the first bulk
            // IN endpoint are kept, and later ones are ignored.
            int usb_interface_endpoint_count = matchedInterface.getEndpointCount();
            for (int i = 0; i < usb_interface_endpoint_count; i++) {
                UsbEndpoint check_endpoint = matchedInterface.getEndpoint(i);
                if (matchedBulkOutEndpoint == null) {
                    if (check_endpoint.getDirection() == UsbConstants.USB_DIR_OUT &&
                            check_endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        matchedBulkOutEndpoint = check_endpoint;
                    }
                }
                if (matchedBulkInEndpoint == null) {
                    if (check_endpoint.getDirection() == UsbConstants.USB_DIR_IN &&
                            check_endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        matchedBulkInEndpoint = check_endpoint;
                    }
                }
            }
        }

        return true;
    }


    @Override
    public final String toString() {
        return "SSUsbDeviceIOConnectionInfo{" +
                "application_context=" + appContext + ", " +
                "usb_device=" + foundDevice + ", " +
                "usb_interface=" + null + ", " +
                "usb_endpoint_bulk_out=" + null + ", " +
                "usb_endpoint_bulk_in=" + null + ", " +
                "vendor_id=" + vendorId + ", " +
                "product_id=" + productId + ", " +
                "manufacturer_name='" + manufacturerName + "', " +
                "product_name='" + productName + "', " +
                "serial_number='" + serialNumber + "', " +
                "interface_class=" + interfaceClass + ", " +
                "interface_subclass=" + interfaceSubclass + ", " +
                "interface_protocol=" + interfaceProtocol + ", " +
                "matched_usb_device=" + matchedUsbDevice + ", " +
                "matched_usb_interface=" + matchedInterface + ", " +
                "matched_usb_endpoint_bulk_out=" + matchedBulkOutEndpoint + ", " +
                "matched_usb_endpoint_bulk_in=" + matchedBulkInEndpoint +
                "}";
    }
}
