/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the app calls: login, catalog
 * searches, express waybill creation and printing, payments, electronic receipts, Postomat
 * operations sent through one shared proxy path, and shift and task management. Each method
 * describes one request; most return an RxJava 1 Observable that sends the request only when
 * subscribed, and one returns a Call. Typed results are built by the configured converter, while
 * methods returning Response<ResponseBody> hand the raw status and body to the caller to parse.
 * Methods ending in Test take a full @Url instead of the annotated path. The interface holds no
 * state, so its calls need no fixed order.
 */
package np.ua.awis_mobile.network.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.network.GatewayCall;
import np.ua.awis_mobile.network.model.CreatedEnCurrentDay;
import np.ua.awis_mobile.network.model.DefaultResponse;
import np.ua.awis_mobile.network.model.SignatureCourier;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.catalog.address.AddressListItem;
import np.ua.awis_mobile.network.model.catalog.buildings.Buildings;
import np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.catalog.classifier_names.ClassifierNames;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyByPhone;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyListItem;
import np.ua.awis_mobile.network.model.catalog.customer_loyalty.EncryptedLoyaltyCard;
import np.ua.awis_mobile.network.model.catalog.customer_loyalty.LoyaltyCard;
import np.ua.awis_mobile.network.model.catalog.customer_loyalty.LoyaltyCardDetails;
import np.ua.awis_mobile.network.model.catalog.nomenclature.Nomenclature;
import np.ua.awis_mobile.network.model.catalog.posts.Post;
import np.ua.awis_mobile.network.model.catalog.printer.Printer;
import np.ua.awis_mobile.network.model.catalog.reasons.Reasons;
import np.ua.awis_mobile.network.model.catalog.settlements.SettlementsData;
import np.ua.awis_mobile.network.model.catalog.streets.SettlementStreetData;
import np.ua.awis_mobile.network.model.catalog.streets.Streets;
import np.ua.awis_mobile.network.model.catalog.subtypeofreasons.SubtypeOfReasons;
import np.ua.awis_mobile.network.model.catalog.warehouses.Warehouses;
import np.ua.awis_mobile.network.model.create_ew.AddressResult;
import np.ua.awis_mobile.network.model.create_ew.AvailableServices;
import np.ua.awis_mobile.network.model.create_ew.AvailableServicesRequest;
import np.ua.awis_mobile.network.model.create_ew.CreateEwByIdRequest;
import np.ua.awis_mobile.network.model.create_ew.CreateEwResult;
import np.ua.awis_mobile.network.model.create_ew.CreateRfTResult;
import np.ua.awis_mobile.network.model.create_ew.CreatedEw;
import np.ua.awis_mobile.network.model.create_ew.EwContactPerson;
import np.ua.awis_mobile.network.model.create_ew.FilledOnBaseInternetDocumentResponse;
import np.ua.awis_mobile.network.model.create_ew.RfT;
import np.ua.awis_mobile.network.model.create_ew.TimeInterval;
import np.ua.awis_mobile.network.model.create_ew.WarehouseData;
import np.ua.awis_mobile.network.model.create_ew.WarehousePostOffice;
import np.ua.awis_mobile.network.model.create_ew.create_request.CreateEwRequest;
import np.ua.awis_mobile.network.model.document.calculation.CalculationData;
import np.ua.awis_mobile.network.model.document.calculation.CalculationPrice;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWayBillListItem;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.barcode_history.BarcodeHistory;
import np.ua.awis_mobile.network.model.document.express_waybill.print_form.PrintFormTypes;
import np.ua.awis_mobile.network.model.document.express_waybill.print_form.PrintResult;
import np.ua.awis_mobile.network.model.document.tms.Cost;
import np.ua.awis_mobile.network.model.document.tms.DocumentToLink;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.document.tms.TaskStatistic;
import np.ua.awis_mobile.network.model.document.tms.TmsShift;
import np.ua.awis_mobile.network.model.document.tms.TmsTask;
import np.ua.awis_mobile.network.model.document.tms.TmsTaskPatternModel;
import np.ua.awis_mobile.network.model.document.waybillofpackingcargo.WaybillOfPackingCargo;
import np.ua.awis_mobile.network.model.ereceipt.EReceiptFiscalRegister;
import np.ua.awis_mobile.network.model.ereceipt.EReceiptState;
import np.ua.awis_mobile.network.model.ereceipt.EReceiptStatus;
import np.ua.awis_mobile.network.model.marking.EwPrintData;
import np.ua.awis_mobile.network.model.model_util.ChangeCounterParty;
import np.ua.awis_mobile.network.model.model_util.DataWrapper;
import np.ua.awis_mobile.network.model.model_util.DebtorByPhone;
import np.ua.awis_mobile.network.model.model_util.RecipientCounterParty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.ServerTime;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.network.model.nova_pay.NovaPayFrame;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayResponse;
import np.ua.awis_mobile.network.model.postomat.request.PostomatCancelOrderByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatCancelOrderRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatCreateDocumentServiceByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatCreateDocumentServiceRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatCreateOrderRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatDeleteRfTRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatDownloadCodeByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatDownloadCodeRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatDownloadConfirmationByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatDownloadConfirmationRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatFeedbackByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatFeedbackRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatSetNearestWarehouseRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUpdateOrderByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUpdateOrderRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUploadCodeByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUploadCodeRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUploadConfirmationByIdRequest;
import np.ua.awis_mobile.network.model.postomat.request.PostomatUploadConfirmationRequest;
import np.ua.awis_mobile.network.model.postomat.response.PostomatCreateDocumentServiceResponse;
import np.ua.awis_mobile.network.model.postomat.response.PostomatDownloadCodeByIdResponse;
import np.ua.awis_mobile.network.model.postomat.response.PostomatDownloadCodeResponse;
import np.ua.awis_mobile.network.model.postomat.response.PostomatUploadCodeByIdResponse;
import np.ua.awis_mobile.network.model.postomat.response.PostomatUploadCodeResponse;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.network.model.predict.RequestTimeInterval;
import np.ua.awis_mobile.storage.model.IdentityLoyaltyCard;
import np.ua.awis_mobile.storage.model.Rating;
import np.ua.awis_mobile.storage.model.TaskCancelResult;
import np.ua.awis_mobile.storage.model.TaskIds;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit implements this interface at runtime. The constants below are implicitly public static
 * final and name the query parameters shared by the catalog searches, so renaming one changes the
 * URL of every method that uses it.
 */
