package ua.tallerex.dio.minipos

import android.bluetooth.BluetoothDevice
import android.util.Log
import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.pinpad.PinpadManager

/**
 * Ends a successful pinpad init on the main thread: the pinpad's release and barcode events get
 * their listeners and the connection listener gets the serial number.
 */
internal fun MiniPosManager.initPinpadInstanceCompletion(connector: AbstractConnector,
                                                         miniPosConnectionListener: MiniPosConnectionListener?,
                                                         bluetoothDevice: BluetoothDevice) {
    Log.d("MiniPosManager", "Pinpad connected: ${bluetoothDevice.address} over ${connector.javaClass.simpleName}")
    PinpadManager.instance().pinpad()?.let {
        it.setPinpadListener(PinpadReleaseListener(this))
        it.setBarcodeListener(PinpadInitBarcodeListener(it))
    }
    notifyPinpadConnectionSuccess(miniPosConnectionListener)
}
