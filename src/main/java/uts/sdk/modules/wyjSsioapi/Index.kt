/*
 * Exposes a serial, network, Bluetooth and USB port library (SSIOAPI) to JavaScript by converting
 * between UTS values and Kotlin types in both directions. Each call from JS enters an ...ByJs
 * function, which calls the lambda property with the same base name. That lambda narrows Number
 * arguments with toInt(), copies Uint8Array input into ByteArray, adds an Android context or
 * activity where the library asks for one, calls SSIOAPI, and wraps returned lists, maps and byte
 * arrays back into UTS containers. Ports are named by a numeric handle that is passed through
 * unchanged apart from the Int narrowing, and the file keeps no state of its own.
 */
package uts.sdk.modules.wyjSsioapi

import com.torvetec.ssio.ssioapi.SSIOAPI
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.Uint8Array
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.plus

/// 数据类型转换

fun UTSUint8ArrayToKotlinBytes(arr: Uint8Array): ByteArray {
    // The result has the same length as the input, and each element is narrowed with toByte(),
    // which keeps the low 8 bits, so 200 is stored as -56.
    val result = ByteArray(arr.length.toInt())
    // The counter is a UTS Number so that it can index the Uint8Array and be compared with its
    // length through the imported compareTo and inc operators; it is turned into an Int only to
    // index the ByteArray.
    var i: Number = 0
    while (i < arr.length) {
        result[i.toInt()] = arr[i].toByte()
        i++
    }
    return result
}

/**
 * Converts each chunk in order into its own ByteArray copy, so an empty UTSArray gives an empty
 * list.
 */
fun UTSUint8ArraysToKotlinBytesList(arrs: UTSArray<Uint8Array>): ArrayList<ByteArray> {
    val result = ArrayList<ByteArray>()
    var i: Number = 0
    while (i < arrs.length) {
        result.add(UTSUint8ArrayToKotlinBytes(arrs[i]))
        i++
    }
    return result
}

// 为 null 时返回空的 Uint8Array
fun KotlinBytesToUint8Array(kotlinBytes: ByteArray?): Uint8Array {
    // For non-null input, the code allocates a Uint8Array of the same size and copies it element
    // by element.
    kotlinBytes?.let {
        val uint8Array = Uint8Array(it.size)
        for (i in it.indices) {
            uint8Array[i] = it[i]
        }
        // Because let is inline, this return leaves the whole function, so the fallback below is
        // reached only when the input is null.
        return uint8Array
    }
    return Uint8Array.from(UTSArray())
}

/**
 * Always builds a new UTS Map and copies the entries into it with putAll; a null input gives an
 * empty map rather than null.
 */
fun KotlinMapToUTSMap(kotlinMap: kotlin.collections.Map<String, String>?): Map<String, String> {
    val result = Map<String, String>()
    kotlinMap?.let {
        result.putAll(it)
    }
    return result
}

/**
 * A null list gives an empty array; otherwise each map is converted through KotlinMapToUTSMap and
 * keeps its position.
 */
fun KotlinMapArrayToUTSMapArray(kotlinMapArray: List<kotlin.collections.Map<String, String>>?): UTSArray<Map<String, String>> {
    val result = UTSArray<Map<String, String>>()
    kotlinMapArray?.let {
        for (i in it.indices) {
            result.add(KotlinMapToUTSMap(it[i]))
        }
    }
    return result
}

/// 下文仅包装方法名称，具体实现进行转发

val SSIO_API_Version: () -> String = {
    SSIOAPI.SSIO_API_Version()
}

/**
 * Every Number argument is narrowed with toInt(), which drops any fraction, so a port of 8080.9 is
 * sent as 8080.
 */
val SSIO_Port_OpenTcp: (String, Number, String, Number, Number) -> Number = { dest_ip, dest_port, local_ip, local_port, timeout_ms ->
    SSIOAPI.SSIO_Port_OpenTcp(dest_ip, dest_port.toInt(), local_ip, local_port.toInt(), timeout_ms.toInt())
}

