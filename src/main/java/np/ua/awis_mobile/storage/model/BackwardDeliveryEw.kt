/*
 * Holds one express waybill for backward delivery: its type, number, sender and recipient details,
 * and an optional barcode list.
 */
package np.ua.awis_mobile.storage.model

import java.util.ArrayList

import np.ua.awis_mobile.network.model.document.express_waybill.barcodes.Barcode

data class BackwardDeliveryEw(
    val ewRefId: String,
    val refId: String?,
    val typeId: String,
    val typeDescription: String,
    val number: String,
    val senderFio: String,
    val senderAddress: String,
    val recipientFio: String,
    val recipientAddress: String,
    val barcodeList: ArrayList<Barcode>?
) {
    /**
     * Builds an entry from the reference and type only, with null refId and barcodes and empty
     * text fields.
     */
    constructor(ewRefId: String, typeId: String, typeDescription: String) :
            this(ewRefId, null, typeId, typeDescription, "", "", "", "", "", null)
}