public interface ContentService {
    /**
     * Name of the filter parameter. Callers pass the filter as a string, which Retrofit
     * URL-encodes into the query, and a null value drops the parameter entirely.
     */
    String WHERE = "where";
    /**
     * Page-number parameter for paginated catalog queries, used together with LIMIT.
     */
    String PAGE = "page";
    /**
     * Row-count parameter. Most methods take it as a String, but getCancelReasons and
     * getCancelSubReasons take an int, which Retrofit converts to its decimal text, e.g. 50
     * becomes limit=50.
     */
    String LIMIT = "limit";
    /**
     * Free-text search parameter. Some methods write the literal "q" instead of this constant,
     * which produces the same query name.
     */
    String Q = "q";

    /**
     * POST to login
     * Get authorization user data
     *
     * @param requestBody Authorization data
     * @return UserData object with serialized response
     */
    @POST("login")
    Observable<UserData> auth(@Body RequestBody requestBody);

    /**
     * POST to login
     * @param requestBody login request data
     * @return user data
     */
    @POST("login")
    Observable<UserData> getUser(@Body UserData.RequestBody requestBody);

    /**
     * Same body and result as getUser, but the address comes from url, which Retrofit resolves
     * against the base URL and uses in place of the login path, so a relative url still lands
     * under the base URL.
     */
    @POST
    Observable<UserData> getUserTest(@Url String url, @Body UserData.RequestBody requestBody);

    /**
     * POST to login without a body
     * @return user data
     */
    @POST("login")
    Observable<UserData> getRestLoginFromOAuth();

    /**
     * POST without a declared body to a caller-supplied URL, mirroring getRestLoginFromOAuth;
     * since POST needs a body, Retrofit sends an empty one.
     */
    @POST
    Observable<UserData> getRestLoginFromOAuthTest(@Url String url);

    /**
     * Create new Counterparty
     * @param dataWrapperParamCrateCounterParty
     */
    @POST("Catalogs/Counterparties")
    Observable<Counterparty> createCounterParty(@Body DataWrapper dataWrapperParamCrateCounterParty);

    /**
     * POST to Catalogs/Addresses
     * Create new Address
     *
     * @param dataWrapperParamCrateAddress Object for add new address
     * @return
     */
    @POST("Catalogs/Addresses")
    Observable<Address> createAddresses(@Body DataWrapper dataWrapperParamCrateAddress);

    /**
     * POST to Catalogs/Addresses
     * Create new Address
     *
     * @param bodyRequest
     * @return
     */
    @POST("Catalogs/Addresses")
    Observable<AddressResult> createAddress(@Body RequestBody bodyRequest);

    /**
     * POST to Catalogs/Buildings
     * Create new Building
     *
     * @param dataWrapperParamCrateBuilding Object for add new building
     * @return
     */
    @POST("Catalogs/Buildings")
    Observable<Buildings> createBuilding(@Body DataWrapper dataWrapperParamCrateBuilding);


    /**
     * GET to Catalogs/ContactPersons
     * Get search Contact Persons lists
     *
     * @param q     string Search request
     * @param where Object parameters for required filtering
     * @return List of Contact Persons
     */
    @GET("Catalogs/ContactPersons")
    Observable<List<ContactPerson>> getContactPerson(@Query(Q) String q, @Query(WHERE) String where);

    /**
     * GET to Catalogs/Buildings
     * Get search Buildings lists
     *
     * @param q     string Search request
     * @param where Object parameters for required filtering
     * @return List of Buildings
     */
    @GET("Catalogs/Buildings")
    Observable<List<Buildings>> getBuilding(@Query(Q) String q, @Query(WHERE) String where);

    /**
     * GET to Catalogs/Warehouses/{warehouseRef}
     * Get  warehouse info by Ref system
     *
     * @return Warehouse details
     */
    @GET("Catalogs/Warehouses/{warehouseRef}")
    Observable<Warehouses> getWarehouseDetail(@Path("warehouseRef") String warehouseRef);

    /**
     * GET to Catalogs/Streets
     * Get search Streets lists
     *
     * @param searchSettlements string Search request
     * @param where             Object parameters for required filtering.
     * @return List of Streets
     */
    @GET("Catalogs/Streets")
    Observable<List<Streets>> getStreet(@Query(Q) String searchSettlements, @Query(WHERE) String where);

    /**
     * GET to Catalogs/Cities
     * Get search Cities
     *
     * @param memorySearchCities - string Search request
     * @return List of CityCatalog
     */
    @GET("Catalogs/Cities")
    Observable<List<CityCatalog>> getCity(@Query(Q) String memorySearchCities);

    /**
     * Sends the caller-built JSON body unchanged, with the declared Content-Type header. The
     * result is the raw Response, so with the RxJava adapter a non-2xx status arrives as a value
     * rather than an error and the caller must check it. Three other methods post to this same
     * path, so only the body content separates them.
     */
    @Headers({"Content-Type: application/json"})
    @POST("clients/courier/index.php")
    Observable<Response<ResponseBody>> getNovaPayFrameUrlForPayment(@Body RequestBody requestBody);

    /**
     * getNovaPayFrameUrlForPayment sent to the given url instead of the fixed path; body, header
     * and raw response handling are the same.
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> getNovaPayFrameUrlForPaymentTest(@Url String url, @Body RequestBody requestBody);

    /**
     * Posts to the same path as getNovaPayFrameUrlForPayment. The returned configuration is left
     * unparsed in the raw response body for the caller.
     */
    @Headers({"Content-Type: application/json"})
    @POST("clients/courier/index.php")
    Observable<Response<ResponseBody>> getPaymentConfig(@Body RequestBody requestBody);

    /**
     * URL-overriding form of getPaymentConfig, with identical body and header handling.
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> getPaymentConfigTest(@Url String url, @Body RequestBody requestBody);

    /**
     * Generic JSON call to the shared path. The caller builds the whole request body, so this
     * method adds nothing beyond the content type, and it returns the raw response.
     */
    @Headers({"Content-Type: application/json"})
    @POST("clients/courier/index.php")
    Observable<Response<ResponseBody>> rpcRequest(@Body RequestBody requestBody);

