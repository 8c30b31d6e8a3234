/*
 * Runs a card payment, or the reversal of one, on a mobile POS terminal for one waybill number and
 * reports progress and results to the screen through LiveData fields. init must be called first:
 * it fills the lateinit fields and registers callbacks with MposHelper, so the injected fields
 * must already be set. startTransaction and startReverseTransaction record the wanted action in
 * mposState. If no terminal is connected they ask the helper to connect, and onMposConnected later
 * runs the recorded action; otherwise the action runs at once. A successful payment stores its id,
 * serial number and card data, which a later reversal reads back, and when isDelivery is false the
 * local RfT document is marked card-paid or, after a reversal, reset to empty.
 */
package np.ua.awis_mobile.mvp.np_validate

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import java.util.Date
import javax.inject.Inject
import np.ua.awis_mobile.R
import np.ua.awis_mobile.external_devices.mpos.MposHelper
import np.ua.awis_mobile.mvp.np_validate.config.VdCardData
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation
import np.ua.awis_mobile.network.model.model_util.MobileDeviceFixate
import np.ua.awis_mobile.network.model.model_util.Ref
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest
import np.ua.awis_mobile.storage.db.DataBaseRepository
import np.ua.awis_mobile.storage.db.RfTDataSource
import np.ua.awis_mobile.storage.model.ProblemTask
import np.ua.awis_mobile.storage.model.RfTInternetDocument
import np.ua.awis_mobile.util.PaymentSumCalculator
import org.json.JSONArray
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener
import ua.tallerex.dio.minipos.models.Reversal
import ua.tallerex.dio.minipos.models.Transaction

class MposVm : ViewModel() {

    /**
     * Remembers which action to run once an asynchronous connection finishes; it starts as
     * Transaction, so startAction pays unless a reversal was requested.
     */
    private enum class MposState { Transaction, Reverse }

    /**
     * Supplies the payment request that gets the card data attached and serialized to JSON when a
     * record is saved; with no listener an empty string is stored instead.
     */
    interface OnMposVmListener {
        val paymentNovaPayRequest: PaymentNovaPayRequest
    }

    /**
     * Every LiveData here is set with postValue from helper callbacks, so updates are safe to make
     * from a non-main thread and the latest value wins.
     */
    val showMposConnectionErrorDialog = MutableLiveData<Boolean>()
    val showProgressDialog = MutableLiveData<Boolean>()
    val showErrorDialog = MutableLiveData<String>()
    val statusMessage = MutableLiveData<String>()
    val transactionData = MutableLiveData<VdCardData>()
    val reverseSuccess = MutableLiveData<Boolean>()

    private lateinit var mposHelper: MposHelper
    private lateinit var ewNumber: String
    private var sum = 0.0
    private var isDelivery: Boolean = true
    private var userStaff: Ref? = null
    private lateinit var rftUniqueId: String
    private var mposState = MposState.Transaction

    var listener: OnMposVmListener? = null
    /**
     * Each entry is converted to a JSON object and stored as a JSON array string with the saved
     * record.
     */
    var photosConfig: java.util.ArrayList<VdDescriptionType>? = null

    /**
     * Filled only by setDeliveryConfirmationInfo and read only when building the delivery
     * confirmation in saveTaskToProblem; they stay empty strings if it is never called.
     */
    private var lastName = ""
    private var firstName = ""
    private var middleName = ""
    private var phone = ""
    private var documentRef = ""
    private var documentSeries = ""
    private var documentNumber = ""
    private var documentType = ""

    /**
     * Set by onTransactionSuccess, with null converted to "", and passed to reverseTransaction, so
     * until a payment succeeds a reversal receives empty strings.
     */
    var transactionId = ""
    var transactionSn = ""
    var cardData: VdCardData? = null

    @Inject
    lateinit var dbRepository: DataBaseRepository

    @Inject
    lateinit var sp: SharedPreferences

    @Inject
    lateinit var commonRepository: CommonRepository

