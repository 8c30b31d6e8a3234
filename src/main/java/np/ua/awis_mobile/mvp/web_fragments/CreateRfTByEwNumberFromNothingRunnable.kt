/*
 * Builds a success message holding both the waybill number and the RfT number taken from the
 * result, publishes it, and then hides the progress dialog.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.R
import np.ua.awis_mobile.network.model.create_ew.CreateRfTResult

internal class CreateRfTByEwNumberFromNothingRunnable(private val callback: CreateRfTByEwNumberFromNothingAction, private val result: CreateRfTResult?) : Runnable {
    override fun run() {
        val number = callback.number
        val context = callback.viewModel.context

        // The result must be non-null, because the !! throws here before either LiveData value is
        // changed.
        val message = context.getString(R.string.ew_created_number_and_rft_successful_pattern, number, result!!.number)
        callback.viewModel.successMessage.value = message
        callback.viewModel.progressDialog.value = false
    }
}
