package ua.tallerex.dio.minipos.connectivity

import java.io.IOException
import java.io.Serializable

/**
 * Abstract class defines method signatures for connecting, disconnecting and release connection.
 */
abstract class AbstractDeviceManager : Serializable {

    /**
     * This method should init manager and connect (if needed) to device.
     */
    @Throws(IOException::class)
    abstract fun init(connector: AbstractConnector?)

    /**
     * This method should return connection status of manager.
     */
    abstract val isConnected: Boolean

    /**
     * This method should disconnect (if needed) from device and release all mangers.
     */
    abstract fun release()
}
