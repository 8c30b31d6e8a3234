/*
 * Plain mutable holder for one transaction, with no Gson annotations. It holds result and error
 * codes, the server TransactionData, amount and card-entry fields, encrypted values and an
 * optional Reversal.
 */
package ua.tallerex.dio.minipos.models

class Transaction {
    var transactionResult = 0
    var mpos_error_code = 0
    var transactionData: TransactionData? = null
    var amount_encrypted: String? = null
    var reversal: Reversal? = null
    /**
     * Unlike the other string fields, sn defaults to an empty string rather than null.
     */
    var sn = ""
    var encryptedLocation: String? = null
    var encryptedIP: String? = null
    var merchant: String? = null
    var purpose: String? = null
    var amount = 0.0
    var emv_data: String? = null
    var pinblock: String? = null
    var track2: String? = null
    var pos_entry_mode: String? = null
    var dukpt_ksn: String? = null
    /**
     * Derived on each read rather than stored, this is true exactly when reversal is non-null.
     */
    val isReversed: Boolean
        get() = reversal != null
}
