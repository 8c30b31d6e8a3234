/*
 * Callback pair that delivers a Receipt on success or an error message string on failure.
 */
package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Receipt

interface MiniPosReceiptListener {
    fun onSuccess(receipt: Receipt)
    fun onFailure(errorMessage: String)
}
