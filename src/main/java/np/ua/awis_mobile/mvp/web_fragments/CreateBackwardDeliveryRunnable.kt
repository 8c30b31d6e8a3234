/*
 * Retry step for CreateBackwardDeliveryCallback that runs createBackwardDelivery again with the
 * stored ids.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateBackwardDeliveryRunnable(private val callback: CreateBackwardDeliveryCallback) : Runnable {
    override fun run() {
        callback.viewModel.createBackwardDelivery(callback.refId, callback.typeId)
    }
}
