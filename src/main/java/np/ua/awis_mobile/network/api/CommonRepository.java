/*
 * Turns app-level operations into requests on a ContentService client and hands back its RxJava
 * Observable, Single or Retrofit Call, either as is or lightly mapped. Most methods first shape
 * the outgoing data: they wrap a model in DataWrapper, build an org.json body, add multipart form
 * fields, or set RestClientFilters entries whose where string goes with a search text. Catalog
 * lookups then map each returned item to a ViewPresentation that pairs the item with its display
 * text. A group of methods posts JSON-RPC 2.0 envelopes to an RPC URL fixed when the repository is
 * built, and static helpers turn Retrofit responses and RPC replies into strings or an error flag.
 * The two instance fields, the client and that URL, are only assigned in the constructor.
 */
package np.ua.awis_mobile.network.api;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.network.GatewayCall;
import np.ua.awis_mobile.network.converters.ItemTypeAdapterFactory;
import np.ua.awis_mobile.network.model.CreatedEnCurrentDay;
import np.ua.awis_mobile.network.model.DefaultResponse;
import np.ua.awis_mobile.network.model.GrayLogRequest;
import np.ua.awis_mobile.network.model.PredefinedValues;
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
import np.ua.awis_mobile.network.model.create_ew.create_request.CreateEwRequest;
import np.ua.awis_mobile.network.model.document.calculation.Calculation;
import np.ua.awis_mobile.network.model.document.calculation.CalculationData;
import np.ua.awis_mobile.network.model.document.calculation.CalculationPrice;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWayBillListItem;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.express_waybill.barcode_history.BarcodeHistory;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPayment;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.PaymentEWallet;
import np.ua.awis_mobile.network.model.document.express_waybill.print_form.PrintFormTypes;
import np.ua.awis_mobile.network.model.document.express_waybill.print_form.PrintResult;
import np.ua.awis_mobile.network.model.document.tms.Cost;
import np.ua.awis_mobile.network.model.document.tms.DocumentToLink;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.document.tms.TaskSortModel;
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
import np.ua.awis_mobile.network.model.model_util.MobileDeviceFixate;
import np.ua.awis_mobile.network.model.model_util.RecipientCounterParty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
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
import np.ua.awis_mobile.storage.model.RatingRequest;
import np.ua.awis_mobile.storage.model.TaskCancelResult;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskIds;
import np.ua.awis_mobile.util.Formatter;
import np.ua.awis_mobile.util.OperatorSuppressError;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds one ContentService and one RPC URL and exposes one method per server operation. Instance
 * methods rely on the constructor having set both fields. The static helpers getRequest,
 * getResponse, getErrorResponse, getRpcErrorMessage, getRequestBody and isOutdatedAppVersionError
 * work without an instance. Apart from the three logging methods, which subscribe on the io
 * scheduler themselves, no method here picks a thread, so scheduling is left to the caller.
 */
@SuppressWarnings("WeakerAccess")
public class CommonRepository {
	/**
	 * Log tag used by handleError, the getShiftCost error path and getTestShiftCost; the paged
	 * getWarehouse logs under its own literal tag instead.
	 */
	private static final String TAG = "Client Provider";

    /**
     * Target URL for every JSON-RPC method in this class: getNovaPayFrameUrlForPayment, rpcClose,
     * getPaymentConfig, sendEw and getPickingConfig. It is only set in the constructor, so a URL
     * saved to preferences later does not affect an existing repository.
     */
    private String mRpcApiUrl = "";
	/**
	 * The client that every instance method delegates to; all network calls in this class go
	 * through it.
	 */
	private ContentService mContentClient;

	/**
	 * Reads the saved RPC URL once. The missing-key default is an empty string, so a stored empty
	 * value and an absent key both lead to the fixed URL.
	 */
	public CommonRepository(ContentService contentService, SharedPreferences mSharedPreferences) {
		this.mContentClient = contentService;
		// the saved value is used, else the fixed RPC URL below
		String serverUrlKey = SharedPreferencesManager.Name.SAVED_RPC_API_URL.getValue();
		String savedUrl = mSharedPreferences.getString(serverUrlKey, "");
		mRpcApiUrl = TextUtils.isEmpty(savedUrl) ? "https://api.courier.example/api/clients/courier/index.php" : savedUrl;
	}

	/**
	 * Reads the whole stream as UTF-8, line by line, and appends '\n' after each line. The result
	 * therefore ends with a newline even when the source does not, and "\r\n" endings come back as
	 * "\n". For example, the bytes "a\r\nb" give "a\nb\n". Closing the reader also closes the
	 * stream. A null stream fails when the InputStreamReader is built.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Serializes any object with a fresh default Gson instance. Fields are named as Gson names
	 * them by default, and null fields are left out, since nulls are not serialized unless that is
	 * turned on.
	 */
	public static String getRequest(Object obj) {
		return new Gson().toJson(obj);
	}

	/**
	 * Returns the success body as text, or "" when the response or its body is null or reading
	 * throws. An OkHttp ResponseBody can be consumed only once, so a second call on the same
	 * response cannot return the text again.
	 */
	public static String getResponse(Response<okhttp3.ResponseBody> response) {
		if (response == null || response.body() == null) return "";
		try {
			return response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the message from a JSON-RPC style reply. A reply without an "error" member gives an
	 * empty string. When "error" holds a "data" object, its "translate" text is returned, or
	 * "message" when "translate" is absent. If the input is not a JSON object, or "error" or
	 * "data" is not an object, the catch returns the fixed fallback text.
	 */
	public static String getRpcErrorMessage(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("error")) {
				JSONObject errorJsonObj = jsonObject.getJSONObject("error");
				String message = errorJsonObj.optString("message", "");
				if (errorJsonObj.has("data")) {
					// Example: {"error":{"message":"m","data":{}}} gives "m", while
					// {"error":{"message":"m","data":{"translate":"t"}}} gives "t". {"result":1}
					// gives "", and a "data" that is a string rather than an object falls into the
					// catch.
					return errorJsonObj.getJSONObject("data").optString("translate", message);
				}
				return message;
			} else return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Невідома помилка";
		}
	}

