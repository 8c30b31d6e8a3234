/*
 * Sends a reversal request for a serial number and id through the manager's REST service on the IO
 * dispatcher, then reports the result on the main thread. A successful call is split by its
 * payload flag into onSuccess with a Reversal or onFailure with the user message, while call
 * errors go to the separate service error listener.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener
import ua.tallerex.dio.minipos.models.Reversal

/**
 * Requests a reversal on the IO dispatcher and reports the outcome on the main thread.
 */
internal suspend fun MiniPosManager.reverseOnIo(serialNumber: String,
                                                id: String,
                                                reverseListener: MiniPosReverseListener) {
    withContext(Dispatchers.IO) {
        val reverseCall = mposRestService.reverse(serialNumber, id)
        val result = mposRestService.execute(reverseCall)

        // The outer check is whether the call itself succeeded, and the inner check is the
        // payload's own success flag.
        if (result.isSuccess) {

            if (result.data!!.isSuccess) {

                Log.d(MiniPosManager::class.java.simpleName,
                        "reverse SUCCESS")

                val reversal = Reversal(result.data!!.id, result.data!!.date)

                // Listener callbacks are switched to Main so UI code can run inside them.
                withContext(Dispatchers.Main) {
                    reverseListener.onSuccess(reversal)
                }
            }
            else {

                Log.d(MiniPosManager::class.java.simpleName,
                        "reverse FAILURE")

                withContext(Dispatchers.Main) {
                    reverseListener.onFailure(result.data!!.user_message)
                }
            }
        }
        else if (result.isError && miniPosServiceErrorListener != null) {

            // With no service error listener set, an error result triggers no callback at all.
            // Otherwise a 401 code goes to onUnauthorized and any other code goes to onError.
            when(result.error!!.code) {

                401 -> {

                    withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onUnauthorized()
                    }
                }

                else -> {

                    withContext(Dispatchers.Main) {
                        miniPosServiceErrorListener?.onError(result.error.message)
                    }
                }
            }
        }
    }
}
