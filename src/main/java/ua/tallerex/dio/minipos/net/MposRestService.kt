/*
 * Declares the client-facing API for the mPOS server. The request methods mirror IMposService and
 * only build Calls, while execute runs one of them synchronously and wraps its outcome in a
 * Result. Callers therefore build a Call first and then hand it to execute.
 */
package ua.tallerex.dio.minipos.net

import retrofit2.Call

import ua.tallerex.dio.minipos.models.BindResponse
import ua.tallerex.dio.minipos.models.MerchantResponse
import ua.tallerex.dio.minipos.models.ReceiptResponse
import ua.tallerex.dio.minipos.models.StatementResponse
import ua.tallerex.dio.minipos.models.TransactionData
import ua.tallerex.dio.minipos.models.UpdatesResponse

/**
 * Service for network communication with the mpos-server
 *
 */

interface MposRestService {

    fun bind(sn: String): Call<BindResponse>

    /**
     * Here the parameter names match the form keys mpos_ip and mpos_geo, unlike in the Retrofit
     * interface. The nullable values are passed through unchanged.
     */
    fun transaction(sn: String,
                     merchant: String?,
                     emv_data: String?,
                     track2: String?,
                     pos_entry_mode: String?,
                     amount_encrypted: String?,
                     purpose: String?,
                     pinblock: String?,
                     dukpt_ksn: String?,
                     mpos_ip: String?,
                     mpos_geo: String?): Call<TransactionData>

    fun reverse(sn: String,
                id: String): Call<TransactionData>

    fun statement(sn: String,
                  start: String,
                  end: String): Call<StatementResponse>

    fun merchant(): Call<MerchantResponse>

    fun receipt(id: String): Call<ReceiptResponse>

    fun versions(sn: String,
                 production:Boolean,
                 mposVersion: String,
                 applicationVersion:String,
                 firmwareVersion: String,
                 contactConfigurationVersion:String,
                 contactCAPKVersion:String,
                 contactlessConfigurationVersion:String,
                 contactlessCAPKVersion:String
                 ): Call<UpdatesResponse>

    /**
     * Blocks the calling thread until either the response or a network failure arrives.
     */
    fun <T> execute(call: Call<T>): Result<T>

}
