/*
 * Declares the Retrofit endpoints for creating express waybills, attaching them to requests for
 * transportation, calculating available additional services, creating addresses and querying
 * dictionaries. Each call returns an RxJava Observable, so no request is sent until something
 * subscribes to it. Fixed paths resolve against the base URL of the Retrofit instance that builds
 * this interface. The Test variants take a whole URL through @Url instead. The raw RequestBody
 * parameters let CreateEwApiHelper send JSON that it builds itself.
 */
package ua.np.createewmodule.network

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import ua.np.createewmodule.data.DataWrapper
import ua.np.createewmodule.data.ExpressWaybill
import ua.np.createewmodule.data.Ref
import ua.np.createewmodule.data.dictionary.ContactPerson
import ua.np.createewmodule.data.dictionary.address.AddressResult
import ua.np.createewmodule.data.dictionary.address.SettlementList
import ua.np.createewmodule.data.dictionary.address.StreetList
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.data.dictionary.service.AvailableService
import ua.np.createewmodule.data.request.AvailableServicesRequest
import ua.np.createewmodule.data.request.create_ew.CreateEwRequest
import ua.np.createewmodule.data.request.create_ew.CreateEwResult

interface CreateEwApi {

    //Create Ew
    @POST("Documents/ExpressWaybill")
    fun createEw(
        @Body request: DataWrapper<CreateEwRequest>
    ): Observable<CreateEwResult>

    @POST
    fun createEwTest(
        @Url url: String,
        @Body request: DataWrapper<CreateEwRequest>
    ): Observable<CreateEwResult>

    //Request for transportation
    @POST("Documents/RequestForTransportation/FilledOnBaseExpressWaybill/{ewNumber}")
    fun createRfTByEwNumber(
        @Path("ewNumber") ewNumber: String
    ): Observable<Ref>

    /**
     * Both numbers go into the path and no body is sent, so the server works only from the two
     * identifiers.
     */
    @PUT("Documents/RequestForTransportation/{documentNumber}/ExpressWaybill/{ewNumber}")
    fun addExpressWaybillToRfT(
        @Path("documentNumber") documentNumber: String,
        @Path("ewNumber") ewNumber: String
    ): Observable<Ref>

    /**
     * rowNumber is passed as a String path segment; the body is sent as given, and
     * CreateEwApiHelper.addExpressWaybillNumber builds it as a JSON object with an
     * ExpressWaybillNumber field.
     */
    @POST("Documents/RequestForTransportation/{documentNumber}/RecipientsData/ByRowNumber/{rowNumber}")
    fun addExpressWaybillNumber(
        @Path("documentNumber") documentNumber: String,
        @Path("rowNumber") rowNumber: String,
        @Body data: RequestBody
    ): Observable<Ref>

    /**
     * There are no document or row parameters, so the caller must already have put them into the
     * url it passes.
     */
    @POST
    fun addExpressWaybillNumberTest(
        @Url url: String,
        @Body data: RequestBody
    ): Observable<Ref>

    @GET("Documents/ExpressWaybill/{refId}")
    fun getExpressWaybill(@Path("refId") refId: String): Observable<ExpressWaybill>

//Available services
    @POST("AdditionalServices/Calculations/ByDataStructure")
    fun getAvailableServices(@Body request: AvailableServicesRequest): Observable<ArrayList<AvailableService>>

    //Address creation
    @POST("Catalogs/Addresses")
    fun createAddress(@Body data: RequestBody): Observable<AddressResult>

//Dictionary requests
    @GET("ContactInformation/ByPhone/{phone}")
    fun getContactPersonsByPhone(@Path("phone") phone: String, @Query("action") action: String): Observable<List<ContactPerson>>

    /**
     * The search text goes in the q query parameter, which Retrofit URL-encodes.
     */
    @GET("Catalogs/Settlements/ElasticData")
    fun getSettlements(@Query("q") settlement: String): Observable<SettlementList>

    /**
     * settlement limits the street search to one settlement, while q carries the street text.
     */
    @GET("Catalogs/SettlementStreets/ElasticData")
    fun getStreets(@Query("settlement") settlement: String, @Query("q") street: String): Observable<StreetList>

    /**
     * where carries a whole JSON object serialized to a string, as built by
     * CreateEwApiHelper.getAllWarehouses.
     */
    @GET("Catalogs/Addresses")
    fun searchWarehouse(@Query("where") where: String): Observable<List<Warehouse>>

}