    /**
     * Must run before any other method because mposHelper, ewNumber and rftUniqueId are lateinit
     * and throw if read unset; the injected repositories must also be present, since
     * commonRepository is handed to the helper here.
     */
    fun init(activity: AppCompatActivity, ewNumber: String,
             rftUniqueId: String, sum: Double, isDelivery: Boolean) {
        // The cast throws ClassCastException if the activity's application is not the app's own
        // Application class.
        val app = activity.application as np.ua.awis_mobile.Application

        this.ewNumber = ewNumber
        this.rftUniqueId = rftUniqueId
        this.sum = sum
        this.isDelivery = isDelivery
        this.mposHelper = app.mposHelper
        // Stays null when no user_2 is set; the null is then passed into the daily device
        // fixation.
        this.userStaff = app.user_2?.staff

        this.mposHelper.setData(activity, commonRepository, object : MposHelper.OnMposListener {
            override fun onShowProgressDialog() {
                showProgressDialog.postValue(true)
            }

            override fun onHideProgressDialog() {
                showProgressDialog.postValue(false)
            }

            // Called after connectToDevice succeeds; the dispatch matches startAction so the
            // action chosen before connecting is the one that runs.
            override fun onMposConnected() {
                if (mposState == MposState.Transaction) {
                    makeTransaction(activity)
                } else if (mposState == MposState.Reverse) {
                    reverseTransaction(activity)
                }
            }

            // The isMpos argument is ignored; any connection error posts true.
            override fun showDeviceConnectionErrorDialog(isMpos: Boolean) {
                showMposConnectionErrorDialog.postValue(true)
            }
        }, true)
    }

    fun isMposConnected(): Boolean {
        return mposHelper.isMposConnected()
    }

    //
    // MPOS METHODS
    //

    fun startAction(activity: AppCompatActivity) {
        // Repeats whichever action mposState last recorded, connecting first when needed.
        if (!mposHelper.isMposConnected()) {
            mposHelper.connectToDevice(activity)
        } else {
            if (mposState == MposState.Transaction) {
                makeTransaction(activity)
            } else if (mposState == MposState.Reverse) {
                reverseTransaction(activity)
            }
        }
    }

    //
    // TRANSACTION
    //

    fun startTransaction(activity: AppCompatActivity) {
        mposState = MposState.Transaction
        if (!mposHelper.isMposConnected()) {
            mposHelper.connectToDevice(activity)
        } else {
            makeTransaction(activity)
        }
    }

