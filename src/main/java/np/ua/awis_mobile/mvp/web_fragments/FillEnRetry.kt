/*
 * Posted by FillEnCallback; reruns model.fillEn with the callback's idNumber.
 */
package np.ua.awis_mobile.mvp.web_fragments

class FillEnRetry(private val callback: FillEnCallback) : Runnable {
    override fun run() {
        callback.model.fillEn(callback.idNumber)
    }

}
