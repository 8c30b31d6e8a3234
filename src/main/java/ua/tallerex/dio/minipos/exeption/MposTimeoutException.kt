/*
 * An exception that carries only a message and is declared open so other exceptions can extend it.
 */
package ua.tallerex.dio.minipos.exeption

open class MposTimeoutException(message: String) : Exception(message)