    /**
     * rpcRequest sent to an explicit url instead of the fixed path.
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> rpcRequestTest(@Url String url, @Body RequestBody requestBody);

    /**
     * Also posts to the shared path and differs from rpcRequest only by name, so the body the
     * caller supplies decides what the server does.
     */
    @Headers({"Content-Type: application/json"})
    @POST("clients/courier/index.php")
    Observable<Response<ResponseBody>> rpcClose(@Body RequestBody requestBody);

    /**
     * rpcClose sent to an explicit url.
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Observable<Response<ResponseBody>> rpcCloseTest(@Url String url, @Body RequestBody requestBody);

    /**
     * GET to Catalogs/CargoDescription
     * Get search cargo description
     *
     * @param nameNote - string Search request
     * @param where    Object parameters for required filtering
     * @return List of CargoDescription
     */
    @GET("Catalogs/CargoDescription")
    Observable<List<CargoDescription>> getCargoDescription(@Query(Q) String nameNote, @Query(WHERE) String where);

    /**
     * GET to Catalogs/Addresses
     * Get search warehouse by parameters where.
     *
     * @return List of Warehouse
     */
    @GET("Catalogs/Addresses")
    Observable<List<WarehouseData>> searchWarehouse(@Query(WHERE) String where);

    /**
     * POST to Documents/InternetDocument/ExpressWaybillByList
     * Create express waybills from a list of internet documents
     *
     * @param data - upload data with Id list
     * @return CreatedEw
     */
    @POST("Documents/InternetDocument/ExpressWaybillByList")
    Observable<CreatedEw> createEwFromIdList(@Body RequestBody data);

    /**
     * Same upload as createEwFromIdList but to a caller-supplied url. The RequestBody is sent as
     * built, without passing through the converter.
     */
    @POST
    Observable<CreatedEw> createEwFromIdListTest(@Url String url, @Body RequestBody data);

    /**
     * GET to Documents/ExpressWaybill/CreateInCurrentDay
     * @return
     */
    @GET("Documents/ExpressWaybill/CreateInCurrentDay")
    Observable<ArrayList<CreatedEnCurrentDay>> createdEnCurrentDay();

    /**
     * Fetches the barcode history of one express waybill. The id is URL-encoded into the path
     * segment, and Retrofit rejects the call if it is null.
     */
    @GET("Documents/ExpressWaybill/{expressWayBillId}/BarcodeHistory")
    Observable<List<BarcodeHistory>> getBarcodeHistory(@Path("expressWayBillId") String expressWayBillId);

    /**
     * POST to Documents/ExpressWaybill
     * Create new Express Waybill
     *
     * @param dataWrapperWithBody
     * @return
     */
    @POST("Documents/ExpressWaybill")
    Observable<ExpressWaybillModel> createExpressWaybill(@Body DataWrapper dataWrapperWithBody);

    /**
     * POST to Documents/ExpressWaybill
     * Create new Express Waybill
     *
     * @param dataWrapperWithBody
     * @return
     */
    @POST("Documents/ExpressWaybill")
    Observable<CreateEwResult> createEw(@Body DataWrapper<CreateEwRequest> dataWrapperWithBody);

    /**
     * POST to Documents/ExpressWaybill/FilledOnBaseInternetDocument
     * Create new Express Waybill
     *
     * @param requestBody
     * @return
     */
    @POST("Documents/ExpressWaybill/FilledOnBaseInternetDocument")
    Observable<FilledOnBaseInternetDocumentResponse> createEwById(@Body CreateEwByIdRequest requestBody);

    /**
     * GET to Documents/ExpressWaybill
     * Get search express waybill by parameters where.
     *
     * @return List of ExpressWaybillListItem
     */
    @GET("Documents/ExpressWaybill")
    Observable<List<ExpressWayBillListItem>> getExpressWaybillList(@Query(Q) String searchRequest, @Query(WHERE) String where);

    /**
     * POST to AttachDocument/Audio
     * <p/>
     * Upload courier recording to server
     *
     * @param requestID      request parts
     * @param audio          audio recording
     * @return
     */
    @Multipart
    @POST("AttachDocument/Audio")
    Observable<Ref> uploadCourierCall(
            @PartMap Map<String, RequestBody> requestID,
            @Part MultipartBody.Part audio);

    @Multipart
    @POST("AttachDocument/Image")
    Observable<Ref> uploadImage(
            @PartMap Map<String, RequestBody> requestID,
            @Part MultipartBody.Part file);

    /**
     * Uploads the courier signature as a single self-describing multipart part, with no extra
     * fields, and returns a Ref.
     */
    @Multipart
    @POST("AttachDocument/SignatureCourier")
    Observable<Ref> uploadCourierSignature(@Part MultipartBody.Part file);

    /**
     * Reads back the stored courier signature. The declared Content-Type header is sent even
     * though this GET has no body.
     */
    @Headers({"Content-Type: application/json"})
    @GET("AttachDocument/SignatureCourier")
    Observable<SignatureCourier> getCourierSignature();

    /**
     * POST to Documents/ExpressWaybill/{expressWayBillRef}/PrintForm
     * Get print form of the express waybill
     *
     * @param expressWayBillRef express waybill ref
     * @param a4                print parameters
     * @return PrintResult
     */
    @POST("Documents/ExpressWaybill/{expressWayBillRef}/PrintForm")
    Observable<PrintResult> printData(@Path("expressWayBillRef") String expressWayBillRef, @Body DataWrapper a4);

    /**
     * Reads the gateway call acceptance data; takes no parameters.
     */
    @GET("User/Gateway/Call/Acceptance")
    Observable<GatewayCall> getGatewayCall();

    /**
     * getGatewayCall against a caller-supplied url.
     */
    @GET
    Observable<GatewayCall> getGatewayCallTest(@Url String url);

    /**
     * Lists the print form types available for express waybills.
     */
    @GET("Documents/ExpressWaybill/PrintFormTypes")
    Observable<List<PrintFormTypes>> getPrintFormTypes();

    /**
     * Lists printers for the given user ref; the ref fills one path segment.
     */
    @GET("Catalogs/Users/{userRef}/Printers")
    Observable<List<Printer>> getPrintersByUser(@Path("userRef") String userRef);

