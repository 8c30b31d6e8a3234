/*
 * Holds the additional-services part of a create request: an optional backward-delivery block and
 * a list of provided services, each sent under its annotated key.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class AdditionalServicesRequest {

    @SerializedName("BackwardDelivery")
    private BackwardDeliveryRequest backwardDeliveryRequest;

    @SerializedName("ProvidedServices")
    private List<ServiceRequest> providedServices;

    public void setProvidedServices(List<ServiceRequest> providedServices) {
        this.providedServices = providedServices;
    }

    /**
     * Each call builds a fresh BackwardDeliveryRequest, so an earlier type, payer or note is
     * dropped rather than merged.
     */
    public void enableBackwardDelivery(BackwardDeliveryRequest.BackwardDeliveryType type, Ref payer, String note) {
        backwardDeliveryRequest = new BackwardDeliveryRequest(type, payer, note);
    }

    public void disableBackwardDelivery() {
        backwardDeliveryRequest = null;
    }
}
