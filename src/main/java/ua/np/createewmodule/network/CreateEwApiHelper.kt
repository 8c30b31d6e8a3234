/*
 * Builds JSON bodies and query strings for CreateEwApi calls and returns the api's Observables
 * unchanged. Catalog codes are wrapped in Ref objects, and their jsonObject is nested under named
 * fields. Address payloads are placed under a top-level data key. The companion functions pull an
 * error text out of a failed HttpException's error body and fall back to an empty string when none
 * can be found. The class holds no state except the api it wraps.
 */
package ua.np.createewmodule.network

import android.text.TextUtils

import io.reactivex.Observable

import org.json.JSONException
import org.json.JSONObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

import ua.np.createewmodule.data.DataWrapper
import ua.np.createewmodule.data.Ref
import ua.np.createewmodule.data.dictionary.address.AddressResult
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.data.request.create_ew.CreateEwRequest
import ua.np.createewmodule.data.request.create_ew.CreateEwResult

/**
 * Every method forwards to the supplied api, so all calls share the base URL and converters that
 * api was built with.
 */
class CreateEwApiHelper (private val api: CreateEwApi) {
    /**
     * Create address with a street
     * @param counterParty - counterparty code
     * @param settlement - settlement code
     * @param street - street code
     * @param building - building number
     * @param apartment - apartment number
     * @return - address result
     */
    fun createAddressWithStreet(
        counterParty: String,
        settlement: String,
        street: String,
        building: String,
        apartment: String
    ): Observable<AddressResult> {
        var data: JSONObject

        data = JSONObject()
        val addressData = JSONObject()
        // Each Ref pairs a catalog name with the given code; the first and last arguments stay
        // "Ref" and null for every reference built in this class.
        val counterpartyRef = Ref("Ref", "Catalog.Counterparties", counterParty, null)
        val settlementRef = Ref("Ref", "Catalog.Settlements", settlement, null)
        val streetRef = Ref("Ref", "Catalog.SettlementStreets", street, null)
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // put before the failure.
        try {
            addressData.put("Counterparty", counterpartyRef.jsonObject)
            addressData.put("Settlement", settlementRef.jsonObject)
            addressData.put("SettlementStreet", streetRef.jsonObject)
            addressData.put("Building", building)
            addressData.put("Flat", apartment)
            data.put("data", addressData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The JSON text is sent with a UTF-8 JSON media type, e.g.
        // {"data":{"Counterparty":{...},"Settlement":{...},"SettlementStreet":{...},"Building":"12","Flat":"5"}}.
        val body = data.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return api.createAddress(body)
    }

    /**
     * Create address with a note
     * @param counterParty - counterparty code
     * @param settlement - settlement code
     * @param note - note
     * @return - address result
     */
    fun createAddressWithNote(
        counterParty: String,
        settlement: String,
        note: String
    ): Observable<AddressResult> {
        var data: JSONObject

        data = JSONObject()
        val addressData = JSONObject()
        val counterpartyRef = Ref("Ref", "Catalog.Counterparties", counterParty, null)
        val settlementRef = Ref("Ref", "Catalog.Settlements", settlement, null)
        // There is no try/catch here, so a JSONException from put would leave this function
        // directly instead of being printed.
        addressData.put("Counterparty", counterpartyRef.jsonObject)
        addressData.put("Settlement", settlementRef.jsonObject)
        // The note takes the place of a street reference, and no Building or Flat fields are sent.
        addressData.put("Note", note)

        data.put("data", addressData)

        val body = data.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return api.createAddress(body)
    }

    @Throws(JSONException::class)
    fun addExpressWaybillNumber(
        documentNumber: String,
        ewNumber: String,
        rowNumber: String
    ): Observable<Ref> {
        // The body carries only the waybill number, e.g. {"ExpressWaybillNumber":"123"}, while the
        // document and row numbers travel in the path.
        val jsonObject = JSONObject()
        jsonObject.put("ExpressWaybillNumber", ewNumber)
        val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return api.addExpressWaybillNumber(documentNumber, rowNumber, body)
    }

    fun getAllWarehouses(city: String, searchString: String): Observable<List<Warehouse>> {
        var where: JSONObject
        // city is referenced in the Catalog.Cities catalog, and the resulting object goes under
        // CityOfWarehouse; searchString is sent unchanged as Search, even when empty.
        val cityOfWarehouse = Ref("Ref", "Catalog.Cities", city, null)

        where = JSONObject()
        try {
            where.put("CityOfWarehouse", cityOfWarehouse.jsonObject)
            where.put("Search", searchString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The filter is passed as one query string, e.g. {"CityOfWarehouse":{...},"Search":"abc"}.
        return api.searchWarehouse(where.toString())
    }

    fun createEw(data: DataWrapper<CreateEwRequest>): Observable<CreateEwResult> {
        return api.createEw(data)
    }

    companion object {

        /**
         * Return string error from failed request
         * @param throwable - error  from get request
         * @return error message
         */
        @JvmStatic
        fun getErrorMessageFromThrowable(throwable: Throwable?): String {
            //Turn it to the json object
            // if it have data than get from data or get from json object
            var errText = ""
            // Only HTTP error responses are read; a null throwable or any other exception type
            // yields "".
            if (throwable != null && throwable is HttpException) {
                val response = (throwable as HttpException).response()
                try {
                    if (response!!.errorBody() != null) {
                        // string() consumes the error body, so it is read just once and parsed
                        // here.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        // A body like {"data":{"error":"..."}} is read from data, otherwise from
                        // the top level; in both cases the lowercase error key is tried before
                        // Error.
                        if (jObjError.has("data")) {
                            val data = jObjError.getJSONObject("data")
                            errText = data.optString("error")
                            // optString returns "" for a missing key, which triggers the fallback;
                            // if neither key exists the result stays "".
                            if (TextUtils.isEmpty(errText)) errText = data.optString("Error")
                        } else {
                            errText = jObjError.optString("error")
                            if (TextUtils.isEmpty(errText)) errText = jObjError.optString("Error")
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON, a non-object data field or a null response end here and
                    // leave errText as "".
                    e.printStackTrace()
                }

            }
            return errText
        }

        /**
         * Return string error from failed request
         * @param throwable - error  from get request
         * @param key - name of the error field in the response body
         * @return error message
         */
        @JvmStatic
        fun getErrorMessageFromThrowable(throwable: Throwable?, key: String): String {
            var errText = ""
            // Unlike the first variant, this reads one caller-chosen top-level key and never looks
            // under data.
            if (throwable != null && throwable is HttpException) {
                val response = (throwable as HttpException).response()
                try {
                    // With ?. a null response fails this check, and "" is returned without
                    // reaching the catch.
                    if (response?.errorBody() != null) {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        // getString throws when the key is missing, and the catch below then
                        // leaves the result as "".
                        errText = jObjError.getString(key)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return errText
        }
    }

}
