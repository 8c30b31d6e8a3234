/*
 * connect starts a GATT connection. Once the link is up, the socket asks for RSSI and discovers
 * services, looks up the serial characteristic and turns on its notifications, and only then marks
 * itself connected and calls onSerialConnect. write splits data into 20-byte chunks on a shared
 * queue and sends one chunk per GATT write, with each next chunk started from
 * onCharacteristicWrite. disconnect sets canceled, which makes later callbacks return early, and
 * releases the GATT handle.
 */
package np.ua.awis_mobile.mvp.postomat.utils.v3

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.io.IOException
import java.util.LinkedList
import java.util.UUID

/**
 * Serial link to the V3 postomat controller over Bluetooth LE: the controller's serial
 * characteristic (service FFE0, characteristic FFE1, as PostomatBtHelperV2 uses) is written for
 * output and its notifications are the input. Events go to the current listener, which the caller
 * may replace at any time.
 */
@SuppressLint("MissingPermission")
class SerialSocket(
    private val context: Context,
    private val device: BluetoothDevice,
    private val phy: Int
) : BluetoothGattCallback() {

    private val serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    private val characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    private val cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * 20 bytes is the payload of one write at the default ATT MTU of 23.
     */
    private val chunkSize = 20

    var listener: SerialListener? = null
    /**
     * This is true only from the end of the notification setup until a disconnect; write refuses
     * data at any other time.
     */
    var connected = false
        private set
    var canceled = false
        private set

    private var gatt: BluetoothGatt? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private val writeQueue = LinkedList<ByteArray>()
    private var writing = false

    @Throws(IOException::class)
    fun connect(listener: SerialListener) {
        // A socket holds one GATT at a time. After disconnect clears it, the socket may connect
        // again.
        if (gatt != null) throw IOException("already connected")
        canceled = false
        this.listener = listener
        // autoConnect false makes a direct connection attempt over the LE transport with the given
        // PHY. A null handle is turned into an exception.
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE, phy)
            ?: throw IOException("connectGatt failed")
    }

    /** Sends the bytes in chunks of one BLE packet each, one after another. */
    fun write(data: ByteArray) {
        if (!connected || characteristic == null) {
            listener?.onSerialIoError(IOException("not connected"))
            return
        }
        synchronized(writeQueue) {
            // Data is cut every 20 bytes, so 45 bytes become chunks of 20, 20 and 5. An empty
            // array queues nothing.
            for (i in data.indices step chunkSize) {
                writeQueue.add(data.copyOfRange(i, minOf(i + chunkSize, data.size)))
            }
        }
        // This does nothing while a write is in flight; the chain then continues from
        // onCharacteristicWrite.
        writeNext()
    }

    fun disconnect() {
        canceled = true
        connected = false
        // Queued chunks are dropped here, and the callback of a write already in flight is ignored
        // through canceled.
        synchronized(writeQueue) { writeQueue.clear() }
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        characteristic = null
    }

    private fun writeNext() {
        val chunk: ByteArray
        synchronized(writeQueue) {
            // The writing flag, held under the queue lock, allows only one GATT write at a time,
            // since a GATT client takes one operation at a time.
            if (writing || writeQueue.isEmpty()) return
            chunk = writeQueue.poll()!!
            writing = true
        }
        val c = characteristic
        c?.value = chunk
        // If the write cannot be started, the queue is cleared, dropping the rest of the message,
        // and an I/O error is reported.
        if (c == null || gatt?.writeCharacteristic(c) != true) {
            writing = false
            synchronized(writeQueue) { writeQueue.clear() }
            listener?.onSerialIoError(IOException("write failed"))
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (canceled) return
        // onConnect only means the link is up. onSerialConnect waits until notifications are
        // enabled.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            listener?.onConnect()
            // Signal strength is read once per connection, and the result arrives in
            // onReadRemoteRssi.
            gatt.readRemoteRssi()
            if (!gatt.discoverServices()) listener?.onSerialConnectError(IOException("discoverServices failed"))
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A drop after onSerialReady is reported as an I/O error. A drop before it, such as a
            // failed attempt, is a connect error carrying the GATT status. onDisconnect follows in
            // both cases.
            val wasConnected = connected
            connected = false
            if (wasConnected) listener?.onSerialIoError(IOException("connection lost"))
            else listener?.onSerialConnectError(IOException("gatt status $status"))
            listener?.onDisconnect()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (canceled) return
        val c = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
        if (c == null) {
            listener?.onSerialConnectError(IOException("serial characteristic not found"))
            return
        }
        characteristic = c
        // This turns on local delivery of notifications; the remote side also needs its CCCD
        // written below.
        gatt.setCharacteristicNotification(c, true)
        val cccd = c.getDescriptor(cccdUuid)
        if (cccd == null) {
            // Without a CCCD there is nothing to write, so the socket is ready at once.
            onSerialReady()
        } else {
            cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            if (!gatt.writeDescriptor(cccd)) listener?.onSerialConnectError(IOException("notifications not enabled"))
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        // Only the write of the CCCD completes the setup.
        if (canceled || descriptor.uuid != cccdUuid) return
        if (status == BluetoothGatt.GATT_SUCCESS) onSerialReady()
        else listener?.onSerialConnectError(IOException("notifications not enabled: $status"))
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (!canceled && characteristic.uuid == characteristicUuid) listener?.onSerialRead(characteristic.value)
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // The flag is cleared before the canceled check, so it never stays set after a write has
        // completed.
        writing = false
        if (canceled) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            synchronized(writeQueue) { writeQueue.clear() }
            listener?.onSerialIoError(IOException("write failed: $status"))
        } else {
            writeNext()
        }
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
        if (!canceled && status == BluetoothGatt.GATT_SUCCESS) listener?.onRssiLevel(rssi)
    }

    private fun onSerialReady() {
        connected = true
        listener?.onSerialConnect()
    }
}
