/*
 * Retry step for CreateEnCallback that calls createEn again with idNumber.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CreateEnRetryRunnable(private val callback: CreateEnCallback) : Runnable {
    override fun run() {
        callback.viewModel.createEn(callback.idNumber)
    }
}
