/*
 * Retries openEn with the same enNumber 100 ms later when the JavaScript result contains "false";
 * "null" alone is not retried.
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.webkit.ValueCallback

class OpenEnCallback(val model: AwisWebViewModel, val enNumber: String) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            model.handler.postDelayed(OpenEnRetry(this), 100)
        }
    }
}
