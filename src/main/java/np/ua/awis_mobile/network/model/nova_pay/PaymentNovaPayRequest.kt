/*
 * Holds a NovaPay payment request that Gson serializes under the listed JSON keys and that can be
 * passed between Android components as a Parcelable. Both convenience constructors build the
 * nested waybill Ref and the payer from flat strings, and both always set createLinkedDocuments to
 * true. writeToParcel and Creator.createFromParcel must handle the fields in the same order,
 * including the 0/1 flag that comes before the optional card data.
 */
package np.ua.awis_mobile.network.model.nova_pay

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import np.ua.awis_mobile.mvp.np_validate.config.VdCardData
import np.ua.awis_mobile.network.model.model_util.Ref

data class PaymentNovaPayRequest(
    /** Тип счета */
    @SerializedName("SignatureType")
    val signatureType: String,
    /** Разбить на отправления */
    @SerializedName("CreateLinkedDocuments")
    val createLinkedDocuments: Boolean,
    /** Клиент платит картой */
    @SerializedName("PayByCard")
    val payByCard: Boolean,
    /** Сканировать? */
    @SerializedName("ScansTaken")
    var scansTaken: Boolean,
    /** Стоимость */
    @SerializedName("Cost")
    val cost: String,
    @SerializedName("ExpressWaybill")
    val ew: Ref,
    @SerializedName("Payer")
    val payer: PaymentNovaPayPayer,
    /** Данные карты */
    @SerializedName("CardData")
    var cardData: VdCardData?
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentNovaPayRequest> = Creator()
    }

    class Creator : Parcelable.Creator<PaymentNovaPayRequest> {

        /**
         * Reads fields in exactly the order writeToParcel writes them. Each boolean comes back
         * from an int, where any non-zero value means true.
         */
        override fun createFromParcel(parcel: Parcel): PaymentNovaPayRequest {
            return PaymentNovaPayRequest(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readParcelable<Ref>(PaymentNovaPayRequest::class.java.classLoader)!!,
                PaymentNovaPayPayer.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() != 0)
                    VdCardData.CREATOR.createFromParcel(parcel)
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<PaymentNovaPayRequest?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Takes the waybill id and a payer with only name and phone.
     */
    constructor(
        signatureType: String,
        payByCard: Boolean,
        scansTaken: Boolean,
        cost: String,
        ewRefId: String,
        firstName: String,
        lastName: String,
        middleName: String?,
        phone: String,
        cardData: VdCardData?
    ) : this(
        signatureType,
        true,
        payByCard,
        scansTaken,
        cost,
        Ref("Ref", "Document.ExpressWaybill", ewRefId, null),
        PaymentNovaPayPayer(firstName, lastName, middleName, phone),
        cardData
    )

    /**
     * Adds identity-document and birth details to the shorter form. The issue and birth dates pass
     * through getReversedDate, so "1990-05-21" is stored as "21-05-1990".
     */
    constructor(
        signatureType: String,
        payByCard: Boolean,
        scansTaken: Boolean,
        cost: String,
        ewRefId: String,
        firstName: String,
        lastName: String,
        middleName: String?,
        phone: String,
        documentType: String?,
        documentSeries: String?,
        documentNumber: String?,
        documentIssuedAt: String?,
        documentIssuedBy: String?,
        birthDate: String?,
        birthPlace: String?,
        cardData: VdCardData?
    ) : this(
        signatureType,
        true,
        payByCard,
        scansTaken,
        cost,
        Ref("Ref", "Document.ExpressWaybill", ewRefId, null),
        PaymentNovaPayPayer(
            firstName,
            lastName,
            middleName,
            phone,
            documentType,
            documentSeries,
            documentNumber,
            PaymentNovaPayRequestUtils.getReversedDate(documentIssuedAt),
            documentIssuedBy,
            PaymentNovaPayRequestUtils.getReversedDate(birthDate),
            birthPlace
        ),
        cardData
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(signatureType)
        parcel.writeInt(if(createLinkedDocuments) 1 else 0)
        parcel.writeInt(if(payByCard) 1 else 0)
        parcel.writeInt(if(scansTaken) 1 else 0)
        parcel.writeString(cost)
        // The Ref goes through writeParcelable so that readParcelable can restore it with this
        // class's loader. The payer and the card data are written directly and read back through
        // their own CREATOR.
        parcel.writeParcelable(ew, flags)
        payer.writeToParcel(parcel, 0)
        // Writes 1 and then the card data, or only 0 when cardData is null; createFromParcel reads
        // this flag to decide whether card data follows.
        cardData?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    object PaymentNovaPayRequestUtils {

        /** Turns a three-part "a-b-c" date into "c-b-a"; other values are returned unchanged. */
        fun getReversedDate(date: String?): String? {
            // Null and empty values are returned as given, as are values without exactly three
            // dash-separated parts, such as "2020-01".
            if(!date.isNullOrEmpty()) {
                val list = date.split("-")
                if(list.size == 3) {
                    return list[2] + "-" + list[1] + "-" + list[0]
                }
            }
            return date
        }

    }

}
