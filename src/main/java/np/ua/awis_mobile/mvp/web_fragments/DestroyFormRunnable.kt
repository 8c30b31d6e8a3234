/*
 * Handles a form being closed, choosing what to do by the view model's mode: finish, record an
 * Event flag and finish, publish a phone number, or pass the created waybill Number on to
 * afterEwCreated.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.mvp.web_fragments.AwisWebActivity.Mode

import org.json.JSONObject

internal class DestroyFormRunnable(private val jsi: AwisWebViewModel.JSInterface, private val params: String) : Runnable {
    override fun run() {

        when (jsi.viewModel.mode) {
            // In these modes the params are not parsed at all.
            Mode.OpenScanner, Mode.CreateBackwardDelivery -> {
                jsi.viewModel.isFinish.value = true
                return
            }

            Mode.CreateBackwardDeliveryDocuments -> {
                // If the params are not valid JSON, the exception skips the flags and isFinish, so
                // isFinish stays unchanged.
                try {
                    val json = JSONObject(params)

                    // A missing or unknown Event sets neither flag, but the form still finishes.
                    when (json.optString("Event")) {
                        "SetUndeliveryReason" -> jsi.viewModel.isSetUndeliveryReason = true
                        "CreateExpressWaybillRedelivery" -> jsi.viewModel.createExpressWaybillRedelivery = true
                    }

                    jsi.viewModel.isFinish.value = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            Mode.Calls -> {
                var phone = ""
                try {
                    val json = JSONObject(params)
                    phone = json.optString("Phone","")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // This is published even when parsing fails or Phone is absent, and in those cases
                // it is an empty string.
                jsi.viewModel.phoneToCall.value = phone
                return
            }

            else -> {
                var number = ""
                try {
                    val json = JSONObject(params)
                    // getString throws when Number is missing, which leaves number empty so
                    // afterEwCreated is skipped.
                    number = json.getString("Number")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (number.isNotEmpty()){
                    jsi.viewModel.afterEwCreated(number)
                }
            }
        }
    }
}
