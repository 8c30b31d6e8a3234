/*
 * Loads the document keyed by taskId joined to ewNumber, clears its markings and saves it, then
 * ends the progress dialog and flags completion.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.storage.db.RfTDataSource
import np.ua.awis_mobile.storage.model.RfTInternetDocument

class RemoveMarkingsRetry(private val callback: RemoveMarkingsCallback) : Runnable {
    override fun run() {
        val id = "${callback.model.taskId}${callback.ewNumber}"
        val document: RfTInternetDocument? = RfTDataSource.getInstance(callback.model.context)
                .getRfTInternetDocumentByUniqueId(id)
        document?.removeMarkings()
        document?.let {
            RfTDataSource.getInstance(callback.model.context).saveRfTInternetDocument(it)
        }
        // These run even when no document matched the id, so the screen still completes.
        callback.model.progressDialog.value = false
        callback.model.complete.value = true
    }

}
