/*
 * connect turns the asynchronous GATT callbacks into blocking steps. Each callback that ends a
 * step sets failed if the step went wrong and releases the semaphore steps, while the calling
 * thread waits in awaitStep. Received bytes are written into a PipedOutputStream, and its paired
 * PipedInputStream is what getInputStream returns, so readers block until notifications arrive.
 * The output stream waits for each chunk's write callback before sending the next chunk. close
 * disconnects the GATT and closes the feeder, which ends the input stream for readers.
 */
package ua.tallerex.dio.minipos.connectivity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Bluetooth LE connector: a serial link over GATT. The first service of the device that has a
 * writable characteristic and a notifying one carries the data; writes go out in chunks of at
 * most 20 bytes (the default ATT payload) and notifications make up the input stream.
 */
@SuppressLint("MissingPermission")
class BluetoothLeConnector(context: Context?, btAdapter: BluetoothAdapter?, btDevice: BluetoothDevice?) : BluetoothConnector(context, btAdapter!!, btDevice!!) {

    /**
     * Set by connect and cleared by close. Both stream getters treat null as not connected.
     */
    private var gatt: BluetoothGatt? = null
    private var txCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Recreated on every connect, so a reader holding an earlier stream keeps that old pipe.
     */
    private var input: PipedInputStream? = null
    private var inputFeeder: PipedOutputStream? = null

    /** Released once for each finished GATT step (connect and discovery, descriptor, write). */
    private val steps = Semaphore(0)

    /**
     * Written on the callback thread and read by the waiting thread, hence volatile; connect
     * resets it.
     */
    @Volatile
    private var failed = false

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            // Only a successful connect starts discovery, and that step is released by
            // onServicesDiscovered, not here.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices()
            } else {
                // Any other state, including a later disconnect, fails the link. The feeder is
                // closed so readers see end of stream, and the release wakes a waiting step, which
                // then throws because failed is set.
                failed = true
                try { inputFeeder?.close() } catch (ignored: IOException) { }
                steps.release()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            // The OR keeps an earlier failure in place.
            failed = failed || status != BluetoothGatt.GATT_SUCCESS
            steps.release()
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Ends the wait in connect whatever the status is.
            steps.release()
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            failed = failed || status != BluetoothGatt.GATT_SUCCESS
            steps.release()
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // A null value returns from the callback without writing, and write errors such as a
            // closed pipe are dropped.
            try { inputFeeder?.write(characteristic.value ?: return) } catch (ignored: IOException) { }
        }
    }

    private val output = object : OutputStream() {
        // A single byte goes out as a one-byte chunk with its own write round-trip.
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            // Checked on every call, so writing after close throws.
            val g = gatt ?: throw IOException("Socket error")
            val c = txCharacteristic ?: throw IOException("Socket error")
            var i = off
            while (i < off + len) {
                // For example, len 45 from off 0 gives chunks of 20, 20 and 5 bytes.
                val n = minOf(CHUNK, off + len - i)
                c.value = b.copyOfRange(i, i + n)
                // A false return means the stack did not start the write.
                if (!g.writeCharacteristic(c)) throw IOException("Write error")
                // Waiting for onCharacteristicWrite keeps a single GATT write in flight before the
                // next chunk goes out.
                awaitStep()
                i += n
            }
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun connect() {
        // An ongoing scan slows down connecting, so it is stopped first.
        bluetoothAdapter.cancelDiscovery()
        failed = false
        // Drops releases left over from an earlier connection, so the first wait really waits for
        // this connect.
        steps.drainPermits()
        val feeder = PipedOutputStream()
        input = PipedInputStream(feeder, 4096)
        inputFeeder = feeder
        try {
            // autoConnect false makes one direct connection attempt, and its events go to
            // callback.
            val g = bluetoothDevice.connectGatt(context, false, callback) ?: throw IOException("GATT error")
            gatt = g
            // Covers connect and discovery together; onServicesDiscovered or a failed state change
            // releases it.
            awaitStep()
            // For example, a service with one write-only and one notify-only characteristic
            // qualifies, while a service with only one of the two is skipped.
            val service = g.services.firstOrNull { s ->
                s.characteristics.any { it.properties and WRITE != 0 } && s.characteristics.any { it.properties and NOTIFY != 0 }
            } ?: throw IOException("No serial service")
            // If several characteristics can write, the first in the list is used; the same holds
            // for notify, so one characteristic may serve both ways.
            txCharacteristic = service.characteristics.first { it.properties and WRITE != 0 }
            val rx = service.characteristics.first { it.properties and NOTIFY != 0 }
            // This only turns on local delivery to the callback. The device sends notifications
            // once its CCCD is written.
            g.setCharacteristicNotification(rx, true)
            // Without that descriptor, connect returns without another wait.
            rx.getDescriptor(CCCD)?.let {
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                // If the descriptor write is not started no callback will come, so the wait is
                // skipped.
                if (g.writeDescriptor(it)) awaitStep()
            }
        } catch (e: IOException) {
            // A failing step tears down the GATT and the feeder before the error reaches the
            // caller.
            close()
            throw e
        }
    }

    private fun awaitStep() {
        try {
            // For example, a device that never answers makes connect throw after 15 seconds on the
            // step it is waiting for.
            if (!steps.tryAcquire(TIMEOUT_SECONDS, TimeUnit.SECONDS)) throw IOException("Bluetooth LE timeout")
        } catch (e: InterruptedException) {
            throw IOException(e)
        }
        // Checked after waking up, so a failure callback that released the semaphore turns into an
        // exception here.
        if (failed) throw IOException("Bluetooth LE connection error")
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
        txCharacteristic = null
        // Closing the feeder ends the input stream. input itself is kept, so an existing reader
        // still receives its end of stream.
        inputFeeder?.close()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun getInputStream(): InputStream {
        if (gatt == null) {
            throw IOException("Socket error")
        }
        // connect sets input before gatt, so a non-null gatt means input is set.
        return input!!
    }

    @Synchronized
    @Throws(IOException::class)
    override fun getOutputStream(): OutputStream {
        if (gatt == null) {
            throw IOException("Socket error")
        }
        return output
    }

    companion object {
        /**
         * Used for every write, since the code never requests a larger MTU.
         */
        private const val CHUNK = 20
        /**
         * Applies to each wait separately, not to connect as a whole.
         */
        private const val TIMEOUT_SECONDS = 15L
        /**
         * Either write property counts as writable.
         */
        private const val WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        private const val NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY

        /** Client characteristic configuration descriptor, which turns notifications on. */
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
    }
}
