/*
 * Carries out mPOS card-terminal requests from the web page through MposHelper and reports each
 * outcome back as a JavaScript call. Every call has the form
 * window.actionPaymentCallback(eventName, quotedJson) and is handed to MnJSListener. Construction
 * registers an MposJsListener on the given MnJsInterface, so the page can synchronously read the
 * connected device name and the saved recent transactions. startTransaction, reverse and
 * getMposTransactionsArchive each parse the page's JSON, call MposHelper with a callback, and send
 * parse or setup exceptions to the same failure event as library errors. Each successful
 * transaction loses its receipt and is stored in SharedPreferences as part of a rolling set of the
 * last three.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils.external_devices

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson

import np.ua.awis_mobile.external_devices.mpos.MposHelper
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJSListener
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJsInterface

import org.json.JSONArray
import org.json.JSONObject

import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener
import ua.tallerex.dio.minipos.interfaces.MiniPosStatementListener
import ua.tallerex.dio.minipos.models.Reversal
import ua.tallerex.dio.minipos.models.Statement
import ua.tallerex.dio.minipos.models.Transaction

/**
 * jsInterface is used only in init and is not kept as a field.
 */
class MposFrameHelper(
        private val sp: SharedPreferences,
        private val mposHelper: MposHelper,
        private val jsListener: MnJSListener,
        jsInterface: MnJsInterface ) {

    private val tag = "MposFrameHelper"

    init {
        // Replaces any mposJsListener already set, so the most recently constructed helper answers
        // the page's mPOS queries.
        jsInterface.mposJsListener = object : MnJsInterface.MposJsListener {
            override fun getConnectedMpos(): String {
                // A null device name reaches the page as an empty string.
                return mposHelper.getConnectedDeviceNameForFrame() ?: ""
            }

            override fun getLastSuccessfulTransactions(): String {
                return getSavedLastSuccessfulTransactions()
            }
        }
    }

    /**
     * The data parameter is expected to be JSON like {"mAmount":150.5,"mPurpose":"text"}.
     * org.json's getDouble also accepts a numeric string such as "150.5".
     */
    fun startTransaction(ewNumber: String, data: String, listener: OnWebViewListener) {
        Log.d(tag, "startTransaction|data:" + data)
        try {
            // If data is malformed or a key is missing, the exception is printed and reported to
            // the page as an exception callback.
            val jsonData = JSONObject(data)
            val amount = jsonData.getDouble("mAmount")
            val purpose = jsonData.getString("mPurpose")
            mposHelper.startTransactionForFrame(ewNumber, amount, purpose, object : MposHelper.OnMposTransactionListener {
                // Lets MposHelper ask the caller whether the WebView is still active during the
                // transaction.
                override fun isWebViewActive(): Boolean {
                    return listener.isWebViewActive()
                }

                override fun onTransactionSuccess(transactionId: String?, transactionSn: String?, map: Map<String, String>?, transaction: Transaction) {
                    // The request's ewNumber and amount are captured here so the saved record
                    // carries them alongside the transaction.
                    onTransactionFinish(transaction, ewNumber, amount)
                }

                override fun onTransactionError(message: String?) {
                    onTransactionException(message)
                }

                // Each status change is forwarded to the page as an onUpdateUserInterface event.
                override fun onTransactionStatusChanged(status: String?) {
                    onTransactionUpdateUserInterface(status)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            onTransactionException(e.message)
        }
    }

    fun reverse(data: String) {
        Log.d(tag, "reverse|data:" + data)
        try {
            val jsonData = JSONObject(data)
            // Both "sn" and "id" must be present as keys. If either is missing, JSONException goes
            // to onReverseFailure.
            val sn = jsonData.getString("sn")
            val transactionId = jsonData.getString("id")
            mposHelper.reverseTransaction(sn, transactionId, object : MiniPosReverseListener {
                override fun onSuccess(reversal: Reversal?) {
                    onReverseSuccess(reversal)
                }

                override fun onFailure(message: String?) {
                    onReverseFailure(message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            onReverseFailure(e.message)
        }
    }

    fun getMposTransactionsArchive(data: String) {
        Log.d(tag, "reverse|data:" + data)
        try {
            val jsonData = JSONObject(data)
            val sn = jsonData.getString("sn")
            // The dates are passed through as the page sent them, without parsing or validation.
            val startDate = jsonData.getString("startDate")
            val endDate = jsonData.getString("endDate")
            mposHelper.getMposTransactionsArchive(sn, startDate, endDate, object : MiniPosStatementListener {
                override fun onSuccess(statements: List<Statement>?) {
                    onArchiveSuccess(statements)
                }

                override fun onFailure(message: String) {
                    onArchiveFailure(message)
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // onArchiveFailure needs a non-null String, so a null exception message becomes an
            // empty string.
            onArchiveFailure(e.message ?: "")
        }
    }



    /**
     * Supplied by the caller of startTransaction so MposHelper can check page liveness.
     */
    interface OnWebViewListener {
        fun isWebViewActive(): Boolean
    }

    /** ACTION PAYMENT CALLBACKS START */
    private fun onTransactionUpdateUserInterface(message: String?) {
        val messageValue = message ?: ""
        val jsonObject = JSONObject()
        jsonObject.put("message", messageValue)
        // JSONObject.quote turns the JSON text into an escaped JavaScript string literal. The page
        // therefore receives a string to parse, e.g.
        // actionPaymentCallback('onUpdateUserInterface', "{\"message\":\"Insert card\"}").
        jsListener.onSimpleJsCommand("window.actionPaymentCallback('onUpdateUserInterface', " + JSONObject.quote(jsonObject.toString()) + ");")
    }

    private fun onTransactionException(message: String?) {
        val messageValue = message ?: ""
        val jsonObject = JSONObject()
        jsonObject.put("message", messageValue)
        jsListener.onSimpleJsCommand("window.actionPaymentCallback('onExeption', " + JSONObject.quote(jsonObject.toString()) + ");")
    }

    private fun onTransactionFinish(transaction: Transaction, ewNumber: String, amount: Double) {
        // Gson serializes every Transaction field by its field name.
        var json = Gson().toJson(transaction)
        // убираем данные чека
        try {
            val jsonObject = JSONObject(json)
            // If transactionData is missing or is not an object, the exception is caught and the
            // unstripped JSON is still saved and sent.
            jsonObject.getJSONObject("transactionData").remove("receipt")
            json = jsonObject.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // Saving happens before the page is notified. A getLastSuccessfulTransactions call made
        // from the callback therefore already includes this transaction.
        saveTransaction(json, ewNumber, amount)

        jsListener.onSimpleJsCommand("window.actionPaymentCallback('onTransactionFinish', " + JSONObject.quote(json) + ");")
    }

    private fun onReverseFailure(message: String?) {
        val messageValue = message ?: ""
        val jsonObject = JSONObject()
        jsonObject.put("message", messageValue)
        jsListener.onSimpleJsCommand("window.actionPaymentCallback('onReverseFailure', " + JSONObject.quote(jsonObject.toString()) + ");")
    }

    private fun onReverseSuccess(reversal: Reversal?) {
        // A null reversal yields an empty id and date instead of a failure event.
        val id = if (reversal == null) "" else reversal.id
        val date = if (reversal != null) reversal.date else ""
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("date", date)
        jsListener.onSimpleJsCommand("window.actionPaymentCallback('onReverseSuccess', " + JSONObject.quote(jsonObject.toString()) + ");")
    }

    private fun onArchiveSuccess(list: List<Statement>?) {
        val jsonArray = JSONArray()

        // A null list is reported as success with an empty array, "[]".
        list?.let {
            val gson = Gson()
            for (statement in list) {
                val json = gson.toJson(statement)
                // Each statement is parsed back into a JSONObject so it is nested as an object,
                // not as a quoted string.
                jsonArray.put(JSONObject(json))
            }
        }

        jsListener.onSimpleJsCommand("window.actionPaymentCallback('mposTransactionsArchiveSuccess', " + JSONObject.quote(jsonArray.toString()) + ");")
    }

    private fun onArchiveFailure(message: String) {
        val jsonObject = JSONObject()
        jsonObject.put("message", message)
        jsListener.onSimpleJsCommand("window.actionPaymentCallback('mposTransactionsArchiveFailure', " + JSONObject.quote(jsonObject.toString()) + ");")
    }
    /** ACTION PAYMENT CALLBACKS END */

    /** SAVED LAST TRANSACTIONS START */

    private fun saveTransaction(json: String, ewNumber: String, amount: Double) {
        // Slots are checked in this order, and the new transaction goes into the first key that is
        // missing.
        val indexNumbers = arrayOf("0", "1", "2")
        val savedJson = getSavedLastSuccessfulTransactions()
        try {
            val newJsonTransaction = JSONObject(json)
            newJsonTransaction.put("ewNumber", ewNumber)
            newJsonTransaction.put("ewSum", amount)

            // If the stored text is not valid JSON, the exception skips the save entirely and
            // storage is left unchanged.
            var databaseJson = JSONObject(savedJson)
            var isNeedRebase = true
            for (indexNumber in indexNumbers) {
                if (!databaseJson.has(indexNumber)) {
                    databaseJson.put(indexNumber, newJsonTransaction)
                    isNeedRebase = false
                    break
                }
            }

            // если не нашли пустое значение, то нужно перезаписать со смещением, а новый транзакции подставить
            if (isNeedRebase) {
                val t1 = databaseJson.getJSONObject("1")
                val t2 = databaseJson.getJSONObject("2")

                databaseJson = JSONObject()
                databaseJson.put("0", t1)
                databaseJson.put("1", t2)
                databaseJson.put("2", newJsonTransaction)
            }

            setSavedLastSuccessfulTransactions(databaseJson.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getSavedLastSuccessfulTransactions(): String {
        val defResult = ""
        // An absent key gives an empty string, as does a null return.
        val result = sp.getString("LAST_SUCCESSFUL_TRANSACTIONS", defResult) ?: defResult
        // An empty value becomes "{}" so that both saveTransaction's parse and the page get a
        // valid empty object.
        if (result.isEmpty()) return "{}"
        return result
    }

    private fun setSavedLastSuccessfulTransactions(json: String) {
        // The put overrides the pending remove in the same editor, so the key ends up holding
        // json. commit writes synchronously before returning.
        sp.edit().remove("LAST_SUCCESSFUL_TRANSACTIONS").putString("LAST_SUCCESSFUL_TRANSACTIONS", json).commit()
    }

    /** SAVED LAST TRANSACTIONS END */
}
