package ua.np.createewmodule.data.ew_info

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Sender or recipient data handed to the wizard: contact, counterparty, settlement and address.
 */
@Parcelize data class SenderRecipientInfo(
        val phone: String?,
        val counterPartyName: String?,
        val counterPartyRefId: String?,
        val name: String?,
        val settlementRefId: String?,
        val settlementName: String?,
        val addressRefId: String?,
        val addressName: String?): Parcelable
