package ua.tallerex.dio.minipos.connectivity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * Base (abstract) Bluetooth connector.
 * This class defines basic fields and methods that should be overridden is sub-classes (concrete connectors).
 */
abstract class BluetoothConnector(context: Context?, val bluetoothAdapter: BluetoothAdapter, val bluetoothDevice: BluetoothDevice) : AbstractConnector(context!!) {

    /**
     * Equality depends only on the target device, so two connectors with different adapters or
     * subclasses compare equal if they share a device.
     */
    override fun equals(obj: Any?): Boolean {
        return obj != null && obj is BluetoothConnector && this.bluetoothDevice == obj.bluetoothDevice
    }
}