    /**
     * Sends the device fixation at most once per day as judged by the helper. The request is
     * fire-and-forget: errors are swallowed and the timestamp is written only on success, so after
     * a failure the next transaction tries again.
     */
    private fun registerMposIfNeeded() {
        // не менее 1 раза в день нужно дёргать эту фиксацию
        if (!mposHelper.isMposRegisteredToday()) {
            // A missing key and a stored null both become "".
            var savedDeviceName = sp.getString("_mpos_device_name_", "") ?: ""
            // Removes every occurrence of "PP0", so a saved name "PP012345" is sent as "12345".
            savedDeviceName = savedDeviceName.replace("PP0", "")
            val fixateObj = MobileDeviceFixate("PaymentTerminal", savedDeviceName, userStaff)
            // Runs on the io scheduler and delivers on the main thread; makeTransaction does not
            // wait for it, so payment starts whatever the outcome.
            commonRepository.mobileDeviceFixate(fixateObj)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // удаляем старую дату фиксации и ставим новую
                        sp.edit().remove("_mpos_registered_time_")
                                .putLong("_mpos_registered_time_", System.currentTimeMillis())
                                .apply()
                    }, {
                    })
        }
    }

    /**
     * Shows the progress dialog before handing the sum to the terminal; in this class the dialog
     * is hidden only through the helper's onHideProgressDialog callback.
     */
    private fun makeTransaction(activity: AppCompatActivity) {
        registerMposIfNeeded()

        showProgressDialog.postValue(true)
        mposHelper.startTransaction(ewNumber, sum, object : MposHelper.OnMposTransactionListener {

            override fun onTransactionSuccess(id: String?, sn: String?,
                                              extras: Map<String, String?>?, transaction: Transaction?) {
                // сохраняем данные по транзакции
                transactionId = id ?: ""
                // Null ids become "", which is what a later reversal and the saved records
                // receive.
                transactionSn = sn ?: ""

                // сохраняем данные по карте
                cardData = VdCardData(
                        sn ?: "",
                        transaction?.transactionData?.masked_pan ?: "",
                        transaction?.transactionData?.id ?: "",
                        transaction?.transactionData?.rnn ?: "",
                        transaction?.transactionData?.approval_code ?: "",
                        transaction?.transactionData?.receipt_id?.toString() ?: "",
                        transaction?.transactionData?.merchant ?: "",
                        transaction?.transactionData?.date ?: "")

                // For non-delivery flows the RfT record is updated before transactionData is
                // posted, so observers reacting to the card data find the paid status already
                // saved.
                if (!isDelivery) {
                    saveRftStatusCardPaid(activity)
                }

                // выходим на следующий шаг с данными по транзакции
                transactionData.postValue(cardData)
            }

            // Null or empty messages are dropped, so such a failure shows no dialog.
            override fun onTransactionError(message: String?) {
                if (!message.isNullOrEmpty()) {
                    showErrorDialog.postValue(message)
                }
            }

            override fun onTransactionStatusChanged(status: String?) {
                if (!status.isNullOrEmpty()) {
                    statusMessage.postValue(status)
                }
            }

            override fun isWebViewActive() = false
        })
    }

    /**
     * Looks the document up by rftUniqueId; when it is missing only an error is logged and nothing
     * is saved.
     */
    private fun saveRftStatusCardPaid(activity: AppCompatActivity) {
        val rfTInternetDocument = RfTDataSource.getInstance(activity).getRfTInternetDocumentByUniqueId(rftUniqueId)
        if (rfTInternetDocument != null) {
            val novaPayRequestJson = if (listener != null) {
                // Attaches the current cardData to the request object the listener returns before
                // serializing it, so that object keeps the card data afterwards.
                val paymentNovaPayRequest = listener!!.paymentNovaPayRequest
                paymentNovaPayRequest.cardData = cardData
                Gson().toJson(paymentNovaPayRequest)
            } else {
                Log.e("MposVm", "saveTaskToProblem|listener==null")
                ""
            }

            // сохраняем данные по фото
            val vdDescriptionTypeListJson = JSONArray()
            if (photosConfig != null) {
                // An exception stops the loop, leaving the array with the entries converted so
                // far.
                try {
                    val gson = Gson()
                    for (vdDescriptionType in photosConfig!!) {
                        vdDescriptionTypeListJson.put(JSONObject(gson.toJson(vdDescriptionType)))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // With photosConfig null or empty this stores "[]".
            rfTInternetDocument.vdDescriptionTypeListJson = vdDescriptionTypeListJson.toString()
            rfTInternetDocument.novaPayRequestJson = novaPayRequestJson
            rfTInternetDocument.paidStatus = RfTInternetDocument.PAID_STATUS_CARD_PAID
            rfTInternetDocument.transactionId = transactionId
            rfTInternetDocument.transactionSn = transactionSn

            RfTDataSource.getInstance(activity).saveRfTInternetDocument(rfTInternetDocument)
        } else {
            Log.e("MposVm", "saveRftStatusPaid|rfTInternetDocument == null|rftUniqueId:$rftUniqueId")
        }
    }

    /**
     * Undoes the paid marking after a successful reversal: status back to empty and both
     * transaction fields cleared; a missing document is only logged.
     */
    private fun saveRftStatusEmpty(activity: AppCompatActivity) {
        val rfTInternetDocument = RfTDataSource.getInstance(activity).getRfTInternetDocumentByUniqueId(rftUniqueId)
        if (rfTInternetDocument != null) {
            rfTInternetDocument.paidStatus = RfTInternetDocument.PAID_STATUS_EMPTY
            rfTInternetDocument.transactionId = ""
            rfTInternetDocument.transactionSn = ""

            RfTDataSource.getInstance(activity).saveRfTInternetDocument(rfTInternetDocument)
        } else {
            Log.e("MposVm", "saveRftStatusEmpty|rfTInternetDocument == null|rftUniqueId:$rftUniqueId")
        }
    }

    //
    // TASK
    //

    fun setDeliveryConfirmationInfo(lastName: String, firstName: String, middleName: String,
                                    phone: String, documentRef: String, documentSeries: String,
                                    documentNumber: String, documentType: String) {
        this.lastName = lastName
        this.firstName = firstName
        this.middleName = middleName
        this.phone = phone
        this.documentRef = documentRef
        this.documentSeries = documentSeries
        this.documentNumber = documentNumber
        this.documentType = documentType
    }

    /**
     * Needs both the task for ewNumber and its cost record; if either is missing it logs and
     * returns without saving anything.
     */
    private fun saveTaskToProblem(activity: AppCompatActivity) {
        val task = dbRepository.getTaskByDocumentNumber(ewNumber)
        if (task == null) {
            Log.e("MposVm", "saveTaskToProblem|task==null")
            return
        }
        val taskCost = dbRepository.getCostById(task.taskId)
        if (taskCost == null) {
            Log.e("MposVm", "saveTaskToProblem|taskCost==null")
            return
        }

        /* Для оказанных услуг учитываем стоимость */
        val servicesPrice =
                PaymentSumCalculator.getFinalServicesPriceWithPaymentForGroup(taskCost, activity)
        /* Для хранения учитываем стоимость*/
        val storagePrice =
                PaymentSumCalculator.getFinalStoragePriceWithPaymentForGroup(taskCost, activity)
        /* Для другой услуги учитываем стоимость*/
        val otherPrice =
                PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(taskCost, activity)
        // Computed from the same cost record as the three prices and stored alongside them in the
        // problem task.
        val isKoEqualZiro =
                PaymentSumCalculator.isEwHaveKo(taskCost, activity)

        val deliveryConfirmation = DeliveryConfirmation()
        deliveryConfirmation.firstName = this.firstName
        deliveryConfirmation.lastName = this.lastName
        deliveryConfirmation.middleName = this.middleName
        // Joined with single spaces, so lastName "A", firstName "B" and an empty middle name give
        // "A B " with a trailing space.
        deliveryConfirmation.recipientFullName = "$lastName $firstName $middleName"
        deliveryConfirmation.additionalRecipientPhone = phone
        deliveryConfirmation.dateOfReceipt = Date()
        deliveryConfirmation.recipientOccupation = "Приватна особа"
        // An identity document is built only when a document ref was set; otherwise the field is
        // null and series and number are not used.
        if (!TextUtils.isEmpty(this.documentRef)) {
            val documentRef = Ref("Ref", "Catalog.IdentificationDocuments", this.documentRef, this.documentType)
            deliveryConfirmation.identityDocument = DeliveryConfirmation.IdentityDocument(documentRef, this.documentSeries, this.documentNumber)
        } else {
            deliveryConfirmation.identityDocument = null
        }

        /* Добавляем данные по доставке*/
        val deliveryConfirmationJson = Gson().toJson(deliveryConfirmation)

        /* Сохраняем данные по оплате */
        val novaPayRequestJson = if (listener != null) {
            val paymentNovaPayRequest = listener!!.paymentNovaPayRequest
            paymentNovaPayRequest.cardData = cardData
            Gson().toJson(paymentNovaPayRequest)
        } else {
            Log.e("MposVm", "saveTaskToProblem|listener==null")
            ""
        }

        /* Сохраняем данные по фото */
        val vdDescriptionTypeListJson = JSONArray()
        if (photosConfig != null) {
            try {
                val gson = Gson()
                for (vdDescriptionType in photosConfig!!) {
                    vdDescriptionTypeListJson.put(JSONObject(gson.toJson(vdDescriptionType)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /* Сохраняем задачу в проблемные */
        val problemTask = ProblemTask(
                task.taskId,
                task.documentNumber,
                activity.getString(R.string.problem_status_paid_not_closed),
                "",
                transactionId,
                transactionSn,
                task.fullAddress,
                task.counterParty,
                task.contactName,
                deliveryConfirmationJson,
                true,
                true,
                ProblemTask.MODE_TRANSACTION_SUCCESS,
                sum.toFloat(),
                servicesPrice,
                storagePrice,
                otherPrice,
                isKoEqualZiro,
                novaPayRequestJson,
                vdDescriptionTypeListJson.toString()
        )

        // The problem task is saved first and the task is then moved to incomplete, so both
        // changes come from the same data.
        dbRepository.saveProblemTask(problemTask)
        dbRepository.moveTaskToIncomplete(task)
    }

    //
    // REVERSE
    //

    fun startReverseTransaction(activity: AppCompatActivity) {
        // Recording Reverse first makes onMposConnected reverse rather than pay if a connection is
        // needed.
        mposState = MposState.Reverse
        if (!mposHelper.isMposConnected()) {
            mposHelper.connectToDevice(activity)
        } else {
            reverseTransaction(activity)
        }
    }

    private fun reverseTransaction(activity: AppCompatActivity) {
        // Serial number goes first and id second, matching the helper's parameter order.
        mposHelper.reverseTransaction(transactionSn, transactionId, object : MiniPosReverseListener {
            override fun onSuccess(reversal: Reversal?) {
                // Only non-delivery flows have an RfT record to reset; reverseSuccess is posted in
                // both cases.
                if (!isDelivery) {
                    saveRftStatusEmpty(activity)
                }
                reverseSuccess.postValue(true)
            }

            // As with payment errors, an empty or null message shows nothing.
            override fun onFailure(message: String?) {
                if (!message.isNullOrEmpty()) {
                    showErrorDialog.postValue(message)
                }
            }
        })
    }

    /**
     * Reverses saveTaskToProblem: deletes the problem task and moves the task back to the inbox,
     * logging and stopping if either lookup finds nothing.
     */
    private fun removeTaskFromProblem() {
        val task = dbRepository.getTaskByDocumentNumber(ewNumber)
        if (task == null) {
            Log.e("MposVm", "removeTaskFromProblem|task==null")
            return
        }
        val problemTask = dbRepository.getProblemTaskByTaskId(task.taskId)
        if (problemTask == null) {
            Log.e("MposVm", "removeTaskFromProblem|problemTask==null")
            return
        }

        dbRepository.removeProblemTask(problemTask.taskId)
        dbRepository.moveTasksToInbox(task)
    }

    /**
     * Bluetooth is disabled before the helper clears its saved information, so the next action has
     * to connect again.
     */
    fun removeSavedDevice() {
        mposHelper.disableBluetooth()
        mposHelper.removeAllSavedInfo()
    }
}
