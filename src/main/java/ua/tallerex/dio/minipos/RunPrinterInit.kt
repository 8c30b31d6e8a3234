/*
 * Initializes the shared PrinterManager over the given connector and reports the result to the
 * connection listener on the main dispatcher. On success the listener gets the printer serial. On
 * any exception the connector is closed, the printer released and onDeviceRelease fired.
 */
package ua.tallerex.dio.minipos

import android.bluetooth.BluetoothDevice
import android.util.Log

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.printer.PrinterManager

/**
 * Инициализация принтера через [deviceConnector].
 * При ошибке соединение закрывается, принтер освобождается,
 * а listener получает [MiniPosConnectionListener.onDeviceRelease].
 */
internal suspend fun MiniPosManager.runPrinterInit(
    deviceConnector: AbstractConnector,
    connectionListener: MiniPosConnectionListener?,
    device: BluetoothDevice,
) {
    try {
        PrinterManager.instance().init(deviceConnector)
        withContext(Dispatchers.Main) {
            // getPrinterSerial runs only after init has returned without throwing.
            connectionListener?.onConnectionSuccess(getPrinterSerial())
        }
    } catch (e: Exception) {
        // A failing close is caught on its own, so the printer is still released and the listener
        // still notified.
        try { deviceConnector.close() } catch (e2: IOException) { e2.printStackTrace() }
        PrinterManager.instance().release()
        withContext(Dispatchers.Main) { connectionListener?.onDeviceRelease() }
        // The log records whether the device is bonded, which is true only for BOND_BONDED.
        Log.d("MiniPosManager", "Printer error:${e.message} [paired=${device.bondState == BluetoothDevice.BOND_BONDED}]")
    }
}
