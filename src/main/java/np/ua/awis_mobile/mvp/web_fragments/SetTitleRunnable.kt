/*
 * Sets the activity title string and hides the progress bar in the same step.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class SetTitleRunnable(private val jsi: AwisWebViewModel.JSInterface, private val title: String) : Runnable {
    override fun run() {
        jsi.viewModel.titleActivityString.value = title
        jsi.viewModel.visibilityProgressBar.value = false
    }
}
