/*
 * Gson-mapped pair of integer amounts for services and after-payment; a key missing from the JSON
 * leaves its field at 0.
 */
package np.ua.awis_mobile.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentOnSitePreauth {
    @SerializedName("PaymentForServices")
    @Expose
    private int paymentForServices;
    @SerializedName("PaymentForAfterPayment")
    @Expose
    private int paymentForAfterPayment;

    public int getPaymentForServices() {
        return paymentForServices;
    }

    public int getPaymentForAfterPayment() {
        return paymentForAfterPayment;
    }
}