val SSIO_Port_OpenUdp: (String, Number, String, Number) -> Number = { dest_ip, dest_port, local_ip, local_port ->
    SSIOAPI.SSIO_Port_OpenUdp(dest_ip, dest_port.toInt(), local_ip, local_port.toInt())
}

val SSIO_Port_OpenBtSpp: (String, Boolean, Number) -> Number = { address, secure, timeout_ms ->
    SSIOAPI.SSIO_Port_OpenBtSpp(address, secure, timeout_ms.toInt())
}

val SSIO_Port_OpenBtBle: (String, Number) -> Number = { address, timeout_ms ->
    SSIOAPI.SSIO_Port_OpenBtBle(address, timeout_ms.toInt())
}

/**
 * The map is passed to the library without conversion, together with the application context from
 * UTSAndroid.
 */
val SSIO_Port_OpenUsb: (Map<String, String>) -> Number = { matchingInfoMap ->
    SSIOAPI.SSIO_Port_OpenUsb(UTSAndroid.getAppContext(), matchingInfoMap)
}

/**
 * The USB vendor and product ids are narrowed to Int, and the lookup gets the application context.
 */
val SSIO_Port_OpenUsbWithVidPid: (Number, Number) -> Number = { vid, pid ->
    SSIOAPI.SSIO_Port_OpenUsbWithVidPid(UTSAndroid.getAppContext(), vid.toInt(), pid.toInt())
}

val SSIO_Port_OpenUsbWithProductName: (String) -> Number = { productName ->
    SSIOAPI.SSIO_Port_OpenUsbWithProductName(UTSAndroid.getAppContext(), productName)
}

/**
 * All five numeric line settings are narrowed to Int; only the device string goes through
 * unchanged.
 */
val SSIO_Port_OpenSerialPort: (String, Number, Number, Number, Number, Number) -> Number = { device, baudrate, databits, parity, stopbits, flowcontrol ->
    SSIOAPI.SSIO_Port_OpenSerialPort(device, baudrate.toInt(), databits.toInt(), parity.toInt(), stopbits.toInt(), flowcontrol.toInt())
}

val SSIO_Port_IsOpened: (Number) -> Boolean = { handle ->
    SSIOAPI.SSIO_Port_IsOpened(handle.toInt())
}

val SSIO_Port_Close: (Number) -> Unit = { handle ->
    SSIOAPI.SSIO_Port_Close(handle.toInt())
}

val SSIO_Port_GetPortHandleList: () -> UTSArray<Number> = {
    // 将原生 List 转为 UTSArray<Number>
    UTSArray.fromNative(SSIOAPI.SSIO_Port_GetPortHandleList())
}

/**
 * If the library returns null for this handle, the caller gets an empty map, because
 * KotlinMapToUTSMap converts null that way.
 */
val SSIO_Port_GetPortInfoMap: (Number) -> Map<String, String> = { handle ->
    KotlinMapToUTSMap(SSIOAPI.SSIO_Port_GetPortInfoMap(handle.toInt()))
}

val SSIO_Port_TransmitBufferRemainingCount: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_TransmitBufferRemainingCount(handle.toInt())
}

val SSIO_Port_WaitTransmitBufferEmpty: (Number, Number) -> Number = { handle, timeout_ms ->
    SSIOAPI.SSIO_Port_WaitTransmitBufferEmpty(handle.toInt(), timeout_ms.toInt())
}

/**
 * The whole Uint8Array is copied into a ByteArray before the write, and the library's return value
 * goes back unchanged.
 */
val SSIO_Port_WriteBytes: (Number, Uint8Array) -> Number = { handle, arr ->
    val bytes = UTSUint8ArrayToKotlinBytes(arr)
    SSIOAPI.SSIO_Port_WriteBytes(handle.toInt(), bytes)
}

