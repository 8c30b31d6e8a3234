/*
 * Runs one parcel locker open session and exposes its progress to the screen through
 * MutableLiveData fields. initStart checks Bluetooth, then getCode asks CommonRepository for an
 * opening code and a MAC address and passes both to PostomatBtHelper.open. The helper reports back
 * through the OnPostamatListener callbacks below, and each callback is turned into a LiveData
 * post, a server feedback call, or a failure report via createDocumentService. When the cell fails
 * to open, the screen drives the retry chain: anotherOpenAttempt, then updateOrder, cancelOrder or
 * createOrder. init must run before any method that touches postomatHelper, and ewNumber, flowType
 * and isUploadMode must be set before getCode. Every step is written to messageLog by onNewLog,
 * and sendLog uploads that log.
 */
package np.ua.awis_mobile.mvp.postomat

import android.app.Activity
import android.os.Handler

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import np.ua.awis_mobile.mvp.postomat.utils.OnPostamatListener
import np.ua.awis_mobile.mvp.postomat.utils.PostomatBtHelper
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.postomat.response.PostomatDownloadCodeByIdResponse
import np.ua.awis_mobile.network.model.postomat.response.PostomatDownloadCodeResponse
import np.ua.awis_mobile.network.model.postomat.response.PostomatUploadCodeByIdResponse
import np.ua.awis_mobile.network.model.postomat.response.PostomatUploadCodeResponse
import np.ua.awis_mobile.storage.model.Task

import org.json.JSONObject

import retrofit2.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import ua.np.createewmodule.network.CreateEwApiHelper

/**
 * Serves as a ViewModel for the screen and as the listener that PostomatBtHelper calls back into.
 */
class PostomatVm : ViewModel(), OnPostamatListener {

    /**
     * Injected from outside. Every request method reads it, so injection has to happen before
     * initStart or any other request is made.
     */
    @Inject
    lateinit var commonRepository: CommonRepository

    var context: Activity? = null
    /**
     * Counts failures in createOrder. Only initStart resets it to 0.
     */
    private var createOrderCounter = 0
    /**
     * Counts calls to anotherOpenAttempt. Only initStart resets it, so the re-fetches that
     * updateOrder starts do not restore the retry budget.
     */
    private var openAttemptCounter = 0
    /**
     * Set only in init. Calling disconnect, unsubscribe, initStart or a retry before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var postomatHelper: PostomatBtHelper
    var ewNumber = ""
    /**
     * Created with no explicit Looper, so it binds to the thread that builds the ViewModel. The 15
     * s, 3 s and 1.5 s delayed tasks below run on that thread.
     */
    val handler = Handler()
    /**
     * The counter is incremented before it is compared with this limit. With a limit of 3, the
     * first and second calls to anotherOpenAttempt fetch a new code, and the third call goes to
     * the fallback.
     */
    private val openAttemptLimit = 3
    /**
     * In createOrder, the first and second failures post createOrderResult false, and the third
     * posts createOrderAttemptLimitResult true.
     */
    private val createOrderAttemptLimit = 3
    /**
     * onNewLog appends one "time|message" line per entry, and sendLog uploads the whole text.
     */
    var messageLog = ""
    /**
     * Selects the endpoint family for every request. An empty value or Task.POSTOMAT_FLOW_TYPE_EW
     * uses the plain endpoints keyed by ewNumber, and any other non-empty value uses the ById
     * variants.
     */
    var flowType = ""
    /**
     * Set from isDelivery in init. It chooses upload or download endpoints for the code and the
     * confirmation, and it picks the fallback in anotherOpenAttempt.
     */
    var isUploadMode = true
    /**
     * Acts as a throttle gate for createDocumentService. It is cleared on entry and set back to
     * true 3 s later by handler.
     */
    var isCanAction = true

    /**
     * These fields are events for the observing screen. All of them are written with postValue, so
     * writes can come from any thread. logMessage is the exception: onNewLog sets it directly on
     * the main dispatcher.
     */
    val showPostomatActionDialog = MutableLiveData<Boolean>()
    val showPostomatCloseDialog = MutableLiveData<Boolean>()
    val cancelOrderResult = MutableLiveData<Boolean>()
    val uploadConfirmationResult = MutableLiveData<Boolean>()
    val createOrderResult = MutableLiveData<Boolean>()
    val createOrderAttemptLimitResult = MutableLiveData<Boolean>()
    val connectionAttempt = MutableLiveData<Int>()
    val searchAttempt = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()
    val toastMessage = MutableLiveData<String>()
    val logMessage = MutableLiveData<String>()
    val showProgressDialog = MutableLiveData<Boolean>()
    val onHideOpenButton = MutableLiveData<Boolean>()


