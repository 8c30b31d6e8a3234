/*
 * Fetches a receipt by id on the IO dispatcher and reports the outcome to listeners on the main
 * thread. A successful call whose payload also reports success becomes a Receipt for onSuccess,
 * and a payload failure goes to onFailure. Transport errors are routed through the service error
 * listener, and the receipt listener is told only for codes other than unauthorized.
 */
package ua.tallerex.dio.minipos

import android.util.Log

import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ua.tallerex.dio.minipos.interfaces.MiniPosReceiptListener
import ua.tallerex.dio.minipos.models.Receipt

internal suspend fun MiniPosManager.receiptInBackground(id: String, receiptListener: MiniPosReceiptListener) {
    withContext(Dispatchers.IO) {
        val call = mposRestService.receipt(id)
        val result = mposRestService.execute(call)
        if (result.isSuccess) {
            val data = result.data!!
            if (data.isSuccess) {
                Log.d("MiniPosManager", "receipt SUCCESS")
                val receipt = Receipt(data.message, data.responseType, data.receipt)
                withContext(Dispatchers.Main) {
                    receiptListener.onSuccess(receipt)
                }
            } else {
                Log.d("MiniPosManager", "receipt FAILURE")
                withContext(Dispatchers.Main) {
                    // A null message becomes an empty string.
                    receiptListener.onFailure(data.message ?: "")
                }
            }
        } else if (result.isError) {
            // Without a service error listener, a transport error reaches neither listener.
            if (miniPosServiceErrorListener != null) {
                val error = result.error!!
                when (error.code) {
                    // On 401, only onUnauthorized fires and the receipt listener gets no callback.
                    HttpURLConnection.HTTP_UNAUTHORIZED -> withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onUnauthorized()
                    }
                    0 -> withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onError(error.message)
                        receiptListener.onFailure(error.message)
                    }
                    else -> withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onError(error.message)
                        receiptListener.onFailure(error.message)
                    }
                }
            }
        }
    }
}
