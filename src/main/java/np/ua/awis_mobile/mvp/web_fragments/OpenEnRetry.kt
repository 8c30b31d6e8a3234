/*
 * Posted by OpenEnCallback; reruns model.openEn with the callback's enNumber.
 */
package np.ua.awis_mobile.mvp.web_fragments

class OpenEnRetry(private val callback: OpenEnCallback) : Runnable {
    override fun run() {
        callback.model.openEn(callback.enNumber)
    }

}