    /**
     * GET that cancels a preauthorised payment for a waybill. The argument named ewNumberRef fills
     * the {ewNumber} segment, and the raw response lets the caller inspect the status directly.
     */
    @GET("Documents/Payment/CancelPreauth/{ewNumber}/PaymentForAfterPayment")
    Observable<Response<ResponseBody>> cancelOnlinePay(@Path("ewNumber") String ewNumberRef);

    /**
     * Calls the Postauth endpoint for the waybill identifier. Like cancelOnlinePay, it is a GET
     * whose result stays a raw response.
     */
    @GET("Documents/Payment/Postauth/{ewNumber}")
    Observable<Response<ResponseBody>> doOnlinePay(@Path("ewNumber") String ewNumberRef);

    /**
     * POST to Pricing/CalculationsFromAX
     *
     * @param dataWrapperParamCalculation calculation parameters
     * @return calculation price
     */
    @POST("Pricing/CalculationsFromAX")
    Observable<CalculationPrice> calculateDelivery(@Body DataWrapper dataWrapperParamCalculation);

    /**
     * Uses the same path template as getExpressWaybill but returns the unparsed body, for callers
     * that need the raw JSON or the status code.
     */
    @GET("Documents/ExpressWaybill/{ewRefId}")
    Observable<Response<ResponseBody>> getEwByRefId(@Path("ewRefId") String ewRefId);

    /**
     * GET to Catalogs/Nomenclature
     * Get search nomenclature
     *
     * @param nameNote - string Search request
     * @param where    Object parameters for required filtering
     * @return List of Nomenclature
     */
    @GET("Catalogs/Nomenclature")
    Observable<List<Nomenclature>> getNomenclature(@Query(Q) String nameNote, @Query(WHERE) String where);

    /**
     * GET to Catalogs/ClassifierNames
     * Get classifier names page
     *
     * @param where Object parameters for required filtering
     * @param limit - Number of rows in results
     * @param page  - result page number (pagination)
     * @return List of ClassifierNames
     */
    @GET("Catalogs/ClassifierNames")
    Observable<List<ClassifierNames>> getNameDebug(@Query(WHERE) String where, @Query(LIMIT) String limit, @Query(PAGE) String page);


    /**
     * GET to Catalogs/ClassifierNames
     * Get search classifier names
     *
     * @param nameNote - string Search request
     * @param where    Object parameters for required filtering
     * @return List of ClassifierNames
     */
    @GET("Catalogs/ClassifierNames")
    Observable<List<ClassifierNames>> getName(@Query(Q) String nameNote, @Query(WHERE) String where);

    /**
     * POST to Documents/ExpressWaybill/PaymentEWallet
     *
     * @param dataWrapperParamWallet payment parameters
     * @return
     */
    @POST("Documents/ExpressWaybill/PaymentEWallet")
    Observable<Response<ResponseBody>> paymentEWallet(@Body DataWrapper dataWrapperParamWallet);

    /**
     * Creates a Postomat order from the wrapped request. Unlike the other Postomat calls, it has
     * its own path instead of the shared proxy path.
     */
    @POST("Documents/InternetDocument/Postomat/Order")
    Observable<DefaultResponse> createPostomatOrder(@Body DataWrapper<PostomatCreateOrderRequest> orderData);

    /**
     * Builds a request for transportation from the express waybill number in the path; no body is
     * declared.
     */
    @POST("Documents/RequestForTransportation/FilledOnBaseExpressWaybill/{ewNumber}")
    Observable<CreateRfTResult> createRfTByEwNumber(@Path("ewNumber") String ewNumber);

    /**
     * Counterpart of createRfTByEwNumber that starts from an internet document number; both return
     * CreateRfTResult.
     */
    @POST("Documents/RequestForTransportation/FilledOnBaseInternetDocument/{number}")
    Observable<CreateRfTResult> createRequestForTransportation(@Path("number") String number);

    /**
     * First of the Postomat operations sent to the single ProxyAPI path. They all share the HTTP
     * method and URL, so the wrapped request model is the only difference between them, and its
     * serialized form must carry that difference.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatCreateDocumentServiceResponse> createDocumentService(@Body DataWrapper<PostomatCreateDocumentServiceRequest> request);

    /**
     * By-id form of createDocumentService, with the same path and response type but a different
     * request model.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatCreateDocumentServiceResponse> createDocumentServiceById(@Body DataWrapper<PostomatCreateDocumentServiceByIdRequest> request);

    /**
     * Updates a Postomat order through the proxy path; the outcome comes back as a
     * DefaultResponse.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> updatePostomatOrder(@Body DataWrapper<PostomatUpdateOrderRequest> request);

    /**
     * By-id form of updatePostomatOrder.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> updatePostomatOrderById(@Body DataWrapper<PostomatUpdateOrderByIdRequest> request);

    /**
     * Sets the nearest warehouse for a Postomat order through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> setPostomatNearestWarehouse(@Body DataWrapper<PostomatSetNearestWarehouseRequest> request);

    /**
     * Deletes the request for transportation of a Postomat order through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> postomatDeleteRfT(@Body DataWrapper<PostomatDeleteRfTRequest> request);

    /**
     * Cancels a Postomat order through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> cancelPostomatOrder(@Body DataWrapper<PostomatCancelOrderRequest> request);

    /**
     * By-id form of cancelPostomatOrder.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> cancelPostomatOrderById(@Body DataWrapper<PostomatCancelOrderByIdRequest> request);

    /**
     * Requests an upload code. Its response model differs from the by-id variant, so the two
     * results are not interchangeable.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatUploadCodeResponse> getPostomatUploadCode(@Body DataWrapper<PostomatUploadCodeRequest> request);

    /**
     * By-id form of getPostomatUploadCode, with its own response type.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatUploadCodeByIdResponse> getPostomatUploadCodeById(@Body DataWrapper<PostomatUploadCodeByIdRequest> request);

    /**
     * Sends an upload confirmation through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatUploadConfirmation(@Body DataWrapper<PostomatUploadConfirmationRequest> request);

    /**
     * By-id form of sendPostomatUploadConfirmation.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatUploadConfirmationById(@Body DataWrapper<PostomatUploadConfirmationByIdRequest> request);

    /**
     * Sends a download confirmation through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatDownloadConfirmation(@Body DataWrapper<PostomatDownloadConfirmationRequest> request);

    /**
     * By-id form of sendPostomatDownloadConfirmation.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatDownloadConfirmationById(@Body DataWrapper<PostomatDownloadConfirmationByIdRequest> request);

    /**
     * Sends Postomat feedback through the proxy path.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatFeedback(@Body DataWrapper<PostomatFeedbackRequest> request);

    /**
     * By-id form of sendPostomatFeedback.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<DefaultResponse> sendPostomatFeedbackById(@Body DataWrapper<PostomatFeedbackByIdRequest> request);

    /**
     * Requests a download code, parsed into its own response model.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatDownloadCodeResponse> getPostomatDownloadCode(@Body DataWrapper<PostomatDownloadCodeRequest> request);

    /**
     * By-id form of getPostomatDownloadCode.
     */
    @POST("ProxyAPI/NovaBox")
    Observable<PostomatDownloadCodeByIdResponse> getPostomatDownloadCodeById(@Body DataWrapper<PostomatDownloadCodeByIdRequest> request);

