/*
 * Runs a payment web frame. It listens for JavaScript commands, photo intents and device calls,
 * and sends the device calls to the photo, mPOS and startTapXPhonePayment helpers, which answer
 * through the same JS interface. The screen observes the LiveData fields to run JS, start
 * activities and show errors or success. Call init after injection, because it passes sp to
 * MposFrameHelper, and before any device call or activity result; until then the helpers are null
 * and those calls do nothing. getPaymentConfig checks whether the waybill in ewNumber still owes
 * money.
 */
package np.ua.awis_mobile.mvp.novapay_frame

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import javax.inject.Inject

import np.ua.awis_mobile.external_devices.mpos.MposHelper
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJSListener
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJsInterface
import np.ua.awis_mobile.mvp.novapay_frame.utils.external_devices.MposFrameHelper
import np.ua.awis_mobile.mvp.novapay_frame.utils.photo.MnPhotoHelper
import np.ua.awis_mobile.mvp.novapay_frame.utils.tapxphone.MnTapXPhoneHelper
import np.ua.awis_mobile.network.api.CommonRepository

import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NovaPayPaymentFrameVm : ViewModel(),
        MnJSListener,
        MnPhotoHelper.OnPhotoListener,
        MnJsInterface.CallDeviceJsListener {

    @Inject
    lateinit var sp: SharedPreferences
    @Inject
    lateinit var commonRepository: CommonRepository

    /**
     * Used as the key under result.ExpressWaybills, and also passed to mPOS transactions and to
     * result logging. Set it before getPaymentConfig.
     */
    var ewNumber: String = ""
    /**
     * Chooses which amount is checked: NeedToPayForRecipient when true, NeedToPayForSender when
     * false.
     */
    var isDelivery: Boolean = false

    /**
     * Read through the OnWebViewListener each time MposFrameHelper asks, so it always gives the
     * value current at that moment.
     */
    var isWebViewActive = false

    private var photoHelper: MnPhotoHelper? = null
    private var tapXPhoneHelper: MnTapXPhoneHelper? = null
    private var mposFrameHelper: MposFrameHelper? = null


    val errorText = MutableLiveData<String>()
    val jsCommand = MutableLiveData<String>()
    val isSuccess = MutableLiveData<Boolean>()
    val test = MutableLiveData<String>()

    /**
     * Keeps the data of the last startTapXPhonePayment call so that the result for request code 14
     * can be logged with it.
     */
    var tapXPhoneRequest = ""

    /**
     * Hands an intent and its request code to the screen, which starts the activity and sends the
     * result back through onActivityResult.
     */
    val ldStartActivityForResult = MutableLiveData<ActivityForResultData>()


    fun init(
            context: Activity,
            mnJsInterface: MnJsInterface,
            mposHelper: MposHelper
    ) {
        photoHelper = MnPhotoHelper(context, this, this, mnJsInterface)
        tapXPhoneHelper = MnTapXPhoneHelper(context, this, mnJsInterface)
        mposFrameHelper = MposFrameHelper(sp, mposHelper, this, mnJsInterface)

        mnJsInterface.callDeviceListener = this
    }


    fun getPaymentConfig() {
        commonRepository
                .getPaymentConfig(ewNumber, isDelivery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            val responseStr = CommonRepository.getResponse(it)

                            var error = ""
                            try {
                                val resultJO = JSONObject(responseStr)
                                // When data.translate is present it is shown instead of message.
                                // For example, {"error":{"message":"A","data":{"translate":"B"}}}
                                // gives "B", and without data it gives "A".
                                if (resultJO.has("error")) {
                                    val errorJo = resultJO.getJSONObject("error")

                                    error = errorJo.optString("message", "")
                                    if (errorJo.has("data")) {
                                        error = errorJo.getJSONObject("data").optString("translate", error)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                errorText.value = "Невідома помилка" //todo R.string
                                // Unparsable JSON shows the generic error and ends this callback
                                // before the payment check.
                                return@subscribe
                            }

                            if (error.isNotEmpty()) {
                                errorText.value = error
                            } else {

                                try {
                                    // A missing result, ExpressWaybills or ewNumber key throws
                                    // here and ends in the generic error below.
                                    val resultJO = JSONObject(responseStr)

                                    val ewJO = resultJO.getJSONObject("result")
                                            .getJSONObject("ExpressWaybills")
                                            .getJSONObject(ewNumber)

                                    val needToPay = ewJO.getDouble(
                                            if (isDelivery) "NeedToPayForRecipient" else "NeedToPayForSender"
                                    )

                                    // A positive amount such as 12.5 means the waybill is unpaid.
                                    // Zero or a negative amount counts as paid and sets isSuccess.
                                    if (needToPay > 0) {
                                        errorText.value = "ЕН не оплачено" //todo R.string
                                    } else {
                                        isSuccess.value = true
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    errorText.value = "Невідома помилка" //todo R.string
                                }
                            }
                        },
                        {
                            // Any failure of the request itself, for example a network error,
                            // shows the same generic message.
                            errorText.value = "Невідома помилка" //todo R.string
                        }
                )
    }


    /**  MnJSListener  **/

    override fun onSimpleJsCommand(js: String) {
        // postValue lets helpers call this from any thread, and LiveData delivers the value on the
        // main thread.
        jsCommand.postValue(js)
    }

    /**  OnPhotoListener  **/

    override fun onStartPhotoIntent(intent: Intent, requestCode: Int) {
        ldStartActivityForResult.postValue(ActivityForResultData(intent, requestCode))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes 11 and 12 belong to the photo helper and code 14 to the tap payment. Any other
        // code is ignored.
        when (requestCode) {
            11, 12 -> {

                photoHelper?.onActivityResult(requestCode, resultCode, data)
            }

            14 -> {
                val logResult = tapXPhoneHelper?.onActivityResult(requestCode, resultCode, data)
                // The tap result is logged with the saved request, the waybill and resultCode, and
                // this happens even when the helper is null and logResult is null.
                commonRepository.logRequestResponse(
                        ewNumber,
                        tapXPhoneRequest,
                        logResult,
                        resultCode
                )
            }
        }
    }


    /** MnJsInterface.CallDeviceJsListener **/

    override fun callDevice(method: String, data: String) {
        // Method names other than these four are ignored.
        when (method) {
            "getMposTransactionsArchive" -> {
                mposFrameHelper?.getMposTransactionsArchive(data)
            }
            "startTapXPhonePayment" -> {
                tapXPhoneRequest = data
                tapXPhoneHelper?.startTapXPhonePayment(data)
            }

            //mPos
            "startTransaction" -> {
                // The listener is passed instead of the flag itself, so the helper can read
                // isWebViewActive later while the transaction is running.
                mposFrameHelper?.startTransaction(ewNumber, data, object : MposFrameHelper.OnWebViewListener {
                    override fun isWebViewActive(): Boolean {
                        return this@NovaPayPaymentFrameVm.isWebViewActive
                    }
                })
            }
            "reverse" -> {
                mposFrameHelper?.reverse(data)
            }
        }
    }


    inner class ActivityForResultData(val intent: Intent, val requestCode: Int)
}
