/*
 * Handles a script result: text containing "false" retries createBackwardDelivery after 100 ms,
 * and any other result goes straight on to backwardDeliveryForm with the same ids.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateBackwardDeliveryCallback(val viewModel: AwisWebViewModel, val refId: String, val typeId: String) : android.webkit.ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            viewModel.handler.postDelayed(CreateBackwardDeliveryRunnable(this), 100L)
        } else {
            viewModel.backwardDeliveryForm(refId, typeId)
        }
    }
}
