/*
 * Wraps an ISO date string in an object tagged with _type "Date", the shape DocumentPayment sends
 * for its fiscal register date.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

import com.google.gson.annotations.SerializedName;

public class DocumentPaymentDate {
    @SerializedName("_type")
    private final String type;
    @SerializedName("iso")
    private final String iso;

    public DocumentPaymentDate(String iso) {
        this.type = "Date";
        this.iso = iso;
    }
}
