/*
 * Forwards calls from page JavaScript to optional listener objects that other code assigns to the
 * public fields. Each @JavascriptInterface method either calls the matching listener method or
 * returns a default. The defaults are nothing for void calls, false for the app check, and an
 * empty string for mPOS queries. Android runs these bridge methods on a WebView background thread
 * rather than the main thread, so each listener receives the call on that thread.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils

import android.util.Log
import android.webkit.JavascriptInterface

/**
 * созданный экземпляр класса прикрепляется к webView как js интерфейс - все методы с @JavascriptInterface становятся доступны в js
 */
open class MnJsInterface {

    private val tag = "MnJsInterface"

    companion object {
        const val RC_FROM_CAMERA = 11
        const val RC_FROM_GALLERY = 12
        const val RC_FROM_TAPXPHONE = 14
    }

    /** PHOTO START */
    var photoJsListener: PhotoJsListener? = null

    /**
     * Does nothing if photoJsListener has not been assigned.
     */
    @JavascriptInterface
    fun takePhotos() {
        photoJsListener?.takePhotos()
    }

    @JavascriptInterface
    fun fromGallery() {
        photoJsListener?.fromGallery()
    }

    interface PhotoJsListener {
        fun takePhotos()
        fun fromGallery()
    }
    /** PHOTO END */

    /** TAPXPHONE START */
    var tapXPhoneListener: TapXPhoneListener? = null

    @JavascriptInterface
    fun isTapXPhoneAppAvailable(): Boolean {
        // Without a listener the page is told the app is unavailable.
        return tapXPhoneListener?.isTapXPhoneAppAvailable() ?: false
    }

    interface TapXPhoneListener {
        fun isTapXPhoneAppAvailable(): Boolean
    }
    /** TAPXPHONE END */

    /** MPOS START */
    var mposJsListener: MposJsListener? = null

    @JavascriptInterface
    fun getConnectedMpos(): String {
        // Both a missing listener and a null result from the listener reach the page as an empty
        // string, never null.
        val result = mposJsListener?.getConnectedMpos() ?: ""
        Log.d(tag, "getConnectedMpos:" + result)
        return result
    }

    @JavascriptInterface
    fun getLastSuccessfulTransactions(): String {
        val result = mposJsListener?.getLastSuccessfulTransactions() ?: ""
        Log.d(tag, "getLastSuccessfulTransactions:" + result)
        return result
    }

    interface MposJsListener {
        fun getConnectedMpos(): String?
        fun getLastSuccessfulTransactions(): String?
    }
    /** MPOS END */

    /** CALL DEVICE START */
    var callDeviceListener: CallDeviceJsListener? = null

    @JavascriptInterface
    fun callDevice(method: String, needCallback: Boolean, data: String) {
        Log.d(tag, "callDevice: method:" + method + " needCallback:" + needCallback + " data:" + data)
        // Dropped silently when callDeviceListener is null.
        callDeviceListener?.callDevice(method, data)
    }

    interface CallDeviceJsListener {
        fun callDevice(method: String, data: String)
    }
    /** CALL DEVICE END */
}
