/*
 * Exposes every connection kind (Bluetooth LE, Bluetooth SPP, serial port, TCP, UDP and USB)
 * behind static methods keyed by an int handle. Each open method builds a stream object and
 * connects it, and only when that succeeds registers it in ConnectionRegistry; the returned id is
 * the handle, and 0 means the open failed. Later calls look the handle up again. Reads and skips
 * move the read position of the connection's RingBuffer, writes queue bytes through enqueueWrite,
 * and modem-line calls pass the serial file descriptor to SSSerialPort. Close drops both registry
 * maps under the registry class lock. Almost every method catches Throwable, prints it and returns
 * a sentinel (0, -1, false, null or an empty value), so callers must check return values.
 */
package com.torvetec.ssio.ssioapi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.torvetec.ssio.BleClientConfig;
import com.torvetec.ssio.BleStreamIo;
import com.torvetec.ssio.BluetoothPermissions;
import com.torvetec.ssio.ConnectionRegistry;
import com.torvetec.ssio.FlowControlNames;
import com.torvetec.ssio.IoCapabilities;
import com.torvetec.ssio.IoConnection;
import com.torvetec.ssio.ParityNames;
import com.torvetec.ssio.RingBuffer;
import com.torvetec.ssio.SerialConnectionInfo;
import com.torvetec.ssio.SerialDeviceScanner;
import com.torvetec.ssio.SerialDriverFinder;
import com.torvetec.ssio.SerialStreamIo;
import com.torvetec.ssio.SppConnectionInfo;
import com.torvetec.ssio.SppStreamIo;
import com.torvetec.ssio.StopBitsNames;
import com.torvetec.ssio.StreamIo;
import com.torvetec.ssio.TcpClientConfig;
import com.torvetec.ssio.TcpStreamIo;
import com.torvetec.ssio.UdpClientConfig;
import com.torvetec.ssio.UdpStreamIo;
import com.torvetec.ssio.UsbConnectionInfo;
import com.torvetec.ssio.UsbDeviceFinder;
import com.torvetec.ssio.UsbStreamIo;
import com.torvetec.ssio.ssio_serialport.SSSerialPort;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/// SSIO API Class
public final class SSIOAPI {

    /// 日志打印函数调用参数
    public static boolean logCallParameters;

    /**
     * Joins a fixed API version text with the build number reported by SSSerialPort, so the
     * serial-port part of the string comes from that class at call time.
     */
    public static String SSIO_API_Version() {
        String serialPortVersion = "ssserialport:" + SSSerialPort.getBuildNumber();
        return "1.0.2(ssio:1.0.0.20250101.001 " + serialPortVersion + ")";
    }

