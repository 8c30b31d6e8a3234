/*
 * Posted by UploadFilesCallback; calls model.uploadFiles again with no arguments.
 */
package np.ua.awis_mobile.mvp.web_fragments

class UploadFilesRetry(private val callback: UploadFilesCallback) : Runnable {
    override fun run() {
        callback.model.uploadFiles()
    }

}
