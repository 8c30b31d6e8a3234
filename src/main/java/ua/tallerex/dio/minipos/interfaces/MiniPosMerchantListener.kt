/*
 * Callback pair for a merchant request, giving a list of Merchant on success or an error message
 * string on failure.
 */
package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Merchant

interface MiniPosMerchantListener {
    fun onSuccess(merchant: List<Merchant>)
    fun onFailure(errorMessage: String)
}