    /**
     * City search with filter, text and row limit. Unlike getCity it returns an ArrayList and
     * accepts a limit, and any argument passed as null is left out of the query.
     */
    @GET("Catalogs/Cities")
    Observable<ArrayList<CityCatalog>> getCities(@Query(WHERE) String filter, @Query(Q) String query, @Query(LIMIT) String limit);

    /**
     * Get post office by the where filter
     * @param filter - json like filter object
     * @return post office warehouse
     */
    @GET("Catalogs/Addresses")
    Observable<WarehousePostOffice> getWarehousePostOffice(@Query(WHERE) String filter);

    /**
     * Posts mobile device registration data. The result is raw, so the caller decides what counts
     * as success.
     */
    @POST("Catalogs/MobileDevices/RegistrationData")
    Observable<Response<ResponseBody>> mobileDeviceFixate(@Body DataWrapper data);

    /**
     * Searches streets inside one settlement: uuid is sent as settlement and query as q, both as
     * query parameters.
     */
    @GET("Catalogs/SettlementStreets/ElasticData")
    Observable<SettlementStreetData> getSettlementStreets(@Query("settlement") String uuid, @Query("q") String query);

    /**
     * Free-text settlement search that returns one SettlementsData object rather than a list.
     */
    @GET("Catalogs/Settlements/ElasticData")
    Observable<SettlementsData> getSettlements(@Query("q") String s);

    /**
     * Lists refs of the active system users at a warehouse; the warehouse ref fills the path
     * segment.
     */
    @GET("Catalogs/Warehouses/{warehouseRef}/ActiveSystemUsers")
    Observable<List<Ref>> getActiveUsers(@Path("warehouseRef") String refId);

    /**
     * Reads the server's current time from the now endpoint.
     */
    @GET("now")
    Observable<ServerTime> getServerTime();

    /**
     * Address search by text and filter, parsed as full Address objects; getAddressListItems and
     * getAddresses call the same path with paging.
     */
    @GET("Catalogs/Addresses")
    Observable<List<Address>> getAddress(@Query(Q) String q, @Query(WHERE) String where);

    /**
     * Counterparty search returning list items; getCounterparties calls the same path with a row
     * limit and returns an ArrayList.
     */
    @GET("Catalogs/Counterparties")
    Observable<List<CounterpartyListItem>> getCounterPartyList(@Query(Q) String q, @Query(WHERE) String where);

    /**
     * Argument order is where, q, limit, unlike getCounterPartyList, which takes q first. Swapping
     * them sends the filter as the search text.
     */
    @GET("Catalogs/Counterparties")
    Observable<ArrayList<CounterpartyListItem>> getCounterparties(@Query(WHERE) String where, @Query(Q) String q, @Query(LIMIT) String limit);

    /**
     * Fetches one counterparty by the id in the path.
     */
    @GET("Catalogs/Counterparties/{counterPartyId}")
    Observable<Counterparty> getCounterParty(@Path("counterPartyId") String counterPartyId);

    /**
     * Looks up counterparties by phone. The phone string is encoded into the path, so characters
     * outside the path-safe set are percent-encoded.
     */
    @GET("Catalogs/Counterparties/ByPhone/{phone}")
    Observable<List<CounterpartyByPhone>> getCounterPartyByPhone(@Path("phone") String phone);

    /**
     * Checks debtor data by phone, with action sent as a query parameter. The path variable is
     * spelled Phone with a capital letter and must match the annotation exactly.
     */
    @GET("ContactInformation/ByPhone/{Phone}")
    Observable<DebtorByPhone> checkDebtorByPhone(@Path("Phone") String phone, @Query("action") String action);

    /**
     * Fetches a parsed express waybill by ref; getEwByRefId uses the same path template.
     */
    @GET("Documents/ExpressWaybill/{documentRef}")
    Observable<ExpressWaybillModel> getExpressWaybill(@Path("documentRef") String documentRef);

    /**
     * Fetches the cost of a waybill, parsed as CalculationData.
     */
    @GET("Documents/ExpressWaybill/{uuid}/Cost")
    Observable<CalculationData> getExpressWaybillCost(@Path("uuid") String uuid);

    /**
     * Uses the same ContactInformation/ByPhone path as checkDebtorByPhone but parses the response
     * as a list of contact persons, so the two results are not interchangeable.
     */
    @GET("ContactInformation/ByPhone/{phone}")
    Observable<List<EwContactPerson>> getContactPersonsByPhone(@Path("phone") String phone, @Query("action") String action);

    /**
     * Paged address search. Page and limit pass through as strings, so the caller does any paging
     * arithmetic; for example, page "2" with limit "20" is sent exactly so.
     */
    @GET("Catalogs/Addresses")
    Observable<List<AddressListItem>> getAddressListItems(@Query(WHERE) String where, @Query(Q) String q, @Query(LIMIT) String limit, @Query(PAGE) String page);

    /**
     * Same paged query as getAddressListItems, parsed into full Address objects.
     */
    @GET("Catalogs/Addresses")
    Observable<List<Address>> getAddresses(@Query(WHERE) String where, @Query(Q) String q, @Query(LIMIT) String limit, @Query(PAGE) String page);

    /**
     * Posts a payment document and returns the raw response.
     */
    @POST("Documents/Payment")
    Observable<Response<ResponseBody>> mrroPayment(@Body DataWrapper data);

