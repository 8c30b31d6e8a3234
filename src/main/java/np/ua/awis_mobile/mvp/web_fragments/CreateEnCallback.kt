/*
 * Handles the script result of createEn: "true" leads on to filling with idNumber, "false" retries
 * createEn after 100 ms, and a result with neither word does nothing.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateEnCallback(val viewModel: AwisWebViewModel, val idNumber: String) : android.webkit.ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        if (value.contains("true")) {
            // An empty idNumber ends the flow here, so nothing is filled.
            if (idNumber.isNotEmpty()) {
                val formId = viewModel.formId.value?:""
                if (formId.isNotEmpty()) {
                    viewModel.handler.postDelayed(CreateEnFillRunnable(this), 100L)
                } else {
                    // There is no formId yet, so CreateEnObserver waits for a non-empty one and
                    // then fills.
                    viewModel.formId.observeForever(CreateEnObserver(this))
                }
            }
        } else if (value.contains("false")) {
            viewModel.handler.postDelayed(CreateEnRetryRunnable(this), 100L)
        }
    }
}
