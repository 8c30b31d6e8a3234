/*
 * Shows the payment step of a form, where the user picks who pays and how by using two pairs of
 * radio buttons. The fragment can be built empty or with a PaymentInfo in its arguments. onCreate
 * moves that info into a fragment-scoped PaymentVm, and onViewCreated preselects the matching
 * buttons. setFields copies the checked buttons into the view model as strings, and validate
 * checks those strings, so setFields must run before validate for the check to see the current
 * choices.
 */
package ua.np.createewmodule.ui.fragment.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseFragment
import ua.np.createewmodule.data.ew_info.PaymentInfo

class PaymentFragment : BaseFragment() {
    private lateinit var viewModel: PaymentVm

    companion object {
        /**
         * No arguments are set, so onCreate leaves paymentInfo null and no button is preselected.
         */
        fun createFragment(): PaymentFragment {
            return PaymentFragment()
        }

        fun createFragmentWithInfo(paymentInfo: PaymentInfo): PaymentFragment {
            val fragment = PaymentFragment()
            val bundle = Bundle()
            // This key must match the one read in onCreate, or the info never reaches the view
            // model.
            bundle.putParcelable("PAYMENT_INFO", paymentInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its fields outlive configuration changes.
        viewModel = ViewModelProviders.of(this).get(PaymentVm::class.java)
        viewModel.paymentInfo = arguments?.getParcelable("PAYMENT_INFO")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ce_fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the four known strings select a button; any other payerType or paymentMethod leaves
        // that pair unchecked.
        if (viewModel.paymentInfo != null) {
            if (viewModel.paymentInfo?.payerType == "Sender") {
                requireView().findViewById<RadioButton>(R.id.payerSender).isChecked = true
            } else if (viewModel.paymentInfo?.payerType == "Recipient") {
                requireView().findViewById<RadioButton>(R.id.payerRecipient).isChecked = true
            }
            if (viewModel.paymentInfo?.paymentMethod == "Cash") {
                requireView().findViewById<RadioButton>(R.id.paymentCash).isChecked = true
            } else if (viewModel.paymentInfo?.paymentMethod == "NonCash") {
                requireView().findViewById<RadioButton>(R.id.paymentNonCash).isChecked = true
            }
        }
    }

    override fun checkNextStep() {
    }

    /**
     * Reads the view model rather than the buttons, so an empty string means nothing was checked
     * at the last setFields call.
     */
    override fun validate(): Boolean {
        if (viewModel.payerType.isEmpty()) {
            Toast.makeText(requireActivity(), R.string.empty_payer_type, Toast.LENGTH_LONG).show()
            return false
        }
        if (viewModel.paymentType.isEmpty()) {
            Toast.makeText(requireActivity(), R.string.empty_payment_method, Toast.LENGTH_LONG)
                .show()
            return false
        }
        return true
    }

    override fun setFields() {
        // Example: with Recipient and Cash checked, this stores "Recipient" and "Cash"; if a pair
        // has nothing checked, that field gets an empty string, which validate rejects.
        viewModel.payerType =
            when {
                requireView().findViewById<RadioButton>(R.id.payerSender).isChecked -> {
                    "Sender"
                }
                requireView().findViewById<RadioButton>(R.id.payerRecipient).isChecked -> {
                    "Recipient"
                }
                else -> {
                    ""
                }
            }
        viewModel.paymentType =
            when {
                requireView().findViewById<RadioButton>(R.id.paymentCash).isChecked -> {
                    "Cash"
                }
                requireView().findViewById<RadioButton>(R.id.paymentNonCash).isChecked -> {
                    "NonCash"
                }
                else -> {
                    ""
                }
            }
    }
}
