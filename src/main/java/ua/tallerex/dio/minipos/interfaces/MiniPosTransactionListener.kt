/*
 * Callbacks for a running transaction, which report a nullable MiniPosState change, message text
 * for the user interface, the finished Transaction, and errors as a message string.
 */
package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Transaction

interface MiniPosTransactionListener {
    fun onStateChanged(state: MiniPosState?)
    fun onUpdateUserInterface(message: String)
    fun onTransactionFinish(transaction: Transaction)
    fun onExeption(errorMessage: String)
}
