/*
 * Drives payment of one express waybill: getPaymentConfig checks whether anything is still owed,
 * getNovapayFrameUrl fetches a payment frame address, and makePayment sends a
 * PaymentNovaPayRequest built from payer data or passed in by an init method. Results reach the UI
 * only through the MutableLiveData fields, set on the main thread after each network call runs on
 * the io scheduler. One of the init methods must run first, and commonRepository and dbRepository
 * must be injected before any network call. After a payment, delivery card payments update the
 * ProblemTask through dbRepository, while picking payments update the RfTInternetDocument paid
 * status through rfTDataSource.
 */
package np.ua.awis_mobile.mvp.np_validate

import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import np.ua.awis_mobile.mvp.np_validate.config.VdCardData
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest
import np.ua.awis_mobile.storage.db.DataBaseRepository
import np.ua.awis_mobile.storage.db.RfTDataSource
import np.ua.awis_mobile.storage.model.ProblemTask
import np.ua.awis_mobile.storage.model.RfTInternetDocument
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PaymentNovaPayVm : ViewModel() {
    var rfTDataSource: RfTDataSource? = null
    /**
     * Chooses the recipient side when true and the sender side when false, both for the amount
     * field read in getPaymentConfig and for the outcome records written by makePayment.
     */
    var isDelivery: Boolean = true
    var isPayByCard: Boolean = false
    var rftUniqueId: String = ""
    var ewNumber: String = ""
    /**
     * Set by makePayment when a payment is refused: true for ERROR_CODE_PAYMENT_REJECTED, false
     * for ERROR_CODE_SUM_MISMATCH.
     */
    var isTypeRejected: Boolean = false
    private var cost: Double = 0.0
    private var costCashValidate: Int = -1
    private var costCardValidate: Int = -1
    /**
     * Sent as the waybill reference in every request built by the getPaymentNovaPay builders.
     */
    private var ewRefId: String = ""
    private var signatureType: String = ""
    /**
     * Set by getPaymentConfig to true when the amount still owed is zero or less.
     */
    var clearEwSum: Boolean = false
    /**
     * Copied into each built request; isCardPaymentTransactionExist reports whether it is set.
     */
    var cardData: VdCardData? = null
    var isPaymentRejected: Boolean = false
    /**
     * The request that makePayment sends. It is either built by the paymentNovaPay methods or
     * handed in by the initFromProblem and initFromPhoto methods, and setScansTaken marks it.
     */
    var request: PaymentNovaPayRequest? = null

    @Inject lateinit var commonRepository: CommonRepository
    @Inject lateinit var dbRepository: DataBaseRepository

    val novapayFrameUrl: MutableLiveData<String> = MutableLiveData()
    val errorText: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives the code parsed from a failed payment, or -1 when no code could be read.
     */
    val errorCode: MutableLiveData<Int> = MutableLiveData()
    val isPaymentSuccessful: MutableLiveData<Boolean> = MutableLiveData()
    val paymentConfigResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Must run before the request builders, because they read cost, ewRefId, signatureType and
     * isPayByCard, which are set only here. For example, isDelivery = true gives signatureType
     * "Recipient".
     */
    fun init(context: AppCompatActivity, ewRefId: String, ewNumber: String, cost: Double,
             costCashValidate: Int, costCardValidate: Int, isDelivery: Boolean, payByCard: Boolean,
             rftUniqueId: String) {
        rfTDataSource = RfTDataSource.getInstance(context)
        this.ewRefId = ewRefId
        this.ewNumber = ewNumber
        this.cost = cost
        this.costCashValidate = costCashValidate
        this.costCardValidate = costCardValidate
        this.isDelivery = isDelivery
        signatureType = if (isDelivery) "Recipient" else "Sender"
        this.isPayByCard = payByCard
        this.rftUniqueId = rftUniqueId
    }

    /**
     * Takes a prebuilt request, so makePayment can be called directly. rfTDataSource is not set
     * here, but the delivery path in makePayment uses only dbRepository.
     */
    fun initFromProblemForDelivery(ewNumber: String, request: PaymentNovaPayRequest) {
        isDelivery = true
        this.ewNumber = ewNumber
        isPayByCard = true
        this.request = request
    }

    /**
     * Sets up a picking payment with a prebuilt request; rfTDataSource and rftUniqueId are needed
     * later by saveRftStatusPaid and saveRftStatusRejected.
     */
    fun initFromProblemForPicking(context: AppCompatActivity, ewNumber: String,
                                  request: PaymentNovaPayRequest, rftUniqueId: String) {
        rfTDataSource = RfTDataSource.getInstance(context)
        isDelivery = false
        this.ewNumber = ewNumber
        isPayByCard = true
        this.request = request
        this.rftUniqueId = rftUniqueId
    }

    fun initFromPhotoForPicking(context: AppCompatActivity, ewNumber: String,
                                request: PaymentNovaPayRequest, rftUniqueId: String) {
        rfTDataSource = RfTDataSource.getInstance(context)
        isDelivery = false
        this.ewNumber = ewNumber
        isPayByCard = true
        this.request = request
        this.rftUniqueId = rftUniqueId
    }

    fun isCardPaymentTransactionExist(): Boolean = cardData != null

    /**
     * Parses the response twice: first for an error object, then, only if no error text was found,
     * for the amount owed on ewNumber. Each failure reports through errorText and leaves
     * paymentConfigResult untouched.
     */
    fun getPaymentConfig() {
        commonRepository.getPaymentConfig(ewNumber, isDelivery)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: Response<ResponseBody> ->
                    val responseText = CommonRepository.getResponse(response)
                    var errorMessage = ""
                    try {
                        val jsonObject = JSONObject(responseText)
                        if (jsonObject.has("error")) {
                            val error = jsonObject.getJSONObject("error")
                            errorMessage = error.optString("message", "")
                            if (error.has("data")) {
                                // When the error carries data, its non-empty translate text
                                // replaces message.
                                errorMessage = error.getJSONObject("data").optString("translate", "")
                                    .ifEmpty { errorMessage }
                            }
                            // An error object with neither message nor translate text still counts
                            // as an error, so the amount is not read.
                            if (errorMessage.isEmpty()) errorMessage = "Невідома помилка"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errorText.value = "Невідома помилка"
                        return@subscribe
                    }

                    if (errorMessage.isEmpty()) {
                        try {
                            val needToPay = JSONObject(responseText).getJSONObject("result")
                                .getJSONObject("ExpressWaybills")
                                .getJSONObject(ewNumber)
                                .getDouble(if (isDelivery) "NeedToPayForRecipient" else "NeedToPayForSender")
                            // For example, an owed amount of 0.0 gives true and 150.5 gives false;
                            // paymentConfigResult receives the same value.
                            clearEwSum = needToPay <= 0
                            paymentConfigResult.value = clearEwSum
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A missing path or amount field is reported as an error.
                            errorText.value = "Невідома помилка"
                        }
                    } else {
                        errorText.value = errorMessage
                    }
                },
                { errorText.value = "Невідома помилка" }
            )
    }

    /**
     * The signature side comes from the isDelivery parameter, not the field, so callers can ask
     * for a frame for either side.
     */
    fun getNovapayFrameUrl(ewNumber: String?, isDelivery: Boolean, payerPhone: String?,
                           payerLastName: String?, payerFirstName: String?,
                           payerMiddleName: String?, sum: Double) {
        val signature = if (isDelivery) "Recipient" else "Sender"
        commonRepository.getNovaPayFrameUrlForPayment(
            ewNumber, signature, payerPhone, payerLastName, payerFirstName, payerMiddleName, sum
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: Response<ResponseBody> ->
                    val responseText = CommonRepository.getResponse(response)
                    var errorMessage = ""
                    try {
                        val jsonObject = JSONObject(responseText)
                        if (jsonObject.has("error")) {
                            val error = jsonObject.getJSONObject("error")
                            errorMessage = error.optString("message", "")
                            if (error.has("data")) {
                                // Here the translate text replaces message even when empty, and no
                                // fixed text is substituted. An error object whose texts are all
                                // empty therefore leaves errorMessage empty, and the code goes on
                                // to read result.URL.
                                errorMessage = error.getJSONObject("data").optString("translate", "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errorText.value = "Невідома помилка"
                        return@subscribe
                    }

                    if (errorMessage.isEmpty()) {
                        try {
                            val frameUrl = JSONObject(responseText).getJSONObject("result")
                                .getString("URL")
                            // A present but empty URL gets its own message, separate from a
                            // missing field, which is caught below.
                            if (frameUrl.isEmpty()) {
                                errorText.value = "Помилка url фрейму порожній"
                            } else {
                                novapayFrameUrl.value = frameUrl
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            errorText.value = "Помилка отримання фрейму"
                        }
                    } else {
                        errorText.value = errorMessage
                    }
                },
                { errorText.value = "Невідома помилка" }
            )
    }

    /**
     * Builds the request from the fields set by init and sends it at once.
     */
    fun paymentNovaPayWithoutDocument(firstName: String, lastName: String,
                                      middleName: String, phone: String) {
        request = getPaymentNovaPayWithoutDocument(firstName, lastName, middleName, phone)
        makePayment()
    }

    /**
     * An empty middleName becomes null. cost is sent as its Double text, so 150.0 becomes "150.0".
     */
    fun getPaymentNovaPayWithoutDocument(firstName: String, lastName: String,
                                         middleName: String, phone: String): PaymentNovaPayRequest {
        val middleNameOrNull = middleName.takeIf { it.isNotEmpty() }
        return PaymentNovaPayRequest(
            signatureType, isPayByCard, false, cost.toString(), ewRefId,
            firstName, lastName, middleNameOrNull, phone,
            cardData
        )
    }

    fun paymentNovaPayWithDocument(firstName: String, lastName: String, middleName: String,
                                   phone: String, documentType: String, documentSeries: String,
                                   documentNumber: String, documentIssuedAt: String,
                                   documentIssuedBy: String, birthDate: String,
                                   birthPlace: String) {
        request = getPaymentNovaPayWithDocument(firstName, lastName, middleName, phone,
            documentType, documentSeries, documentNumber, documentIssuedAt,
            documentIssuedBy, birthDate, birthPlace)
        makePayment()
    }

    fun getPaymentNovaPayWithDocument(firstName: String, lastName: String,
                                      middleName: String, phone: String,
                                      documentType: String, documentSeries: String,
                                      documentNumber: String, documentIssuedAt: String,
                                      documentIssuedBy: String, birthDate: String,
                                      birthPlace: String): PaymentNovaPayRequest {
        // Each optional field goes from "" to null, so only the filled fields carry values;
        // firstName, lastName and phone pass through unchanged.
        val middleNameOrNull = middleName.takeIf { it.isNotEmpty() }
        val documentTypeOrNull = documentType.takeIf { it.isNotEmpty() }
        val documentSeriesOrNull = documentSeries.takeIf { it.isNotEmpty() }
        val documentNumberOrNull = documentNumber.takeIf { it.isNotEmpty() }
        val documentIssuedAtOrNull = documentIssuedAt.takeIf { it.isNotEmpty() }
        val documentIssuedByOrNull = documentIssuedBy.takeIf { it.isNotEmpty() }
        val birthDateOrNull = birthDate.takeIf { it.isNotEmpty() }
        val birthPlaceOrNull = birthPlace.takeIf { it.isNotEmpty() }
        return PaymentNovaPayRequest(
            signatureType, isPayByCard, false, cost.toString(), ewRefId,
            firstName, lastName, middleNameOrNull, phone, documentTypeOrNull,
            documentSeriesOrNull, documentNumberOrNull, documentIssuedAtOrNull,
            documentIssuedByOrNull, birthDateOrNull, birthPlaceOrNull, cardData
        )
    }

    /**
     * Does nothing when no request exists yet. It has to run before makePayment to affect the
     * request that gets sent.
     */
    fun setScansTaken() {
        request?.scansTaken = true
    }

    /**
     * Sends whatever request is set. The outcome is stored locally before isPaymentSuccessful or
     * errorCode is published, so observers see the updated records.
     */
    fun makePayment() {
        commonRepository.paymentNovaPay(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A delivery paid in cash changes no local record. A picking payment marks the
                    // document paid whether or not it was a card payment.
                    if (isDelivery) {
                        if (isPayByCard) updateProblemTaskToMassClosing()
                    } else {
                        saveRftStatusPaid()
                    }
                    isPaymentSuccessful.value = true
                },
                { throwable: Throwable ->
                    val errorAndCode = getErrorAndCodeMessageFromThrowable(throwable)
                    val errorMessage = errorAndCode.first
                    val newErrorCode = errorAndCode.second
                    errorCode.value = newErrorCode

                    when (newErrorCode) {
                        // Both codes mark the payment rejected. Only card payments store the
                        // rejection, in the ProblemTask for delivery or in the document status for
                        // picking.
                        ERROR_CODE_PAYMENT_REJECTED, ERROR_CODE_SUM_MISMATCH -> {
                            isTypeRejected = newErrorCode == ERROR_CODE_PAYMENT_REJECTED
                            isPaymentRejected = true
                            if (isPayByCard) {
                                if (isDelivery) {
                                    updateProblemTaskToPaymentRejected(newErrorCode == ERROR_CODE_PAYMENT_REJECTED)
                                } else {
                                    saveRftStatusRejected()
                                }
                            }
                        }
                        ERROR_CODE_SCANS_NEEDED_0, ERROR_CODE_SCANS_NEEDED_1, ERROR_CODE_SCANS_NEEDED_2 -> {
                            // reported through errorCode only, no error text
                        }
                        else -> {
                            // errorMessage may be empty here when the failure was not an HTTP
                            // error or its body could not be parsed.
                            errorText.value = errorMessage
                        }
                    }
                }
            )
    }

    /**
     * Reads, changes and saves the document found by rftUniqueId. When the document is missing,
     * the failure is only logged, and the caller still reports success.
     */
    private fun saveRftStatusPaid() {
        val rfTInternetDocument = rfTDataSource?.getRfTInternetDocumentByUniqueId(rftUniqueId)
        if (rfTInternetDocument != null) {
            rfTInternetDocument.paidStatus = RfTInternetDocument.PAID_STATUS_PAID
            rfTDataSource?.saveRfTInternetDocument(rfTInternetDocument)
        } else {
            Log.e("PaymentNovaPayVm", "saveRftStatusPaid|rfTInternetDocument == null|rftUniqueId:$rftUniqueId")
        }
    }

    /**
     * Same lookup as saveRftStatusPaid but stores the rejected status. It runs only for card
     * payments on the picking path.
     */
    private fun saveRftStatusRejected() {
        val rfTInternetDocument = rfTDataSource?.getRfTInternetDocumentByUniqueId(rftUniqueId)
        if (rfTInternetDocument != null) {
            rfTInternetDocument.paidStatus = RfTInternetDocument.PAID_STATUS_REJECTED
            rfTDataSource?.saveRfTInternetDocument(rfTInternetDocument)
        } else {
            Log.e("PaymentNovaPayVm", "saveRftStatusRejected|rfTInternetDocument == null|rftUniqueId:$rftUniqueId")
        }
    }

    /**
     * Finds the task by waybill number, then its ProblemTask by task id. If either is missing, it
     * logs and returns without any change.
     */
    private fun updateProblemTaskToMassClosing() {
        val task = dbRepository.getTaskByDocumentNumber(ewNumber)
        if (task == null) {
            Log.e("PaymentNovaPayVm", "updateProblemTaskToMassClosing|task==null")
            return
        }

        val problemTask = dbRepository.getProblemTaskByTaskId(task.taskId)
        if (problemTask == null) {
            Log.e("PaymentNovaPayVm", "updateProblemTaskToMassClosing|problemTask==null")
            return
        }

        // Moves the problem task to mass closing after a successful delivery card payment, with
        // the status text passed here.
        problemTask.setNewModeAndStatus(ProblemTask.MODE_MASS_CLOSING, "ЕН не закрито")
        dbRepository.updateProblemTask(problemTask)
    }

    private fun updateProblemTaskToPaymentRejected(isTypeRejected: Boolean) {
        val task = dbRepository.getTaskByDocumentNumber(ewNumber)
        if (task == null) {
            Log.e("PaymentNovaPayVm", "updateProblemTaskToPaymentRejected|task==null")
            return
        }

        val problemTask = dbRepository.getProblemTaskByTaskId(task.taskId)
        if (problemTask == null) {
            Log.e("PaymentNovaPayVm", "updateProblemTaskToPaymentRejected|problemTask==null")
            return
        }

        // The caution text depends on the rejection type: an outright rejection or a sum mismatch.
        // Each text asks for the payment to be cancelled through mPos.
        val errorCautionText =
            if (isTypeRejected) {
                "Видавати посилку заборонено! Проведіть відміну оплати через mPos"
            } else {
                "Не співпадає сума до сплати, з розрахованою сумою! Проведіть відміну оплати через mPos"
            }

        problemTask.setNewModeAndStatus(ProblemTask.MODE_PAYMENT_REJECTED, errorCautionText)
        dbRepository.updateProblemTask(problemTask)
    }

    // Reads the error text and error code from the body of an HTTP error response
    private fun getErrorAndCodeMessageFromThrowable(throwable: Throwable?): Pair<String, Int> {
        var errorMessage = ""
        var errorCode = -1
        // Any other throwable, such as a network failure, yields ("", -1).
        if (throwable is HttpException) {
            val response = throwable.response()
            try {
                // string() consumes the body, so it is read once and parsed from the text.
                val bodyError = response!!.errorBody() ?: return Pair(errorMessage, errorCode)
                val errorBodyText = bodyError.string()

                val errorBodyJson = JSONObject(errorBodyText)
                // Two body shapes are accepted. For example,
                // {"data":{"errorCode":17,"errorText":{"Ukrainian":"X"}}} yields ("X", 17), and
                // {"Error":"Y"} yields ("Y", -1).
                if (errorBodyJson.has("data")) {
                    val data = errorBodyJson.getJSONObject("data")
                    errorCode = data.optInt("errorCode", -1)
                    if (data.has("errorText")) {
                        errorMessage = data.getJSONObject("errorText").optString("Ukrainian")
                    }
                } else {
                    val errorString = errorBodyJson.optString("error")
                    errorMessage = if (TextUtils.isEmpty(errorString)) {
                        errorBodyJson.optString("Error")
                    } else {
                        errorString
                    }
                }
            } catch (e: Exception) {
                // Values read before the exception are kept, so a code may come back with an empty
                // message.
                e.printStackTrace()
            }
        }
        return Pair(errorMessage, errorCode)
    }

    /**
     * These codes are matched in makePayment. Rejection codes update local records, the scan codes
     * report only through errorCode, and any other code also shows errorText.
     */
    companion object {
        const val ERROR_CODE_PAYMENT_REJECTED = 26
        const val ERROR_CODE_SUM_MISMATCH = 17
        const val ERROR_CODE_SCANS_NEEDED_0 = 9
        const val ERROR_CODE_SCANS_NEEDED_1 = 21
        const val ERROR_CODE_SCANS_NEEDED_2 = 23
    }
}
