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

private suspend fun MiniPosManager.connectToPinpad(
        deviceConnector: AbstractConnector,
        connectionListener: MiniPosConnectionListener?,
        device: BluetoothDevice) {
    if (!deviceConnect(deviceConnector = deviceConnector)) {
        // The listener is called on the main thread. The failure carries no cause because
        // deviceConnect only yields a Boolean.
        withContext(Dispatchers.Main) {
            connectionListener?.onConnectionFailed()
        }
    } else {
        // Runs only after a successful connect, so the pinpad instance is never set up over an
        // unconnected connector.
        initPinpadInstance(deviceConnector, device, connectionListener)
    }
}
