/*
 * Assembles the whole create request that Gson writes as JSON: sender, recipient, payment details,
 * per-parcel barcode parameters, cargo type and additional services. The constructor creates the
 * payment, recipient, barcode list and additional-services parts up front, and the delegating
 * setters fill them. Sender and cargo information stay null until setSender and
 * setCargoCreateEwRequest run.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class CreateEwRequest {
    @SerializedName("Sender")
    private RSCreateEwRequest sender;

    @SerializedName("Recipient")
    private RSCreateEwRequest recipient;
    @SerializedName("PaymentDetails")
    private PaymentCreateEwRequest paymentCreateEwRequest;
    @SerializedName("BarcodeParameters")
    private List<BarcodeParametrCreateEw> barcodeParameters;
    @SerializedName("CargoInformation")
    private CargoCreateEwRequest cargoCreateEwRequest;
    @SerializedName("AdditionalServices")
    private AdditionalServicesRequest additionalServicesRequest;

    public CreateEwRequest() {
        paymentCreateEwRequest = new PaymentCreateEwRequest();
        recipient = new RSCreateEwRequest();
        barcodeParameters = new ArrayList<>();
        additionalServicesRequest = new AdditionalServicesRequest();
    }

    public RSCreateEwRequest getRecipient() {
        return recipient;
    }

    public void setSender(RSCreateEwRequest sender) {
        this.sender = sender;
    }

    public void setPayerType(boolean isRecipient) {
        paymentCreateEwRequest.setPayerType(isRecipient);
    }

    public void setPaymentMethod(boolean cash) {
        paymentCreateEwRequest.setPaymentMethod(cash);
    }

    public void setCargoCreateEwRequest(String cargoTypeRef) {
        cargoCreateEwRequest = new CargoCreateEwRequest(cargoTypeRef);
    }

    public void removeAllBarcodeParametrs() {
        barcodeParameters.clear();
    }

    public void addBarcodeParametr(BarcodeParametrCreateEw parametr) {
        barcodeParameters.add(parametr);
    }

    /**
     * Returns the live list, so any change made through it alters what is sent.
     */
    public List<BarcodeParametrCreateEw> getBarcodeParameters() {
        return barcodeParameters;
    }

    /**
     * Needs at least one barcode parameter: on an empty list get(0) throws
     * IndexOutOfBoundsException, and with several parameters only the first one's cost changes.
     */
    public void updateBarcodeDescribedCost(double cost) {
        barcodeParameters.get(0).setCost(cost);
    }

    /**
     * Stores the caller's list object itself, so later edits to that list show up in the request.
     */
    public void setAdditionalServices(List<ServiceRequest> selectedServices) {
        additionalServicesRequest.setProvidedServices(selectedServices);
    }

    public void enableBackwardDelivery(BackwardDeliveryRequest.BackwardDeliveryType type, Ref payer, String note) {
        additionalServicesRequest.enableBackwardDelivery(type, payer, note);
    }

    public void disableBackwardDelivery() {
        additionalServicesRequest.disableBackwardDelivery();
    }
}
