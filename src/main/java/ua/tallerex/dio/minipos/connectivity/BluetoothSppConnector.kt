/*
 * Opens an RFCOMM link to a paired device and exposes its streams. connect() builds a socket,
 * cancels discovery and connects it, and stores it in bluetoothSocket only when the connection
 * succeeds. getInputStream and getOutputStream read that stored socket and throw IOException until
 * a connect has succeeded. Every public operation is synchronized on the instance, so connect,
 * close and stream access never interleave.
 */
package ua.tallerex.dio.minipos.connectivity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID

/**
 * Bluetooth SPP connector.
 * Use only for special cases for compatibility with devices.
 * Use this connector if you have time for testing.
 */
class BluetoothSppConnector(context: Context?, btAdapter: BluetoothAdapter?, btDevice: BluetoothDevice?) : BluetoothConnector(context, btAdapter!!, btDevice!!) {

    /**
     * Only a successful connect sets this, so a failed attempt leaves the earlier value in place.
     * The private setter lets outside code read the socket but not replace it.
     */
    var bluetoothSocket: BluetoothSocket? = null
        private set

    @Throws(IOException::class)
    private fun getBtSocket(btDevice: BluetoothDevice): BluetoothSocket? {
        // Below API 10 the standard secure factory is called directly. From API 10 on, the
        // insecure factory is looked up by name and invoked through reflection.
        val socket: BluetoothSocket?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            socket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID)
        } else {
            // Each reflection failure is printed and then rethrown as IOException, so callers only
            // have to handle that one exception type.
            try {
                val method: Method = btDevice.javaClass.getMethod("createInsecureRfcommSocketToServiceRecord", UUID::class.java)
                socket = method.invoke(btDevice, SPP_UUID) as BluetoothSocket
            } catch (nsme: NoSuchMethodException) {
                nsme.printStackTrace()
                throw IOException(nsme)
            } catch (iae: IllegalArgumentException) {
                iae.printStackTrace()
                throw IOException(iae)
            } catch (iae: IllegalAccessException) {
                iae.printStackTrace()
                throw IOException(iae)
            } catch (ite: InvocationTargetException) {
                ite.printStackTrace()
                throw IOException(ite)
            }

        }
        return socket
    }

    @Synchronized
    @Throws(IOException::class)
    override fun connect() {
        val btSocket = this.getBtSocket(bluetoothDevice)
        // Discovery is cancelled before connecting because an active scan slows or disrupts a
        // connection attempt.
        bluetoothAdapter.cancelDiscovery()
        try {
            btSocket!!.connect()
        } catch (e: IOException) {
            // On failure the unconnected socket is closed and any close error is swallowed. The
            // original exception is then rethrown, so the caller sees why connect failed.
            try {
                btSocket?.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        bluetoothSocket = btSocket
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        // Does nothing if no connect has ever succeeded.
        bluetoothSocket?.close()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun getInputStream(): InputStream {
        // Throws until connect has stored a socket.
        if (bluetoothSocket == null) {
            throw IOException("Socket error")
        }
        return bluetoothSocket!!.inputStream
    }

    @Synchronized
    @Throws(IOException::class)
    override fun getOutputStream(): OutputStream {
        if (bluetoothSocket == null) {
            throw IOException("Socket error")
        }
        return bluetoothSocket!!.outputStream
    }

    companion object {
        /**
         * Fixed service UUID passed to both socket factories.
         */
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
