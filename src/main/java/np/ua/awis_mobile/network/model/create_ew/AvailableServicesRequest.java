/*
 * Request body describing one shipment for an available-services query. Sender, recipient, cargo
 * and payment data are set through four grouped setters, which wrap each id string in a Ref tagged
 * with its catalog or enum name, and the getters unwrap the id again. The copy constructor and
 * equals both go through these getters, so every Ref field must be set before either is used, or a
 * NullPointerException results.
 */
package np.ua.awis_mobile.network.model.create_ew;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class AvailableServicesRequest {

    /**
     * These fields carry no SerializedName annotation, so a name-based serializer such as Gson
     * writes them under these exact capitalized keys.
     */
    private Ref CitySender;
    private Ref SenderAddress;
    private Ref CounterpartySender;
    private Ref CityRecipient;
    private Ref RecipientAddress;
    private Ref CounterpartyRecipient;
    private String SeatsAmount;
    private Ref CargoType;
    private String FactualWeight;
    private String VolumetricWeight;
    private String DocumentWeight;
    private String Cost;
    private Ref PaymentMethod;
    private Ref PayerType;
    private Ref ServiceType;
    /**
     * No setter, the copy constructor and equals all leave these three untouched, so they keep "0"
     * and do not affect equality.
     */
    private String Fulfillment = "0";
    private String MarketPlaceSecurePayment = "0";
    private String VolumeGeneral = "0";

    public AvailableServicesRequest(){

    }

    /**
     * Rebuilds fresh Ref objects from the source's ids through the setters, so the copy shares no
     * Ref instance with the source, and its three defaulted fields start at "0" on their own.
     */
    public AvailableServicesRequest(AvailableServicesRequest request) {
        setSenderInfo(request.getCitySender(), request.getSenderAddress(), request.getCounterpartySender());
        setRecipientInfo(request.getCityRecipient(), request.getRecipientAddress(), request.getCounterpartyRecipient());
        setCargoInfo(request.getCargoType(), request.getSeatsAmount(), request.getFactualWeight(), request.getVolumetricWeight(), request.getDocumentWeight(), request.getCost());
        setPaymentInfo(request.getPaymentMethod(), request.getPayerType(), request.getServiceType());
    }

    /**
     * All three ids are wrapped with the same "Ref" key and a null last argument; only the catalog
     * name differs between them.
     */
    public void setSenderInfo(String citySender, String senderAddress, String counterpartySender) {
        this.CitySender = new Ref("Ref", "Catalog.Cities", citySender, null);
        this.SenderAddress = new Ref("Ref", "Catalog.Addresses", senderAddress, null);
        this.CounterpartySender = new Ref("Ref", "Catalog.Counterparties", counterpartySender, null);
    }

    public void setRecipientInfo(String cityRecipient, String recipientAddress, String counterpartyRecipient) {
        this.CityRecipient = new Ref("Ref", "Catalog.Cities", cityRecipient, null);
        this.RecipientAddress = new Ref("Ref", "Catalog.Addresses", recipientAddress, null);
        this.CounterpartyRecipient = new Ref("Ref", "Catalog.Counterparties", counterpartyRecipient, null);
    }

    /**
     * Only the cargo type becomes a Ref; seats, weights and cost are stored as the exact strings
     * passed, without parsing.
     */
    public void setCargoInfo(String cargoType, String seatsAmount, String factualWeight, String volumetricWeight, String documentWeight, String cost) {
        this.CargoType = new Ref("Ref", "Enum.CargoTypes", cargoType, null);
        this.SeatsAmount = seatsAmount;
        this.FactualWeight = factualWeight;
        this.VolumetricWeight = volumetricWeight;
        this.DocumentWeight = documentWeight;
        this.Cost = cost;
    }

    /**
     * All three values are wrapped as enum refs, under PaymentForms, TypesOfPayers and
     * ServiceTypes respectively.
     */
    public void setPaymentInfo(String paymentMethod, String payerType, String serviceType) {
        this.PaymentMethod = new Ref("Ref", "Enum.PaymentForms", paymentMethod, null);
        this.PayerType = new Ref("Ref", "Enum.TypesOfPayers", payerType, null);
        this.ServiceType = new Ref("Ref", "Enum.ServiceTypes", serviceType, null);
    }

    /**
     * Each Ref-backed getter returns the wrapped id, so it throws if the matching setter was never
     * called.
     */
    public String getCitySender() {
        return CitySender.getId();
    }

    public String getSenderAddress() {
        return SenderAddress.getId();
    }

    public String getCounterpartySender() {
        return CounterpartySender.getId();
    }

    public String getCityRecipient() {
        return CityRecipient.getId();
    }

    public String getRecipientAddress() {
        return RecipientAddress.getId();
    }

    public String getCounterpartyRecipient() {
        return CounterpartyRecipient.getId();
    }

    public String getSeatsAmount() {
        return SeatsAmount;
    }

    public String getCargoType() {
        return CargoType.getId();
    }

    public String getFactualWeight() {
        return FactualWeight;
    }

    public String getVolumetricWeight() {
        return VolumetricWeight;
    }

    public String getDocumentWeight() {
        return DocumentWeight;
    }

    public String getCost() {
        return Cost;
    }

    public String getPaymentMethod() {
        return PaymentMethod.getId();
    }

    public String getPayerType() {
        return PayerType.getId();
    }

    public String getServiceType() {
        return ServiceType.getId();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or one of another type returns false here.
        if (!(obj instanceof AvailableServicesRequest))
            return false;
        AvailableServicesRequest compReq = (AvailableServicesRequest) obj;

        // Compares fifteen values as strings in the order listed and stops at the first mismatch.
        // A null string in the argument throws instead of returning false. Two requests that
        // differ only in the three "0"-defaulted fields compare equal.
        return compReq.getCitySender().equals(this.getCitySender()) &&
                compReq.getSenderAddress().equals(this.getSenderAddress()) &&
                compReq.getCounterpartySender().equals(this.getCounterpartySender()) &&
                compReq.getCityRecipient().equals(this.getCityRecipient()) &&
                compReq.getRecipientAddress().equals(this.getRecipientAddress()) &&
                compReq.getCounterpartyRecipient().equals(this.getCounterpartyRecipient()) &&
                compReq.getSeatsAmount().equals(this.getSeatsAmount()) &&
                compReq.getCargoType().equals(this.getCargoType()) &&
                compReq.getFactualWeight().equals(this.getFactualWeight()) &&
                compReq.getVolumetricWeight().equals(this.getVolumetricWeight()) &&
                compReq.getDocumentWeight().equals(this.getDocumentWeight()) &&
                compReq.getCost().equals(this.getCost()) &&
                compReq.getPaymentMethod().equals(this.getPaymentMethod()) &&
                compReq.getPayerType().equals(this.getPayerType()) &&
                compReq.getServiceType().equals(this.getServiceType());

    }

}
