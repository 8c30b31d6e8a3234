/*
 * Retry step posted by CallsCallback that runs calls() on the view model again.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class CallsRunnable(private val callback: CallsCallback) : Runnable {
    override fun run() {
        callback.viewModel.calls()
    }
}