	/**
	 * Same as getResponse but reads errorBody, which Retrofit fills only for unsuccessful
	 * responses. For a successful response this therefore returns "".
	 */
	public static String getErrorResponse(Response<okhttp3.ResponseBody> response) {
		if (response == null || response.errorBody() == null) return "";
		try {
			return response.errorBody().string();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends {"username":phone,"password":password,"twofactor":"SMS"} as UTF-8 JSON to the auth
	 * endpoint. The keys are literals and the values are strings, so the catch is not expected to
	 * run. A null phone or password leaves that member out, because org.json's put with a null
	 * value removes the key.
	 */
	public Observable<UserData> authWithPhoneAndPassword(String phone, String password) {
		JSONObject data = new JSONObject();
		try {
			data.put("username", phone);
			data.put("password", password);
			data.put("twofactor", "SMS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
		return mContentClient.auth(body);
	}

	/**
	 * Posts to the same auth endpoint as authWithPhoneAndPassword, but with a body holding only
	 * {"pin":code}.
	 */
	public Observable<UserData> authWithCode(String code) {
		JSONObject data = new JSONObject();
		try {
			data.put("pin", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
		return mContentClient.auth(body);
	}

	public Observable<UserData> getUser(String name, String passw) {
		return mContentClient.getUser(UserData.getRequestBody(name, passw));
	}

	public Observable<UserData> oauthLogin() {
		return mContentClient.getRestLoginFromOAuth();
	}

	public Observable<SettlementsData> getSettlements(String value) {
		return mContentClient.getSettlements(value);
	}

	/**
	 * Maps the city list so that each CityCatalog is shown by its description. List order is kept,
	 * and an empty reply gives an empty list.
	 */
	public Observable<List<ViewPresentation<CityCatalog>>> getCity(String value) {
		return mContentClient.getCity(value).map(cities -> {
			List<ViewPresentation<CityCatalog>> presentations = new ArrayList<>();
			for (CityCatalog city : cities) {
				presentations.add(new ViewPresentation<>(city, city.description));
			}
			return presentations;
		});
	}

	/**
	 * Uses a fixed where filter with CurrentCity set to true, so only the value text varies
	 * between calls.
	 */
	public Observable<List<ExpressWayBillListItem>> searchEwInCurrentCity(String value) {
		String where = "{\"CurrentCity\":true}";
		return mContentClient.getExpressWaybillList(value, where);
	}

	/**
	 * A search exactly 18 characters long loses its last 4 characters before it is sent. For
	 * example, "123456789012345678" is sent as "12345678901234". Any other length is sent
	 * unchanged, and the where filter is empty. A null search throws at length().
	 */
	public Observable<List<ExpressWayBillListItem>> getExpressWayBillList(final String search) {
		String temp = search;
		if (18 == search.length()) {
			temp = search.substring(0, search.length() - 4);
		}
		return mContentClient.getExpressWaybillList(temp, "");
	}

    /**
     * Sends an empty search text and puts both the recipient warehouse Ref and the digits into the
     * filter, so the match comes only from the where string.
     */
    public Observable<List<ExpressWayBillListItem>> getExpressWayBillByLastNumbers(String number, Ref refDepartment) {
        RestClientFilters filter = new RestClientFilters();
        filter.setFilter(RECIPIENT_WAREHOUSE, refDepartment);
        filter.setFilter(LAST_DIGITS, number);
        return mContentClient.getExpressWaybillList("", filter.getWhereString());
    }

	public Observable<List<Ref>> getActiveUsers(String search) {
		return mContentClient.getActiveUsers(search);
	}

	public Observable<List<Printer>> getPrintersByUser(String id) {
		return mContentClient.getPrintersByUser(id);
	}

	public Observable<List<PrintFormTypes>> getPrintFormTypes() {
		return mContentClient.getPrintFormTypes();
	}

	/**
	 * The printer name goes as its own argument; only the PrintResult is wrapped in DataWrapper
	 * for the body.
	 */
	public Observable<PrintResult> printData(String printerName, PrintResult result) {
		DataWrapper<PrintResult> data = new DataWrapper<>(result);
		return mContentClient.printData(printerName, data);
	}

	public Observable<List<CounterpartyByPhone>> getCounterPartyByPhone(String phoneNumber) {
		return mContentClient.getCounterPartyByPhone(phoneNumber);
	}

	public Observable<CalculationData> getExpressWayBillCost(String code) {
		return mContentClient.getExpressWaybillCost(code);
	}

	public Observable<ExpressWaybillModel> getExpressWayBill(String barCode) {
		return mContentClient.getExpressWaybill(barCode);
	}

	public Observable<ExpressWaybillModel> createExpressWaybill(ExpressWaybillModel model) {
		DataWrapper<ExpressWaybillModel> data = new DataWrapper<>(model);
		return mContentClient.createExpressWaybill(data);
	}

	public Observable<WaybillOfPackingCargo> createWaybillOfPackingCargo(WaybillOfPackingCargo model) {
		DataWrapper<WaybillOfPackingCargo> data = new DataWrapper<>(model);
		return mContentClient.createWaybillOfPackingCargo(data);
	}

	public Observable<List<BarcodeHistory>> getBarcodeHistory(String barCode) {
		return mContentClient.getBarcodeHistory(barCode);
	}

	public Observable<Buildings> createBuilding(Buildings building) {
		DataWrapper<Buildings> data = new DataWrapper<>(building);
		return mContentClient.createBuilding(data);
	}

	public Observable<Address> createAddresses(Address address) {
		DataWrapper<Address> data = new DataWrapper<>(address);
		return mContentClient.createAddresses(data);
	}

	/**
	 * Sends one task inside Single.create, so the request starts only when the Single is
	 * subscribed, and again on each new subscription. Every underscore is removed from the task id
	 * before it is used as the path id. For example, "a_b_c" becomes "abc". The id must be
	 * non-null. Errors pass through OperatorSuppressError with handleError before they reach the
	 * Single.
	 */
	public Single<TmsTask> putTaskChanges(TmsTask tmsTask) {
		DataWrapper<TmsTask> data = new DataWrapper<>(tmsTask);
		return Single.create(subscriber -> {
			mContentClient.putTaskChanges(tmsTask.getId().replaceAll("_", ""), data)
					.lift(new OperatorSuppressError<>(handleError()))
					.subscribe(subscriber::onSuccess, subscriber::onError);
		});
	}

	/**
	 * Adapts the private handleError below to the Action1 that OperatorSuppressError takes.
	 */
	private Action1<Throwable> handleError() {
		return this::handleError;
	}

	/**
	 * Logs the throwable's message at debug level; it does not rethrow or change the stream.
	 */
	private void handleError(Throwable throwable) {
		Log.d(TAG, "call: sdsd" + throwable.getMessage());
	}


	/**
	 * Sends each task through its own putTaskChanges request and merges the results with flatMap,
	 * so results need not arrive in list order. An empty list completes without items. An error
	 * that reaches the merge ends the whole stream through subscriber::onError.
	 */
	public Observable<TmsTask> putChangedTasks(List<TmsTask> tmsTasks) {
		return Observable.create(subscriber -> {
			Observable.from(tmsTasks)
					.flatMap(task -> putTaskChanges(task).toObservable())
					.subscribe(subscriber::onNext, subscriber::onError, subscriber::onCompleted);
		});
	}

	/**
	 * Sends all tasks together in one DataWrapper body and one request. putChangedTasks instead
	 * sends one request per task.
	 */
	public Observable<Ref> putTaskChangesAll(List<TmsTask> tmsTasks) {
		DataWrapper<List<TmsTask>> data = new DataWrapper<>(tmsTasks);
		return mContentClient.putTaskChangesAll(data);
	}

	/**
	 * Turns the reply into a Single<Boolean>. The first emitted item, or completion with no item,
	 * both give true, so a reply that only completes still counts as success. The server's value
	 * is ignored, and only an error reaches onError.
	 */
	public Single<Boolean> putTaskOrder(TaskSortModel model) {
		DataWrapper<TaskSortModel> data = new DataWrapper<>(model);
		return Single.create(subscriber -> {
			mContentClient.putTaskOrder(data)
					.subscribe(
							boo -> subscriber.onSuccess(true),
							subscriber::onError,
							() -> subscriber.onSuccess(true)
					);
		});
	}

	/**
	 * Passes refId, taskId and a fixed third argument of 1. The call is made only when the Single
	 * is subscribed.
	 */
	public Single<TmsShift> getShift(String refId, String taskId) {
		return Single.create(subscriber -> {
			mContentClient.getShift(refId, taskId, 1)
					.subscribe(subscriber::onSuccess, subscriber::onError);
		});
	}

	/**
	 * Same lazy Single wrapper as getShift, with the same fixed argument of 1.
	 */
	public Single<TaskIds> getShiftIds() {
		return Single.create(subscriber -> {
			mContentClient.getShiftIds(1)
					.subscribe(subscriber::onSuccess, subscriber::onError);
		});
	}

	/**
	 * The Observable is built at once, but the request runs only when the returned Single is
	 * subscribed. Delivering the error is wrapped so that an exception thrown while handling
	 * onError is logged rather than propagated.
	 */
	public Single<List<Cost>> getShiftCost(String taskRefId) {
		Observable<List<Cost>> shift = mContentClient.getShiftCost(taskRefId);
		return Single.create(subscriber -> {
			shift.subscribe(subscriber::onSuccess, throwable -> {
				try {
					subscriber.onError(throwable);
				} catch (Exception e) {
					Log.e(TAG, "call: get OnError error" + e.getMessage());
				}
			});
		});
	}

	/**
	 * Reads res/raw/cost.txt from the class loader and parses it with the same
	 * ItemTypeAdapterFactory and a millisecond date pattern with a literal Z. This happens
	 * synchronously, before any subscription. Any failure, including a missing resource that
	 * yields a null stream, is thrown from this call as a RuntimeException rather than delivered
	 * through the Single.
	 */
	public Single<List<Cost>> getTestShiftCost() {
		InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream("res/raw/cost.txt");
		try {
			String resource = convertStreamToString(resourceAsStream);
			Cost[] costs = new GsonBuilder()
					.registerTypeAdapterFactory(new ItemTypeAdapterFactory())
					.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
					.create()
					.fromJson(resource, Cost[].class);
			return Single.just(Arrays.asList(costs));
		} catch (Exception e) {
			Log.e(TAG, "getTestShiftCost: ", e);
			throw new RuntimeException(e);
		}
	}

	public Observable<List<Post>> getPosts(String search) {
		return mContentClient.getPosts(search);
	}

	/**
	 * Resolves the counterparty type id to a Ref through PredefinedValues.CounterpartiesType, puts
	 * it in the filter, and sends value as the search text. Each result is shown by its
	 * description.
	 */
	public Observable<List<ViewPresentation<CounterpartyListItem>>> getCounterPartyList(String value, String counterPartyTypeId) {
		RestClientFilters filter = new RestClientFilters();
		Ref counterpartyType = PredefinedValues.CounterpartiesType.getRefById(counterPartyTypeId);
		filter.setFilter(COUNTER_PARTY_TYPE_KEY, counterpartyType);
		return mContentClient.getCounterPartyList(value, filter.getWhereString())
				.map(counterparties -> {
					List<ViewPresentation<CounterpartyListItem>> presentations = new ArrayList<>();
					for (CounterpartyListItem counterParty : counterparties) {
						presentations.add(new ViewPresentation<>(counterParty, counterParty.description));
					}
					return presentations;
				});
	}

	/**
	 * Sends an empty search text and places the phone in the Search filter next to the type, so
	 * matching is done through the where string. The one-argument getCounterPartyByPhone uses a
	 * different client call and returns unmapped items.
	 */
	public Observable<List<ViewPresentation<CounterpartyListItem>>> getCounterPartyByPhone(String counterPartyTypeId, String phone) {
		RestClientFilters filter = new RestClientFilters();
		Ref counterpartyType = PredefinedValues.CounterpartiesType.getRefById(counterPartyTypeId);
		filter.setFilter(COUNTER_PARTY_TYPE_KEY, counterpartyType);
		filter.setFilter(SEARCH_KEY, phone);
		return mContentClient.getCounterPartyList("", filter.getWhereString())
				.map(counterparties -> {
					List<ViewPresentation<CounterpartyListItem>> presentations = new ArrayList<>();
					for (CounterpartyListItem counterParty : counterparties) {
						presentations.add(new ViewPresentation<>(counterParty, counterParty.description));
					}
					return presentations;
				});
	}

	/**
	 * Passes a fixed second argument of 100 with the order type; getCancelSubReasons uses the same
	 * fixed value.
	 */
	public Observable<ArrayList<Reasons>> getCancelReasons(String orderType) {
		return mContentClient.getCancelReasons(orderType, 100);
	}

	public Observable<ArrayList<SubtypeOfReasons>> getCancelSubReasons() {
		return mContentClient.getCancelSubReasons(100);
	}

	/**
	 * The path id comes from rfT.getRef().getId(), so rfT and its Ref must be non-null. The whole
	 * rfT is sent in a DataWrapper.
	 */
	public Observable<RequestForTransportation> putRequestForTransportation(
			String refId,
			RequestForTransportation rfT) {
		DataWrapper<RequestForTransportation> data = new DataWrapper<>(rfT);
		return mContentClient.putRequestForTransportation(rfT.getRef().getId(), data);
	}

	public Observable<TmsTask> createTmsTask(TmsTask task) {
		DataWrapper<TmsTask> data = new DataWrapper<>(task);
		return mContentClient.createTmsTask(data);
	}


	/**
	 * Only the Ref's id is sent, so counterparty must be non-null.
	 */
	public Observable<Counterparty> getCounterParty(Ref counterparty) {
		return mContentClient.getCounterParty(counterparty.getId());
	}

	/**
	 * The only filter is CanBeThirdPerson = true; search goes as the search text.
	 */
	public Observable<List<ViewPresentation<CounterpartyListItem>>> getThirdCounterParty(String search) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(CAN_BE_THIRD_PERSON_KEY, true);
		return mContentClient.getCounterPartyList(search, filter.getWhereString())
				.map(counterparties -> {
					List<ViewPresentation<CounterpartyListItem>> presentations = new ArrayList<>();
					for (CounterpartyListItem counterParty : counterparties) {
						presentations.add(new ViewPresentation<>(counterParty, counterParty.description));
					}
					return presentations;
				});
	}

	/**
	 * Filters addresses by counterparty Ref. The display text is each description passed through
	 * Formatter.getAddressWithoutCity, while the Address object itself is kept unchanged.
	 */
	public Observable<List<ViewPresentation<Address>>> getAddress(String search, Ref counterparty) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(COUNTER_PARTY_KEY, counterparty);
		return mContentClient.getAddress(search, filter.getWhereString())
				.map(addresses -> {
					List<ViewPresentation<Address>> presentations = new ArrayList<>();
					for (Address address : addresses) {
						presentations.add(new ViewPresentation<>(address, Formatter.getAddressWithoutCity(address.description)));
					}
					return presentations;
				});
	}

	public Observable<Warehouses> getWarehouseDetail(String ref) {
		return mContentClient.getWarehouseDetail(ref);
	}

	/**
	 * getFirstName and getMiddleName share getName and the same client call. They differ only in
	 * the IsMiddleName flag, false here and true below.
	 */
	public Observable<List<ClassifierNames>> getFirstName(String search) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(IS_MIDDLE_NAME_KEY, false);
		return getName(search, filter);
	}

	public Observable<List<ClassifierNames>> getMiddleName(String search) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(IS_MIDDLE_NAME_KEY, true);
		return getName(search, filter);
	}

	/**
	 * Filters streets by the city Ref under the City key, and shows each street by its
	 * description.
	 */
	public Observable<List<ViewPresentation<Streets>>> getStreet(String search, Ref city) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(CITY_KEY, city);
		return mContentClient.getStreet(search, filter.getWhereString())
				.map(list -> {
					List<ViewPresentation<Streets>> presentations = new ArrayList<>();
					for (Streets street : list) {
						presentations.add(new ViewPresentation<>(street, street.description));
					}
					return presentations;
				});
	}

	/**
	 * Filters buildings by the street Ref under the Street key, and shows each building by its
	 * description.
	 */
	public Observable<List<ViewPresentation<Buildings>>> getBuilding(String search, Ref street) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(STREET_KEY, street);
		return mContentClient.getBuilding(search, filter.getWhereString())
				.map(buildings -> {
					List<ViewPresentation<Buildings>> presentations = new ArrayList<>();
					for (Buildings building : buildings) {
						presentations.add(new ViewPresentation<>(building, building.description));
					}
					return presentations;
				});
	}