    /**
     * Authenticates with the electronic receipt endpoints using a caller-built body.
     */
    @POST("EReceipt/Authentication")
    Observable<EReceiptStatus> eReceiptAuth(@Body RequestBody data);

    /**
     * Submits a fiscal check. Like authentication and shift opening, its outcome is an
     * EReceiptStatus.
     */
    @POST("EReceipt/FiscalCheck")
    Observable<EReceiptStatus> createEReceipt(@Body RequestBody data);

    /**
     * Reads the cash register state with a POST, so the request data travels in the caller-built
     * body rather than the query.
     */
    @POST("EReceipt/CashRegisterState")
    Observable<EReceiptState> getEReceiptState(@Body RequestBody data);

    /**
     * Reads the fiscal register data; takes no parameters.
     */
    @GET("EReceipt/FiscalRegister")
    Observable<EReceiptFiscalRegister> getEReceiptFiscalRegister();

    /**
     * Reads the current electronic receipt authorization status; no body is sent.
     */
    @GET("EReceipt/Authorization")
    Observable<EReceiptStatus> getEReceiptAuthStatus();

    /**
     * Opens a shift, sending the body as built.
     */
    @POST("EReceipt/OpeningShift")
    Observable<EReceiptStatus> openShift(@Body RequestBody openShiftRequest);

    /**
     * Loyalty card search by number, parsed as LoyaltyCard.
     */
    @GET("Catalogs/CustomerLoyaltyCard")
    Observable<List<LoyaltyCard>> getCustomerLoyaltyCard(@Query(Q) String cardNum);

    /**
     * Same request as getCustomerLoyaltyCard, parsed instead into the storage model
     * IdentityLoyaltyCard.
     */
    @GET("Catalogs/CustomerLoyaltyCard")
    Observable<List<IdentityLoyaltyCard>> getIdentityLoyaltyCard(@Query(Q) String cardNum);

    /**
     * Fetches one card by the number in the path, parsed as IdentityLoyaltyCard.
     */
    @GET("Catalogs/CustomerLoyaltyCard/{number}")
    Observable<IdentityLoyaltyCard> getCustomerCard(@Path("number") String number);

    /**
     * Same path template as getCustomerCard, but the segment holds a card ref and the result is
     * parsed as LoyaltyCardDetails.
     */
    @GET("Catalogs/CustomerLoyaltyCard/{loyaltyCardRef}")
    Observable<LoyaltyCardDetails> getDetailsCustomerLoyaltyCard(@Path("loyaltyCardRef") String loyaltyCardRef);

    /**
     * Posts caller-built data to ComplianceConditions and returns the raw response.
     */
    @POST("Catalogs/CustomerLoyaltyCard/ComplianceConditions")
    Observable<Response<ResponseBody>> getComplianceConditions(@Body RequestBody data);

    /**
     * getComplianceConditions against a caller-supplied url.
     */
    @POST
    Observable<Response<ResponseBody>> getComplianceConditionsTest(@Url String url, @Body RequestBody data);

    /**
     * Cancellation reasons filtered by where, with the row limit taken as an int.
     */
    @GET("Catalogs/Reasons")
    Observable<ArrayList<Reasons>> getCancelReasons(@Query(WHERE) String where, @Query(LIMIT) int limit);

    /**
     * Subtypes of cancellation reasons, limited only by row count.
     */
    @GET("Catalogs/SubtypeOfReasons")
    Observable<ArrayList<SubtypeOfReasons>> getCancelSubReasons(@Query(LIMIT) int limit);

    /**
     * Changes the recipient counterparty of a waybill with PUT. Despite the get prefix it sends
     * data, and the raw response carries the result.
     */
    @PUT("Documents/ExpressWaybill/{ewNumber}/CounterpartyRecipient")
    Observable<Response<ResponseBody>> getChangeCounterParty(@Path("ewNumber") String ewNumber,
                                                 @Body RequestBody counterParty);

    /**
     * getChangeCounterParty with the whole url supplied by the caller, so the waybill number must
     * already be inside it.
     */
    @PUT
    Observable<Response<ResponseBody>> getChangeCounterPartyTest(@Url String url,
                                                     @Body RequestBody counterParty);

    /**
     * Fetches print data for a document. q narrows the request and can be null to omit it.
     */
    @GET("Documents/ExpressWaybill/{refId}/PrintForm")
    Observable<List<EwPrintData>> getEwPrintData(@Path("refId") String internetDocumentId, @Query(value = "q") String q);

    /**
     * Fetches the payment frame data as a parsed NovaPayFrame, unlike the raw calls to the shared
     * courier path.
     */
    @GET("NovaPay/Frame")
    Observable<NovaPayFrame> getNovaPayFrameUrl();

    /**
     * Fetches one request for transportation by ref.
     */
    @GET("Documents/RequestForTransportation/{refId}")
    Observable<RfT> getRequestForTransportation(@Path("refId") String refId);

    /**
     * Lists recipient counterparties for a waybill uuid.
     */
    @GET("Documents/ExpressWaybill/RecipientCounterparties/{refId}")
    Observable<List<RecipientCounterParty>> getRecipientCounterPartyList(@Path("refId") String expressWayBillUuid);

    /**
     * Asks whether the recipient counterparty of a document can be changed, parsed as
     * ChangeCounterParty.
     */
    @GET("Documents/ExpressWaybill/{refId}/PossibilityOfChangeCounterparty")
    Observable<ChangeCounterParty> getIsPossibilityChangeCounterparty(@Path("refId") String documentUuid);

    /**
     * getIsPossibilityChangeCounterparty with an explicit url.
     */
    @GET
    Observable<ChangeCounterParty> getIsPossibilityChangeCounterpartyTest(@Url String url);

    /**
     * GET on the SMSCounterpartyRecipient path of a waybill. sendCodeToChangeRecipientCounterParty
     * uses the same path with POST and a body, so the HTTP method alone separates the two.
     */
    @GET("Documents/ExpressWaybill/{refId}/SMSCounterpartyRecipient")
    Observable<Response<ResponseBody>> sendSmsToChangeRecipientCounterParty(@Path("refId") String expressWayBillUuid);

    /**
     * Pays for a waybill through paymentNovaPay, with a typed, wrapped request and a parsed
     * response.
     */
    @POST("Documents/ExpressWaybill/PaymentNovaPay")
    Observable<PaymentNovaPayResponse> paymentNovaPay(@Body DataWrapper<PaymentNovaPayRequest> novaPayRequest);

