/*
 * Retry step for BackwardDeliveryFormCallback that requests the form again with the same refId and
 * typeId.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class BackwardDeliveryFormRunnable(private val callback: BackwardDeliveryFormCallback) : Runnable {
    override fun run() {
        callback.viewModel.backwardDeliveryForm(callback.refId, callback.typeId)
    }
}