/**
 * The full array is copied, and offset and count are forwarded as they are, so they index that
 * copy exactly as they would the original; for a 10-element array, offset 2 and count 3 refer to
 * elements 2 to 4.
 */
val SSIO_Port_WriteBytesOfRange: (Number, Uint8Array, Number, Number) -> Number = { handle, arr, offset, count ->
    val bytes = UTSUint8ArrayToKotlinBytes(arr)
    SSIOAPI.SSIO_Port_WriteBytes(handle.toInt(), bytes, offset.toInt(), count.toInt())
}

/**
 * Each chunk is copied separately and the whole list goes to a list-taking WriteBytes overload in
 * one call.
 */
val SSIO_Port_WriteBytesList: (Number, UTSArray<Uint8Array>) -> Number = { handle, arrs ->
    val list = UTSUint8ArraysToKotlinBytesList(arrs)
    SSIOAPI.SSIO_Port_WriteBytes(handle.toInt(), list)
}

val SSIO_Port_WriteBytesFromBase64String: (Number, String) -> Number = { handle, str ->
    SSIOAPI.SSIO_Port_WriteBytesFromBase64String(handle.toInt(), str)
}

val SSIO_Port_WriteBytesFromHexString: (Number, String) -> Number = { handle, str ->
    SSIOAPI.SSIO_Port_WriteBytesFromHexString(handle.toInt(), str)
}

val SSIO_Port_WriteStringUsingEncoding: (Number, String, String) -> Number = { handle, str, encoding ->
    SSIOAPI.SSIO_Port_WriteStringUsingEncoding(handle.toInt(), str, encoding)
}

val SSIO_Port_WriteStringUsingUTF8Encoding: (Number, String) -> Number = { handle, str ->
    SSIOAPI.SSIO_Port_WriteStringUsingUTF8Encoding(handle.toInt(), str)
}

val SSIO_Port_WriteStringUsingGBKEncoding: (Number, String) -> Number = { handle, str ->
    SSIOAPI.SSIO_Port_WriteStringUsingGBKEncoding(handle.toInt(), str)
}

val SSIO_Port_ReceivedBytesCount: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_ReceivedBytesCount(handle.toInt())
}

val SSIO_Port_SkipReceivedBytes: (Number, Number) -> Number = { handle, count ->
    SSIOAPI.SSIO_Port_SkipReceivedBytes(handle.toInt(), count.toInt())
}

val SSIO_Port_ClearReceivedBytes: (Number) -> Unit = { handle ->
    SSIOAPI.SSIO_Port_ClearReceivedBytes(handle.toInt())
}

/**
 * Bytes land first in a temporary array of size count, starting at index 0. Only actualCount of
 * them are then copied into the caller's buffer starting at offset. For example, with offset 4 and
 * count 8, a return of 5 fills buffer[4] through buffer[8]. A return of 0 or less copies nothing
 * and is passed back as it is.
 */
val SSIO_Port_PeekReceivedBytes: (Number, Uint8Array, Number, Number) -> Number = { handle, buffer, offset, count ->
    val targetBuffer = ByteArray(count.toInt())
    val actualCount = SSIOAPI.SSIO_Port_PeekReceivedBytes(handle.toInt(), targetBuffer, 0, count.toInt())
    var i: Number = 0
    while (i < actualCount) {
        // offset + i uses the imported UTS plus operator on two Numbers, and the Uint8Array is
        // indexed by that Number.
        buffer[offset + i] = targetBuffer[i.toInt()]
        i++
    }
    actualCount
}

/**
 * Follows the same temporary-buffer and copy-at-offset steps as the peek wrapper; only the SSIOAPI
 * call differs.
 */
val SSIO_Port_ReadReceivedBytes: (Number, Uint8Array, Number, Number) -> Number = { handle, buffer, offset, count ->
    val targetBuffer = ByteArray(count.toInt())
    val actualCount = SSIOAPI.SSIO_Port_ReadReceivedBytes(handle.toInt(), targetBuffer, 0, count.toInt())
    var i: Number = 0
    while (i < actualCount) {
        buffer[offset + i] = targetBuffer[i.toInt()]
        i++
    }
    actualCount
}