    /**
     * POST counterpart of sendSmsToChangeRecipientCounterParty. The body parameter is named
     * marking, but it is sent as whatever RequestBody the caller builds.
     */
    @POST("Documents/ExpressWaybill/{refId}/SMSCounterpartyRecipient")
    Observable<Response<ResponseBody>> sendCodeToChangeRecipientCounterParty(@Path("refId") String expressWayBillUuid,
                                                                             @Body RequestBody marking);

    /**
     * Fills two path segments, the waybill ref and the barcode, and percent-encodes both.
     */
    @GET("Documents/ExpressWaybill/{ewNumber}/Barcode/{barcode}")
    Observable<Response<ResponseBody>> getMarkingByBarcode(@Path("ewNumber") String ewRefId, @Path("barcode") String barcode);

    /**
     * Sends one request that covers the waybills in the wrapped data.
     */
    @POST("Documents/ExpressWaybill/MassClosing")
    Observable<Response<ResponseBody>> sendMassClosing(@Body DataWrapper data);

    /**
     * sendMassClosing to an explicit url.
     */
    @POST
    Observable<Response<ResponseBody>> sendMassClosingTest(@Url String url, @Body DataWrapper data);

    /**
     * Resolves card data from an encrypted card string in the path. As a path value, a slash in
     * the string is percent-encoded rather than splitting the path.
     */
    @GET("LoyaltyCards/Data/ForCipher/{encryptedCard}")
    Observable<EncryptedLoyaltyCard> getEncryptedCard(@Path("encryptedCard") String encryptedCard);

    /**
     * Request to cancel Close ew operation
     *
     * @param data Json string param
     * @see TaskCancelResult
     */
    @POST("Documents/ExpressWaybill/MassCancelClosing")
    Observable<TaskCancelResult> cancelCloseEw(@Body RequestBody data);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded", "Accept: application/json"})
    @POST
    Call<DefaultResponse> revokeOAuthToken(
            @Url String path,
            @Field("token") String token,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret);


    /*
        ###############################################
        #                   TMS                       #
        ###############################################
     */

    @GET("TMS/MyShift")
    Observable<TmsShift> getShift(@Query("startTime") String startTime, @Query("endTime") String endTime, @Query("getTime") int getTime);

    /**
     * Fetches the shift from a fully built url, so the startTime, endTime and getTime parameters
     * of getShift must already be part of that url.
     */
    @GET
    Observable<TmsShift> getShiftTest(@Url String path);

    /**
     * Same MyShift path as getShift, but the onlyTasksIDs value is sent instead of the time range
     * and the response is parsed as TaskIds rather than TmsShift.
     */
    @GET("TMS/MyShift")
    Observable<TaskIds> getShiftIds(@Query("onlyTasksIDs") int onlyTasksIDs);

    /**
     * Reads shift statistics. The argument named uuid is sent under the where key, written as a
     * literal rather than the WHERE constant.
     */
    @GET("TMS/MyShift/Statistics")
    Observable<TaskStatistic> getTaskStatistic(@Query("where") String uuid);

    /**
     * Lists ratings under the ForwarderRef key; query names are sent exactly as written, capitals
     * included.
     */
    @GET("TMS/MyShift/Rating")
    Observable<List<Rating>> getRatings(@Query("ForwarderRef") String uuid);

    /**
     * Fetches the current data of one task by its ref.
     */
    @GET("TMS/MyTasks/{taskId}")
    Observable<TmsTask> getTaskChanges(@Path("taskId") String taskSelectedRefId);

    /**
     * Sends one task's data with PUT and returns the updated TmsTask.
     */
    @PUT("TMS/MyTasks/{taskId}")
    Observable<TmsTask> putTaskChanges(@Path("taskId") String taskSelectedRefId, @Body DataWrapper changedTask);

    /**
     * Updates several tasks in one PUT and returns only a Ref.
     */
    @PUT("TMS/MyTasks/MassUpdating")
    Observable<Ref> putTaskChangesAll(@Body DataWrapper listTaskModel);

    /**
     * Posts task status changes as a raw body.
     */
    @POST("TMS/MyTasks/Statuses")
    Observable<Ref> changeTaskStatus(@Body RequestBody downloadTaskModel);

    /**
     * Posts a raw body to NotifiedCourier and returns a Ref.
     */
    @POST("TMS/MyTasks/NotifiedCourier")
    Observable<Ref> notifiedCourier(@Body RequestBody representStateTaskModel);

    /**
     * Saves the task order. The Void type means the response body is discarded and subscribers get
     * no usable value.
     */
    @PUT("TMS/MyTasks/TasksOrder")
    Observable<Void> putTaskOrder(@Body DataWrapper uploadMarksList);

    /**
     * Paged search over request-for-transportation templates; each of where, q, limit and page is
     * omitted from the query when null.
     */
    @GET("Catalogs/RequestForTransportationTemplates")
    Observable<ArrayList<TmsTaskPatternModel>> getTaskPatterns(@Query(WHERE) String where, @Query(Q) String q,
                                                               @Query(LIMIT) String limit, @Query(PAGE) String page);

    /**
     * Sends a request for transportation by ref with PUT and returns the updated document.
     */
    @PUT("Documents/RequestForTransportation/{requestForTransportationId}")
    Observable<RequestForTransportation> putRequestForTransportation(@Path("requestForTransportationId") String refId, @Body DataWrapper data);

    /**
     * Overload that attaches a waybill number to one recipients-data row of a request for
     * transportation. The document number and row number are both path segments, and the row
     * number is passed as a string.
     */
    @POST("Documents/RequestForTransportation/{documentNumber}/RecipientsData/ByRowNumber/{rowNumber}")
    Observable<Ref> addExpressWaybillNumber(@Path("documentNumber") String documentNumber, @Path("rowNumber") String rowNumber, @Body RequestBody data);

    /**
     * Overload with a different path and no path variables, so the body alone carries the data.
     */
    @POST("RequestForTransportation/AddExpressWaybillNumber")
    Observable<Ref> addExpressWaybillNumber(@Body RequestBody data);

