/*
 * Mutable receipt value holding a message, a response type and HTML text, all nullable and null by
 * default.
 */
package ua.tallerex.dio.minipos.models

data class Receipt(
    var message: String? = null,
    var responseType: Int? = null,
    var receiptHtml: String? = null
)
