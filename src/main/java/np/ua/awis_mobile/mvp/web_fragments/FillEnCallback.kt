/*
 * Checks a JavaScript result and, if it contains "false" or "null", retries the fill after 100 ms.
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.webkit.ValueCallback

class FillEnCallback(val model: AwisWebViewModel, val idNumber: String) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        if (value.contains("false") || value.contains("null")) {
            model.handler.postDelayed(FillEnRetry(this), 100)
        }
    }
}
