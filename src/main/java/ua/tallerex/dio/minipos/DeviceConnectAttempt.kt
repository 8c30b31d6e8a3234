package ua.tallerex.dio.minipos

import ua.tallerex.dio.minipos.connectivity.AbstractConnector

/**
Подключение к пинпаду/принтеру с помощью класса-конектора и
возвращает Boolean, если подключение прошло.
*/

private fun deviceConnectAttempt(deviceConnector: AbstractConnector): Boolean {
    return try {
        deviceConnector.connect()
        true
    } catch (e: Exception) {
        false
    }
}
