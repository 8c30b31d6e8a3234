/*
 * Carries eight card-payment string fields that Gson maps from the JSON keys named in the
 * annotations, and that Android can pass between components as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, because a Parcel is read back
 * by position.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VdCardData(
    @SerializedName("TerminalNumber") val terminalNumber: String,
    @SerializedName("NumberOfPaymentCard") val numberOfPaymentCard: String,
    @SerializedName("TransactionNumber") val transactionNumber: String,
    @SerializedName("ReferenceRetrievalNumber") val referenceRetrievalNumber: String,
    @SerializedName("ApprovalCode") val approvalCode: String,
    @SerializedName("ReceiptId") val receiptId: String,
    @SerializedName("Merchant") val merchant: String,
    @SerializedName("CardProcessedAt") val cardProcessedAt: String): Parcelable {

    /**
     * Writes the fields in constructor order, so adding, removing or reordering one here needs the
     * identical change in createFromParcel, or every later value lands in the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(terminalNumber)
        parcel.writeString(numberOfPaymentCard)
        parcel.writeString(transactionNumber)
        parcel.writeString(referenceRetrievalNumber)
        parcel.writeString(approvalCode)
        parcel.writeString(receiptId)
        parcel.writeString(merchant)
        parcel.writeString(cardProcessedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VdCardData> {
        /**
         * Each !! throws NullPointerException if a slot holds null, because every property is a
         * non-null String.
         */
        override fun createFromParcel(parcel: Parcel): VdCardData {
            return VdCardData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VdCardData?> {
            return arrayOfNulls(size)
        }
    }
}
