/*
 * Shared constants: payer, payment, service and cargo type strings, a shared-preferences name, key
 * strings, four integer mode codes with their CE_MODE key, and the BASE_URL and AWIS_TOKEN keys.
 */
package ua.np.createewmodule

object Values {

    // SENDER
    const val PAYER_SENDER     = "Sender"
    const val PAYER_RECIPIENT  = "Recipient"

    const val PAYMENT_CASH     = "Cash"
    const val PAYMENT_NON_CASH = "NonCash"

    // RECIPIENT
    const val SERVICE_TYPE_WAREHOUSE = "DoorsWarehouse"
    const val SERVICE_TYPE_ADDRESS   = "DoorsDoors"

    // CARGO
    const val CARGO_TYPE_CARGO     = "Cargo"
    const val CARGO_TYPE_PARCEL    = "Parcel"
    const val CARGO_TYPE_DOCUMENTS = "Documents"

    const val SHARED_PREFERENCES = "create-ew-sp"

    const val ROW_NUMBER        = "ROW_NUMBER"
    const val IMMUTABLE_SENDER  = "IMMUTABLE_SENDER"
    const val DESCRIPTION_INFO  = "DESCRIPTION_INFO"
    const val DOCUMENT_NUMBER   = "DOCUMENT_NUMBER"
    const val SENDER_INFO       = "SENDER_INFO"
    const val RECIPIENT_INFO    = "RECIPIENT_INFO"
    const val PAYMENT_INFO      = "PAYMENT_INFO"

    /**
     * The mode codes are distinct integers from 20 to 23, while CE_MODE below is a string key, not
     * a mode.
     */
    const val CE_MODE_EMPTY        = 20
    const val CE_MODE_EW_FROM_RFT  = 21
    const val CE_MODE_EW_INFO      = 22
    const val CE_MODE_EW_COPY      = 23
    const val CE_MODE              = "CE_MODE"

    const val BASE_URL  = "BASE_URL"
    const val AWIS_TOKEN= "AWIS_TOKEN"

}
