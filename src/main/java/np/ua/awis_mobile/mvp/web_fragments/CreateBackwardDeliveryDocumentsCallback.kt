/*
 * Calls createBackwardDeliveryDocuments again 100 ms later when the script result contains
 * "false", and ignores any other result.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateBackwardDeliveryDocumentsCallback(val viewModel: AwisWebViewModel, val refId: String, val typeId: String) : android.webkit.ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        if (value.contains("false")) {
            viewModel.handler.postDelayed(CreateBackwardDeliveryDocumentsRunnable(this), 100L)
        }
    }
}
