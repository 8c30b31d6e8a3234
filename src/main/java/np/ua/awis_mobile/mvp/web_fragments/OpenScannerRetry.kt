/*
 * Posted by OpenScannerCallback; calls model.openScanner again with no arguments.
 */
package np.ua.awis_mobile.mvp.web_fragments

class OpenScannerRetry(private val callback: OpenScannerCallback) : Runnable {
    override fun run() {
        callback.model.openScanner()
    }

}
