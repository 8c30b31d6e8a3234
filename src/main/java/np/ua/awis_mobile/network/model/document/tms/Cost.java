/*
 * Holds the cost breakdown and service options of a document, mapped to JSON keys through
 * @SerializedName. Amounts are primitive floats, while many optional flags and counts are boxed,
 * so an absent key leaves them null. Several getters turn that null into false or 0, but the
 * elevator and international delivery getters return the raw value. Reference fields are exposed
 * either as the Ref itself or as its id, with an empty string standing for a missing Ref.
 * getBackwardDeliveryRefIdList maps the backward delivery list to waybill ids position by
 * position.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.PaymentOnSitePreauth;

public class Cost {
    /**
     * Primitive amounts such as this one read 0 when the key is absent, because nothing overwrites
     * the field's default.
     */
    @Expose
    @SerializedName("Cost")
    private float cost;
    @Expose
    @SerializedName("DocumentCost")
    private float documentCost;
    @Expose
    @SerializedName("ValuablePapersCost")
    private float valuablePapersCost;
    @Expose
    @SerializedName("BackwardDeliveryCost")
    private float backwardDeliveryCost;
    @Expose
    @SerializedName("BackwardDeliveryPayerType")
    private Ref backwardDeliveryPayerType;
    @Expose
    @SerializedName("BackwardDeliveryValuablePapersSum")
    private float backwardDeliveryValuablePapersSum;
    @Expose
    @SerializedName("BackwardDeliveryValuablePapersSumCommission")
    private float backwardDeliveryValuablePapersSumCommission;

    @Expose
    @SerializedName("AfterpaymentOnGoodsCost")
    private float afterpaymentOnGoodsCost;
    /**
     * Boxed from here on: a missing Palletizing key leaves null, and getPalletizing reports that
     * as false.
     */
    @Expose
    @SerializedName("Palletizing")
    private Boolean palletizing;
    /**
     * A missing key leaves null, and getPalletsAmount reports that as 0.
     */
    @Expose
    @SerializedName("PalletsAmount")
    private Integer palletsAmount;
    @Expose
    @SerializedName("SaturdayDelivery")
    private Boolean saturdayDelivery;

    @Expose
    @SerializedName("FillingWarranty")
    private Boolean fillingWarranty;
    @Expose
    @SerializedName("PickAttorney")
    private Boolean pickAttorney;
    @Expose
    @SerializedName("SameDayDelivery")
    private Boolean sameDayDelivery;
    /**
     * The getter returns this field as it stands, so a response without Elevator gives callers
     * null.
     */
    @Expose
    @SerializedName("Elevator")
    private Boolean isElevator;
    @Expose
    @SerializedName("Task")
    private Ref task;
    /**
     * Lifting is defaulted to 0 by its getter, while the descent count below is returned raw and
     * can be null.
     */
    @Expose
    @SerializedName("NumberOfFloorsLifting")
    private Integer numberOfFloorsLifting;
    @Expose
    @SerializedName("NumberOfFloorsDescent")
    private Integer numberOfFloorsDescent;
    /**
     * The Java name differs from the JSON key: this field is filled from ElectronicMoneyForward
     * and read through isNeedPaymentConfirmation.
     */
    @Expose
    @SerializedName("ElectronicMoneyForward")
    private Boolean NeedPaymentConfirmation;
    @Expose
    @SerializedName("PaymentMethod")
    private Ref paymentMethod;

    /**
     * Like isElevator, this is returned raw by getElevatorSender and may be null.
     */
    @Expose
    @SerializedName("ElevatorSender")
    private Boolean isElevatorSender;


    @Expose
    @SerializedName("DeliveryByHand")
    private Boolean deliveryByHand;

    @Expose
    @SerializedName("Document")
    private Ref document;
    @Expose
    @SerializedName("PaymentDocumentCost")
    private float PaymentDocumentCost;
    @Expose
    @SerializedName("StorageSum")
    private float storageSum;
    @Expose
    @SerializedName("PaymentStorageSum")
    private float paymentStorageSum;
    @Expose
    @SerializedName("PaymentAfterPayment")
    private float paymentAfterPayment;
    /**
     * Returned raw by getInternationalDelivery, so it is null when the key is absent.
     */
    @Expose
    @SerializedName("InternationalDelivery")
    private Boolean isInternationalDelivery;
    /**
     * Read only as an id, through getPrimaryEwRefId.
     */
    @Expose
    @SerializedName("PrimaryExpressWaybill")
    private Ref PrimaryEw;
    @Expose
    @SerializedName("PayerType")
    private Ref payerType;
    @Expose
    @SerializedName("AmountOfUnitsForwarding")
    private Integer amountOfUnitsForwarding;
    @Expose
    @SerializedName("IssueByDocuments")
    private Boolean IssueByDocuments;
    /**
     * Read only as an id, through getOwnerId.
     */
    @Expose
    @SerializedName("OwnerDocument")
    private Ref ownerDocument;
    @Expose
    @SerializedName("OwnerDocumentType")
    private Ref ownerDocumentType;
    @Expose
    @SerializedName("PaymentOnSitePreauth")
    private PaymentOnSitePreauth paymentOnSitePreauth;

    /**
     * Primitive, so an absent key reads as false rather than null.
     */
    @Expose
    @SerializedName("HasCargoReturn")
    private boolean hasCargoReturn;
    @Expose
    @SerializedName("SeatsAmount")
    private int seatsAmount;
    @Expose
    @SerializedName("Downtime")
    private Integer downtime;
    @Expose
    @SerializedName("CarCall")
    private Boolean carCall;
    @Expose
    @SerializedName("CarCallTime")
    private Integer carCallTime;

    /**
     * Stays null when the key is absent; getBackwardDeliveryRefIdList treats that as an empty
     * list.
     */
    @Expose
    @SerializedName("BackwardDeliveryData")
    private ArrayList<BackwardDeliveryData> backwardDeliveryData;

    /**
     * Primitive, so an absent key gives false.
     */
    @Expose
    @SerializedName("RentalPackaging")
    private boolean rentalPackaging;

    public PaymentOnSitePreauth getPaymentOnSitePreauth() {
        return paymentOnSitePreauth;
    }

    public Integer getNumberOfFloorsDescent() {
        return numberOfFloorsDescent;
    }

    /**
     * This may return null, and unboxing it straight into a boolean would throw
     * NullPointerException.
     */
    public Boolean getElevatorSender() {
        return isElevatorSender;
    }

    public Boolean getInternationalDelivery() {
        return isInternationalDelivery;
    }

    /**
     * Same null caveat as getElevatorSender; setElevator also accepts null.
     */
    public Boolean getElevator() {
        return isElevator;
    }

    public void setElevator(Boolean elevator) {
        isElevator = elevator;
    }

    public ArrayList<BackwardDeliveryData> getBackwardDeliveryData() {
        return backwardDeliveryData;
    }

    public void setBackwardDeliveryData(ArrayList<BackwardDeliveryData> backwardDeliveryData) {
        this.backwardDeliveryData = backwardDeliveryData;
    }

    public Ref getPayerType() {
        return payerType;
    }
    public void setPayerType(Ref payerType) {
        this.payerType = payerType;
    }

    public Boolean getSaturdayDelivery() {
        // A null field reads as false, so the result is never null even though the type is
        // Boolean.
        return saturdayDelivery != null ? saturdayDelivery : false;
    }

    public void setSaturdayDelivery(Boolean saturdayDelivery) {
        // Null is accepted here, and getSaturdayDelivery then reports false.
        this.saturdayDelivery = saturdayDelivery;
    }

    public Boolean getPalletizing() {
        return palletizing != null ? palletizing : false;
    }

    public void setPalletizing(Boolean palletizing) {
        this.palletizing = palletizing;
    }

    public Integer getPalletsAmount() {
        // A response without PalletsAmount, or a null set here, gives 0 pallets.
        return palletsAmount != null ? palletsAmount : 0;
    }

    public void setPalletsAmount(Integer palletsAmount) {
        this.palletsAmount = palletsAmount;
    }

    public Integer getDowntime() {
        // An absent Downtime gives 0; carCallTime below follows the same rule.
        return downtime != null ? downtime : 0;
    }

    public void setDowntime(Integer downtime) {
        this.downtime = downtime;
    }

    public Boolean getCarCall() {
        return carCall != null ? carCall : false;
    }

    public void setCarCall(Boolean carCall) {
        this.carCall = carCall;
    }

    public Integer getCarCallTime() {
        return carCallTime != null ? carCallTime : 0;
    }

    public void setCarCallTime(Integer carCallTime) {
        this.carCallTime = carCallTime;
    }

    public Integer getNumberOfFloorsLifting() {
        // Null gives 0, e.g. a task with no lifting data reads as zero floors.
        return numberOfFloorsLifting != null ? numberOfFloorsLifting : 0;
    }

    public void setNumberOfFloorsLifting(Integer numberOfFloorsLifting) {
        this.numberOfFloorsLifting = numberOfFloorsLifting;
    }

    public Boolean getDeliveryByHand() {
        // The remaining boxed getters in this block each map null to false or 0 in the same way.
        return deliveryByHand != null ? deliveryByHand : false;
    }

    public void setDeliveryByHand(Boolean deliveryByHand) {
        this.deliveryByHand = deliveryByHand;
    }

    public Boolean getPickAttorney() {
        return pickAttorney != null ? pickAttorney : false;
    }

    public void setPickAttorney(Boolean pickAttorney) {
        this.pickAttorney = pickAttorney;
    }

    public Integer getAmountOfUnitsForwarding() {
        return amountOfUnitsForwarding != null ? amountOfUnitsForwarding : 0;
    }

    public void setAmountOfUnitsForwarding(Integer amountOfUnitsForwarding) {
        this.amountOfUnitsForwarding = amountOfUnitsForwarding;
    }

    public Boolean getSameDayDelivery() {
        return sameDayDelivery != null ? sameDayDelivery : false;
    }

    public void setSameDayDelivery(Boolean sameDayDelivery) {
        this.sameDayDelivery = sameDayDelivery;
    }

    public Boolean getFillingWarranty() {
        return fillingWarranty != null ? fillingWarranty : false;
    }

    public void setFillingWarranty(Boolean fillingWarranty) {
        this.fillingWarranty = fillingWarranty;
    }


    public Ref getBackwardDeliveryPayerType() {
        return backwardDeliveryPayerType;
    }

    public void setBackwardDeliveryPayerType(Ref backwardDeliveryPayerType) {
        this.backwardDeliveryPayerType = backwardDeliveryPayerType;
    }

    public float getBackwardDeliveryCost() {
        return backwardDeliveryCost;
    }

    public void setBackwardDeliveryCost(float backwardDeliveryCost) {
        this.backwardDeliveryCost = backwardDeliveryCost;
    }

    public float getBackwardDeliveryValuablePapersSumCommission() {
        return backwardDeliveryValuablePapersSumCommission;
    }

    public float getBackwardDeliveryValuablePapersSum() {
        return backwardDeliveryValuablePapersSum;
    }

    public void setBackwardDeliveryValuablePapersSum(float backwardDeliveryValuablePapersSum) {
        this.backwardDeliveryValuablePapersSum = backwardDeliveryValuablePapersSum;
    }


    public float getCost() {
        return cost;
    }

    public float getDocumentCost() {
        return documentCost;
    }
    public void setDocumentCost(float documentCost) {
        this.documentCost = documentCost;
    }

    public float getValuablePapersCost() {
        return valuablePapersCost;
    }

    public void setValuablePapersCost(float valuablePapersCost) {
        this.valuablePapersCost = valuablePapersCost;
    }

    public float getAfterpaymentOnGoodsCost() {
        return afterpaymentOnGoodsCost;
    }

    public void setAfterpaymentOnGoodsCost(float afterpaymentOnGoodsCost) {
        this.afterpaymentOnGoodsCost = afterpaymentOnGoodsCost;
    }

    public Ref getTask() {
        return task;
    }

    public void setTask(Ref task) {
        this.task = task;
    }

    public Ref getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isNeedPaymentConfirmation() {
        // An absent ElectronicMoneyForward key gives false, and the return type is primitive, so
        // callers never see null.
        return NeedPaymentConfirmation == null ? false : NeedPaymentConfirmation;
    }

    public boolean isIssueByDocuments() {
        // Null gives false, the same as for payment confirmation.
        return IssueByDocuments == null ? false : IssueByDocuments;
    }


    public String getOwnerId() {
        // Returns the owner Ref's id, or an empty string when no OwnerDocument came, so callers
        // can test for emptiness instead of null.
        return ownerDocument == null ? "" : ownerDocument.getId();
    }

    public float getStorageSum() {
        return storageSum;
    }

    public float getPaymentDocumentCost() {
        return PaymentDocumentCost;
    }


    public float getPaymentStorageSum() {
        return paymentStorageSum;
    }

    public float getPaymentAfterPayment() {
        return paymentAfterPayment;
    }

    public String getDocumentRefId() {
        // Returns an empty string when Document is absent; getDocument beside it returns the Ref
        // itself and may be null.
        return document != null ? document.getId() : "";
    }

    public Ref getDocument() {
        return document;
    }

    /**
     * Uses the same rule for the name: no Document gives an empty string.
     */
    public String getDocumentName() { return document != null ? document.getName() : ""; }

    public String getPrimaryEwRefId() {
        return PrimaryEw != null ? PrimaryEw.getId() : "";
    }

    public String getOwnerDocumentType() {
        // Despite the name, this returns the id of the owner document type Ref rather than the
        // Ref, and an empty string when it is absent.
        return ownerDocumentType != null ? ownerDocumentType.getId() : "";
    }

    /**
     * Builds one entry per BackwardDeliveryData item in list order, so index i of the result
     * matches index i of backwardDeliveryData; e.g. items whose waybill ids are A, missing and C
     * give A, an empty string and C.
     */
    public ArrayList<String> getBackwardDeliveryRefIdList() {

        ArrayList<String> backwardDeliveryRefIdList = new ArrayList<>();

        // A null list gives a new empty list, so the result is never null.
        if (backwardDeliveryData != null) {
            for (BackwardDeliveryData item : backwardDeliveryData) {
                // TextUtils.isEmpty is true for both null and zero-length ids, so either case is
                // stored as an empty string to keep positions aligned.
                if (item.getBackwardDeliveryExpressWaybill() != null
                        && !TextUtils.isEmpty(item.getBackwardDeliveryExpressWaybill().getId())) {
                    backwardDeliveryRefIdList.add(item.getBackwardDeliveryExpressWaybill().getId());
                } else {
                    backwardDeliveryRefIdList.add("");
                }
            }
        }
        return backwardDeliveryRefIdList;
    }

    public int getSeatsAmount() {
        // A primitive field, so 0 when SeatsAmount was absent.
        return seatsAmount;
    }

    public boolean hasCargoReturn() {
        return hasCargoReturn;
    }


    public boolean isRentalPackaging() {
        return rentalPackaging;
    }
}