	/**
	 * Asks for items under the predefined package folder with IsFolder = false, which leaves out
	 * sub-folders. The search text is empty.
	 */
	public Observable<List<Nomenclature>> getNomenclature() {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(PARENT_KEY, PredefinedValues.NomenclatureCatalog.PACKAGE_FOLDER.getRef());
		filter.setFilter(IS_FOLDER_KEY, false);
		return mContentClient.getNomenclature("", filter.getWhereString());
	}

	/**
	 * Shared by getFirstName and getMiddleName. It only turns the caller's filter into a where
	 * string.
	 */
	private Observable<List<ClassifierNames>> getName(String search, RestClientFilters filter) {
		return mContentClient.getName(search, filter.getWhereString());
	}

	/**
	 * Uses the same address client call as getAddress, but filters by city under the
	 * CityOfWarehouse key, and applies the same display formatting.
	 */
	public Observable<List<ViewPresentation<Address>>> getWarehouse(String search, Ref city) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(WAREHOUSE_CITY_KEY, city);
		return mContentClient.getAddress(search, filter.getWhereString())
				.map(addresses -> {
					List<ViewPresentation<Address>> presentations = new ArrayList<>();
					for (Address address : addresses) {
						presentations.add(new ViewPresentation<>(address, Formatter.getAddressWithoutCity(address.description)));
					}
					return presentations;
				});
	}

	public Observable<List<ViewPresentation<Address>>> getWarehouse(String search, Ref city, int offset, int limit) {
		// Turns an offset into a 1-based page number using limit - 1 as the step. For example,
		// offset 0 and limit 21 give 0 / 20 + 1 = 1, and offset 20 with limit 21 gives 20 / 20 + 1
		// = 2. Integer division drops any remainder, so offset 30 with limit 21 still gives page
		// 2.
		int page = offset / (limit - 1) + 1;
		Log.i("TAG", "getWarehouse() page = " + page + " limit=" + limit);
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(WAREHOUSE_CITY_KEY, city);
		// Unlike the two-argument getWarehouse, this uses the paged getAddresses call. limit and
		// page are sent as strings, and each returned address is logged at info level before
		// mapping.
		return mContentClient.getAddresses(filter.getWhereString(), search, String.valueOf(limit), String.valueOf(page))
				.map(addresses -> {
					List<ViewPresentation<Address>> presentations = new ArrayList<>();
					for (Address address : addresses) {
						Log.i("TAG", "address = " + address.description);
						presentations.add(new ViewPresentation<>(address, Formatter.getAddressWithoutCity(address.description)));
					}
					return presentations;
				});
	}

	public Observable<List<ViewPresentation<CargoDescription>>> getCargoDescriptionViewPresentation(String search, String... type) {
		String descriptionType = "";
		// Joins the type codes with commas and no spaces. For example, ("A", "B") gives "A,B", and
		// no arguments give "". The result is sent as a single DescriptionType filter value.
		for (String t : type) {
			if (!descriptionType.isEmpty()) {
				descriptionType = descriptionType + ",";
			}
			descriptionType = descriptionType + t;
		}
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(DESCRIPTION_TYPE_KEY, descriptionType);
		return mContentClient.getCargoDescription(search, filter.getWhereString())
				.map(cargoDescription -> {
					List<ViewPresentation<CargoDescription>> presentations = new ArrayList<>();
					for (CargoDescription description : cargoDescription) {
						presentations.add(new ViewPresentation<>(description, description.description));
					}
					return presentations;
				});
	}

	/**
	 * Builds the same comma-joined DescriptionType filter as getCargoDescriptionViewPresentation,
	 * but returns the raw CargoDescription list without display mapping.
	 */
	public Observable<List<CargoDescription>> getCargoDescription(String search, String... type) {
		String descriptionType = "";
		for (String t : type) {
			if (!descriptionType.isEmpty()) {
				descriptionType = descriptionType + ",";
			}
			descriptionType = descriptionType + t;
		}
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(DESCRIPTION_TYPE_KEY, descriptionType);
		return mContentClient.getCargoDescription(search, filter.getWhereString());
	}

	/**
	 * Wraps the calculation in DataWrapper; the reply is the computed price.
	 */
	public Observable<CalculationPrice> calculateDelivery(Calculation calculation) {
		DataWrapper<Calculation> data = new DataWrapper<>(calculation);
		return mContentClient.calculateDelivery(data);
	}

	/**
	 * Filters contact persons by counterparty Ref and shows each by its description.
	 */
	public Observable<List<ViewPresentation<ContactPerson>>> getContactPerson(String search, Ref counterParty) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(COUNTER_PARTY_KEY, counterParty);
		return mContentClient.getContactPerson(search, filter.getWhereString())
				.map(contactPeople -> {
					final List<ViewPresentation<ContactPerson>> presentations = new ArrayList<>();
					for (ContactPerson contactPerson : contactPeople) {
						presentations.add(new ViewPresentation<>(contactPerson, contactPerson.description));
					}
					return presentations;
				});
	}

	/**
	 * Returns the raw Retrofit Response, so the caller checks the status and reads the body, for
	 * example with getResponse or getErrorResponse.
	 */
	public Observable<Response<ResponseBody>> sendMassClosing(MassExpressWaybill request) {
		DataWrapper<MassExpressWaybill> data = new DataWrapper<>(request);
		return mContentClient.sendMassClosing(data);
	}

	/**
	 * Lazy Single wrapper: the linked documents are sent for the given request id only once the
	 * Single is subscribed.
	 */
	public Single<List<DocumentToLink>> putLinkedDocuments(String rfTId, List<DocumentToLink> listLinkedDocuments) {
		DataWrapper<List<DocumentToLink>> data = new DataWrapper<>(listLinkedDocuments);
		return Single.create(subscriber -> {
			mContentClient.putLinkedDocuments(rfTId, data).subscribe(
					subscriber::onSuccess,
					subscriber::onError);
		});
	}

	public Observable<List<LoyaltyCard>> getCustomerLoyaltyCard(String cardNumber) {
		return mContentClient.getCustomerLoyaltyCard(cardNumber);
	}

	public Observable<LoyaltyCardDetails> getDetailsCustomerLoyaltyCard(String cardNumber) {
		return mContentClient.getDetailsCustomerLoyaltyCard(cardNumber);
	}

	/**
	 * Pure pass-through; page is a string, and paging is done by the server.
	 */
	public Observable<ArrayList<CityCatalog>> getCities(String search, String settlementRef, String page) {
		return mContentClient.getCities(search, settlementRef, page);
	}

	public Observable<ArrayList<CounterpartyListItem>> getCounterparties(String search, String counterpartyTypePrivatePerson, String page) {
		return mContentClient.getCounterparties(search, counterpartyTypePrivatePerson, page);
	}

	public Observable<Counterparty> createCounterParty(Counterparty counterparty) {
		DataWrapper<Counterparty> data = new DataWrapper<>(counterparty);
		return mContentClient.createCounterParty(data);
	}

	public Observable<ArrayList<TmsTaskPatternModel>> getTaskPatterns(String date, String courierRef, String page, String search) {
		return mContentClient.getTaskPatterns(date, courierRef, page, search);
	}

	/**
	 * Passes all four strings unchanged. The filter argument is sent as given, not built with
	 * RestClientFilters.
	 */
	public Observable<List<AddressListItem>> getAddressListItems(String page, String counterPartyRef, String lastCounterParty, String filter) {
		return mContentClient.getAddressListItems(page, counterPartyRef, lastCounterParty, filter);
	}

	/**
	 * Passes search first and cityRef second, which is the reverse of this method's own parameter
	 * order. cityRef goes where getStreet passes a filter's where string.
	 */
	public Observable<List<Streets>> getStreets(String cityRef, String search) {
		return mContentClient.getStreet(search, cityRef);
	}

	/**
	 * As with getStreets, search goes first and the raw streetRef takes the place of a where
	 * string.
	 */
	public Observable<List<Buildings>> getBuildings(String streetRef, String search) {
		return mContentClient.getBuilding(search, streetRef);
	}

	/**
	 * Pages through middle names with a fixed page size of "100". page is sent as given, with no
	 * offset arithmetic.
	 */
	public Observable<List<ClassifierNames>> getNamesDebug(int page) {
		RestClientFilters filter = new RestClientFilters();
		filter.setFilter(IS_MIDDLE_NAME_KEY, true);
		return mContentClient.getNameDebug(filter.getWhereString(), String.valueOf(100), String.valueOf(page));
	}

	public Observable<List<Rating>> getRatings(String executor, String search) {
		new RatingRequest(executor, search);
		return mContentClient.getRatings(search);
	}

	public Observable<TaskStatistic> getTaskStatistic(String id) {
		return mContentClient.getTaskStatistic(id);
	}

	/**
	 * Builds multipart form fields for one call record, each as a form-encoded text part. An empty
	 * or null objectType adds no object field. Exactly "Picking" stores objectRef under the
	 * Picking key, and any other non-empty value, such as "Return", stores it under
	 * ExpressWaybill. With no file, a null part is passed to the client.
	 */
	public Observable<Ref> uploadCourierCall(String staff, String period, String typeOfCall, String objectType, String phone, String statusOfCall, String duration, String objectRef, File file) {
		HashMap<String, RequestBody> propertyMap = new HashMap<>();
		propertyMap.put("Staff", RequestBody.create(MultipartBody.FORM, staff));
		propertyMap.put("Period", RequestBody.create(MultipartBody.FORM, period));
		propertyMap.put("TypeOfCall", RequestBody.create(MultipartBody.FORM, typeOfCall));
		propertyMap.put("Phone", RequestBody.create(MultipartBody.FORM, phone));
		propertyMap.put("StatusOfCall", RequestBody.create(MultipartBody.FORM, statusOfCall));
		propertyMap.put("Duration", RequestBody.create(MultipartBody.FORM, duration));
		if (!TextUtils.isEmpty(objectType)) {
			boolean isPickingType = objectType.equals("Picking");
			propertyMap.put(!isPickingType ? "ExpressWaybill" : "Picking",
					RequestBody.create(MultipartBody.FORM, objectRef));
		}
		MultipartBody.Part body = null;
		if (file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			body = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
		}
		return mContentClient.uploadCourierCall(propertyMap, body);
	}

	/**
	 * Sends only the file part, named "File" and carrying the file's own name. A null file passes
	 * a null part.
	 */
	public Observable<Ref> uploadCourierSignature(File file) {
		MultipartBody.Part body = null;
		if (file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			body = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
		}
		return mContentClient.uploadCourierSignature(body);
	}

	/**
	 * Sends the waybill ref and a Type field as form parts, plus the image under the part name
	 * "File". It uses the same uploadImage client call as uploadImage and uploadImageNovaPay.
	 */
	public Observable<Ref> uploadImageSignature(String ewRef, File file, boolean isDelivery) {
		HashMap<String, RequestBody> propertyMap = new HashMap<>();
		propertyMap.put("ExpressWaybill", RequestBody.create(MultipartBody.FORM, ewRef));
		// isDelivery picks which of two fixed Type ids goes with the signature image.
		propertyMap.put("Type", RequestBody.create(MultipartBody.FORM, isDelivery ? "379148c5-7e87-4eda-a1f7-608ce65f6d89" : "9118a049-c6b8-41d1-bc81-2cb27a507669"));
		MultipartBody.Part body = null;
		if (file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			body = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
		}
		return mContentClient.uploadImage(propertyMap, body);
	}

	public Observable<Ref> uploadImage(String ewRef, File file, boolean isDeliveryConfirmation) {
		HashMap<String, RequestBody> propertyMap = new HashMap<>();
		propertyMap.put("ExpressWaybill", RequestBody.create(MultipartBody.FORM, ewRef));
		// isDeliveryConfirmation picks which of two fixed Type ids goes with the image. These ids differ from the
		// ones used by uploadImageSignature.
		propertyMap.put("Type", RequestBody.create(MultipartBody.FORM, isDeliveryConfirmation ? "33a87152-647c-4f40-8273-3db91eac8c8b" : "b24f1f72-d424-4c4f-8157-3d5fbf7b6e17"));
		MultipartBody.Part body = null;
		if (file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			body = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
		}
		return mContentClient.uploadImage(propertyMap, body);
	}

	/**
	 * Same body as uploadImage, except that the caller supplies the Type id instead of choosing
	 * between two fixed ones.
	 */
	public Observable<Ref> uploadImageNovaPay(String ewRef, String typeRef, File file) {
		HashMap<String, RequestBody> propertyMap = new HashMap<>();
		propertyMap.put("ExpressWaybill", RequestBody.create(MultipartBody.FORM, ewRef));
		propertyMap.put("Type", RequestBody.create(MultipartBody.FORM, typeRef));
		MultipartBody.Part body = null;
		if (file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			body = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
		}
		return mContentClient.uploadImage(propertyMap, body);
	}

	/**
	 * Builds {"data":{"Documents":[...]}}, with the single taskCost first and then each list entry
	 * in order. Entries are not de-duplicated. When both inputs are null or the list is empty, an
	 * empty Documents array is still sent.
	 */
	public Observable<TaskCancelResult> cancelCloseEw(TaskCost taskCost, List<TaskCost> taskCosts) {
		JSONObject bodyJson = new JSONObject();
		try {
			JSONArray documents = new JSONArray();
			if (taskCost != null) {
				documents.put(getCancelJsonObject(taskCost));
			}
			if (taskCosts != null && taskCosts.size() > 0) {
				for (TaskCost taskCostValue : taskCosts) {
					documents.put(getCancelJsonObject(taskCostValue));
				}
			}
			JSONObject data = new JSONObject();
			data.put("Documents", documents);
			bodyJson.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString());
		return mContentClient.cancelCloseEw(body);
	}

	public Observable<Ref> changeTaskStatus(RequestBody requestBody) {
		return mContentClient.changeTaskStatus(requestBody);
	}

	/**
	 * Each document is a Ref-shaped object: object "Document.ExpressWaybill", _type "Ref", the
	 * document ref id and its number as name.
	 */
	private JSONObject getCancelJsonObject(TaskCost taskCost) {
		JSONObject json = new JSONObject();
		try {
			json.put("object", "Document.ExpressWaybill");
			json.put("_type", "Ref");
			json.put("id", taskCost.getDocumentRefId());
			json.put("name", taskCost.getDocumentNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * data is stored as a JSON string value and not parsed. For example, data "{\"a\":1}" is sent
	 * as {"data":"{\"a\":1}"}, not as a nested object.
	 */
	public Observable<Ref> notifiedCourier(String data) {
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString());
		return mContentClient.notifiedCourier(body);
	}

	public Observable<ServerTime> getServerTime() {
		return mContentClient.getServerTime();
	}

	/**
	 * Returns the raw Response; the model is wrapped in DataWrapper before sending.
	 */
	public Observable<Response<ResponseBody>> mobileDeviceFixate(MobileDeviceFixate data) {
		DataWrapper<MobileDeviceFixate> wrap = new DataWrapper<>(data);
		return mContentClient.mobileDeviceFixate(wrap);
	}

	/**
	 * Calls the client's mrroPayment with the wrapped payment model.
	 */
	public Observable<Response<ResponseBody>> mrroDocumentsPayment(DocumentPayment data) {
		DataWrapper<DocumentPayment> wrap = new DataWrapper<>(data);
		return mContentClient.mrroPayment(wrap);
	}

	/**
	 * Sends the code together with the fixed second argument "checkDebtor".
	 */
	public Observable<DebtorByPhone> checkIsDebtor(String code) {
		return mContentClient.checkDebtorByPhone(code, "checkDebtor");
	}

	public Observable<Response<ResponseBody>> paymentEWallet(PaymentEWallet data) {
		DataWrapper<PaymentEWallet> wrap = new DataWrapper<>(data);
		return mContentClient.paymentEWallet(wrap);
	}

	/**
	 * Sends the log record without waiting. The request is subscribed on the io scheduler, and
	 * both the result and any error are dropped, so a failed log write is never reported and the
	 * call cannot be cancelled.
	 */
	public void logRequestResponse(String request, String response, String url) {
		GrayLogRequest grayLogRequest = new GrayLogRequest(request, response, url);
		DataWrapper<GrayLogRequest> wrapper = new DataWrapper<>(grayLogRequest);
		mContentClient.logRequestResponse(wrapper)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ref -> {

				}, throwable -> {

				});
	}

	/**
	 * Same fire-and-forget send as the three-argument version, with timeout passed to the
	 * GrayLogRequest constructor.
	 */
	public void logRequestResponse(String request, String response, String url, int timeout) {
		GrayLogRequest grayLogRequest = new GrayLogRequest(request, response, url, timeout);
		DataWrapper<GrayLogRequest> wrapper = new DataWrapper<>(grayLogRequest);
		mContentClient.logRequestResponse(wrapper)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ref -> {

				}, throwable -> {

				});
	}

	/**
	 * Same fire-and-forget send; note that url comes first in this GrayLogRequest constructor, and
	 * the isTimeout flag goes with it.
	 */
	public void logResponseTimeoutOrNoInternet(String url, String response, boolean isTimeout) {
		GrayLogRequest grayLogRequest = new GrayLogRequest(url, response, isTimeout);
		DataWrapper<GrayLogRequest> wrapper = new DataWrapper<>(grayLogRequest);
		mContentClient.logRequestResponse(wrapper)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ref -> {

				}, throwable -> {

				});
	}

	/**
	 * Returns the raw Response, leaving status and body parsing to the caller.
	 */
	public Observable<Response<ResponseBody>> getEwByRefId(String refId) {
		return mContentClient.getEwByRefId(refId);
	}

	public Observable<RfT> getRequestForTransportation(String refId) {
		return mContentClient.getRequestForTransportation(refId);
	}

	public Observable<CreateRfTResult> createRequestForTransportation(String taskId) {
		return mContentClient.createRequestForTransportation(taskId);
	}

	public Observable<Ref> assignDriver(String taskId) {
		return mContentClient.assignDriver(taskId);
	}

	public Observable<Ref> deleteInternetDocument(String singleRefCode, String crmId) {
		return mContentClient.deleteInternetDocument(singleRefCode, crmId);
	}

	/**
	 * Sends {"DeletionMark":true} for the given waybill id. The media type has no charset, so
	 * OkHttp encodes the string as UTF-8 and adds that charset itself.
	 */
	public Observable<Ref> deleteEwFromRfT(String expressWaybillId) {
		JSONObject json = new JSONObject();
		try {
			json.put("DeletionMark", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json"), json.toString());
		return mContentClient.deleteEwFromRfT(expressWaybillId, body);
	}

	public Observable<Ref> addInternetDocument(String docId, String docNumber) {
		return mContentClient.addInternetDocument(docId, docNumber);
	}

	public Observable<Ref> addInternetDocumentScanSheet(String taskId, String docNumber) {
		return mContentClient.addInternetDocumentScanSheet(taskId, docNumber);
	}

	/**
	 * The client receives ewNumber first and barcode second, the reverse of this method's
	 * parameter order.
	 */
	public Observable<Response<ResponseBody>> getMarkingByBarcode(String barcode, String ewNumber) {
		return mContentClient.getMarkingByBarcode(ewNumber, barcode);
	}

	/**
	 * Wraps the id list in CreateEwByIdRequest, not DataWrapper.
	 */
	public Observable<FilledOnBaseInternetDocumentResponse> createEwById(List<String> ids) {
		return mContentClient.createEwById(new CreateEwByIdRequest(ids));
	}

	/**
	 * Sends the phone with the fixed second argument "contactPerson".
	 */
	public Observable<List<EwContactPerson>> getContactPersonsByPhone(String phone) {
		return mContentClient.getContactPersonsByPhone(phone, "contactPerson");
	}

	public Observable<List<IdentityLoyaltyCard>> getIdentityLoyaltyCard(String phoneNumber) {
		return mContentClient.getIdentityLoyaltyCard(phoneNumber);
	}

	public Observable<IdentityLoyaltyCard> getCustomerCard(String phoneNumber) {
		return mContentClient.getCustomerCard(phoneNumber);
	}

	public Observable<EncryptedLoyaltyCard> getEncryptedCard(String phoneNumber) {
		return mContentClient.getEncryptedCard(phoneNumber);
	}

	/**
	 * Builds {"data":{...}} with Counterparty, Settlement and SettlementStreet as Ref objects,
	 * each with a null name, plus Building and Flat as strings. A null building or appartment
	 * leaves that member out, because org.json's put with null removes the key.
	 */
	public Observable<AddressResult> createAddressWithStreetAndBuilding(
			String counterPartyRef, String settlementRef, String streetRef,
			String building, String appartment) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		Ref counterParty = new Ref("Ref", "Catalog.Counterparties", counterPartyRef, null);
		Ref settlement = new Ref("Ref", "Catalog.Settlements", settlementRef, null);
		Ref street = new Ref("Ref", "Catalog.SettlementStreets", streetRef, null);
		try {
			data.put("Counterparty", counterParty.getJsonObject());
			data.put("Settlement", settlement.getJsonObject());
			data.put("SettlementStreet", street.getJsonObject());
			data.put("Building", building);
			data.put("Flat", appartment);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json"), json.toString());
		return mContentClient.createAddress(body);
	}

	/**
	 * Same body shape as createAddressWithStreetAndBuilding, but the street and building are
	 * replaced by a free-text Note.
	 */
	public Observable<AddressResult> createAddressWithNote(
			String counterPartyRef, String settlementRef, String note) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		Ref counterParty = new Ref("Ref", "Catalog.Counterparties", counterPartyRef, null);
		Ref settlement = new Ref("Ref", "Catalog.Settlements", settlementRef, null);
		try {
			data.put("Counterparty", counterParty.getJsonObject());
			data.put("Settlement", settlement.getJsonObject());
			data.put("Note", note);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json"), json.toString());
		return mContentClient.createAddress(body);
	}

	public Observable<ArrayList<AvailableServices>> getAvailableServices(AvailableServicesRequest availableServicesRequest) {
		return mContentClient.getAvailableServices(availableServicesRequest);
	}

	/**
	 * Wraps the prepared request in DataWrapper and sends it to the client's createEw call.
	 */
	public Observable<CreateEwResult> createEwRequest(CreateEwRequest body) {
		DataWrapper<CreateEwRequest> wrapper = new DataWrapper<>(body);
		return mContentClient.createEw(wrapper);
	}


	/**
	 * Sends a flat JSON body with the request number, the waybill number and the row number turned
	 * into a string. For example, id 3 becomes "RowNumber":"3".
	 */
	public Observable<Ref> addExpressWaybillNumber(String rfTNumber, String ewNumber, int id) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("RequestDocumentNumber", rfTNumber);
		parameters.put("ExpressWaybillNumber", ewNumber);
		parameters.put("RowNumber", String.valueOf(id));
		RequestBody body = getRequestBody(parameters);
		return mContentClient.addExpressWaybillNumber(body);
	}

	/**
	 * Unlike addExpressWaybillNumber, the request id and the row number go as separate call
	 * arguments, and the body holds only ExpressWaybillNumber.
	 */
	public Observable<Ref> addExpressWaybillNumberNew(String rfTId, String ewNumber, int id) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("ExpressWaybillNumber", ewNumber);
		RequestBody body = getRequestBody(parameters);
		return mContentClient.addExpressWaybillNumber(rfTId, String.valueOf(id), body);
	}

	public Observable<Response<ResponseBody>> updateRfTAfterEwUpdate(String rfTId, String ewNumber) {
		return mContentClient.updateRfTAfterEwUpdate(rfTId, ewNumber);
	}

	public Observable<Ref> addExpressWaybillToRfT(String taskId, String ewNumber) {
		return mContentClient.addExpressWaybillToRfT(taskId, ewNumber);
	}

	/**
	 * Makes the same client call as addExpressWaybillToRfT, with the same arguments.
	 */
	public Observable<Ref> addExpressWaybillToRfTTest(String taskId, String ewNumber) {
		return mContentClient.addExpressWaybillToRfT(taskId, ewNumber);
	}

	public Observable<SettlementStreetData> getSettlementStreets(String settlementId, String searchStreet) {
		return mContentClient.getSettlementStreets(settlementId, searchStreet);
	}

	/**
	 * Builds {"CityOfWarehouse":{Ref},"Search":search} and passes it to the client as a string,
	 * not as a request body.
	 */
	public Observable<List<WarehouseData>> getAllWarehouses(String cityRef, String search) {
		JSONObject json = new JSONObject();
		Ref cityOfWarehouse = new Ref("Ref", "Catalog.Cities", cityRef, null);
		try {
			json.put("CityOfWarehouse", cityOfWarehouse.getJsonObject());
			json.put("Search", search);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mContentClient.searchWarehouse(json.toString());
	}

	public Observable<CreateRfTResult> createRfTByEwNumber(String body) {
		return mContentClient.createRfTByEwNumber(body);
	}

	public Observable<List<TimeInterval>> getTimeInterval(String date) {
		return mContentClient.getTimeInterval(date);
	}

	/**
	 * Sends the ids in order under "Data", with SenderAddressFromSession false and PlaceOfCreation
	 * "MobileCourier". An empty list still sends an empty Data array.
	 */
	public Observable<CreatedEw> createEwFromIdList(List<String> ids) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (String id : ids) {
			array.put(id);
		}
		try {
			json.put("Data", array);
			json.put("SenderAddressFromSession", false);
			json.put("PlaceOfCreation", "MobileCourier");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.createEwFromIdList(body);
	}

	/**
	 * Copies the three lists of a CreatedEw into
	 * {"data":{"hasExpressWaybill":[...],"invalid":[...],"success":[...]}} and sends it against
	 * the waybill ref. Each getter must return a non-null list, or the loop throws before any
	 * request is made.
	 */
	public Observable<Response<ResponseBody>> createEwFromIdList(String expressWaybillRef, CreatedEw ew) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			JSONArray hasExpressWaybill = new JSONArray();
			for (String item : ew.getHasExpressWaybill()) {
				hasExpressWaybill.put(item);
			}
			data.put("hasExpressWaybill", hasExpressWaybill);
			JSONArray invalid = new JSONArray();
			for (String item : ew.getInvalid()) {
				invalid.put(item);
			}
			data.put("invalid", invalid);
			JSONArray success = new JSONArray();
			for (String item : ew.getSuccess()) {
				success.put(item);
			}
			data.put("success", success);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.updateIdInfoInRfT(expressWaybillRef, body);
	}

	public Observable<Response<ResponseBody>> getShiftAdditionalServices(String expressWaybillRef) {
		return mContentClient.getShiftAdditionalServices(expressWaybillRef);
	}

	public Observable<ArrayList<PredictTimeInterval>> getPredictTimeIntervals() {
		return mContentClient.getPredictTimeIntervals();
	}

	/**
	 * Wraps the whole interval list in one DataWrapper, so all intervals go in a single request.
	 */
	public Observable<DefaultResponse> sendTimeIntervals(List<RequestTimeInterval> timeIntervals) {
		DataWrapper<List<RequestTimeInterval>> wrapper = new DataWrapper<>(timeIntervals);
		return mContentClient.sendPredictTimeIntervals(wrapper);
	}

	/**
	 * Sends {"Password":password} through getRequestBody.
	 */
	public Observable<EReceiptStatus> eReceiptAuth(String password) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("Password", password);
		RequestBody body = getRequestBody(parameters);
		return mContentClient.eReceiptAuth(body);
	}

	public Observable<EReceiptStatus> getEReceiptAuthStatus() {
		return mContentClient.getEReceiptAuthStatus();
	}

	public Observable<EReceiptFiscalRegister> getEReceiptFiscalRegister() {
		return mContentClient.getEReceiptFiscalRegister();
	}

	/**
	 * getEReceiptState and openShift send the same body, built from the fiscal register Ref; only
	 * the client call differs.
	 */
	public Observable<EReceiptState> getEReceiptState(Ref fiscalRegister) {
		RequestBody body = getRequestBodyForFiscalRegister(fiscalRegister);
		return mContentClient.getEReceiptState(body);
	}

	public Observable<EReceiptStatus> openShift(Ref fiscalRegister) {
		RequestBody body = getRequestBodyForFiscalRegister(fiscalRegister);
		return mContentClient.openShift(body);
	}

	/**
	 * Builds three Ref objects, FiscalRegister, TypeOfDocumentPayment and DocumentPayment, whose
	 * id is ewNumber. Sum is sent as the decimal string of price, so 150 becomes "150".
	 */
	public Observable<EReceiptStatus> createEReceipt(String fiscalRegisterId, int price, String ewNumber, String paymentType) {
		JSONObject json = new JSONObject();
		try {
			JSONObject fiscalRegister = new JSONObject();
			fiscalRegister.put("_type", "Ref");
			fiscalRegister.put("object", "Catalog.FiscalRegisters");
			fiscalRegister.put("id", fiscalRegisterId);
			json.put("FiscalRegister", fiscalRegister);

			JSONObject type = new JSONObject();
			type.put("_type", "Ref");
			type.put("object", "Enum.TypesOfDocumentPayment");
			type.put("id", paymentType);
			json.put("TypeOfDocumentPayment", type);

			JSONObject documentPayment = new JSONObject();
			documentPayment.put("_type", "Ref");
			documentPayment.put("object", "Document.Payment");
			documentPayment.put("id", ewNumber);
			json.put("DocumentPayment", documentPayment);

			json.put("Sum", String.valueOf(price));
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.createEReceipt(body);
	}

	private RequestBody getRequestBodyForFiscalRegister(Ref fiscalRegister) {
		// Serializes the Ref with Gson and parses it back so that it nests as a JSON object, not a
		// quoted string. A null Ref serializes to "null", which JSONObject cannot parse, so the
		// catch leaves the body as {}.
		String fiscalRegisterString = new Gson().toJson(fiscalRegister, Ref.class);
		JSONObject json = new JSONObject();
		try {
			json.put("FiscalRegister", new JSONObject(fiscalRegisterString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
	}

	public Observable<Response<ResponseBody>> getComplianceConditions(String barcode, RequestBody body) {
		return mContentClient.getComplianceConditions(body);
	}

	public Observable<Response<ResponseBody>> getChangeCounterParty(String ewRef, String counterPartyRef, RequestBody body) {
		return mContentClient.getChangeCounterParty(counterPartyRef, body);
	}

	public Observable<ChangeCounterParty> getIsPossibilityChangeCounterParty(String phone, String number) {
		return mContentClient.getIsPossibilityChangeCounterparty(number);
	}

	public Observable<List<RecipientCounterParty>> getRecipientCounterPartyList(String search) {
		return mContentClient.getRecipientCounterPartyList(search);
	}

	public Observable<Response<ResponseBody>> sendSmsToChangeRecipientCounterParty(String ewNumber) {
		return mContentClient.sendSmsToChangeRecipientCounterParty(ewNumber);
	}

	public Observable<Response<ResponseBody>> sendCodeToChangeRecipientCounterParty(String ewNumber,
																					String code,
																					Ref paymentMethod,
																					Ref paymentCounterParty) {
		// Code is put first, so if paymentMethod or paymentCounterParty is null, the catch leaves
		// a body holding only Code. For example, a null paymentMethod gives {"Code":code}, without
		// PaymentMethod or Counterparty.
		JSONObject json = new JSONObject();
		try {
			json.put("Code", code);
			json.put("PaymentMethod", paymentMethod.getJsonObject());
			json.put("Counterparty", paymentCounterParty.getJsonObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"),
				json.toString()
		);
		return mContentClient.sendCodeToChangeRecipientCounterParty(ewNumber, body);
	}

	public Observable<Response<ResponseBody>> doOnlinePay(String ewNumber) {
		return mContentClient.doOnlinePay(ewNumber);
	}

	public Observable<Response<ResponseBody>> cancelOnlinePay(String ewNumber) {
		return mContentClient.cancelOnlinePay(ewNumber);
	}

	public Observable<ArrayList<CreatedEnCurrentDay>> getCreatedEnCurrentDay() {
		return mContentClient.createdEnCurrentDay();
	}

	public Observable<SignatureCourier> getCourierSignature() {
		return mContentClient.getCourierSignature();
	}

	/**
	 * Posts a JSON-RPC 2.0 envelope to mRpcApiUrl with a fixed id "1". params.data holds a
	 * one-element Numbers array, the Payer name and phone, PayerType and Cost. The raw reply can
	 * be passed to getRpcErrorMessage to extract any error text.
	 */
	public Observable<Response<ResponseBody>> getNovaPayFrameUrlForPayment(
			String ewNumber,
			String payerType,
			String phone,
			String lastName,
			String firstName,
			String middleName,
			double cost) {

		final String url = mRpcApiUrl;
		JSONObject json = new JSONObject();
		try {
			json.put("method", "Courier.Api.Payment.novaPay");
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			JSONObject params = new JSONObject();
			JSONObject data = new JSONObject();
			JSONArray numbers = new JSONArray();
			numbers.put(ewNumber);
			data.put("Numbers", numbers);

			JSONObject payer = new JSONObject();
			payer.put("Phone", phone);
			payer.put("LastName", lastName);
			payer.put("FirstName", firstName);
			payer.put("MiddleName", middleName);

			data.put("Payer", payer);
			data.put("PayerType", payerType);
			// org.json rejects NaN and infinite doubles. Such a cost jumps to the catch before
			// data and params are attached, leaving an envelope with only method, jsonrpc and id.
			data.put("Cost", cost);
			params.put("data", data);
			json.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.getNovaPayFrameUrlForPaymentTest(url, body);
	}


	/**
	 * Posts a JSON-RPC close call to mRpcApiUrl. numbers lists each document's name in list order,
	 * and documentData always carries recipientFullName and phone.
	 */
	public Observable<Response<ResponseBody>> rpcClose(ArrayList<ExpressWaybillDocument> documents,
													   String recipientFullName, String phone, String documentType,
													   String documentSeries, String documentNumber) {

		final String url = mRpcApiUrl;

		JSONObject json = new JSONObject();
		try {
			json.put("method", "Courier.Api.DeliveredCargo.close");
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			JSONObject params = new JSONObject();
			JSONArray numbersJsonArray = new JSONArray();
			for (ExpressWaybillDocument document : documents) {
				numbersJsonArray.put(document.getDocument().getName());
			}
			params.put("numbers", numbersJsonArray);

			JSONObject documentData = new JSONObject();
			documentData.put("recipientFullName", recipientFullName);
			documentData.put("phone", phone);
			// The identity document fields are each added only when non-empty. For example,
			// documentSeries "" or null leaves documentSeries out, while documentType and
			// documentNumber can still be sent.
			if (!TextUtils.isEmpty(documentType)) documentData.put("documentType", documentType);
			if (!TextUtils.isEmpty(documentSeries))
				documentData.put("documentSeries", documentSeries);
			if (!TextUtils.isEmpty(documentNumber))
				documentData.put("documentNumber", documentNumber);
			params.put("documentData", documentData);
			json.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.rpcCloseTest(url, body);
	}

	/**
	 * Sends Width 42 and a Type of "Delivery" when isSender is true, otherwise "Picked", as a JSON
	 * string argument, not as a body.
	 */
	public Observable<List<EwPrintData>> getEwPrintData(String expressWaybillNumber, boolean isSender) {
		final JSONObject json = new JSONObject();
		try {
			json.put("Width", 42);
			json.put("Type", isSender ? "Delivery" : "Picked");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mContentClient.getEwPrintData(expressWaybillNumber, json.toString());
	}

	public Observable<PaymentNovaPayResponse> paymentNovaPay(PaymentNovaPayRequest request) {
		final DataWrapper<PaymentNovaPayRequest> wrapper = new DataWrapper<>(request);
		return mContentClient.paymentNovaPay(wrapper);
	}

	/**
	 * Picks one of two JSON-RPC methods by isClosing and sends the single waybill ref in a
	 * one-element numbers array to mRpcApiUrl.
	 */
	public Observable<Response<ResponseBody>> getPaymentConfig(String expressWaybillRef, boolean isClosing) {
		final String url = mRpcApiUrl;
		JSONObject json = new JSONObject();
		try {
			json.put("method", isClosing ?
					"Courier.Api.ExpressWaybill.getClosingConfig" :
					"Courier.Api.ExpressWaybill.getPickingPaymentConfig"
			);
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			JSONObject params = new JSONObject();
			JSONArray numbersJsonArray = new JSONArray();
			numbersJsonArray.put(expressWaybillRef);
			params.put("numbers", numbersJsonArray);
			json.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.getPaymentConfigTest(url, body);
	}

	/**
	 * Sends every ref in order in numbers, with type beside it, through the generic rpcRequestTest
	 * call. An empty list still sends an empty array.
	 */
	public Observable<Response<ResponseBody>> sendEw(List<String> expressWaybillRefs, String type) {
		final String url = mRpcApiUrl;
		JSONObject json = new JSONObject();
		try {
			json.put("method", "Courier.Api.ExpressWaybill.sendPdf");
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			JSONObject params = new JSONObject();
			JSONArray numbersJsonArray = new JSONArray();
			for (String number : expressWaybillRefs) {
				numbersJsonArray.put(number);
			}
			params.put("numbers", numbersJsonArray);
			params.put("type", type);
			json.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.rpcRequestTest(url, body);
	}

	/**
	 * Same envelope as getPaymentConfig, but with a fixed method name and a one-element numbers
	 * array holding the request ref.
	 */
	public Observable<Response<ResponseBody>> getPickingConfig(String requestRef) {
		final String url = mRpcApiUrl;
		JSONObject json = new JSONObject();
		try {
			json.put("method", "Courier.Api.ExpressWaybill.getPickingConfigByRequests");
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			JSONObject params = new JSONObject();
			JSONArray numbersJsonArray = new JSONArray();
			numbersJsonArray.put(requestRef);
			params.put("numbers", numbersJsonArray);
			json.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		return mContentClient.rpcRequestTest(url, body);
	}

	public Observable<NovaPayFrame> getNovaPayFrameUrl() {
		return mContentClient.getNovaPayFrameUrl();
	}

    public Observable<GatewayCall> getGatewayCall() {
        return mContentClient.getGatewayCall();
    }

    /**
     * Every postomat method from here on builds its own request model from the arguments, wraps it
     * in DataWrapper and passes it to the matching client call. Variants named ById take a
     * document or request id where the others take a phone or waybill number.
     */
    public Observable<PostomatCreateDocumentServiceResponse> createDocumentService(String phone, String postomat) {
        PostomatCreateDocumentServiceRequest postomatRequest = new PostomatCreateDocumentServiceRequest(phone, postomat);
        DataWrapper<PostomatCreateDocumentServiceRequest> wrapper = new DataWrapper<>(postomatRequest);
        return mContentClient.createDocumentService(wrapper);
    }

    /**
     * Takes a waybill id instead of a phone, and uses a separate request class and client call.
     */
    public Observable<PostomatCreateDocumentServiceResponse> createDocumentServiceById(String expId, String postomat) {
        PostomatCreateDocumentServiceByIdRequest postomatRequest = new PostomatCreateDocumentServiceByIdRequest(expId, postomat);
        DataWrapper<PostomatCreateDocumentServiceByIdRequest> wrapper = new DataWrapper<>(postomatRequest);
        return mContentClient.createDocumentServiceById(wrapper);
    }

    /**
     * The code request carries only the waybill number; getPostomatUploadCodeById below takes a
     * request id instead.
     */
    public Observable<PostomatUploadCodeResponse> getPostomatUploadCode(String ewNumber) {
        PostomatUploadCodeRequest codeRequest = new PostomatUploadCodeRequest(ewNumber);
        DataWrapper<PostomatUploadCodeRequest> wrapper = new DataWrapper<>(codeRequest);
        return mContentClient.getPostomatUploadCode(wrapper);
    }

    public Observable<PostomatUploadCodeByIdResponse> getPostomatUploadCodeById(String requestId) {
        PostomatUploadCodeByIdRequest uploadCodeByIdRequest = new PostomatUploadCodeByIdRequest(requestId);
        DataWrapper<PostomatUploadCodeByIdRequest> wrapper = new DataWrapper<>(uploadCodeByIdRequest);
        return mContentClient.getPostomatUploadCodeById(wrapper);
    }

    public Observable<PostomatDownloadCodeResponse> getPostomatDownloadCode(String ewNumber) {
        PostomatDownloadCodeRequest downloadCodeRequest = new PostomatDownloadCodeRequest(ewNumber);
        DataWrapper<PostomatDownloadCodeRequest> wrapper = new DataWrapper<>(downloadCodeRequest);
        return mContentClient.getPostomatDownloadCode(wrapper);
    }

    public Observable<PostomatDownloadCodeByIdResponse> getPostomatDownloadCodeById(String requestId) {
        PostomatDownloadCodeByIdRequest downloadCodeByIdRequest = new PostomatDownloadCodeByIdRequest(requestId);
        DataWrapper<PostomatDownloadCodeByIdRequest> wrapper = new DataWrapper<>(downloadCodeByIdRequest);
        return mContentClient.getPostomatDownloadCodeById(wrapper);
    }

    /**
     * Sends the feedback text together with the waybill number; sendPostomatFeedbackById sends it
     * with a waybill id.
     */
    public Observable<DefaultResponse> sendPostomatFeedback(String ewNumber, String feedback) {
        PostomatFeedbackRequest feedbackRequest = new PostomatFeedbackRequest(ewNumber, feedback);
        DataWrapper<PostomatFeedbackRequest> wrapper = new DataWrapper<>(feedbackRequest);
        return mContentClient.sendPostomatFeedback(wrapper);
    }

    public Observable<DefaultResponse> sendPostomatFeedbackById(String idEw, String feedback) {
        PostomatFeedbackByIdRequest feedbackByIdRequest = new PostomatFeedbackByIdRequest(idEw, feedback);
        DataWrapper<PostomatFeedbackByIdRequest> wrapper = new DataWrapper<>(feedbackByIdRequest);
        return mContentClient.sendPostomatFeedbackById(wrapper);
    }

    /**
     * Upload and download confirmations each have a number-based and an id-based form, all with
     * the same wrap-and-send pattern.
     */
    public Observable<DefaultResponse> sendPostomatUploadConfirmation(String ewNumber) {
        PostomatUploadConfirmationRequest confirmationRequest = new PostomatUploadConfirmationRequest(ewNumber);
        DataWrapper<PostomatUploadConfirmationRequest> wrapper = new DataWrapper<>(confirmationRequest);
        return mContentClient.sendPostomatUploadConfirmation(wrapper);
    }

    public Observable<DefaultResponse> sendPostomatUploadConfirmationById(String idEw) {
        PostomatUploadConfirmationByIdRequest confirmationByIdRequest = new PostomatUploadConfirmationByIdRequest(idEw);
        DataWrapper<PostomatUploadConfirmationByIdRequest> wrapper = new DataWrapper<>(confirmationByIdRequest);
        return mContentClient.sendPostomatUploadConfirmationById(wrapper);
    }

    public Observable<DefaultResponse> sendPostomatDownloadConfirmation(String ewNumber) {
        PostomatDownloadConfirmationRequest confirmationRequest = new PostomatDownloadConfirmationRequest(ewNumber);
        DataWrapper<PostomatDownloadConfirmationRequest> wrapper = new DataWrapper<>(confirmationRequest);
        return mContentClient.sendPostomatDownloadConfirmation(wrapper);
    }

    public Observable<DefaultResponse> sendPostomatDownloadConfirmationById(String idEw) {
        PostomatDownloadConfirmationByIdRequest confirmationByIdRequest = new PostomatDownloadConfirmationByIdRequest(idEw);
        DataWrapper<PostomatDownloadConfirmationByIdRequest> wrapper = new DataWrapper<>(confirmationByIdRequest);
        return mContentClient.sendPostomatDownloadConfirmationById(wrapper);
    }

    /**
     * inAccept is passed to the request model unchanged; its meaning is defined by
     * PostomatUpdateOrderRequest.
     */
    public Observable<DefaultResponse> updatePostomatOrder(String ewNumber, boolean inAccept) {
        PostomatUpdateOrderRequest postomatUpdateOrderRequest = new PostomatUpdateOrderRequest(ewNumber, inAccept);
        DataWrapper<PostomatUpdateOrderRequest> wrapper = new DataWrapper<>(postomatUpdateOrderRequest);
        return mContentClient.updatePostomatOrder(wrapper);
    }

    public Observable<DefaultResponse> updatePostomatOrderById(String docID, boolean inAccept) {
        PostomatUpdateOrderByIdRequest postomatUpdateOrderRequest = new PostomatUpdateOrderByIdRequest(docID, inAccept);
        DataWrapper<PostomatUpdateOrderByIdRequest> wrapper = new DataWrapper<>(postomatUpdateOrderRequest);
        return mContentClient.updatePostomatOrderById(wrapper);
    }

    /**
     * cancelPostomatOrder and cancelPostomatOrderById differ only in whether a waybill number or a
     * document id identifies the order.
     */
    public Observable<DefaultResponse> cancelPostomatOrder(String ewNumber) {
        PostomatCancelOrderRequest cancelOrderRequest = new PostomatCancelOrderRequest(ewNumber);
        DataWrapper<PostomatCancelOrderRequest> wrapper = new DataWrapper<>(cancelOrderRequest);
        return mContentClient.cancelPostomatOrder(wrapper);
    }

    public Observable<DefaultResponse> cancelPostomatOrderById(String docToPick) {
        PostomatCancelOrderByIdRequest cancelOrderByIdRequest = new PostomatCancelOrderByIdRequest(docToPick);
        DataWrapper<PostomatCancelOrderByIdRequest> wrapper = new DataWrapper<>(cancelOrderByIdRequest);
        return mContentClient.cancelPostomatOrderById(wrapper);
    }

    public Observable<DefaultResponse> createPostomatOrder(String ewNumber) {
        PostomatCreateOrderRequest createOrderRequest = new PostomatCreateOrderRequest(ewNumber);
        DataWrapper<PostomatCreateOrderRequest> wrapper = new DataWrapper<>(createOrderRequest);
        return mContentClient.createPostomatOrder(wrapper);
    }

    public Observable<DefaultResponse> setPostomatNearestWarehouse(String expId) {
        PostomatSetNearestWarehouseRequest warehouseRequest = new PostomatSetNearestWarehouseRequest(expId);
        DataWrapper<PostomatSetNearestWarehouseRequest> wrapper = new DataWrapper<>(warehouseRequest);
        return mContentClient.setPostomatNearestWarehouse(wrapper);
    }

    public Observable<DefaultResponse> postomatDeleteRfT(String ewNumber) {
        PostomatDeleteRfTRequest postomatDeleteRfTRequest = new PostomatDeleteRfTRequest(ewNumber);
        DataWrapper<PostomatDeleteRfTRequest> wrapper = new DataWrapper<>(postomatDeleteRfTRequest);
        return mContentClient.postomatDeleteRfT(wrapper);
    }

	/**
	 * Returns a Retrofit Call, not an Observable, so nothing is sent until the caller runs execute
	 * or enqueue on it.
	 */
	public Call<DefaultResponse> revokeOAuthToken(String oauthClientId, String oauthClientSecret, String oauthGrantType, String oauthAccessToken) {
		return mContentClient.revokeOAuthToken(oauthClientId, oauthClientSecret, oauthGrantType, oauthAccessToken);
	}

	/**
	 * Builds a flat JSON object of string values from the map. An empty map gives "{}", and a null
	 * value leaves its key out, because org.json's put with null removes the key. Member order
	 * follows the map's iteration order, which does not change the JSON's meaning.
	 */
	public static RequestBody getRequestBody(Map<String, String> parameters) {
		JSONObject json = new JSONObject();
		try {
			for (String key : parameters.keySet()) {
				json.put(key, parameters.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
	}

	/**
	 * Returns true only for a Retrofit HttpException whose response has status 426, Upgrade
	 * Required in HTTP. Any other exception type, or a missing response, gives false.
	 */
	public static boolean isOutdatedAppVersionError(Throwable error) {
		if (error instanceof HttpException) {
			Response<?> response = ((HttpException) error).response();
			return response != null && response.code() == 426;
		}
		return false;
	}

	/**
	 * Keys that the catalog lookups above pass to RestClientFilters.setFilter when building where
	 * strings.
	 */
	private static final String COUNTER_PARTY_KEY = "Counterparty";
	private static final String COUNTER_PARTY_TYPE_KEY = "CounterpartyType";
	private static final String DESCRIPTION_TYPE_KEY = "DescriptionType";
	private static final String RECIPIENT_WAREHOUSE = "RecipientWarehouse";
	private static final String IS_MIDDLE_NAME_KEY = "IsMiddleName";
	private static final String IS_FOLDER_KEY = "IsFolder";
	private static final String STREET_KEY = "Street";
	private static final String SEARCH_KEY = "Search";
	private static final String CITY_KEY = "City";
	private static final String CAN_BE_THIRD_PERSON_KEY = "CanBeThirdPerson";
	private static final String WAREHOUSE_CITY_KEY = "CityOfWarehouse";
	private static final String PARENT_KEY = "Parent";
	private static final String PARENT_CITY_KEY = "ParentCity";
	private static final String LAST_DIGITS = "LastDigits";
}
