/*
 * Publishes the given waybill number through the view model's enPrint LiveData.
 */
package np.ua.awis_mobile.mvp.web_fragments

internal class PrintExpressWaybillRunnable(private val jsi: AwisWebViewModel.JSInterface, private val number: String) : Runnable {
    override fun run() {
        jsi.viewModel.enPrint.value = number
    }
}
