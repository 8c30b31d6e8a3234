/*
 * Declares the Retrofit endpoints of the mPOS server: each method posts to a PHP script and
 * returns an unexecuted Call, whose body is converted into the named model. Most endpoints send
 * form-encoded fields keyed by the terminal serial sn, while merchant sends none.
 * MposRestServiceImpl forwards to these methods and runs the returned Calls through its execute.
 */
package ua.tallerex.dio.minipos.net

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import ua.tallerex.dio.minipos.models.BindResponse
import ua.tallerex.dio.minipos.models.MerchantResponse
import ua.tallerex.dio.minipos.models.ReceiptResponse
import ua.tallerex.dio.minipos.models.StatementResponse
import ua.tallerex.dio.minipos.models.TransactionData
import ua.tallerex.dio.minipos.models.UpdatesResponse

interface IMposService {

    @POST("api/mpos/bind.php")
    @FormUrlEncoded
    fun bind(@Field("sn") sn: String): Call<BindResponse>
    /**
     * Some field keys differ from their parameter names: ip_encrypted is sent as mpos_ip and
     * location_encrypted as mpos_geo. Retrofit omits any field whose value is null, so optional
     * card data can be missing from the form.
     */
    @POST("api/mpos/pay.php")
    @FormUrlEncoded
    fun transaction(@Field("sn") sn: String,
                    @Field("merchant") merchant: String?,
                    @Field("emv_data") emv_data: String?,
                    @Field("track2") track2: String?,
                    @Field("pos_entry_mode") pos_entry_mode: String?,
                    @Field("amount_encrypted") amount_encrypted: String?,
                    @Field("purpose") purpose: String?,
                    @Field("pinblock") pinblock: String?,
                    @Field("dukpt_ksn") dukpt_ksn: String?,
                    @Field("mpos_ip") ip_encrypted: String?,
                    @Field("mpos_geo") location_encrypted: String?
    ): Call<TransactionData>

    @POST("api/mpos/reverse.php")
    @FormUrlEncoded
    fun reverse(@Field("sn") sn: String,
                @Field("id") id: String
    ): Call<TransactionData>

    @POST("api/mpos/statement.php")
    @FormUrlEncoded
    fun statement(@Field("sn") sn: String,
                  @Field("start") start: String,
                  @Field("end") end: String
    ): Call<StatementResponse>

    /**
     * This method has no FormUrlEncoded annotation because it sends no fields, so the POST goes
     * out with an empty body.
     */
    @POST("api/mpos/merchant.php")
    fun merchant(): Call<MerchantResponse>

    @POST("api/mpos/receipt.php")
    @FormUrlEncoded
    fun receipt(@Field("id") id: String): Call<ReceiptResponse>

    /**
     * The production Boolean is sent in its string form, true or false, alongside the version
     * strings.
     */
    @POST("api/mpos/versions.php")
    @FormUrlEncoded
    fun versions(@Field("sn") sn: String,
                 @Field("production") production:Boolean,
                 @Field("mposVersion")mposVersion:String,
                 @Field("applicationVersion") applicationVersion:String,
                 @Field("firmwareVersion") firmwareVersion:String,
                 @Field("contactConfigurationVersion") contactConfigurationVersion:String,
                 @Field("contactCAPKVersion") contactCAPKVersion:String,
                 @Field("contactlessConfigurationVersion") contactlessConfigurationVersion:String,
                 @Field("contactlessCAPKVersion") contactlessCAPKVersion:String
                 ): Call<UpdatesResponse>

}
