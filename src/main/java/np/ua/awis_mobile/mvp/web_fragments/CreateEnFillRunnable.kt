/*
 * Posted by CreateEnCallback once formId is known, it runs fillEn with idNumber.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateEnFillRunnable(private val callback: CreateEnCallback) : Runnable {
    override fun run() {
        callback.viewModel.fillEn(callback.idNumber)
    }
}
