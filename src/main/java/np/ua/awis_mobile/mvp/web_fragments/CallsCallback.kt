/*
 * Handles a WebView script result by calling the view model's calls() again 100 ms later if the
 * result contains "false".
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CallsCallback(val viewModel: AwisWebViewModel) : android.webkit.ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            viewModel.handler.postDelayed(CallsRunnable(this), 100L)
        }
    }
}
