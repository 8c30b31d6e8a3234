/*
 * Posted by AddExpressWaybillToRfTCallback, it puts the callback's number into a success message,
 * publishes it and then hides the progress dialog.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.R

internal class AddExpressWaybillToRfTRunnable(private val callback: AddExpressWaybillToRfTCallback) : Runnable {
    override fun run() {
        val message = callback.viewModel.context.getString(R.string.ew_created_number_pattern, callback.number)
        callback.viewModel.successMessage.value = message
        callback.viewModel.progressDialog.value = false
    }
}
