/*
 * Storage contract for a single string token, where getToken returns a non-null String, so an
 * implementation must supply some value even before saveToken is called.
 */
package ua.tallerex.dio.minipos.interfaces

interface MiniPosTokenRepository {
    fun getToken(): String
    fun saveToken(token: String)
}
