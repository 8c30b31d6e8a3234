/*
 * Implements MposRestService by forwarding each request method to the Retrofit-generated
 * IMposService, so every call returns a fresh, unexecuted Call. execute then runs that Call
 * synchronously and turns the outcome into a Result: the body on a 2xx status, or an ErrorResponse
 * holding the status code and a localized message read from the Context string resources. Network
 * I/O failures are reported with code 0, so callers handle them on the same path as HTTP errors.
 */
package ua.tallerex.dio.minipos.net

import android.content.Context
import android.util.Log

import java.io.IOException

import retrofit2.Call
import retrofit2.Retrofit

import ua.tallerex.dio.minipos.R
import ua.tallerex.dio.minipos.models.BindResponse
import ua.tallerex.dio.minipos.models.MerchantResponse
import ua.tallerex.dio.minipos.models.ReceiptResponse
import ua.tallerex.dio.minipos.models.StatementResponse
import ua.tallerex.dio.minipos.models.TransactionData
import ua.tallerex.dio.minipos.models.UpdatesResponse

class MposRestServiceImpl(private val context: Context,
                          private val retrofit: Retrofit,
                          private val retrofitService: IMposService
) : MposRestService {

    companion object {
        val TAG = MposRestServiceImpl::class.java.simpleName
    }

    /**
     * Arguments are passed positionally, in the same order as IMposService.transaction. Swapping
     * two nullable Strings would still compile but would send the values under the wrong form
     * keys.
     */
    override fun transaction(sn: String,
                             merchant: String?,
                             emv_data: String?,
                             track2: String?,
                             pos_entry_mode: String?,
                             amount_encrypted: String?,
                             purpose: String?,
                             pinblock: String?,
                             dukpt_ksn: String?,
                             mpos_ip: String?,
                             mpos_geo: String?
    ): Call<TransactionData> =
            retrofitService.transaction(sn, merchant, emv_data, track2, pos_entry_mode, amount_encrypted,
                    purpose, pinblock, dukpt_ksn, mpos_ip, mpos_geo)

    override fun reverse(sn: String, id: String): Call<TransactionData> =
            retrofitService.reverse(sn, id)

    override fun versions(sn: String,
                          production: Boolean,
                          mposVersion: String,
                          applicationVersion: String,
                          firmwareVersion: String,
                          contactConfigurationVersion: String,
                          contactCAPKVersion: String,
                          contactlessConfigurationVersion: String,
                          contactlessCAPKVersion: String): Call<UpdatesResponse> {
        return retrofitService.versions(sn,production,mposVersion,applicationVersion,
                firmwareVersion,contactConfigurationVersion,contactCAPKVersion,
                contactlessConfigurationVersion,contactlessCAPKVersion)
    }

    override fun bind(sn: String): Call<BindResponse> =
            retrofitService.bind(sn)

    override fun statement(sn: String, start: String, end: String): Call<StatementResponse> =
            retrofitService.statement(sn, start, end)

    override fun merchant(): Call<MerchantResponse> =
            retrofitService.merchant()

    override fun receipt(id: String): Call<ReceiptResponse> =
            retrofitService.receipt(id)


    /**
     * Perform a call and process result
     *
     * @param call Retrofit call to execute
     */
    override fun <T> execute(call: Call<T>): Result<T> {
        // Retrofit runs execute on the current thread, and a Call can be executed only once, so
        // each invocation needs a newly created Call.
        try {
            val response = call.execute()

            if (response.isSuccessful) {
                // A successful body can be null, for example on a 204 reply. The Result then holds
                // neither data nor error, so isError and isSuccess are both false.
                return Result.fromData(response.body())
            } else {
                // A non-2xx status is kept as the error code. For example, 404 maps to the
                // error_services message and 418 falls through to error_unknown.
                return Result.fromError(ErrorResponse(response.code(),
                        getErrorMessageByResponseCode(response.code())))
            }

        } catch (e: IOException) {
            // Only IOException is caught here; other exception types propagate to the caller.
            Log.d(TAG, "Response network error:")
            // Code 0 marks a transport failure that has no HTTP status, and it selects the
            // error_network string below.
            return Result.fromError(ErrorResponse(0,
                    getErrorMessageByResponseCode(0)))
        }

    }

    private fun getErrorMessageByResponseCode(statusCode: Int): String {
        val message: String

        message = when (statusCode) {
            0 -> context.getString(R.string.error_network)
            401 -> context.getString(R.string.error_on_server_401)
            403 -> context.getString(R.string.error_on_server_403)
            500, 400 -> context.getString(R.string.error_services)
            404, 502, 503 -> context.getString(R.string.error_services)
            else -> context.getString(R.string.error_unknown)
        }

        return message
    }


}
