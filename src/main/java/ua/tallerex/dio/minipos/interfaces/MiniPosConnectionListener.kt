/*
 * Callback contract for connection outcomes, where success passes the device's serialNumber as a
 * string and the other three callbacks take no arguments.
 */
package ua.tallerex.dio.minipos.interfaces

interface MiniPosConnectionListener {
    fun onConnectionSuccess(serialNumber: String)
    fun onConnectionFailed()
    fun onDeviceRelease()
    fun onBluetoothRequest()
}
