/*
 * Tells the manager's printer listener, when set, that printing finished.
 */
package ua.tallerex.dio.minipos

internal fun MiniPosManager.notifyPrintFinish() {
    printerListener?.onPrintFinish()
}
