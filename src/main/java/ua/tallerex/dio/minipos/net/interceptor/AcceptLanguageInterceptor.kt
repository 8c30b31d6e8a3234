/*
 * Adds an Accept-Language header with the default locale's language code. The locale is read on
 * every request, so a change applies to the next call.
 */
package ua.tallerex.dio.minipos.net.interceptor

import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Response

class AcceptLanguageInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        val locale = Locale.getDefault()
        return chain.proceed(requestBuilder.addHeader("Accept-Language", locale.language).build())
    }
}