    /**
     * Registers this ViewModel as the helper's listener, so every Bluetooth callback lands in the
     * overrides below.
     */
    fun init(isDelivery: Boolean, postomatBtHelper: PostomatBtHelper){
        isUploadMode = isDelivery
        postomatHelper = postomatBtHelper
        postomatHelper.listener = this
    }

    fun disconnectFromPostomat(){
        postomatHelper.disconnect()
    }

    fun unsubscribe(){
        postomatHelper.unsubscribe()
    }

    fun hideOpenButton() {
        onHideOpenButton.postValue(true)
    }

    /**
     * Resets both retry counters so each new session gets the full budget. On a device without
     * Bluetooth it posts only an error and makes no network request.
     */
    fun initStart(context: Activity) {
        this.context = context
        openAttemptCounter = 0
        createOrderCounter = 0
        if (postomatHelper.checkHasBluetooth()) {
            showProgressDialog.postValue(true);
            getCode(context)
        } else {
            errorMessage.postValue("Неможливо використовувати bluetooth на цьому пристрої")
        }
    }

    /**
     * Picks one of four code requests from isUploadMode × flowType. On success the result goes to
     * openPostomat, and on failure the error is mapped to a user message.
     */
    fun getCode(context: Activity) {
        val codeObservable = if (isUploadMode) {
            if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                onNewLog("Запрос getUploadCodeById")
                commonRepository.getPostomatUploadCodeById(ewNumber)
            } else {
                onNewLog("Запрос getUploadCode")
                commonRepository.getPostomatUploadCode(ewNumber)
            }
        } else {
            if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                onNewLog("Запрос getDownloadCodeById")
                commonRepository.getPostomatDownloadCodeById(ewNumber)
            } else {
                onNewLog("Запрос getDownloadCode")
                commonRepository.getPostomatDownloadCode(ewNumber)
            }
        }
        // The success callback casts the result using the same isUploadMode and flowType tests.
        // Both values must therefore stay unchanged while the request is pending, or the cast
        // throws ClassCastException into the error handler.
        codeObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val code = if (isUploadMode) {
                    if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                        (result as PostomatUploadCodeByIdResponse).code
                    } else {
                        (result as PostomatUploadCodeResponse).code
                    }
                } else {
                    if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                        (result as PostomatDownloadCodeByIdResponse).code
                    } else {
                        (result as PostomatDownloadCodeResponse).code
                    }
                }
                val macAddress = if (isUploadMode) {
                    if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                        (result as PostomatUploadCodeByIdResponse).macAddress
                    } else {
                        (result as PostomatUploadCodeResponse).macAddress
                    }
                } else {
                    if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                        (result as PostomatDownloadCodeByIdResponse).macAddress
                    } else {
                        (result as PostomatDownloadCodeResponse).macAddress
                    }
                }
                // The code is checked before the address, and null and "" are treated alike. For
                // example, with code "1234" and a null macAddress, the second message is shown and
                // the helper is never called.
                if (code.isNullOrEmpty()) {
                    onNewLog("Ошибка по запросу getCode - code.isNullOrEmpty()")
                    showProgressDialog.postValue(false)
                    errorMessage.postValue("З технічних причин отримати код відкриття неможливо, код не отримано. Спробуйте пізніше")
                } else {
                    if (macAddress.isNullOrEmpty()) {
                        onNewLog("Ошибка по запросу getCode - macAddress.isNullOrEmpty()")
                        showProgressDialog.postValue(false)
                        errorMessage.postValue("З технічних причин отримати код відкриття неможливо, адресу не отримано. Спробуйте пізніше")
                    } else {
                        onNewLog("Код получен - macAddress:$macAddress")
                        openPostomat(context, macAddress, code)
                    }
                }
            }, { error ->
                error.printStackTrace()
                // The progress dialog is hidden on every failure. Only an UnknownHostException
                // gets the specific "no internet" message.
                showProgressDialog.postValue(false)
                if (error is UnknownHostException) {
                    onNewLog("Ошибка по запросу getCode - Відсутнє з’єднання з мережею інтернет")
                    errorMessage.postValue("Відсутнє з’єднання з мережею інтернет")
                } else {
                    // In ById flows the server body is not parsed, so the user always gets the
                    // generic message.
                    if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                        onNewLog("Ошибка по запросу getCode - error is empty")
                        errorMessage.postValue("З технічних причин отримати код відкриття неможливо. Спробуйте пізніше")
                    } else {
                        // getErrorMessage returns "" for any error that is not an HttpException,
                        // or whose body has no readable "error" field. Either case leads to the
                        // generic branch below.
                        val errorBody = getErrorMessage(error)
                        if (errorBody.isNotEmpty()) {
                            onNewLog("Ошибка по запросу getCode - $errorBody")
                            if (isUploadMode) {
                                // These are exact, case-sensitive matches on the server text. Both
                                // known upload errors hide the open button so the courier cannot
                                // retry the same order.
                                if (errorBody == "Order was deleted") {
                                    onHideOpenButton.postValue(true)
                                    errorMessage.postValue("Зателефонуй диспетчеру, та повідом про проблему з завантаженням відправлення")
                                } else if (errorBody == "Parcel is already placed in the cell") {
                                    onHideOpenButton.postValue(true)
                                    errorMessage.postValue("Відправлення вже завантажено у поштомат. Якщо відправлення на руках, зателефонуй у тех підтримку поштоматів та поверни посилку на службу доставки. Якщо відправлення вже завантажено – закрий задачу в МК")
                                } else {
                                    errorMessage.postValue("З технічних причин отримати код відкриття неможливо. Спробуйте пізніше")
                                }
                            } else{
                                // For a pickup whose parcel is not in the locker, the message is
                                // shown and the transport request is deleted. The outcome of that
                                // delete is only logged.
                                if(errorBody == "Parcel has not been loaded in the postmachine"){
                                    errorMessage.postValue("Відправлення відсутнє у поштоматі. Відміни заявку на забір")
                                    deleteRequestForTransportation()
                                } else {
                                    errorMessage.postValue("З технічних причин отримати код відкриття неможливо. Спробуйте пізніше")
                                }
                            }
                        } else {
                            onNewLog("Ошибка по запросу getCode - error is empty")
                            errorMessage.postValue("З технічних причин отримати код відкриття неможливо. Спробуйте пізніше")
                        }
                    }
                }
            })
    }

    private fun setNearestWarehouse(){
        onNewLog("Запрос setNearestWarehouse")
        commonRepository.setPostomatNearestWarehouse(ewNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос setNearestWarehouse отправлен")
            }, {
                it.printStackTrace()
                onNewLog("Запрос setNearestWarehouse с ошибкой - ${it.message}")
            })
    }

    /**
     * Starts the request and waits for no result. Success and failure only add a log line, and
     * nothing is posted to the screen.
     */
    private fun deleteRequestForTransportation(){
        onNewLog("Запрос deleteRequestForTransportation")
        commonRepository.postomatDeleteRfT(ewNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос deleteRequestForTransportation отправлен")
            }, {
                it.printStackTrace()
                onNewLog("Запрос deleteRequestForTransportation с ошибкой - ${it.message}")
            })
    }

    /**
     * The Bluetooth search, connection and open run inside the helper. Their outcome arrives only
     * through the listener callbacks below.
     */
    private fun openPostomat(context: Activity, macAddress: String, uploadCode: String){
        postomatHelper.open(context, macAddress, uploadCode)
    }

    // postomat callbacks

    override fun onSearchAttempt(attempt: Int) {
        // Forwards the helper's attempt number unchanged so the screen can display it.
        searchAttempt.postValue(attempt)
    }

    override fun onSearchError() {
        // Uploads the session log after posting the error. No failure document is created for a
        // search failure.
        errorMessage.postValue("Не вдалося знайти поштомат в зоні досяжності")
        sendLog()
    }

    override fun onConnectionAttempt(attempt: Int) {
        connectionAttempt.postValue(attempt)
    }

    /**
     * A failed Bluetooth connection is reported as "connectionProblem" (isConnect = true).
     */
    override fun onConnectionError() {
        createDocumentService(true)
    }

    /**
     * A connection whose cell did not open is reported as "notOpen" (isConnect = false).
     */
    override fun onOpenError() {
        createDocumentService(false)
    }

    /**
     * Sends the helper's raw response string to the server first, then closes the progress dialog
     * and asks the courier about the result.
     */
    override fun onOpenSuccess(response: String) {
        sendFeedback(response)
        showProgressDialog.postValue(false)
        showPostomatActionDialog.postValue(true)
    }

    /**
     * Callers may be on IO or Bluetooth threads. The update is moved to Dispatchers.Main so
     * messageLog and logMessage.value are changed on one thread. Each entry looks like
     * "09:15:02.137|Запрос cancelOrder" followed by a newline.
     */
    override fun onNewLog(message: String) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                val sdf = SimpleDateFormat("HH:mm:ss.SSS")
                val currentDate = sdf.format(Date())
                val newMessage = "$currentDate|$message\n"
                messageLog += newMessage
                logMessage.value = newMessage
            }
        }
    }

    /**
     * Signal strength reports are ignored.
     */
    override fun onRssiLevel(rssi: Int) {
    }

    // network requests

    private fun sendFeedback(response: String){
        // Sends the response from onOpenSuccess to the feedback endpoint chosen by flowType. The
        // result is only logged.
        onNewLog("Запрос sendFeedback")
        val feedbackObservable = if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
            commonRepository.sendPostomatFeedbackById(ewNumber, response)
        } else {
            commonRepository.sendPostomatFeedback(ewNumber, response)
        }
        feedbackObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос sendFeedback отправлен")
            }, {
                it.printStackTrace()
                onNewLog("Запрос sendFeedback с ошибкой -${it.message}")
            })
    }

    /**
     * Confirms that the parcel was loaded or picked up. Success or failure is reported to the
     * screen through uploadConfirmationResult, and both outcomes upload the log.
     */
    fun sendConfirmation(){
        onNewLog("Запрос sendConfirmation")
        val confirmationObservable = if (isUploadMode) {
            if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                commonRepository.sendPostomatUploadConfirmationById(ewNumber)
            } else {
                commonRepository.sendPostomatUploadConfirmation(ewNumber)
            }
        } else {
            if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                commonRepository.sendPostomatDownloadConfirmationById(ewNumber)
            } else {
                commonRepository.sendPostomatDownloadConfirmation(ewNumber)
            }
        }
        confirmationObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос sendConfirmation отправлен")
                showProgressDialog.postValue(false)
                uploadConfirmationResult.postValue(true)
                sendLog()
            }, {
                it.printStackTrace()
                val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                onNewLog("Запрос sendConfirmation отправлен с ответом $error")
                // A failure whose text contains "Parcel has already been" is reported as success,
                // so a repeated confirmation does not show up as an error.
                if(error.contains("Parcel has already been")){
                    showProgressDialog.postValue(false)
                    uploadConfirmationResult.postValue(true)
                } else {
                    showProgressDialog.postValue(false)
                    uploadConfirmationResult.postValue(false)
                }
                sendLog()
            })
    }

    /**
     * Trace from initStart: the first call gives counter 1 and the second gives 2, and both
     * re-fetch a code. The third gives 3 and falls back. For upload, the fallback is
     * updateOrder(false), which asks for a cell change and fetches again. For pickup, it is a
     * "notOpen" failure report.
     */
    fun anotherOpenAttempt(context: Activity){
        openAttemptCounter ++
        if(openAttemptCounter < openAttemptLimit){
            // пытаемся открыть еще раз
            getCode(context)
        } else {
            // делаем свап ячейки или отправляем неудачу
            if(isUploadMode) {
                // Uses findBiggerSell = false, so updateOrder sends true to the repository and
                // calls getCode on success.
                updateOrder(context, false)
            } else{
                // отправляем неудачу
                showProgressDialog.postValue(true)
                createDocumentService(false)
            }
        }
    }

    /**
     * The repository receives the inverse of findBiggerSell. On success, findBiggerSell = true
     * shows the close dialog, while false fetches a fresh code and opens again.
     */
    fun updateOrder(context: Activity, findBiggerSell: Boolean){
        onNewLog("Запрос updateOrder")
        val updateObservable = if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
            commonRepository.updatePostomatOrderById(ewNumber, !findBiggerSell)
        } else {
            commonRepository.updatePostomatOrder(ewNumber, !findBiggerSell)
        }
        updateObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос updateOrder отправлен")
                if(findBiggerSell) {
                    showProgressDialog.postValue(false)
                    showPostomatCloseDialog.postValue(true)
                } else {
                    getCode(context)
                }
            }, {
                it.printStackTrace()
                val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                onNewLog("Запрос updateOrder отправлен с ответом $error")
                // The comparison ignores case, so "No Free Cell" also leads to cancelOrder. Any
                // other error keeps the order and shows the action dialog again.
                if (error.toLowerCase() == "no free cell"){
                    // то делаем отмену
                    cancelOrder()
                } else {
                    showProgressDialog.postValue(false)
                    toastMessage.postValue("Не вдалося виконати запит")
                    showPostomatActionDialog.postValue(true)
                }
            })
    }

    /**
     * Cancels the locker order through the endpoint chosen by flowType. cancelOrderResult tells
     * the screen whether it worked, and the progress dialog closes either way.
     */
    fun cancelOrder(){
        onNewLog("Запрос cancelOrder")
        val cancelObservable = if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
            commonRepository.cancelPostomatOrderById(ewNumber)
        } else {
            commonRepository.cancelPostomatOrder(ewNumber)
        }
        cancelObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос cancelOrder отправлен")
                showProgressDialog.postValue(false)
                cancelOrderResult.postValue(true)
            }, {
                onNewLog("Запрос cancelOrder с ошибкой")
                it.printStackTrace()
                showProgressDialog.postValue(false)
                cancelOrderResult.postValue(false)
            })
    }

    /**
     * Always uses the plain endpoint keyed by ewNumber, whatever flowType is. Success waits 15 s
     * on handler before fetching the code, and each failure counts toward createOrderAttemptLimit.
     */
    fun createOrder(context: Activity){
        onNewLog("Запрос createOrder")
        commonRepository.createPostomatOrder(ewNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewLog("Запрос createOrder отправлен")
                handler.postDelayed({
                    getCode(context)
                }, 15000)
            }, {
                onNewLog("Запрос createOrder с ошибкой")
                it.printStackTrace()
                showProgressDialog.postValue(false)
                createOrderCounter ++
                if(createOrderCounter < createOrderAttemptLimit){
                    createOrderResult.postValue(false)
                } else {
                    createOrderAttemptLimitResult.postValue(true)
                }
            })
    }

    /**
     * Отправляет неудачу работы с поштоматом, не чаще раза в 3 секунды
     *
     * @param isConnect true - проблема соединения, false - ячейка не открылась
     */
    private fun createDocumentService(isConnect: Boolean) {

        // Only the first call in any 3 s window is sent, and later ones are dropped without a log
        // entry. For example, a connection error at 0 s is sent, an open error at 1 s is dropped,
        // and another at 3.5 s is sent.
        if(isCanAction) {
            isCanAction = false

            handler.postDelayed({
                isCanAction = true
            }, 3000)

            // These are the two reason strings the service endpoints receive, chosen by isConnect.
            val reason = if (isConnect) "connectionProblem" else "notOpen"
            val serviceObservable =
                if (flowType.isNotEmpty() && flowType != Task.POSTOMAT_FLOW_TYPE_EW) {
                    commonRepository.createDocumentServiceById(ewNumber, reason)
                } else {
                    commonRepository.createDocumentService(ewNumber, reason)
                }
            onNewLog("Запрос createDocumentService")
            serviceObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The progress dialog is hidden for any response, and the session log is
                    // uploaded after the result is logged.
                    showProgressDialog.postValue(false)
                    if (it != null) {
                        if (it.error?.message.isNullOrEmpty()) {
                            val error =
                                if (isConnect) "помилка з'єднання" else "помилка відкриття"
                            onNewLog("Запрос createDocumentService с ошибкой $error")
                            errorMessage.postValue("З технічних причин з’єднатися з поштоматом неможливо - $error. Очікуйте на зворотній зв’язок")

                        } else {
                            onNewLog("Запрос createDocumentService отправлен")
                        }
                    } else {
                        onNewLog("Запрос createDocumentService отправлен")
                    }
                    sendLog()
                }, {
                    it.printStackTrace()
                    showProgressDialog.postValue(false)
                    onNewLog("Запрос createDocumentService с ошибкой")
                    // Only a network-unreachable failure reaches the screen. Other failures are
                    // only logged and printed.
                    if (it is UnknownHostException) {
                        errorMessage.postValue("Відсутнє з’єднання з мережею інтернет")
                    }
                    sendLog()
                })
        }
    }

    /**
     * The log upload is delayed by 1.5 s. messageLog is read when the task runs, so entries queued
     * by onNewLog in the meantime are included in the upload.
     */
    private fun sendLog(){
        handler.postDelayed({
            commonRepository.logRequestResponse(ewNumber, "NovaBoxLog", messageLog)
        }, 1500)
    }

    /**
     * Reads the "error" field from the JSON body of a Retrofit HttpException. For example, the
     * body {"error":"Order was deleted"} yields "Order was deleted". It returns "" for any other
     * throwable, a missing body, a body that is not JSON, or a missing key. The body can be read
     * only once, so this call uses it up.
     */
    private fun getErrorMessage(throwable: Throwable): String {
        if (throwable is HttpException) {
            try {
                val response = throwable.response()
                if (response?.errorBody() != null) {
                    val errorJson = JSONObject(response.errorBody()!!.string())
                    if (errorJson.has("error")) {
                        return errorJson.getString("error")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

}