/**
 * The characteristic is named by its UUID string, and the Boolean result from the library is
 * returned unchanged.
 */
val SSIO_Port_BtBle_SetWriteCharacteristic: (Number, String) -> Boolean = { handle, characteristicUUIDString ->
    SSIOAPI.SSIO_Port_BtBle_SetWriteCharacteristic(handle.toInt(), characteristicUUIDString)
}

val SSIO_Port_BtBle_EnableCharacteristicNotification: (Number, String) -> Boolean = { handle, characteristicUUIDString ->
    SSIOAPI.SSIO_Port_BtBle_EnableCharacteristicNotification(handle.toInt(), characteristicUUIDString)
}

val SSIO_Port_BtBle_GetCharacteristicListWithWriteProperty: (Number) -> UTSArray<String> = { handle ->
    // 同 SSIO_Port_GetPortHandleList
    UTSArray.fromNative(SSIOAPI.SSIO_Port_BtBle_GetCharacteristicListWithWriteProperty(handle.toInt()))
}

val SSIO_Port_BtBle_GetCharacteristicListWithNotifyProperty: (Number) -> UTSArray<String> = { handle ->
    // 同 SSIO_Port_GetPortHandleList
    UTSArray.fromNative(SSIOAPI.SSIO_Port_BtBle_GetCharacteristicListWithNotifyProperty(handle.toInt()))
}

val SSIO_BluetoothAdapter_HasBluetoothPermissions: () -> Boolean = {
    SSIOAPI.SSIO_BluetoothAdapter_HasBluetoothPermissions(UTSAndroid.getAppContext())
}

/**
 * Unlike the other Android calls here, this one passes the current uni activity from UTSAndroid
 * rather than the application context, with the request code narrowed to Int.
 */
val SSIO_BluetoothAdapter_RequestBluetoothPermissions: (Number) -> Unit = { requestCode ->
    SSIOAPI.SSIO_BluetoothAdapter_RequestBluetoothPermissions(UTSAndroid.getUniActivity(), requestCode.toInt())
}

/**
 * Each bonded device arrives as a string map, and a null list from the library becomes an empty
 * UTSArray.
 */
val SSIO_BluetoothAdapter_GetBondedDevices: () -> UTSArray<Map<String, String>> = {
    KotlinMapArrayToUTSMapArray(SSIOAPI.SSIO_BluetoothAdapter_GetBondedDevices())
}

/**
 * A null status map from the library becomes an empty UTS Map.
 */
val SSIO_Port_SerialPort_GetModemStatus: (Number) -> Map<String, String> = { handle ->
    KotlinMapToUTSMap(SSIOAPI.SSIO_Port_SerialPort_GetModemStatus(handle.toInt()))
}

/**
 * The single-line modem getters from here to RI only narrow the handle; each returns the library's
 * Number unchanged.
 */
val SSIO_Port_SerialPort_GetModemStatusRTS: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusRTS(handle.toInt())
}

val SSIO_Port_SerialPort_GetModemStatusCTS: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusCTS(handle.toInt())
}

val SSIO_Port_SerialPort_GetModemStatusDTR: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusDTR(handle.toInt())
}

val SSIO_Port_SerialPort_GetModemStatusDSR: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusDSR(handle.toInt())
}

val SSIO_Port_SerialPort_GetModemStatusDCD: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusDCD(handle.toInt())
}

val SSIO_Port_SerialPort_GetModemStatusRI: (Number) -> Number = { handle ->
    SSIOAPI.SSIO_Port_SerialPort_GetModemStatusRI(handle.toInt())
}

/**
 * Both the handle and the requested line status are narrowed to Int, and the library's Boolean is
 * returned as is.
 */
val SSIO_Port_SerialPort_SetModemStatusRTS: (Number, Number) -> Boolean = { handle, status ->
    SSIOAPI.SSIO_Port_SerialPort_SetModemStatusRTS(handle.toInt(), status.toInt())
}

