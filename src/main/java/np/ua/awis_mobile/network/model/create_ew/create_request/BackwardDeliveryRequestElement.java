/*
 * Pairs a payer reference with a note as one element of a backward-delivery list, sent under the
 * keys PayerType and Note.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class BackwardDeliveryRequestElement {
    @SerializedName("PayerType")
    private Ref payerType;

    @SerializedName("Note")
    private String note;

    public BackwardDeliveryRequestElement(Ref payerType, String note) {
        this.payerType = payerType;
        this.note = note;
    }
}
