package com.torvetec.ssio

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.Uint8Array
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.wyjSsioapi.*
import java.io.IOException
import java.util.UUID

/** Bluetooth SPP and BLE ports, bonded devices and permissions, with Robolectric's shadows as the remote devices. */
@RunWith(RobolectricTestRunner::class)
class BluetoothPortTest {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private val writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    private val notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    private val cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /** The remote's writable characteristic, keeping each value the client sends to it. */
    private class RemoteCharacteristic : BluetoothGattCharacteristic(
        UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), PROPERTY_WRITE, PERMISSION_WRITE) {
        val chunks = java.util.Collections.synchronizedList(ArrayList<ByteArray>())
        override fun setValue(value: ByteArray?): Boolean {
            chunks.add(value!!.copyOf())
            return super.setValue(value)
        }
    }

    private val writable = RemoteCharacteristic()
    private val notifying = BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ).apply {
        addDescriptor(BluetoothGattDescriptor(cccdUuid, BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    @Before
    fun setUp() {
        shadowOf(adapter).setEnabled(true)
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    private fun u8(bytes: ByteArray) = Uint8Array.from(bytes.map { it.toInt() and 0xFF })

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(cond())
    }

    private fun readAll(h: Number, n: Int): ByteArray {
        waitFor { SSIO_Port_ReceivedBytesCountByJs(h).toInt() == n }
        val buf = Uint8Array(n)
        assertEquals(n, SSIO_Port_ReadReceivedBytesByJs(h, buf, 0, n).toInt())
        return ByteArray(n) { buf[it].toByte() }
    }

    /** A remote BLE device that accepts the connection and offers one service with both characteristics. */
    private fun bleRemote(address: String): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(writable)
        service.addCharacteristic(notifying)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notifying)
            shadowOf(gatt).notifyConnection(address)
        }
        return device
    }

    @Test
    fun sppBothDirectionsAndPortInfo() {
        val address = "00:11:22:33:44:55"
        val socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(sppUuid)
        val h = SSIO_Port_OpenBtSppByJs(address, true, 1000)
        assertTrue(h.toInt() > 0)
        assertTrue(SSIO_Port_IsOpenedByJs(h))
        val info = SSIO_Port_GetPortInfoMapByJs(h)
        assertEquals("SSBluetoothSppClientIO", info["port_type"])
        assertEquals(address, info["device_address"])

        val out = "hello spp".toByteArray()
        assertEquals(out.size, SSIO_Port_WriteBytesByJs(h, u8(out)).toInt())
        val sink = shadowOf(socket).outputStreamSink
        val got = ByteArray(out.size)
        var n = 0
        while (n < got.size) n += sink.read(got, n, got.size - n)
        assertArrayEquals(out, got)

        val incoming = byteArrayOf(1, 2, 0xFE.toByte(), 0x7F)
        shadowOf(socket).inputStreamFeeder.apply { write(incoming); flush() }
        assertArrayEquals(incoming, readAll(h, incoming.size))

        SSIO_Port_CloseByJs(h)
        assertFalse(SSIO_Port_IsOpenedByJs(h))
    }

    @Test
    fun sppFailedConnectGivesNoHandle() {
        val address = "00:11:22:33:44:56"
        val socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(sppUuid)
        // Robolectric's socket throws the set exception on connect once it is closed.
        socket.close()
        shadowOf(socket).setConnectException(IOException("refused"))
        assertEquals(0, SSIO_Port_OpenBtSppByJs(address, true, 300).toInt())
    }

    @Test
    fun bleCharacteristicsWriteAndNotify() {
        val address = "AA:BB:CC:DD:EE:01"
        val device = bleRemote(address)
        val h = SSIO_Port_OpenBtBleByJs(address, 2000)
        assertTrue(h.toInt() > 0)
        assertTrue(SSIO_Port_IsOpenedByJs(h))
        val info = SSIO_Port_GetPortInfoMapByJs(h)
        assertEquals("SSBluetoothLeClientIO", info["port_type"])
        assertEquals(address, info["device_address"])
        assertEquals(listOf(writeUuid.toString()), SSIO_Port_BtBle_GetCharacteristicListWithWritePropertyByJs(h).toList())
        assertEquals(listOf(notifyUuid.toString()), SSIO_Port_BtBle_GetCharacteristicListWithNotifyPropertyByJs(h).toList())

        assertTrue(SSIO_Port_BtBle_SetWriteCharacteristicByJs(h, writeUuid.toString()))
        assertFalse(SSIO_Port_BtBle_SetWriteCharacteristicByJs(h, UUID.randomUUID().toString()))
        assertTrue(SSIO_Port_BtBle_EnableCharacteristicNotificationByJs(h, notifyUuid.toString()))
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notifying.getDescriptor(cccdUuid).value)
        assertFalse(SSIO_Port_BtBle_EnableCharacteristicNotificationByJs(h, UUID.randomUUID().toString()))

        // Robolectric's GATT answers requestMtu(517) with 517, so chunks hold 514 bytes.
        val out = ByteArray(1200) { it.toByte() }
        assertEquals(out.size, SSIO_Port_WriteBytesByJs(h, u8(out)).toInt())
        waitFor { SSIO_Port_TransmitBufferRemainingCountByJs(h).toInt() == 0 && writable.chunks.size == 3 }
        assertEquals(listOf(514, 514, 172), writable.chunks.map { it.size })
        assertArrayEquals(out, writable.chunks.reduce { a, b -> a + b })
        val gatt = shadowOf(device).bluetoothGatts.single()
        assertArrayEquals(writable.chunks.last(), shadowOf(gatt).latestWrittenBytes)

        val incoming = byteArrayOf(9, 8, 7)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notifying, incoming)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notifying, byteArrayOf(6))
        assertArrayEquals(byteArrayOf(9, 8, 7, 6), readAll(h, 4))

        val port = ConnectionRegistry.findConnection(h.toInt()) as BleStreamIo
        SSIO_Port_CloseByJs(h)
        assertFalse(SSIO_Port_IsOpenedByJs(h))
        assertEquals(-1, port.writeBytes(1, byteArrayOf(1)))
    }

    @Test
    fun bleRefusedConnectionAndUnknownHandle() {
        val address = "AA:BB:CC:DD:EE:02"
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        }
        assertEquals(0, SSIO_Port_OpenBtBleByJs(address, 300).toInt())
        assertFalse(SSIO_Port_BtBle_SetWriteCharacteristicByJs(999, writeUuid.toString()))
        assertFalse(SSIO_Port_BtBle_EnableCharacteristicNotificationByJs(999, notifyUuid.toString()))
    }

    @Test
    fun bondedDevicesAreListed() {
        val a = adapter.getRemoteDevice("00:00:00:00:00:0A")
        val b = adapter.getRemoteDevice("00:00:00:00:00:0B")
        shadowOf(a).setName("Printer")
        shadowOf(a).setBluetoothClass(BluetoothClass(0x00020C))
        shadowOf(a).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC)
        shadowOf(b).setName("Scale")
        shadowOf(b).setBluetoothClass(BluetoothClass(0x000540))
        shadowOf(b).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(adapter).setBondedDevices(setOf(a, b))

        val list = SSIO_BluetoothAdapter_GetBondedDevicesByJs().sortedBy { it["Address"] }
        assertEquals(2, list.size)
        assertEquals(mapOf("Address" to "00:00:00:00:00:0A", "Name" to "Printer", "BluetoothClass" to "0x00020C", "Type" to "1"), list[0])
        assertEquals(mapOf("Address" to "00:00:00:00:00:0B", "Name" to "Scale", "BluetoothClass" to "0x000540", "Type" to "2"), list[1])
    }

    @Test
    fun permissionsAreCheckedAndRequested() {
        assertFalse(SSIO_BluetoothAdapter_HasBluetoothPermissionsByJs())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        assertTrue(SSIO_BluetoothAdapter_HasBluetoothPermissionsByJs())

        SSIO_BluetoothAdapter_RequestBluetoothPermissionsByJs(7)
        val request = shadowOf(UTSAndroid.getUniActivity()).lastRequestedPermission
        assertEquals(7, request.requestCode)
        assertEquals(setOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toSet())
    }
}
