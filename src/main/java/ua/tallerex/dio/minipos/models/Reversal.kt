/*
 * Mutable value that holds a reversal id and date as nullable strings.
 */
package ua.tallerex.dio.minipos.models

data class Reversal(var id: String? = null, var date: String? = null)
