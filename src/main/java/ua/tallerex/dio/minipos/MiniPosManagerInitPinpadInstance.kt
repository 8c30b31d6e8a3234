/*
 * Connects a pinpad over the given connector, then finishes setup on the main thread or tears
 * everything down. The device serial number from PinpadManager goes to bind(), and the result
 * becomes the pinpad's allowed flag. Only an allowed pinpad has its info read and its stored
 * update versions refreshed or cleared. Any exception anywhere in the sequence, including from the
 * main-thread completion, closes the connector, releases PinpadManager and reports
 * onDeviceRelease.
 */
package ua.tallerex.dio.minipos

import android.bluetooth.BluetoothDevice
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.pinpad.PinpadManager

/**
 * This method init a new PinpadInstance
 *
 * @param connector - the AbstractConnector object
 * @param miniPosConnectionListener - MiniPosConnectionListener implementation
 * @param bluetoothDevice - the bluetoothDevice object
 */
internal suspend fun MiniPosManager.initPinpadInstance(connector: AbstractConnector,
                                              miniPosConnectionListener: MiniPosConnectionListener?,
                                              bluetoothDevice: BluetoothDevice) {
    // A null device info or pinpad hits a `!!` and throws NullPointerException, which the catch
    // below treats like any other init failure.
    try {
        PinpadManager.instance().init(connector)
        val deviceInfo = PinpadManager.instance().getDeviceInfo()!!
        val allowed = bind(deviceInfo.deviceSerialNumber)
        PinpadManager.instance().setAllowed(allowed)
        if (allowed) {
            val pinpad = PinpadManager.instance().pinpad()!!
            val pinpadInfo = getPinpadInfo(pinpad, false)
            // With update checking off, stored versions are always cleared so that no earlier
            // update list remains.
            if (!checkPinpadVersionUpdates) {
                updateConfigHelper.clearUpdatesVersion()
            } else {
                val response = versions(pinpadInfo)
                // A null or unsuccessful response leaves the stored versions unchanged, while a
                // null or empty version list clears them.
                if (response != null && response.isSuccess) {
                    val responseVersions = response.versions
                    when {
                        responseVersions != null -> when {
                            responseVersions.isNotEmpty() -> {
                                updateConfigHelper.setUpdatesVersion(pinpadInfo, responseVersions)
                            }
                            else -> updateConfigHelper.clearUpdatesVersion()
                        }
                        else -> updateConfigHelper.clearUpdatesVersion()
                    }
                }
            }
        }
        // Completion runs only after the allowed flag and update versions are set, and only on the
        // main thread.
        withContext(Dispatchers.Main) {
            initPinpadInstanceCompletion(connector, miniPosConnectionListener, bluetoothDevice)
        }
    } catch (e: Exception) {
        // if init failed release only current connection
        try {
            // The connector is closed before PinpadManager is released, and only an IOException
            // from close is swallowed here.
            connector.close()
        } catch (e2: IOException) {
            e2.printStackTrace()
        }

        PinpadManager.instance().release() // release pinpad
        withContext(Dispatchers.Main) {
            miniPosConnectionListener?.onDeviceRelease()
        }
        // The log records whether the Bluetooth device was bonded, which helps tell pairing
        // problems apart from pinpad errors.
        Log.d("MiniPosManager", "Pinpad error:" + e.message + " [paired=" + (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) + "]")
    }
}
