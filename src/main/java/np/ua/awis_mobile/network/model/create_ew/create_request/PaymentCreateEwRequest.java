/*
 * Turns two booleans into enum references: setPayerType(true) gives Recipient and false gives
 * Sender, while setPaymentMethod(true) gives Cash and false gives NonCash. Each field stays null
 * until its setter runs.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class PaymentCreateEwRequest {
    @SerializedName("PayerType")
    private Ref payerType;
    @SerializedName("PaymentMethod")
    private Ref paymentMethod;

    public void setPayerType(boolean isRecipient) {
        payerType = new Ref("Ref", "Enum.TypesOfPayers", (isRecipient) ? "Recipient" : "Sender", null);
    }

    public void setPaymentMethod(boolean cash) {
        paymentMethod = new Ref("Ref", "Enum.PaymentForms", (cash) ? "Cash" : "NonCash", null);
    }


}
