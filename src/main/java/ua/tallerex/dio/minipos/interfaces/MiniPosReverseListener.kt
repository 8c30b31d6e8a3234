/*
 * Callback pair for a reversal, in which both the Reversal and the error message are nullable, so
 * implementers must handle null in either case.
 */
package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Reversal

interface MiniPosReverseListener {
    fun onSuccess(reversal: Reversal?)
    fun onFailure(errorMessage: String?)
}
