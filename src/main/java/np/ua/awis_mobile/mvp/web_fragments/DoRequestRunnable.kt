/*
 * Hides the progress dialog first and then marks the request complete on the view model.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class DoRequestRunnable(private val callback: DoRequestAction) : Runnable {
    override fun run() {
        callback.viewModel.progressDialog.value = false
        callback.viewModel.complete.value = true
    }
}
