/*
 * Stores the form id in formId, which CreateEnObserver waits on while it is empty.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class SetFormIdRunnable(private val jsi: AwisWebViewModel.JSInterface, private val id: String) : Runnable {
    override fun run() {
        jsi.viewModel.formId.value = id
    }
}