val SSIO_Port_SerialPort_SetModemStatusDTR: (Number, Number) -> Boolean = { handle, status ->
    SSIOAPI.SSIO_Port_SerialPort_SetModemStatusDTR(handle.toInt(), status.toInt())
}

val SSIO_SerialPortFinder_GetDeviceList: () -> UTSArray<String> = {
    // 同 SSIO_Port_GetPortHandleList
    UTSArray.fromNative(SSIOAPI.SSIO_SerialPortFinder_GetDeviceList())
}

/**
 * The device maps are converted one by one, and the lookup uses the application context.
 */
val SSIO_UsbManager_GetUsbDevices: () -> UTSArray<Map<String, String>> = {
    KotlinMapArrayToUTSMapArray(SSIOAPI.SSIO_UsbManager_GetUsbDevices(UTSAndroid.getAppContext()))
}

val SSIO_Encoding_GetAvailableEncodingList: () -> UTSArray<String> = {
    // 同 SSIO_Port_GetPortHandleList
    UTSArray.fromNative(SSIOAPI.SSIO_Encoding_GetAvailableEncodingList())
}

/**
 * The buffer is copied into a ByteArray with the same low-8-bit narrowing before decoding in the
 * named encoding.
 */
val SSIO_Encoding_GetStringFromBytesUsingEncoding: (Uint8Array, String) -> String = { buffer, encoding ->
    SSIOAPI.SSIO_Encoding_GetStringFromBytesUsingEncoding(UTSUint8ArrayToKotlinBytes(buffer), encoding)
}

/**
 * A null byte array from the library, for example when the encoding is not accepted, comes back as
 * an empty Uint8Array rather than null.
 */
val SSIO_Encoding_GetBytesFromStringUsingEncoding: (String, String) -> Uint8Array = { str, encoding ->
    KotlinBytesToUint8Array(SSIOAPI.SSIO_Encoding_GetBytesFromStringUsingEncoding(str, encoding))
}

/**
 * The delay is narrowed to Int, so 1500.7 becomes 1500 ms.
 */
val SSIO_Thread_SleepMs: (Number) -> Unit = { ms ->
    SSIOAPI.SSIO_Thread_SleepMs(ms.toInt())
}

/// 供 JS 调用的包装方法

fun SSIO_API_VersionByJs(): String {
    // Each ...ByJs function below is a named function that forwards its arguments to the lambda
    // property with the same base name and returns its result, so any conversion change belongs in
    // that lambda.
    return SSIO_API_Version()
}

fun SSIO_Port_OpenTcpByJs(dest_ip: String, dest_port: Number, local_ip: String, local_port: Number, timeout_ms: Number): Number {
    return SSIO_Port_OpenTcp(dest_ip, dest_port, local_ip, local_port, timeout_ms)
}

fun SSIO_Port_OpenUdpByJs(dest_ip: String, dest_port: Number, local_ip: String, local_port: Number): Number {
    return SSIO_Port_OpenUdp(dest_ip, dest_port, local_ip, local_port)
}

fun SSIO_Port_OpenBtSppByJs(address: String, secure: Boolean, timeout_ms: Number): Number {
    return SSIO_Port_OpenBtSpp(address, secure, timeout_ms)
}

fun SSIO_Port_OpenBtBleByJs(address: String, timeout_ms: Number): Number {
    return SSIO_Port_OpenBtBle(address, timeout_ms)
}

fun SSIO_Port_OpenUsbByJs(matchingInfoMap: Map<String, String>): Number {
    return SSIO_Port_OpenUsb(matchingInfoMap)
}

fun SSIO_Port_OpenUsbWithVidPidByJs(vid: Number, pid: Number): Number {
    return SSIO_Port_OpenUsbWithVidPid(vid, pid)
}