    /// 获取蓝牙适配器已绑定设备列表
    public static List<Map<String, String>> SSIO_BluetoothAdapter_GetBondedDevices() {
        // The list stays empty when the adapter or its bonded set cannot be read, so callers
        // cannot tell "no bonded devices" apart from "Bluetooth unavailable".
        List<Map<String, String>> result = new ArrayList<>();
        List<BluetoothDevice> b;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth, and reading bonded
            // devices may throw SecurityException without permission. Both land in the catch below
            // and yield the empty list.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            b = new ArrayList<>(adapter.getBondedDevices());
        } catch (Throwable e) {
            e.printStackTrace();
            b = null;
        }
        if (b == null) {
            return result;
        }
        for (BluetoothDevice bd : b) {
            Map<String, String> m = null;
            // Each device is read in its own try, so one device whose properties fail to load is
            // skipped without losing the others.
            try {
                m = new HashMap<>();
                m.put("Address", bd.getAddress());
                m.put("Name", bd.getName());
                // The device class is written as 0x plus six upper-case hex digits, e.g. a class
                // value of 0x1F00 becomes "0x001F00". Type is the plain decimal value of
                // getType().
                m.put("BluetoothClass", String.format(Locale.ENGLISH, "0x%06X", bd.getBluetoothClass().getDeviceClass()));
                m.put("Type", String.valueOf(bd.getType()));
            } catch (Throwable e) {
                e.printStackTrace();
                m = null;
            }
            if (m != null) result.add(m);
        }
        return result;
    }

    /// 检查是否获取了所有必要的蓝牙权限
    public static boolean SSIO_BluetoothAdapter_HasBluetoothPermissions(Context context) {
        try {
            // Any failure while checking, not only a missing permission, is reported as false.
            return BluetoothPermissions.hasBluetoothPermission(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 请求安卓权限
    /// @param requestCode 权限请求结果回调时使用的处理标识码。参考Activity的onRequestPermissionsResult函数
    public static void SSIO_BluetoothAdapter_RequestBluetoothPermissions(Activity activity, int requestCode) {
        try {
            // The result arrives later through the activity's permission callback with this
            // requestCode; this call itself reports nothing back.
            BluetoothPermissions.requestBluetoothPermissions(activity, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /// 设置是否打印调用参数
    public static void SSIO_Debug_SetLogCallParameters(boolean enable) {
        // Only SSIO_Port_OpenTcp and SSIO_Port_OpenUdp read this flag, to log their arguments.
        logCallParameters = enable;
    }

    /// 获取静态可用字符集列表
    public static List<String> SSIO_Encoding_GetAvailableEncodingList() {
        List<String> list = new ArrayList<>();
        // availableCharsets returns a sorted map keyed by canonical name, so the list comes out in
        // that sorted order and aliases are not included.
        Charset.availableCharsets().forEach((s, charset) -> {
            list.add(s);
        });
        return list;
    }

    /// 字符串转字节数组
    public static byte[] SSIO_Encoding_GetBytesFromStringUsingEncoding(String str, String encoding) {
        try {
            // Returns null when str is null or the encoding name is unknown or unsupported.
            return str.getBytes(encoding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 字节数组转字符串
    public static String SSIO_Encoding_GetStringFromBytesUsingEncoding(byte[] bytes, int offset, int length, String encoding) {
        try {
            // Unlike the two-argument overload at the end of the class, failure here (bad
            // encoding, offset or length out of range, null bytes) gives "" rather than null.
            return new String(bytes, offset, length, encoding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /// 使能BLE特征码的notify功能
    public static boolean SSIO_Port_BtBle_EnableCharacteristicNotification(int handle, String uuid) {
        try {
            // A handle that is unknown or belongs to a non-BLE connection skips the block and
            // yields false.
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof BleStreamIo) {
                BleStreamIo cli = (BleStreamIo) c;
                // A malformed UUID string makes fromString throw, which is caught and reported as
                // false.
                UUID characterUUID = UUID.fromString(uuid);
                // The notification is enabled without a null check on the found characteristic.
                BluetoothGattCharacteristic gattCharacteristic = cli.gatt.findCharacteristic(characterUUID);
                return cli.gatt.enableNotification(gattCharacteristic);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 获取带notify功能的特征码列表
    public static List<String> SSIO_Port_BtBle_GetCharacteristicListWithNotifyProperty(int handle) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof BleStreamIo) {
                BleStreamIo cli = (BleStreamIo) c;
                // The method returns null when the handle is not a BLE connection or anything
                // throws, and an empty list when the connection has no matching characteristic.
                List<String> result = new ArrayList<>();
                List<BluetoothGattCharacteristic> characteristicList = cli.gatt.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : characteristicList) {
                    final int property = gattCharacteristic.getProperties();
                    // A characteristic qualifies if either bit is set: properties 0x10 (notify) or
                    // 0x20 (indicate) pass, while 0x02 (read only) gives 0 after the mask and is
                    // skipped.
                    if ((property & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) continue;
                    result.add(gattCharacteristic.getUuid().toString());
                }
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 获取带write功能的特征码列表
    public static List<String> SSIO_Port_BtBle_GetCharacteristicListWithWriteProperty(int handle) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof BleStreamIo) {
                BleStreamIo cli = (BleStreamIo) c;
                List<String> result = new ArrayList<>();
                List<BluetoothGattCharacteristic> characteristicList = cli.gatt.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : characteristicList) {
                    final int property = gattCharacteristic.getProperties();
                    // Same filter as the notify list but with the write bits: 0x08 (write) or 0x04
                    // (write without response) passes, and a read-only 0x02 is skipped.
                    if ((property & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) continue;
                    result.add(gattCharacteristic.getUuid().toString());
                }
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 设置用于write、write without response的特征码的UUID
    public static boolean SSIO_Port_BtBle_SetWriteCharacteristic(int handle, String uuid) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof BleStreamIo) {
                BleStreamIo cli = (BleStreamIo) c;
                UUID characterUUID = UUID.fromString(uuid);
                BluetoothGattCharacteristic gattCharacteristic = cli.gatt.findCharacteristic(characterUUID);
                // The UUID is stored only after findCharacteristic confirms it exists on this
                // connection, so on false the previously chosen write characteristic stays in
                // effect.
                if (gattCharacteristic != null) {
                    cli.characteristicUuid = characterUUID;
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 清空接收缓冲区
    public static void SSIO_Port_ClearReceivedBytes(int handle) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoConnection) {
                // The check is for IoConnection but the buffer is reached through StreamIo, so the
                // registered object has to be both.
                RingBuffer receiveBuffer = ((StreamIo) c).readBuffer;
                // Pending bytes are dropped by moving the read position up to the write position.
                // The data array is not cleared, and the next read starts at whatever arrives
                // after this call.
                receiveBuffer.readPos = receiveBuffer.writePos;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /// 关闭指定连接，后续使用该句柄执行读写操作均无效
    public static void SSIO_Port_Close(int handle) {
        try {
            // The cast to IoConnection throws for any other registered type; the outer catch
            // swallows it and the registry entry is left in place.
            IoConnection c = (IoConnection) ConnectionRegistry.findConnection(handle);
            if (c != null) {
                try {
                    // Close is attempted only when the connection reports open, and a failure
                    // inside close is caught separately so the registry entries are still removed.
                    if (c.isOpen()) {
                        c.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Both maps are changed inside the same class lock that
                // SSIO_Port_GetPortHandleList takes, so a listing never sees one map updated
                // without the other.
                synchronized (ConnectionRegistry.class) {
                    try {
                        // 释放字典
                        Integer handleInt = ConnectionRegistry.connectionToId.get(c);
                        if (handleInt != null) {
                            ConnectionRegistry.connectionToId.remove(c);
                            ConnectionRegistry.idToConnection.remove(handleInt);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /// 获取连接端口列表
    public static List<Integer> SSIO_Port_GetPortHandleList() {
        try {
            synchronized (ConnectionRegistry.class) {
                try {
                    // A copy of the key set is returned, so callers can iterate it while other
                    // threads open or close ports.
                    return new ArrayList<>(ConnectionRegistry.idToConnection.keySet());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 获取连接端口信息Map
    public static Map<String, String> SSIO_Port_GetPortInfoMap(int handle) {
        try {
            IoConnection c = (IoConnection) ConnectionRegistry.findConnection(handle);
            // The method returns null for an unknown handle, a connection without info, or an info
            // type not listed below. Every value is a string, with numbers turned to decimal text.
            if (c != null && c.info != null) {
                Map<String, String> map = new HashMap<>();
                if (c.info instanceof TcpClientConfig) {
                    TcpClientConfig tcpInfo = (TcpClientConfig) c.info;
                    map.put("port_type", "SSTcpClientIO");
                    map.put("dest_ip", tcpInfo.dest_ip);
                    map.put("dest_port", "" + tcpInfo.dest_port);
                    map.put("bound_local_ip", tcpInfo.bound_local_ip);
                    // These are the bound_local fields, not the local_ip and local_port that
                    // SSIO_Port_OpenTcp fills in, so what they hold depends on the connection
                    // after it has connected.
                    map.put("bound_local_port", "" + tcpInfo.bound_local_port);
                } else if (c.info instanceof UdpClientConfig) {
                    UdpClientConfig udpInfo = (UdpClientConfig) c.info;
                    map.put("port_type", "SSUdpClientIO");
                    map.put("dest_ip", udpInfo.dest_ip);
                    map.put("dest_port", "" + udpInfo.dest_port);
                    map.put("bound_local_ip", udpInfo.bound_local_ip);
                    map.put("bound_local_port", "" + udpInfo.bound_local_port);
                } else if (c.info instanceof SppConnectionInfo) {
                    SppConnectionInfo info = (SppConnectionInfo) c.info;
                    map.put("port_type", "SSBluetoothSppClientIO");
                    map.put("device_address", info.deviceAddress);
                } else if (c.info instanceof BleClientConfig) {
                    BleClientConfig info = (BleClientConfig) c.info;
                    map.put("port_type", "SSBluetoothLeClientIO");
                    map.put("device_address", info.deviceAddress);
                } else if (c.info instanceof UsbConnectionInfo) {
                    UsbConnectionInfo uInfo = (UsbConnectionInfo) c.info;
                    map.put("port_type", "SSUsbDeviceIO");
                    // "" + value turns a null into the text "null" instead of throwing. A null
                    // matchedUsbDevice, however, makes the getter calls below throw, and the outer
                    // catch returns null.
                    map.put("matched_usb_device", "" + uInfo.matchedUsbDevice);
                    map.put("manufacturer_name", "" + uInfo.matchedUsbDevice.getManufacturerName());
                    map.put("product_name", "" + uInfo.matchedUsbDevice.getProductName());
                    map.put("serial_number", "" + uInfo.matchedUsbDevice.getSerialNumber());
                    map.put("vendor_id", "" + uInfo.matchedUsbDevice.getVendorId());
                    map.put("product_id", "" + uInfo.matchedUsbDevice.getProductId());
                } else if (c.info instanceof SerialConnectionInfo) {
                    SerialConnectionInfo sInfo = (SerialConnectionInfo) c.info;
                    map.put("port_type", "SSSerialPortIO");
                    map.put("device", sInfo.devicePath);
                    map.put("baudrate", "" + sInfo.baudRate);
                    map.put("databits", "" + sInfo.dataBits);
                    // parity, stopBits and flowControl hold the internal codes that
                    // SSIO_Port_OpenSerialPort converted to, and the name helpers translate those
                    // codes, not the API values.
                    map.put("parity", ParityNames.nameOf(sInfo.parity));
                    map.put("stopbits", StopBitsNames.nameOf(sInfo.stopBits));
                    map.put("flowcontrol", FlowControlNames.nameOf(sInfo.flowControl));
                } else {
                    return null;
                }
                return map;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 获取连接状态
    public static boolean SSIO_Port_IsOpened(int handle) {
        try {
            // Returns false for an unknown handle, so a closed-and-released port and a
            // never-opened one look the same.
            IoConnection c = (IoConnection) ConnectionRegistry.findConnection(handle);
            if (c != null) {
                return c.isOpen();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// Create Bluetooth LE Client
    /// @return handle
    public static int SSIO_Port_OpenBtBle(
            String targetAddress,
            int timeoutMs
    ) {
        try {
            // The config is attached before connect() is called, and the connection is registered
            // only if connect() reports success. A failed attempt leaves nothing in the registry
            // and returns 0.
            BleStreamIo c = new BleStreamIo();
            BleClientConfig info = new BleClientConfig();
            info.deviceAddress = targetAddress;
            info.connectTimeoutMs = timeoutMs;
            c.info = info;

            if (c.connect()) {
                return ConnectionRegistry.getOrAssignId(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /// Create Bluetooth Spp Client
    /// @return handle;
    public static int SSIO_Port_OpenBtSpp(
            String targetAddress,
            boolean useInsecure,
            int timeoutMs
    ) {
        int handle = 0;
        try {
            SppStreamIo c = new SppStreamIo();
            // SPP takes its address and options directly through connectTo instead of an info
            // object set beforehand. The handle stays 0 unless the connection succeeds.
            if (c.connectTo(
                    targetAddress,
                    useInsecure,
                    timeoutMs
            )) {
                // 创建成功
                handle = ConnectionRegistry.getOrAssignId(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }

    /// Create SerialPort Client
    /// @return Serial handle;
    public static int SSIO_Port_OpenSerialPort(
            String dev,
            int baudrate,
            int databits,
            int parity,
            int stopbits,
            int flowControl
    ) {
        int handle = 0;
        try {
            // 将接口参数转换为内部取值，未知取值为0
            int tmpParity = 0;
            // Each API value is shifted up by one into the internal code, e.g. parity 2 becomes 3
            // and flowControl 0 becomes 1. baudrate and databits pass through unchanged.
            switch (parity) {
                case 0: tmpParity = 1; break;
                case 1: tmpParity = 2; break;
                case 2: tmpParity = 3; break;
                case 3: tmpParity = 4; break;
                case 4: tmpParity = 5; break;
            }
            int tmpStopbits = 0;
            switch (stopbits) {
                case 0: tmpStopbits = 1; break;
                case 1: tmpStopbits = 2; break;
                case 2: tmpStopbits = 3; break;
            }
            int tmpFlowControl = 0;
            switch (flowControl) {
                case 0: tmpFlowControl = 1; break;
                case 1: tmpFlowControl = 2; break;
                case 2: tmpFlowControl = 3; break;
                case 3: tmpFlowControl = 4; break;
            }

            SerialConnectionInfo info = new SerialConnectionInfo();
            info.devicePath = dev;
            info.baudRate = baudrate;
            info.dataBits = databits;
            info.parity = tmpParity;
            info.stopBits = tmpStopbits;
            info.flowControl = tmpFlowControl;
            SerialStreamIo c = new SerialStreamIo();
            c.info = info;
            // Only a successful connect() is registered. On failure the SerialStreamIo is dropped
            // and 0 returned.
            if (c.connect()) {
                // 连接成功
                handle = ConnectionRegistry.getOrAssignId(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * Returns a registry handle, or 0 if the socket did not end up open or anything threw. When
     * logCallParameters is set, the arguments are logged first.
     */
    public static int SSIO_Port_OpenTcp(
            String destIp,
            int destPort,
            String localIp,
            int localPort,
            int timeoutMs
    ) {
        if (logCallParameters) Log.i("SSIOAPI", "SSIO_Port_OpenTcp dest_ip:" + destIp + " dest_port:" + destPort + " local_ip:" + localIp + " local_port:" + localPort + " timeout_ms:" + timeoutMs);
        int handle = 0;
        try {
            TcpStreamIo tcpio = new TcpStreamIo();
            TcpClientConfig tcpInfo = new TcpClientConfig();
            tcpInfo.dest_ip = destIp;
            tcpInfo.dest_port = destPort;
            if (localIp != null && !localIp.isEmpty()) {
                tcpInfo.local_ip = localIp;
            } else {
                tcpInfo.local_ip = "0.0.0.0";
            }
            tcpInfo.local_port = localPort;
            tcpInfo.connect_timeout_ms = timeoutMs;
            tcpio.info = tcpInfo;
            // Opening runs on a separate thread, and this thread joins it, so the call blocks
            // until the attempt ends; the timeout is passed in through tcpInfo.connect_timeout_ms.
            Thread task = new Thread(new TcpOpenTask(tcpio));
            task.start();
            task.join();
            // Success is judged by isOpen() after the join, not by any value from the task, so an
            // attempt that ended without opening simply gives 0. An interrupt during join is
            // caught and also gives 0.
            if (tcpio.isOpen()) {
                handle = ConnectionRegistry.getOrAssignId(tcpio);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * Same flow as SSIO_Port_OpenTcp, run on a joined thread and checked with isOpen(), but with
     * no timeout argument.
     */
    public static int SSIO_Port_OpenUdp(
            String destIp,
            int destPort,
            String localIp,
            int localPort
    ) {
        if (logCallParameters) Log.i("SSIOAPI", "SSIO_Port_OpenUdp dest_ip:" + destIp + " dest_port:" + destPort + " local_ip:" + localIp + " local_port:" + localPort);
        int handle = 0;
        try {
            UdpStreamIo udpio = new UdpStreamIo();
            UdpClientConfig udpInfo = new UdpClientConfig();
            udpInfo.dest_ip = destIp;
            udpInfo.dest_port = destPort;
            if (localIp != null && !localIp.isEmpty()) {
                udpInfo.local_ip = localIp;
            } else {
                udpInfo.local_ip = "0.0.0.0";
            }
            udpInfo.local_port = localPort;
            udpio.info = udpInfo;
            Thread task = new Thread(new UdpOpenTask(udpio));
            task.start();
            task.join();
            if (udpio.isOpen()) {
                handle = ConnectionRegistry.getOrAssignId(udpio);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }

    /// Create Usb Serial Client
    /// @param usbDeviceProperty 参考SSIO_UsbManager_GetUsbDevices得到的Map数据
    public static int SSIO_Port_OpenUsb(Context context, Map<String, String> usbDeviceProperty) {
        int handle = 0;
        try {
            String name = null;
            int vid = -1;
            int pid = -1;
            String manufacturerName = null;
            String productName = null;
            String serialNumber = null;
            int interfaceClass = -1;
            int interfaceSubclass = -1;
            int interfaceProtocol = -1;
            // Every key is optional. Missing numeric keys stay -1 and missing text keys stay null,
            // which UsbConnectionInfo receives as "not given".
            if (usbDeviceProperty.containsKey("DeviceName")) {
                name = usbDeviceProperty.get("DeviceName");
            }
            if (usbDeviceProperty.containsKey("VendorId")) {
                // Numeric values must carry a two-character prefix, which is cut off before
                // parsing as hex: "0x1A86" becomes "1A86", then 6790. A value without the prefix,
                // or with non-hex text, throws and the method returns 0.
                vid = Integer.parseInt(usbDeviceProperty.get("VendorId").substring(2), 16);
            }
            if (usbDeviceProperty.containsKey("ProductId")) {
                pid = Integer.parseInt(usbDeviceProperty.get("ProductId").substring(2), 16);
            }
            if (usbDeviceProperty.containsKey("ManufacturerName")) {
                manufacturerName = usbDeviceProperty.get("ManufacturerName");
            }
            if (usbDeviceProperty.containsKey("ProductName")) {
                productName = usbDeviceProperty.get("ProductName");
            }
            if (usbDeviceProperty.containsKey("SerialNumber")) {
                serialNumber = usbDeviceProperty.get("SerialNumber");
            }
            if (usbDeviceProperty.containsKey("InterfaceClass")) {
                interfaceClass = Integer.parseInt(usbDeviceProperty.get("InterfaceClass").substring(2), 16);
            }
            if (usbDeviceProperty.containsKey("InterfaceSubclass")) {
                interfaceSubclass = Integer.parseInt(usbDeviceProperty.get("InterfaceSubclass").substring(2), 16);
            }
            if (usbDeviceProperty.containsKey("InterfaceProtocol")) {
                interfaceProtocol = Integer.parseInt(usbDeviceProperty.get("InterfaceProtocol").substring(2), 16);
            }

            UsbConnectionInfo uInfo = new UsbConnectionInfo();
            uInfo.appContext = context.getApplicationContext();
            // DeviceName takes precedence. When present, the device is looked up by exact name and
            // the vendor, product, manufacturer and serial filters are not copied at all.
            if (name != null) {
                uInfo.foundDevice = UsbDeviceFinder.findByDeviceName(context, name);
                if (uInfo.foundDevice == null) {
                    throw new Exception(name + "未匹配到任何UsbDevice。DeviceName用于精确匹配，且Usb设备每次接入时这个名称都会变。");
                }
            } else {
                uInfo.vendorId = vid;
                uInfo.productId = pid;
                uInfo.manufacturerName = manufacturerName;
                uInfo.productName = productName;
                uInfo.serialNumber = serialNumber;
            }
            // Interface filters are copied in both branches. They come only from the keys
            // InterfaceClass, InterfaceSubclass and InterfaceProtocol without an index, not from
            // the numbered Interface0Class-style keys.
            uInfo.interfaceClass = interfaceClass;
            uInfo.interfaceSubclass = interfaceSubclass;
            uInfo.interfaceProtocol = interfaceProtocol;


            UsbStreamIo usbio = new UsbStreamIo();
            usbio.info = uInfo;
            // As with the other open methods, only a successful connect() produces a registered
            // handle.
            if (usbio.connect()) {
                handle = ConnectionRegistry.getOrAssignId(usbio);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }

    /// Create Usb Serial Client
    /// @param matchProductName 要匹配的产品名，可用于匹配“USB to	Serial		Port”等常用USB转串口芯片
    public static int SSIO_Port_OpenUsbWithProductName(Context context, String matchProductName) {
        // Only ProductName is set, so every other filter in SSIO_Port_OpenUsb keeps its -1 or null
        // default.
        Map<String, String> matchingProperty = new HashMap<>();
        matchingProperty.put("ProductName", matchProductName);
        return SSIO_Port_OpenUsb(context, matchingProperty);
    }

    /// Create Usb Serial Client
    public static int SSIO_Port_OpenUsbWithVidPid(Context context, int vid, int pid) {
        Map<String, String> matchingProperty = new HashMap<>();
        // Formatted as "0x" plus lower-case hex so SSIO_Port_OpenUsb can strip the prefix and
        // parse it back: vid 6790 becomes "0x1a86", then 6790. A negative id formats as
        // "0xffffffff", which parseInt rejects, so the call returns 0.
        matchingProperty.put("VendorId", String.format(Locale.ENGLISH, "0x%x", vid));
        matchingProperty.put("ProductId", String.format(Locale.ENGLISH, "0x%x", pid));
        return SSIO_Port_OpenUsb(context, matchingProperty);
    }

    /// 查看指定连接句柄对应通道的接收区内容，但不移除已读内容
    /// @return 查看到的数据长度，范围：从0到len
    public static int SSIO_Port_PeekReceivedBytes(int handle, byte[] buf, int offset, int len) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoConnection) {
                RingBuffer receiveBuffer = ((StreamIo) c).readBuffer;
                // len is clamped to what is buffered, so asking for 100 bytes with 30 available
                // copies and returns 30. readPos is only read here and never written, which leaves
                // the bytes in place for a later read.
                int available = receiveBuffer.getAvailable();
                if (len > available) {
                    len = available;
                }

                int readPos = receiveBuffer.readPos;
                int cap = receiveBuffer.getCapacity();
                if (cap <= 0) {
                    return len;
                }

                // The copy is split at the end of the array. With cap 8, readPos 6 and len 5:
                // index is 6, first is min(5, 2) = 2, so data[6..7] fill buf[offset..offset+1] and
                // data[0..2] fill the next 3 bytes. When nothing wraps, the second copy has length
                // 0.
                int index = readPos % cap;
                int first = Math.min(len, cap - index);
                // 第1部分
                System.arraycopy(receiveBuffer.data, index, buf, offset, first);
                // 环绕部分（如果有）
                System.arraycopy(receiveBuffer.data, 0, buf, offset + first, len - first);
                return len;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 从指定连接句柄对应通道的接收区读取数据
    /// @return 读取到的数据长度，范围：从0到len
    public static int SSIO_Port_ReadReceivedBytes(int handle, byte[] buf, int offset, int len) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoConnection) {
                RingBuffer receiveBuffer = ((StreamIo) c).readBuffer;
                int available = receiveBuffer.getAvailable();
                if (len > available) {
                    len = available;
                }

                // The copy works as in the peek method: clamp to available, then copy in up to two
                // pieces. Afterward readPos advances by len, and the & 0x7FFFFFFF mask clears the
                // sign bit so the position stays non-negative when the sum passes
                // Integer.MAX_VALUE.
                int readPos = receiveBuffer.readPos;
                int cap = receiveBuffer.getCapacity();
                if (cap > 0) {
                    int index = readPos % cap;
                    int first = Math.min(len, cap - index);
                    // 第1部分
                    System.arraycopy(receiveBuffer.data, index, buf, offset, first);
                    // 环绕部分（如果有）
                    System.arraycopy(receiveBuffer.data, 0, buf, offset + first, len - first);
                }
                // 更新 readPos
                receiveBuffer.readPos = (receiveBuffer.readPos + len) & 0x7FFFFFFF;
                return len;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取指定连接句柄对应接收缓冲区有效数据长度
    /// @return 指定接收缓冲区有效数据长度，-1表示通道不存在
    public static int SSIO_Port_ReceivedBytesCount(int handle) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoConnection) {
                // Returns -1 for an unknown handle and otherwise the buffer's count of unread
                // bytes, which may be 0.
                return ((StreamIo) c).readBuffer.getAvailable();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    /// @return 失败返回null
    public static Map<String, String> SSIO_Port_SerialPort_GetModemStatus(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                // The whole map is null when the handle is unknown, not a serial port, or closed.
                // Once open, every one of the six keys is present.
                if (c.isOpen()) {
                    Map<String, String> result = new HashMap<>();
                    // rts
                    {
                        int t = -1;
                        try {
                            // Each line is read in its own try with a second isOpen() check, so a
                            // port closing partway or one failing line leaves that entry as "-1"
                            // while the others are still filled.
                            if (c.isOpen()) t = SSSerialPort.getModemStatusRTS(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("RTS", t + "");
                    }
                    // cts
                    {
                        int t = -1;
                        try {
                            if (c.isOpen()) t = SSSerialPort.getModemStatusCTS(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("CTS", t + "");
                    }
                    // dtr
                    {
                        int t = -1;
                        try {
                            if (c.isOpen()) t = SSSerialPort.getModemStatusDTR(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("DTR", t + "");
                    }
                    // dsr
                    {
                        int t = -1;
                        try {
                            if (c.isOpen()) t = SSSerialPort.getModemStatusDSR(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("DSR", t + "");
                    }
                    // dcd
                    {
                        int t = -1;
                        try {
                            if (c.isOpen()) t = SSSerialPort.getModemStatusDCD(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("DCD", t + "");
                    }
                    // ri
                    {
                        int t = -1;
                        try {
                            if (c.isOpen()) t = SSSerialPort.getModemStatusRI(c.fd) ;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        result.put("RI", t + "");
                    }
                    return result;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusCTS(int handle) {
        // Each single-line getter below follows the same pattern: -1 for an unknown, non-serial or
        // closed handle, or when the native read throws, and otherwise the value returned by
        // SSSerialPort for the port's fd.
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusCTS(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusDCD(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusDCD(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusDSR(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusDSR(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusDTR(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusDTR(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusRI(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusRI(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取串口调制解调器状态
    public static int SSIO_Port_SerialPort_GetModemStatusRTS(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    int x = -1;
                    try {
                        if (c.isOpen()) x = SSSerialPort.getModemStatusRTS(c.fd) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return x;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 设置串口调制解调器状态
    public static boolean  SSIO_Port_SerialPort_SetModemStatusDTR(int handle, int dtr) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    try {
                        // The native setter's boolean is returned directly. An unknown, non-serial
                        // or closed handle, or a thrown error, gives false.
                        if (c.isOpen()) return SSSerialPort.setModemStatusDTR(c.fd, dtr) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 设置串口调制解调器状态
    public static boolean  SSIO_Port_SerialPort_SetModemStatusRTS(int handle, int rts) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            if (o instanceof SerialStreamIo) {
                SerialStreamIo c = (SerialStreamIo) o;
                if (c.isOpen()) {
                    try {
                        // Same shape as the DTR setter, with rts passed unchanged to SSSerialPort.
                        if (c.isOpen()) return SSSerialPort.setModemStatusRTS(c.fd, rts) ;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 从指定连接句柄对应通道的接收区跳过若干长度
    /// @return 为实际跳过的长度。返回-1表示通道不存在
    public static int SSIO_Port_SkipReceivedBytes(int handle, int len) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoConnection) {
                RingBuffer receiveBuffer = ((StreamIo) c).readBuffer;
                // Skipping moves readPos the way a read does, but copies nothing. Asking for 50
                // with 20 buffered skips and returns 20.
                int available = receiveBuffer.getAvailable();
                if (len > available) {
                    len = available;
                }

                receiveBuffer.readPos = (receiveBuffer.readPos + len) & 0x7FFFFFFF;
                return len;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 获取指定连接句柄对应通道的待发送长度
    /// @return 返回待发送数据字节长度；-1表示连接不存在
    public static int SSIO_Port_TransmitBufferRemainingCount(int handle) {
        try {
            Object o = ConnectionRegistry.findConnection(handle);
            // The object is checked for IoCapabilities but read as StreamIo, whose writeQueue and
            // queueLock are summed.
            if (o instanceof IoCapabilities) {
                StreamIo c = (StreamIo) o;
                // The result is the total of all queued chunk lengths, e.g. chunks of 10 and 4
                // bytes give 14. An empty queue gives 0, and -1 means the handle matched no
                // IoCapabilities connection.
                int remaining = 0;
                try {
                    // The queue is walked under queueLock so its size does not change during the
                    // sum.
                    c.queueLock.lock();
                    for (byte[] data : c.writeQueue) {
                        remaining += data.length;
                    }
                    c.queueLock.unlock();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return remaining;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 等待指定连接句柄对应通道的发送队列排空
    /// @return 返回仍未发送的数据字节长度
    public static int SSIO_Port_WaitTransmitBufferEmpty(int handle, int timeoutMs) {
        try {
            // The method polls every millisecond until the port is closed, the queue is empty, or
            // more than timeoutMs has passed since t1, whichever comes first.
            long t1 = System.currentTimeMillis();
            while (SSIO_Port_IsOpened(handle) && SSIO_Port_TransmitBufferRemainingCount(handle) > 0 && System.currentTimeMillis() - t1 <= timeoutMs) {
                Thread.sleep(1);
            }
            // The count is read once more after the loop, so the result is 0 when drained, the
            // bytes still pending after a timeout, and -1 when the handle has been released by
            // then.
            return SSIO_Port_TransmitBufferRemainingCount(handle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteBytes(int handle, byte[] buf) {
        // buf.length is read here, outside any try, so a null buf throws to the caller instead of
        // returning -1.
        return SSIO_Port_WriteBytes(handle, buf, 0, buf.length);
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteBytes(int handle, byte[] buf, int offset, int len) {
        try {
            Object c = ConnectionRegistry.findConnection(handle);
            if (c instanceof IoCapabilities) {
                // The bytes are only queued for sending. The return value is whatever enqueueWrite
                // reports as accepted, not a count of bytes already sent.
                return ((StreamIo) c).enqueueWrite(buf, offset, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteBytesFromBase64String(int handle, String base64) {
        try {
            // Decoding uses Base64.DEFAULT. Malformed input throws IllegalArgumentException, which
            // is caught, so -1 here can mean a bad string as well as a missing channel.
            byte[] buf = Base64.decode(base64, Base64.DEFAULT);
            return SSIO_Port_WriteBytes(handle, buf);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteBytesFromHexString(int handle, String hex) {
        try {
            // 过滤输入，只保留十六进制字符
            StringBuilder sb = new StringBuilder();
            int len = hex.length();

            // Every non-hex character is dropped, so separators are allowed: "0A 1b-FF" becomes
            // "0A1bFF".
            for (int i = 0; i < len; i++) {
                char c = hex.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                    sb.append(c);
                }
            }

            String cleanHex = sb.toString();
            int byteLen = cleanHex.length();
            byte[] buf = new byte[byteLen / 2];

            // Each pair of digits becomes one byte: "0A1bFF" gives 0x0A, 0x1B and 0xFF. Parsing
            // "FF" gives 255, which the byte cast stores as -1.
            for (int i = 0; i < byteLen; i += 2) {
                String s = cleanHex.substring(i, i + 2);
                buf[i / 2] = (byte) Integer.parseInt(s, 16);
            }
            return SSIO_Port_WriteBytes(handle, buf);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteStringUsingEncoding(int handle, String str, String encoding) {
        try {
            // An unknown encoding name or a null str throws inside this try and returns -1 without
            // queuing anything.
            byte[] buf = str.getBytes(encoding);
            return SSIO_Port_WriteBytes(handle, buf);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteStringUsingGBKEncoding(int handle, String str) {
        // Fixes the encoding to "GBK" and otherwise behaves exactly like
        // SSIO_Port_WriteStringUsingEncoding, including -1 when the runtime lacks that charset.
        return SSIO_Port_WriteStringUsingEncoding(handle, str, "GBK");
    }

    /// 写入数据到指定通道
    /// @return 返回接收指定数据量作为待发送数据的成功数量。返回-1表示通道不存在。
    public static int SSIO_Port_WriteStringUsingUTF8Encoding(int handle, String str) {
        return SSIO_Port_WriteStringUsingEncoding(handle, str, "UTF-8");
    }

    /**
     * Joins all chunks into one array and queues it with a single enqueueWrite call, e.g. {1,2}
     * and {3} become {1,2,3} with length 3. There is no try here, so a null list or null element
     * throws to the caller.
     */
    public static int SSIO_Port_WriteBytes(int handle, List<byte[]> bufList) {
        int totalBytes = 0;
        for (byte[] buf : bufList) {
            totalBytes += buf.length;
        }
        byte[] finalPack = new byte[totalBytes];
        int offset = 0;
        for (byte[] buf : bufList) {
            System.arraycopy(buf, 0, finalPack, offset, buf.length);
            offset += buf.length;
        }
        return SSIO_Port_WriteBytes(handle, finalPack, 0, totalBytes);
    }

    /// 获取串口列表
    /// @return 串口设备路径列表
    public static List<String> SSIO_SerialPortFinder_GetDeviceList() {
        List<String> results = new ArrayList<>();
        try {
            Vector<File> devices = new Vector<>();
            try {
                // Each scanner from the driver list adds its device files. If the listing throws
                // partway, the files collected so far are still returned, and a file listed by two
                // scanners appears twice.
                Vector<SerialDeviceScanner> drivers = SerialDriverFinder.listDrivers();
                for (SerialDeviceScanner drv: drivers) {
                    devices.addAll(drv.listDevices());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Paths are converted to absolute form, so the strings can be passed straight to
            // SSIO_Port_OpenSerialPort as dev.
            for (File d : devices) {
                results.add(d.getAbsolutePath());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return results;
    }

    /// 线程睡眠若干毫秒
    public static void SSIO_Thread_SleepMs(int ms) {
        try {
            // An interrupt ends the sleep early. It is caught and printed, so the caller cannot
            // tell whether the full time passed.
            Thread.sleep(ms);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /// 获取Usb设备列表
    /// @return 得到多组包含规定摘要信息的map
    public static List<Map<String, String>> SSIO_UsbManager_GetUsbDevices(Context context) {
        List<Map<String, String>> results = new ArrayList<>();
        List<UsbDevice> devices = new ArrayList<>();
        try {
            // If the USB service or device list cannot be read, devices stays empty and an empty
            // list is returned.
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            devices.addAll(manager.getDeviceList().values());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (UsbDevice device : devices) {
            Map<String, String> m = null;
            try {
                m = new HashMap<>();
                String deviceName = device.getDeviceName();
                int vid = device.getVendorId();
                int pid = device.getProductId();
                String manufacturerName = null;
                String productName = null;
                String serialNumber = null;
                // The three descriptor strings are read together. If one throws (for example
                // without access permission to the device), it and any after it stay null, and the
                // device is still listed with its ids.
                try {
                    manufacturerName = device.getManufacturerName();
                    productName = device.getProductName();
                    serialNumber = device.getSerialNumber();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                m.put("DeviceName", deviceName);
                // Ids are formatted as 0x plus four upper-case hex digits, e.g. 6790 becomes
                // "0x1A86". This is the prefixed form that SSIO_Port_OpenUsb cuts and parses back.
                m.put("VendorId", String.format(Locale.ENGLISH, "0x%04X", vid));
                m.put("ProductId", String.format(Locale.ENGLISH, "0x%04X", pid));
                m.put("ManufacturerName", manufacturerName);
                m.put("ProductName", productName);
                m.put("SerialNumber", serialNumber);

                int interfaceCount = device.getInterfaceCount();
                m.put("InterfaceCount", interfaceCount + "");

                // Interface keys carry the interface index in their name (Interface0Class,
                // Interface1Class, …), with values formatted as 0x plus two upper-case hex digits.
                // InterfaceCount tells how many index values exist.
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface iface = device.getInterface(i);
                    int interfaceClass = iface.getInterfaceClass();
                    int interfaceSubClass = iface.getInterfaceSubclass();
                    int interfaceProtocol = iface.getInterfaceProtocol();
                    m.put("Interface" + i + "Class", String.format(Locale.ENGLISH, "0x%02X", interfaceClass));
                    m.put("Interface" + i + "Subclass", String.format(Locale.ENGLISH, "0x%02X", interfaceSubClass));
                    m.put("Interface" + i + "Protocol", String.format(Locale.ENGLISH, "0x%02X", interfaceProtocol));

                }
            } catch (Throwable e) {
                e.printStackTrace();
                m = null;
            }
            if (m != null) results.add(m);
        }
        return results;
    }

    /**
     * Decodes the whole array. Unlike the offset and length overload, which returns "", a failure
     * here returns null.
     */
    public static String SSIO_Encoding_GetStringFromBytesUsingEncoding(byte[] bytes, String encoding) {
        try {
            return new String(bytes, encoding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