    /**
     * Unlinks an express waybill from a request for transportation with DELETE.
     */
    @DELETE("Documents/RequestForTransportation/{number}/LinkedExpressWaybill/{ewNumber}")
    Observable<Ref> deleteEw(@Path("number") String number, @Path("ewNumber") String ewNumberAssociation);

    /**
     * Unlinks an internet document from a request for transportation with DELETE.
     */
    @DELETE("Documents/RequestForTransportation/{number}/LinkedDocuments/{internetDocumentNumber}")
    Observable<Ref> deleteInternetDocument(@Path("number") String number, @Path("internetDocumentNumber") String internetDocumentNumber);

    /**
     * Adds internet documents from the scan sheet given by subNumber to a request for
     * transportation; no body is declared.
     */
    @POST("Documents/RequestForTransportation/{number}/InternetDocuments/ByScanSheetInternet/{subNumber}")
    Observable<Ref> addInternetDocumentScanSheet(@Path("number") String number, @Path("subNumber") String subNumber);

    /**
     * PUT on the Driver of a request for transportation with no declared body, so Retrofit sends
     * an empty one.
     */
    @PUT("Documents/RequestForTransportation/{number}/Driver")
    Observable<Ref> assignDriver(@Path("number") String number);

    /**
     * Links an express waybill with PUT. It uses the ExpressWaybill path, while deleteEw unlinks
     * through LinkedExpressWaybill.
     */
    @PUT("Documents/RequestForTransportation/{documentNumber}/ExpressWaybill/{ewNumber}")
    Observable<Ref> addExpressWaybillToRfT(@Path("documentNumber") String number, @Path("ewNumber") String ewNumberAssociation);

    /**
     * Links an internet document to the request for transportation
     */
    @POST("Documents/RequestForTransportation/{requestDocumentNumber}/InternetDocuments/{internetDocumentNumber}")
    Observable<Ref> addInternetDocument(@Path("requestDocumentNumber") String requestForTransportationId,
                                        @Path("internetDocumentNumber") String internetDocumentNumber);

    /**
     *  Updates the documents linked to the task
     *
     * @param taskUuId
     * @param upload
     * @return
     */
    @PUT("TMS/MyTasks/{taskId}/LinkedDocuments")
    Observable<List<DocumentToLink>> putLinkedDocuments(@Path("taskId") String taskUuId, @Body DataWrapper upload);

    /**
     * Creates a waybill of packing cargo from wrapped data.
     */
    @POST("Documents/WaybillOfPackingCargo")
    Observable<WaybillOfPackingCargo> createWaybillOfPackingCargo(@Body DataWrapper data);

    /**
     * Sends a PATCH to the DeletionMark of a waybill with a caller-built body.
     */
    @PATCH("Documents/ExpressWaybill/{refId}/DeletionMark")
    Observable<Ref> deleteEwFromRfT(@Path("refId") String expressWayBillRefId, @Body RequestBody body);

    /**
     * Sends a PATCH to the linked documents of a request's recipients data and returns the raw
     * response.
     */
    @PATCH("Documents/RequestForTransportation/{refId}/RecipientsDataLinkedDocuments")
    Observable<Response<ResponseBody>> updateIdInfoInRfT(@Path("refId") String refId,
                                                          @Body RequestBody data);

    /**
     * POST to TimeIntervals with the settlement only in the query, so Retrofit sends an empty
     * body.
     */
    @POST("TMS/TimeIntervals")
    Observable<List<TimeInterval>> getTimeInterval(@Query("Settlement") String uuid);

    /**
     * Creates a task by POST to the collection path that putTaskChanges addresses one task at a
     * time.
     */
    @POST("TMS/MyTasks")
    Observable<TmsTask> createTmsTask(@Body DataWrapper changedTask);

    /**
     * Lists cost lines for a task; taskId is a query parameter here, not a path segment.
     */
    @GET("TMS/MyTasks/Cost")
    Observable<List<Cost>> getShiftCost(@Query("taskId") String taskId);

    /**
     * Reads the additional services of a shift. The argument is named taskId but fills the
     * shiftRefId segment.
     */
    @GET("Documents/TMSShiftDFC/{shiftRefId}/AdditionalServices")
    Observable<Response<ResponseBody>> getShiftAdditionalServices(@Path("shiftRefId") String taskId);

    /**
     * Posts a wrapped request and response record to the request-log endpoint.
     */
    @POST("GrayLog/APIRequestLog")
    Observable<Ref> logRequestResponse(@Body DataWrapper data);

    /**
     * PUT that updates a request for transportation from a waybill. The first argument, named
     * expressWayBillRefId, fills the {refId} segment of the request.
     */
    @PUT("Documents/RequestForTransportation/{refId}/ChangeOnBaseExpressWaybill/{ewNumber}")
    Observable<Response<ResponseBody>> updateRfTAfterEwUpdate(@Path("refId") String expressWayBillRefId, @Path("ewNumber") String ewNumber);

    /**
     * GET on TMS/TimeIntervals returns predicted intervals. sendPredictTimeIntervals and
     * getTimeInterval both POST to the same path, so method, query and body decide the operation.
     */
    @GET("TMS/TimeIntervals")
    Observable<ArrayList<PredictTimeInterval>> getPredictTimeIntervals();

    /**
     * getPredictTimeIntervals with a caller-supplied url.
     */
    @GET
    Observable<ArrayList<PredictTimeInterval>> getPredictTimeIntervalsTest(@Url String path);

    /**
     * @param dataWrapper - list of requested time intervals
     */
    @POST("TMS/TimeIntervals")
    Observable<DefaultResponse> sendPredictTimeIntervals(@Body DataWrapper<List<RequestTimeInterval>> dataWrapper);

    /**
     * sendPredictTimeIntervals with a caller-supplied url; the list is still wrapped and
     * serialized by the converter.
     */
    @POST
    Observable<DefaultResponse> sendPredictTimeIntervalsTest(@Url String path, @Body DataWrapper<List<RequestTimeInterval>> dataWrapper);

    /**
     * Searches posts by text; a null q sends no search parameter.
     */
    @GET("Catalogs/Posts")
    Observable<List<Post>> getPosts(@Query(Q) String q);

    /**
     * POST to AdditionalServices/Calculations/ByDataStructure
     */
    @POST("AdditionalServices/Calculations/ByDataStructure")
    Observable<ArrayList<AvailableServices>> getAvailableServices(@Body AvailableServicesRequest data);
}
