/*
 * Attaches the session token as the diosid cookie on every request. Without a token repository the
 * cookie is sent with an empty value. The header is added, not replaced, so any existing Cookie
 * header stays.
 */
package ua.tallerex.dio.minipos.net.interceptor

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

import ua.tallerex.dio.minipos.interfaces.MiniPosTokenRepository

class AddCookiesInterceptor(private val tokenRepository: MiniPosTokenRepository?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()
        var cookie = "diosid="
        if (tokenRepository != null) {
            cookie = "diosid=" + tokenRepository.getToken()
        }
        builder.addHeader("Cookie", cookie)
        // The session token is not written to the log
        Log.v("OkHttp", "Adding Header: Cookie")
        return chain.proceed(builder.build())
    }
}
