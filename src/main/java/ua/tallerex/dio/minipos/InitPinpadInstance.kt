/*
 * Reports pinpad connection success with the pinpad's serial number.
 */
package ua.tallerex.dio.minipos

import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.pinpad.PinpadManager

internal fun notifyPinpadConnectionSuccess(connectionListener: MiniPosConnectionListener?) {
    // With a null listener the argument is never evaluated; otherwise null device info throws
    // here.
    connectionListener?.onConnectionSuccess(PinpadManager.instance().deviceInfo!!.deviceSerialNumber)
}
