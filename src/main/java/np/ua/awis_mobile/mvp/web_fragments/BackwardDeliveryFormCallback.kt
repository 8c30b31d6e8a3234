/*
 * Receives a WebView script result, and when the result contains "false" it asks for the backward
 * delivery form again 100 ms later.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class BackwardDeliveryFormCallback(val viewModel: AwisWebViewModel, val refId: String, val typeId: String) : android.webkit.ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            viewModel.handler.postDelayed(BackwardDeliveryFormRunnable(this), 100L)
        }
    }
}
