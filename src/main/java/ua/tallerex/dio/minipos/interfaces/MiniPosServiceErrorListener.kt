/*
 * Service error callbacks: general errors arrive as a text message, and the unauthorized case has
 * its own callback with no arguments.
 */
package ua.tallerex.dio.minipos.interfaces

interface MiniPosServiceErrorListener {
    fun onError(text: String)
    fun onUnauthorized()
}
