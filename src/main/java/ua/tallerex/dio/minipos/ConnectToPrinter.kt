package ua.tallerex.dio.minipos

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener

/**
Функция connectToX() реализует общий алгоритм подключения (в пинпаду, так и к принтеру).
При успешном соединении (DeviceConnect true) инициализируется экземпляр устройства.
При ошибке подключения в потоке UI вызывается соответствующий колбэк с ошибкой подключения
 */

private suspend fun MiniPosManager.connectToPrinter(
        deviceConnector: AbstractConnector,
        connectionListener: MiniPosConnectionListener?,
        device: BluetoothDevice) {
    if (!deviceConnect(deviceConnector = deviceConnector)) {
        // onConnectionFailed is switched to the main thread. The listener may be null, in which
        // case the failure goes unreported.
        withContext(Dispatchers.Main) {
            connectionListener?.onConnectionFailed()
        }
    } else {
        // Reached only when deviceConnect returned true, so the printer instance is always built
        // over a connected connector.
        initPrinterInstance(deviceConnector, device, connectionListener)
    }
}
