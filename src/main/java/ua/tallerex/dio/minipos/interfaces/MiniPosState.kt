/*
 * States passed to MiniPosTransactionListener.onStateChanged, from waiting for a card through
 * alerts, chip and PIN requests and processing to completion.
 */
package ua.tallerex.dio.minipos.interfaces

enum class MiniPosState {
    WAITING_CARD,
    ALERT,
    CHIP_REQUEST,
    PIN_REQUEST,
    PROCESSING,
    COMPLETED,
}
