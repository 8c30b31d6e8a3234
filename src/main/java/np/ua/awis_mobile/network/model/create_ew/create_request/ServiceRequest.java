/*
 * Describes one selected service as a Catalog.Nomenclature reference, with payer and payment-form
 * references chosen by two booleans and a value of any type. With no @SerializedName here, Gson by
 * default uses the field names as keys.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class ServiceRequest {
    private Ref Service;
    private Ref Payer;
    private Ref PaymentMethod;
    private double Cost = 0.0d;
    private Object Value;

    public ServiceRequest(String ServiceID, boolean Recipient, boolean MethodCash, Object Value) {
        this.Value = Value;
        this.Service = new Ref("Ref", "Catalog.Nomenclature", ServiceID, null);
        this.Payer = new Ref("Ref", "Enum.TypesOfPayers", (Recipient) ? "Recipient" : "Sender", null);
        this.PaymentMethod = new Ref("Ref", "Enum.PaymentForms", (MethodCash) ? "Cash" : "NonCash", null);
    }
}
