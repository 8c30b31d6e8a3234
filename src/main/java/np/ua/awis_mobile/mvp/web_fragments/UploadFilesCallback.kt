/*
 * Reruns model.uploadFiles 100 ms later when the JavaScript result contains "false".
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.webkit.ValueCallback

class UploadFilesCallback(val model: AwisWebViewModel) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            model.handler.postDelayed(UploadFilesRetry(this), 100)
        }
    }
}
