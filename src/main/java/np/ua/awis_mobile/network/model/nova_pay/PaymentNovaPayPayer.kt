/*
 * Holds a payer's details as Gson-mapped fields and is Parcelable, so it can pass between Android
 * components. Name and phone are non-null, while the middle name, document and birth details may
 * be null. writeToParcel and Creator.createFromParcel must keep the same field order, because
 * Parcel strings are read back by position.
 */
package np.ua.awis_mobile.network.model.nova_pay

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentNovaPayPayer(
    @SerializedName("FirstName")
    val firstName: String,
    @SerializedName("LastName")
    val lastName: String,
    @SerializedName("MiddleName")
    val middleName: String?,
    @SerializedName("Phone")
    val phone: String,
    @SerializedName("DocumentType")
    val documentType: String?,
    @SerializedName("DocumentSeries")
    val documentSeries: String?,
    @SerializedName("DocumentNumber")
    val documentNumber: String?,
    @SerializedName("DocumentIssuedAt")
    val documentIssuedAt: String?,
    @SerializedName("DocumentIssuedBy")
    val documentIssuedBy: String?,
    @SerializedName("BirthDate")
    val birthDate: String?,
    @SerializedName("BirthPlace")
    val birthPlace: String?
) : Parcelable {
    /**
     * Short form for a payer known only by name and phone; the seven document and birth fields
     * become null.
     */
    constructor(
        firstName: String,
        lastName: String,
        middleName: String?,
        phone: String
    ) : this(firstName, lastName, middleName, phone, null, null, null, null, null, null, null)

    /**
     * Writes all eleven fields in declaration order; a null is written as a null string and read
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(middleName)
        parcel.writeString(phone)
        parcel.writeString(documentType)
        parcel.writeString(documentSeries)
        parcel.writeString(documentNumber)
        parcel.writeString(documentIssuedAt)
        parcel.writeString(documentIssuedBy)
        parcel.writeString(birthDate)
        parcel.writeString(birthPlace)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PaymentNovaPayPayer> {
        override fun createFromParcel(parcel: Parcel): PaymentNovaPayPayer {
            // Reads in the same order as writeToParcel; the !! on first name, last name and phone
            // throws if any of them was written as null.
            return PaymentNovaPayPayer(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentNovaPayPayer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentNovaPayPayer> = Creator()
    }
}
