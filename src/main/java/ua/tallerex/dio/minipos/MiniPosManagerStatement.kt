/*
 * Fetches statements for a serial number and date range on the IO dispatcher, then reports the
 * outcome on the main thread. An HTTP success is split again by the response's own success flag,
 * and an error result is routed by its code to the service error listener and the statement
 * listener.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.interfaces.MiniPosStatementListener
import ua.tallerex.dio.minipos.models.StatementResponse

internal suspend fun MiniPosManager.requestStatement(
    serialNumber: String,
    startDate: String,
    endDate: String,
    statementListener: MiniPosStatementListener
) {
    // The request runs on IO, while every listener callback below is switched back to Main.
    withContext<Unit>(Dispatchers.IO) {
        val call = mposRestService.statement(serialNumber, startDate, endDate)
        val result = mposRestService.execute(call)

        when {
            result.isSuccess -> {
                val successResponse = result.data as StatementResponse
                // A transport success can still carry a failed response, whose message, or an
                // empty string when null, goes to onFailure.
                if (successResponse.isSuccess) {
                    Log.d("MiniPosManager", "statement SUCCESS")

                    withContext(Dispatchers.Main) {
                        statementListener.onSuccess(successResponse.statements)
                    }
                } else {
                    Log.d("MiniPosManager", "statement FAILURE")

                    withContext(Dispatchers.Main) {
                        statementListener.onFailure(successResponse.message ?: "")
                    }
                }
            }
            // The !! relies on error being non-null whenever isError is true.
            result.isError && miniPosServiceErrorListener != null -> {
                val error = result.error!!

                when (error.code) {
                    0 -> {
                        withContext(Dispatchers.Main) {
                            miniPosServiceErrorListener?.onError(error.message)
                            statementListener.onFailure(error.message)
                        }
                    }
                    // A 401 goes only to onUnauthorized, and the statement listener gets no
                    // callback.
                    401 -> {
                        withContext(Dispatchers.Main) {
                            miniPosServiceErrorListener?.onUnauthorized()
                        }
                    }
                    else -> {
                        // Every code other than 0 and 401 is handled the same way as 0.
                        withContext(Dispatchers.Main) {
                            miniPosServiceErrorListener?.onError(error.message)
                            statementListener.onFailure(error.message)
                        }
                    }
                }
            }
        }
    }
}
