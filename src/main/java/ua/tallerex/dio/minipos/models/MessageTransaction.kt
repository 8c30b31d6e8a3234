/*
 * Immutable value that pairs an integer id with a message, and as a data class it compares equal
 * only when both match.
 */
package ua.tallerex.dio.minipos.models

data class MessageTransaction(val id: Int, val message: String)