fun SSIO_Port_OpenUsbWithProductNameByJs(productName: String): Number {
    return SSIO_Port_OpenUsbWithProductName(productName)
}

fun SSIO_Port_OpenSerialPortByJs(device: String, baudrate: Number, databits: Number, parity: Number, stopbits: Number, flowcontrol: Number): Number {
    return SSIO_Port_OpenSerialPort(device, baudrate, databits, parity, stopbits, flowcontrol)
}

fun SSIO_Port_IsOpenedByJs(handle: Number): Boolean {
    return SSIO_Port_IsOpened(handle)
}

/**
 * The close result is Unit, so JS gets no status back; SSIO_Port_IsOpenedByJs is the way to check.
 */
fun SSIO_Port_CloseByJs(handle: Number) {
    SSIO_Port_Close(handle)
}

fun SSIO_Port_GetPortHandleListByJs(): UTSArray<Number> {
    return SSIO_Port_GetPortHandleList()
}

fun SSIO_Port_GetPortInfoMapByJs(handle: Number): Map<String, String> {
    return SSIO_Port_GetPortInfoMap(handle)
}

fun SSIO_Port_TransmitBufferRemainingCountByJs(handle: Number): Number {
    return SSIO_Port_TransmitBufferRemainingCount(handle)
}

fun SSIO_Port_WaitTransmitBufferEmptyByJs(handle: Number, timeout_ms: Number): Number {
    return SSIO_Port_WaitTransmitBufferEmpty(handle, timeout_ms)
}

fun SSIO_Port_WriteBytesByJs(handle: Number, arr: Uint8Array): Number {
    return SSIO_Port_WriteBytes(handle, arr)
}

fun SSIO_Port_WriteBytesOfRangeByJs(handle: Number, arr: Uint8Array, offset: Number, count: Number): Number {
    return SSIO_Port_WriteBytesOfRange(handle, arr, offset, count)
}

fun SSIO_Port_WriteBytesListByJs(handle: Number, arrs: UTSArray<Uint8Array>): Number {
    return SSIO_Port_WriteBytesList(handle, arrs)
}

fun SSIO_Port_WriteBytesFromBase64StringByJs(handle: Number, str: String): Number {
    return SSIO_Port_WriteBytesFromBase64String(handle, str)
}

fun SSIO_Port_WriteBytesFromHexStringByJs(handle: Number, str: String): Number {
    return SSIO_Port_WriteBytesFromHexString(handle, str)
}

fun SSIO_Port_WriteStringUsingEncodingByJs(handle: Number, str: String, encoding: String): Number {
    return SSIO_Port_WriteStringUsingEncoding(handle, str, encoding)
}

fun SSIO_Port_WriteStringUsingUTF8EncodingByJs(handle: Number, str: String): Number {
    return SSIO_Port_WriteStringUsingUTF8Encoding(handle, str)
}

fun SSIO_Port_WriteStringUsingGBKEncodingByJs(handle: Number, str: String): Number {
    return SSIO_Port_WriteStringUsingGBKEncoding(handle, str)
}

fun SSIO_Port_ReceivedBytesCountByJs(handle: Number): Number {
    return SSIO_Port_ReceivedBytesCount(handle)
}

fun SSIO_Port_SkipReceivedBytesByJs(handle: Number, count: Number): Number {
    return SSIO_Port_SkipReceivedBytes(handle, count)
}

fun SSIO_Port_ClearReceivedBytesByJs(handle: Number) {
    SSIO_Port_ClearReceivedBytes(handle)
}

/**
 * The caller's Uint8Array is filled in place by the lambda, so JS sees the bytes in buffer and
 * gets the count as the return value.
 */
fun SSIO_Port_PeekReceivedBytesByJs(handle: Number, buffer: Uint8Array, offset: Number, count: Number): Number {
    return SSIO_Port_PeekReceivedBytes(handle, buffer, offset, count)
}

/**
 * Same in-place fill as the peek call, from offset onward for at most count bytes.
 */
