/*
 * Lists the kinds of BusEvent: pinpad connection and initialisation outcomes, transaction
 * messages, finish and restart, exceptions, response errors and a Bluetooth enable request.
 */
package ua.tallerex.dio.minipos.events

enum class BusEventType {
    T_PINPAD_CONNECT_SUCCESS,
    T_PINPAD_INIT_SUCCESS,
    T_PINPAD_INIT_FAIL,
    T_TRANSACTION_MESSAGE,
    T_TRANSACTION_FINISH,
    T_TRANSACTION_RESTART,
    T_PINPAD_EXCEPTION,
    T_RESPONSE_ERROR,
    T_BLUETOOTH_ENABLE_REQUEST
}
