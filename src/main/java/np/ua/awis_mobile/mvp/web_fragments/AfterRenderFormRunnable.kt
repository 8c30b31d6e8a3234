/*
 * Sets the view model's afterRenderForm flag to true.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class AfterRenderFormRunnable(private val jsi: AwisWebViewModel.JSInterface) : Runnable {
    override fun run() {
        jsi.viewModel.afterRenderForm.value = true
    }
}
