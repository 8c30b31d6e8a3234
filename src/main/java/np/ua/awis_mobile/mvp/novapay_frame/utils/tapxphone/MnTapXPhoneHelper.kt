/*
 * Launches an external payment app by package name and sends its result back to the web page. init
 * registers an availability check with the JS interface. startTapXPhonePayment reads uid and token
 * from a JSON string, checks them and starts the app for a result. The host must pass results to
 * onActivityResult, which turns the returned extras into JSON, hands it to the page and returns
 * it.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils.tapxphone

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast

import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJSListener
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJsInterface

import org.json.JSONObject

class MnTapXPhoneHelper(private val context: Activity, private val jsListener: MnJSListener, jsInterface: MnJsInterface) {
    private val tag: String = "MnTapXPhoneHelper"

    init {
        jsInterface.tapXPhoneListener = object: MnJsInterface.TapXPhoneListener {
            // The app counts as available when its package has a launchable activity; a null
            // launch intent reports false.
            override fun isTapXPhoneAppAvailable(): Boolean {
                val packageManager: PackageManager = context.packageManager
                val intent: Intent? = packageManager.getLaunchIntentForPackage("by.iba.tapxphone")
                val result = intent != null
                Log.d(tag, "isAvailable:$result")
                return result
            }
        }
    }

    fun startTapXPhonePayment(json: String) {
        Log.d(tag, "startTapXPhonePayment")

        val uid: String
        val token: String


        // A missing key or malformed JSON throws from the constructor or getString; the user then
        // sees a toast and nothing is launched.
        try {
            val jsonObject = JSONObject(json)
            uid = jsonObject.getString("uid")
            token = jsonObject.getString("token")
        } catch (e: Exception) {
            Toast.makeText(context, "Невірний формат json", Toast.LENGTH_LONG).show()
            e.printStackTrace()
            return
        }

        // Empty strings pass getString without error, so they are checked separately here.
        if (uid.isEmpty()) {
            Toast.makeText(context, "Порожній параметр uid", Toast.LENGTH_LONG).show()
            Log.e(tag, "uid.isEmpty")
            return
        }

        if (token.isEmpty()) {
            Toast.makeText(context, "Порожній параметр token", Toast.LENGTH_LONG).show()
            Log.e(tag, "token.isEmpty")
            return
        }

        val intent: Intent? = context.packageManager.getLaunchIntentForPackage("by.iba.tapxphone")
        if (intent != null) {
            // Clearing the flags drops those that getLaunchIntentForPackage sets, such as
            // FLAG_ACTIVITY_NEW_TASK, which would make startActivityForResult return a cancel
            // result at once.
            intent.flags = 0
            intent.putExtra("token", token)
            intent.putExtra("uid", uid)
            //locale
            intent.putExtra("locale", "uk")
            context.startActivityForResult(intent, PAYMENT_REQUEST_CODE)
        } else {
            Log.e(tag, "getLaunchIntentForPackage == null")
        }
    }

    /**
     * Returns an empty string for other request codes, which tells the caller this helper did not
     * handle the result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String {
        if (requestCode == PAYMENT_REQUEST_CODE) {
            val resultJson = JSONObject()
            if (data != null && data.extras != null) {
                // String extras that parse as JSON objects are nested as objects, while other
                // strings and non-string values are stored as they are, e.g. "{\"a\":1}" becomes
                // {"a":1} but "ok" stays "ok".
                for (key in data.extras!!.keySet()) {
                    val value = data.extras!![key]
                    if (value is String) {
                        try {
                            resultJson.put(key, JSONObject(value))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            resultJson.put(key, value)
                        }
                    } else {
                        resultJson.put(key, value)
                    }
                }
            }
            Log.d(tag, "tapXPhonePaymentResult:$resultJson")
            // Escape for embedding in a single-quoted JS string literal
            val escapedJson = resultJson.toString().replace("\\", "\\\\").replace("'", "\\'")
            jsListener.onSimpleJsCommand("window.actionPaymentCallback('tapXPhonePaymentResult', '$escapedJson');")
            return resultJson.toString()
        }

        return ""
    }

    private companion object {
        const val PAYMENT_REQUEST_CODE = 14
    }

}