fun SSIO_Port_ReadReceivedBytesByJs(handle: Number, buffer: Uint8Array, offset: Number, count: Number): Number {
    return SSIO_Port_ReadReceivedBytes(handle, buffer, offset, count)
}

fun SSIO_Port_BtBle_SetWriteCharacteristicByJs(handle: Number, characteristicUUIDString: String): Boolean {
    return SSIO_Port_BtBle_SetWriteCharacteristic(handle, characteristicUUIDString)
}

fun SSIO_Port_BtBle_EnableCharacteristicNotificationByJs(handle: Number, characteristicUUIDString: String): Boolean {
    return SSIO_Port_BtBle_EnableCharacteristicNotification(handle, characteristicUUIDString)
}

fun SSIO_Port_BtBle_GetCharacteristicListWithWritePropertyByJs(handle: Number): UTSArray<String> {
    return SSIO_Port_BtBle_GetCharacteristicListWithWriteProperty(handle)
}

fun SSIO_Port_BtBle_GetCharacteristicListWithNotifyPropertyByJs(handle: Number): UTSArray<String> {
    return SSIO_Port_BtBle_GetCharacteristicListWithNotifyProperty(handle)
}

fun SSIO_BluetoothAdapter_HasBluetoothPermissionsByJs(): Boolean {
    return SSIO_BluetoothAdapter_HasBluetoothPermissions()
}

/**
 * The permission request goes through the lambda that uses the uni activity, and there is no
 * return value.
 */
fun SSIO_BluetoothAdapter_RequestBluetoothPermissionsByJs(requestCode: Number) {
    SSIO_BluetoothAdapter_RequestBluetoothPermissions(requestCode)
}

fun SSIO_BluetoothAdapter_GetBondedDevicesByJs(): UTSArray<Map<String, String>> {
    return SSIO_BluetoothAdapter_GetBondedDevices()
}

fun SSIO_Port_SerialPort_GetModemStatusByJs(handle: Number): Map<String, String> {
    return SSIO_Port_SerialPort_GetModemStatus(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusRTSByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusRTS(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusCTSByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusCTS(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusDTRByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusDTR(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusDSRByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusDSR(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusDCDByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusDCD(handle)
}

fun SSIO_Port_SerialPort_GetModemStatusRIByJs(handle: Number): Number {
    return SSIO_Port_SerialPort_GetModemStatusRI(handle)
}

fun SSIO_Port_SerialPort_SetModemStatusRTSByJs(handle: Number, status: Number): Boolean {
    return SSIO_Port_SerialPort_SetModemStatusRTS(handle, status)
}

fun SSIO_Port_SerialPort_SetModemStatusDTRByJs(handle: Number, status: Number): Boolean {
    return SSIO_Port_SerialPort_SetModemStatusDTR(handle, status)
}

fun SSIO_SerialPortFinder_GetDeviceListByJs(): UTSArray<String> {
    return SSIO_SerialPortFinder_GetDeviceList()
}

fun SSIO_UsbManager_GetUsbDevicesByJs(): UTSArray<Map<String, String>> {
    return SSIO_UsbManager_GetUsbDevices()
}

fun SSIO_Encoding_GetAvailableEncodingListByJs(): UTSArray<String> {
    return SSIO_Encoding_GetAvailableEncodingList()
}

fun SSIO_Encoding_GetStringFromBytesUsingEncodingByJs(buffer: Uint8Array, encoding: String): String {
    return SSIO_Encoding_GetStringFromBytesUsingEncoding(buffer, encoding)
}

fun SSIO_Encoding_GetBytesFromStringUsingEncodingByJs(str: String, encoding: String): Uint8Array {
    return SSIO_Encoding_GetBytesFromStringUsingEncoding(str, encoding)
}

/**
 * The JS value reaches the library as an Int number of milliseconds after the lambda's narrowing.
 */
fun SSIO_Thread_SleepMsByJs(ms: Number) {
    SSIO_Thread_SleepMs(ms)
}
