/*
 * Fetches the merchant list through the REST service, then reports the outcome to the listener on
 * the main dispatcher. A transport success whose payload reports failure produces onFailure with
 * an empty message. Transport errors are routed by their error code.
 */
package ua.tallerex.dio.minipos

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ua.tallerex.dio.minipos.interfaces.MiniPosMerchantListener

/**
 * Загружает список мерчантов из REST-сервиса.
 *
 * Callback-и [MiniPosMerchantListener] вызываются на [Dispatchers.Main].
 */
internal suspend fun MiniPosManager.loadMerchant(merchantListener: MiniPosMerchantListener) {
    val operation = mposRestService.merchant()
    val result = mposRestService.execute(operation)
    if (result.isSuccess) {
        // data is asserted non-null on transport success, and the payload's own isSuccess flag
        // separates a business failure from a good response.
        if (result.data!!.isSuccess) {
            Log.d("MiniPosManager", "merchant SUCCESS")
            withContext(Dispatchers.Main) {
                // A null merchant list is passed on as an empty list, so the listener never
                // receives null.
                merchantListener.onSuccess(result.data!!.merchants ?: emptyList())
            }
        } else {
            Log.d("MiniPosManager", "merchant FAILURE")
            withContext(Dispatchers.Main) {
                merchantListener.onFailure("")
            }
        }
    } else if (result.isError) {
        if (miniPosServiceErrorListener != null || merchantListener != null) {
            when (result.error!!.code) {
                // A 401 only calls the service-level onUnauthorized, and merchantListener gets no
                // callback in this case.
                401 -> {
                    withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onUnauthorized()
                    }
                }
                // Code 0 and every other code take the same path: both listeners receive the error
                // message.
                0 -> {
                    withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onError(result.error!!.message)
                        merchantListener.onFailure(result.error!!.message)
                    }
                }
                else -> withContext(Dispatchers.Main) {
                    miniPosServiceErrorListener?.onError(result.error!!.message)
                    merchantListener.onFailure(result.error!!.message)
                }
            }
        }
    }
}
