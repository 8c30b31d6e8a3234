package ua.np.createewmodule.data.ew_info

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Payment handed to the wizard: payerType "Sender"/"Recipient", paymentMethod "Cash"/"NonCash".
 */
@Parcelize data class PaymentInfo(
        val payerType: String?,
        val paymentMethod: String?): Parcelable
