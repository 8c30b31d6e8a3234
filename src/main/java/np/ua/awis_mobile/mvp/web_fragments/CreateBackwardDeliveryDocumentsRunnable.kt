/*
 * Posted by CreateBackwardDeliveryDocumentsCallback to call createBackwardDeliveryDocuments again
 * with the callback's refId and typeId.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateBackwardDeliveryDocumentsRunnable(private val callback: CreateBackwardDeliveryDocumentsCallback) : Runnable {
    override fun run() {
        callback.viewModel.createBackwardDeliveryDocuments(callback.refId, callback.typeId)
    }
}
