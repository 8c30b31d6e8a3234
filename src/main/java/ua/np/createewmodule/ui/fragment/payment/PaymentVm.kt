/*
 * Holds the payment step's chosen payer, payment method and any preset PaymentInfo across
 * configuration changes.
 */
package ua.np.createewmodule.ui.fragment.payment

import androidx.lifecycle.ViewModel

import ua.np.createewmodule.data.ew_info.PaymentInfo

class PaymentVm: ViewModel() {
    var payerType: String = ""
    var paymentType: String = ""
    var paymentInfo: PaymentInfo? = null
}
