/*
 * Tags every request with a Version-Sdk header that carries the version string given at
 * construction, sent exactly as passed.
 */
package ua.tallerex.dio.minipos.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class SdkVersionInterceptor(private val sdkVersion: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestBuilder = request.newBuilder()
        requestBuilder.addHeader("Version-Sdk", sdkVersion)

        return chain.proceed(requestBuilder.build())
    }
}
