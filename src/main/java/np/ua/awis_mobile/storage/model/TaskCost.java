/*
 * Holds the cost and service options of one task document and moves them between three forms. It
 * can be built from a network Cost object, read from and written to a content-provider table
 * through Cursor and ContentValues, and passed between Android components as a Parcelable. The
 * Cursor constructor and getContentValues share column names, and writeToParcel and the Parcel
 * constructor share field order, so each must change together with its partner. Getters turn some
 * nulls into empty strings, zero sums or false flags. A few derived checks decide the cash due,
 * whether the commission counts, and whether a document check is needed.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.tms.BackwardDeliveryData;
import np.ua.awis_mobile.network.model.document.tms.Cost;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wrapper types let a field be null when the source did not supply it; getContentValues then
 * leaves that column out, and only some getters replace null with a default.
 */
public class TaskCost implements Parcelable {

    /**
     * Row id read from the cursor; it stays 0 for objects built from a Cost or a document number,
     * and getContentValues never writes it.
     */
    private int _id;
    /**
     * Also changed by updateTaskInfoForPaired, which appends an underscore so a paired copy gets a
     * distinct task id.
     */
    private String taskID;
    private String documentNumber; //номер накладной

    private String paymentMethod; //тип оплаты UUID
    private String payerType; //плательщик UUID
    private String backwardDeliveryPayerType; //плательщик обратной доставки UUID

    private Float cost; //сумма по доставке и услугам
    private Float documentCost; //сумма наложенного платежа для получателя
    private Float backwardDeliveryValuablePapersSumCommission; //коммисия доставки ценных бумаг
    private Float backwardDeliveryCost; //обратная доставка сумма
    private String backwardDeliveryCargoType1; //тип 1-й обратной доставки UUID
    private String backwardDeliveryDescription1; // Описание груза 1-й обратной доставки
    private String backwardDeliveryCargoType2; // тип 2-й обратной доставки UUID
    private String backwardDeliveryDescription2; // Описание груза 2-й обратной доставки
    private Float backwardDeliveryValuablePapersSum; // Сумма доставки ценных бумаг
    private Float afterPaymentOnGoodsCost; //последующий платеж за товар
    private Boolean saturdayDelivery;
    private Boolean palletizing; //паллетирование
    private Integer palletsAmount; //количество паллет
    private Integer downtime;
    private Boolean carCall;
    private Integer carCallTime;
    private Integer numberOfFloorsLifting; //кол-во этажей подъема
    private Boolean isElevator;
    private Boolean deliveryByHand;
    private Boolean pickAttorney;
    private Integer amountOfUnitsForwarding;
    private Boolean sameDayDelivery;
    private Boolean fillingWarranty; //заполнение гарантийных документов
    private String attachedNumbers; //присоед. номера накладных через ,
    private Boolean isUseInExchange;
    private Boolean isInternationalDelivery;
    private Integer numberOfFloorsDescent;
    private Boolean isElevatorSender;
    private Boolean isPaymentConfirmation;
    private Boolean isIssueByDocuments;
    /**
     * Persisted under the column ownerDocumentId rather than a task-prefixed name.
     */
    private String ownerId;
    private Float storageSum; // Сумма хранения
    private Float paymentDocumentCost; // Сумма платежа накладной
    private Float paymentStorageSum; // Сумма оплаты хранения
    private Float paymentAfterPayment; // Сумма оплаты комиссии
    private String primaryEwRefId;
    private String documentRefId;
    private String ownerDocumentType;
    private Integer seatsAmount;
    /**
     * JSON array text of document numbers, stored as is and parsed on demand by
     * getPairedTaskCostDocumentNumberList.
     */
    private String pairedTaskCostDocumentNumbers;
    private Boolean hasCargoReturn;
    /**
     * Starts at 0 and is reset to 0 by the constructors and both online-payment callbacks; the
     * Cost constructor overwrites it and paymentForAfterPayment only when a preauth block is
     * present.
     */
    private Integer paymentForServices = 0;
    private Integer paymentForAfterPayment = 0;
    /**
     * Kept as a list in memory and as the JSON text column backwardDeliveryRefIdListJson in the
     * table.
     */
    private ArrayList<String> backwardDeliveryRefIdList;
    /**
     * Set through setTempDocumentEwName and read only by updateTaskInfoForPaired; it is neither
     * parcelled nor put into ContentValues, so any copy made through either loses it.
     */
    private String tempDocumentEwName; //для парных ТТН
    private Boolean rentalPackaging;

    /**
     * docCost must be non-null because floatValue is called on it directly; apart from the two
     * payment counters, every other field stays null until set.
     */
    public TaskCost(String taskID, String docNumber, Number docCost) {
        super();
        this.taskID = taskID;
        this.documentNumber = docNumber;
        this.documentCost = docCost.floatValue();
        paymentForAfterPayment = paymentForServices = 0;
    }

    /**
     * The task id and document cost come through the three-argument constructor, so
     * cost.getDocumentCost() must be non-null; reference objects are reduced to their ids.
     */
    public TaskCost(Cost cost, String docNumber, String type) {
        this(cost.getTask().getId(), docNumber, cost.getDocumentCost());

        // A missing reference leaves the matching id field null, which getContentValues then
        // skips.
        if (cost.getPaymentMethod() != null)
            this.paymentMethod = cost.getPaymentMethod().getId();
        if (cost.getPayerType() != null)
            this.payerType = cost.getPayerType().getId();
        if (cost.getBackwardDeliveryPayerType() != null)
            this.backwardDeliveryPayerType = cost.getBackwardDeliveryPayerType().getId();

        // Backward delivery cost is kept only when this side pays it: delivering with the
        // recipient as payer, or picking with the sender as payer. For example, a picking task
        // whose backward payer is the recipient leaves backwardDeliveryCost null, so it is not
        // written to the table. type must be non-null whenever a backward payer is set.
        if (backwardDeliveryPayerType != null &&
                ((type.equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())
                         && backwardDeliveryPayerType.equals(PredefinedValues.PayerType.RECIPIENT.getRef().getId()))
                         || (type.equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId())
                         && backwardDeliveryPayerType.equals(PredefinedValues.PayerType.SENDER.getRef().getId()))))
            this.backwardDeliveryCost = cost.getBackwardDeliveryCost();

        // The remaining values are copied as given, nulls included.
        this.cost = cost.getCost();
        this.backwardDeliveryValuablePapersSumCommission = cost.getBackwardDeliveryValuablePapersSumCommission();
        this.backwardDeliveryValuablePapersSum = cost.getBackwardDeliveryValuablePapersSum();
        this.afterPaymentOnGoodsCost = cost.getAfterpaymentOnGoodsCost();
        this.saturdayDelivery = cost.getSaturdayDelivery();
        this.palletizing = cost.getPalletizing();
        this.palletsAmount = cost.getPalletsAmount();
        this.downtime = cost.getDowntime();
        this.carCall = cost.getCarCall();
        this.carCallTime = cost.getCarCallTime();
        this.numberOfFloorsLifting = cost.getNumberOfFloorsLifting();
        this.isElevator = cost.getElevator();
        this.deliveryByHand = cost.getDeliveryByHand();
        this.pickAttorney = cost.getPickAttorney();
        this.amountOfUnitsForwarding = cost.getAmountOfUnitsForwarding();
        this.sameDayDelivery = cost.getSameDayDelivery();
        this.fillingWarranty = cost.getFillingWarranty();

        // A null backward data list is treated like an empty one.
        int size = (cost.getBackwardDeliveryData() != null) ? cost.getBackwardDeliveryData().size() : 0;

        // Empty strings rather than null are stored here, so getContentValues writes all four
        // columns and an update overwrites any earlier values.
        if (size == 0) {
            // no backward delivery data
            backwardDeliveryCargoType1 = "";
            backwardDeliveryDescription1 = "";
            backwardDeliveryCargoType2 = "";
            backwardDeliveryDescription2 = "";
        } else {
            // Only the first two entries are used. With exactly one, the second type and
            // description stay null, which getContentValues skips and the getters turn into "".
            // Each used entry needs a non-null cargo type, since getId is called on it.
            this.backwardDeliveryCargoType1 = ((BackwardDeliveryData) cost.getBackwardDeliveryData().get(0)).getBackwardDeliveryCargoType().getId();
            this.backwardDeliveryDescription1 = ((BackwardDeliveryData) cost.getBackwardDeliveryData().get(0)).getBackwardDeliveryDescription();

            if (size > 1) {
                this.backwardDeliveryCargoType2 = ((BackwardDeliveryData) cost.getBackwardDeliveryData().get(1)).getBackwardDeliveryCargoType().getId();
                this.backwardDeliveryDescription2 = ((BackwardDeliveryData) cost.getBackwardDeliveryData().get(1)).getBackwardDeliveryDescription();
            }
        }

        this.isInternationalDelivery = cost.getInternationalDelivery();
        this.numberOfFloorsDescent = cost.getNumberOfFloorsDescent();
        this.isElevatorSender = cost.getElevatorSender();
        this.isPaymentConfirmation = cost.isNeedPaymentConfirmation();
        this.isIssueByDocuments = cost.isIssueByDocuments();
        this.ownerId = cost.getOwnerId();
        this.storageSum = cost.getStorageSum();
        this.paymentDocumentCost = cost.getPaymentDocumentCost();
        this.paymentStorageSum = cost.getPaymentStorageSum();
        this.paymentAfterPayment = cost.getPaymentAfterPayment();
        this.primaryEwRefId = cost.getPrimaryEwRefId();
        this.documentRefId = cost.getDocumentRefId();
        this.ownerDocumentType = cost.getOwnerDocumentType();
        this.seatsAmount = cost.getSeatsAmount();
        this.hasCargoReturn = cost.hasCargoReturn();

        // Without a preauth block both counters keep the 0 set by the chained constructor.
        if (cost.getPaymentOnSitePreauth() != null) {
            this.paymentForAfterPayment = cost.getPaymentOnSitePreauth().getPaymentForAfterPayment();
            this.paymentForServices = cost.getPaymentOnSitePreauth().getPaymentForServices();
        }

        this.backwardDeliveryRefIdList = cost.getBackwardDeliveryRefIdList();
        this.rentalPackaging = cost.isRentalPackaging();
    }

    public void setTaskID(String taskId) {
        this.taskID = taskId;
    }

    public void setDocumentNumber(String docNumber) {
        this.documentNumber = docNumber;
    }

    /**
     * Reads one row of the task cost table, so the column names here must match the keys in
     * getContentValues. Numbers and flags are read through primitive getters, so after loading
     * they are never null even when the column is NULL. A flag is true for any stored value above
     * 0.
     */
    public TaskCost(Cursor cursor) {
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        taskID = cursor.getString(cursor.getColumnIndex("taskID"));
        documentNumber = cursor.getString(cursor.getColumnIndex("taskDocumentNumber"));
        backwardDeliveryCargoType1 = cursor.getString(cursor.getColumnIndex("taskBackwardDeliveryCargoType1"));
        backwardDeliveryDescription1 = cursor.getString(cursor.getColumnIndex("taskBackwardDeliveryDescription1"));
        backwardDeliveryCargoType2 = cursor.getString(cursor.getColumnIndex("taskBackwardDeliveryCargoType2"));
        backwardDeliveryDescription2 = cursor.getString(cursor.getColumnIndex("taskBackwardDeliveryDescription2"));
        paymentMethod = cursor.getString(cursor.getColumnIndex("taskPaymentMethod"));
        payerType = cursor.getString(cursor.getColumnIndex("taskPayerType"));
        backwardDeliveryPayerType = cursor.getString(cursor.getColumnIndex("taskBackwardDeliveryPayerType"));
        cost = cursor.getFloat(cursor.getColumnIndex("taskCost"));
        documentCost = cursor.getFloat(cursor.getColumnIndex("taskDocumentCost"));
        backwardDeliveryCost = cursor.getFloat(cursor.getColumnIndex("taskBackwardDeliveryCost"));
        backwardDeliveryValuablePapersSumCommission = cursor.getFloat(cursor.getColumnIndex("taskBackwardDeliveryValuablePapersSumCommission"));
        // The valuable papers sum lives in the column taskBackwardDeliverySum, the same key
        // getContentValues writes it under.
        backwardDeliveryValuablePapersSum = cursor.getFloat(cursor.getColumnIndex("taskBackwardDeliverySum"));
        afterPaymentOnGoodsCost = cursor.getFloat(cursor.getColumnIndex("taskAfterPaymentOnGoodsCost"));
        saturdayDelivery = (cursor.getInt(cursor.getColumnIndex("taskSaturdayDelivery")) > 0);
        palletizing = (cursor.getInt(cursor.getColumnIndex("taskPalletizing")) > 0);
        palletsAmount = cursor.getInt(cursor.getColumnIndex("taskPalletsAmount"));
        downtime = cursor.getInt(cursor.getColumnIndex("taskDowntime"));
        carCall = (cursor.getInt(cursor.getColumnIndex("taskCarCall")) > 0);
        carCallTime = cursor.getInt(cursor.getColumnIndex("taskCarCallTime"));
        numberOfFloorsLifting = cursor.getInt(cursor.getColumnIndex("taskNumberOfFloorsLifting"));
        deliveryByHand = (cursor.getInt(cursor.getColumnIndex("taskDeliveryByHand")) > 0);
        pickAttorney = (cursor.getInt(cursor.getColumnIndex("taskPickAttorney")) > 0);
        amountOfUnitsForwarding = cursor.getInt(cursor.getColumnIndex("taskAmountOfUnitsForwarding"));
        sameDayDelivery = (cursor.getInt(cursor.getColumnIndex("taskSameDayDelivery")) > 0);
        fillingWarranty = (cursor.getInt(cursor.getColumnIndex("taskFillingWarranty")) > 0);
        attachedNumbers = cursor.getString(cursor.getColumnIndex("taskAttachedNumbers"));
        isElevator = (cursor.getInt(cursor.getColumnIndex("taskIsElevator")) > 0);
        isUseInExchange = (cursor.getInt(cursor.getColumnIndex("taskUseInExchange")) > 0);
        isInternationalDelivery = (cursor.getInt(cursor.getColumnIndex("taskIsInternationalDelivery")) > 0);
        numberOfFloorsDescent = cursor.getInt(cursor.getColumnIndex("taskNumberOfFloorDescent"));
        isElevatorSender = (cursor.getInt(cursor.getColumnIndex("taskElevatorSender")) > 0);
        isPaymentConfirmation = (cursor.getInt(cursor.getColumnIndex("taskIsPaymentConfirmation")) > 0);
        isIssueByDocuments = (cursor.getInt(cursor.getColumnIndex("taskIsIssueByDocuments")) > 0);
        ownerId = cursor.getString(cursor.getColumnIndex("ownerDocumentId"));
        storageSum = cursor.getFloat(cursor.getColumnIndex("storageSum"));
        paymentDocumentCost = cursor.getFloat(cursor.getColumnIndex("paymentDocumentCost"));
        paymentStorageSum = cursor.getFloat(cursor.getColumnIndex("paymentStorageSum"));
        paymentAfterPayment = cursor.getFloat(cursor.getColumnIndex("paymentAfterPayment"));
        primaryEwRefId = cursor.getString(cursor.getColumnIndex("primaryEwRefId"));
        documentRefId = cursor.getString(cursor.getColumnIndex("documentRefId"));
        ownerDocumentType = cursor.getString(cursor.getColumnIndex("ownerDocumentType"));
        seatsAmount = cursor.getInt(cursor.getColumnIndex("seatsAmount"));
        pairedTaskCostDocumentNumbers = cursor.getString(cursor.getColumnIndex("pairedTaskCostDocumentNumbers"));
        hasCargoReturn = (cursor.getInt(cursor.getColumnIndex("hasCargoReturn")) > 0);
        paymentForServices = cursor.getInt(cursor.getColumnIndex("paymentForServices"));
        paymentForAfterPayment = cursor.getInt(cursor.getColumnIndex("paymentForAfterPayment"));
        rentalPackaging = cursor.getInt(cursor.getColumnIndex("RENTAL_PACKAGING")) > 0;

        // The list is always non-null after loading; empty or missing JSON text gives an empty
        // list.
        backwardDeliveryRefIdList = new ArrayList<>();
        String backwardDeliveryRefIdListJson = cursor.getString(cursor.getColumnIndex("backwardDeliveryRefIdListJson"));
        if (!TextUtils.isEmpty(backwardDeliveryRefIdListJson)){
            try {
                JSONArray jsonArray = new JSONArray(backwardDeliveryRefIdListJson);
                for (int i = 0; i < jsonArray.length(); i++)
                    backwardDeliveryRefIdList.add(jsonArray.getString(i));
            } catch (JSONException ex){
                // On malformed JSON the error is only printed, and the ids added before the
                // failure stay in the list.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, so a new field goes at
     * the same position in both. Nullable wrappers go through readValue so that a null survives
     * the round trip.
     */
    protected TaskCost(Parcel in) {
        // This zeroing is overwritten by the reads further down, so the values from the parcel
        // win.
        paymentForAfterPayment = paymentForServices = 0;
        _id = in.readInt();
        taskID = in.readString();
        paymentMethod = in.readString();
        payerType = in.readString();
        backwardDeliveryPayerType = in.readString();
        documentNumber = in.readString();
        backwardDeliveryCargoType1 = in.readString();
        backwardDeliveryDescription1 = in.readString();
        backwardDeliveryCargoType2 = in.readString();
        backwardDeliveryDescription2 = in.readString();
        cost = (Float) in.readValue(Float.class.getClassLoader());
        documentCost = (Float) in.readValue(Float.class.getClassLoader());
        backwardDeliveryValuablePapersSumCommission = (Float) in.readValue(Float.class.getClassLoader());
        backwardDeliveryCost = (Float) in.readValue(Float.class.getClassLoader());
        backwardDeliveryValuablePapersSum = (Float) in.readValue(Float.class.getClassLoader());
        afterPaymentOnGoodsCost = (Float) in.readValue(Float.class.getClassLoader());
        saturdayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        palletizing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        palletsAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        downtime = (Integer) in.readValue(Integer.class.getClassLoader());
        carCall = (Boolean) in.readValue(Boolean.class.getClassLoader());
        carCallTime = (Integer) in.readValue(Integer.class.getClassLoader());
        numberOfFloorsLifting = (Integer) in.readValue(Integer.class.getClassLoader());
        isElevator = (Boolean) in.readValue(Boolean.class.getClassLoader());
        deliveryByHand = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pickAttorney = (Boolean) in.readValue(Boolean.class.getClassLoader());
        amountOfUnitsForwarding = (Integer) in.readValue(Integer.class.getClassLoader());
        sameDayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        fillingWarranty = (Boolean) in.readValue(Boolean.class.getClassLoader());
        attachedNumbers = in.readString();
        isUseInExchange = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isInternationalDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        numberOfFloorsDescent = (Integer) in.readValue(Integer.class.getClassLoader());
        isElevatorSender = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPaymentConfirmation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isIssueByDocuments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        ownerId = in.readString();
        storageSum = (Float) in.readValue(Float.class.getClassLoader());
        paymentDocumentCost = (Float) in.readValue(Float.class.getClassLoader());
        paymentStorageSum = (Float) in.readValue(Float.class.getClassLoader());
        paymentAfterPayment = (Float) in.readValue(Float.class.getClassLoader());
        primaryEwRefId = in.readString();
        documentRefId = in.readString();
        ownerDocumentType = in.readString();
        seatsAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        pairedTaskCostDocumentNumbers = in.readString();
        hasCargoReturn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A null written for either counter comes back as null, not 0.
        paymentForServices = (Integer) in.readValue(Integer.class.getClassLoader());
        paymentForAfterPayment = (Integer) in.readValue(Integer.class.getClassLoader());
        // A List written with writeValue comes back as an ArrayList, and a null list stays null.
        backwardDeliveryRefIdList = (ArrayList) in.readValue(ArrayList.class.getClassLoader());
        rentalPackaging  = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Write order mirrors the Parcel constructor field by field; tempDocumentEwName is not
     * included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(taskID);
        dest.writeString(paymentMethod);
        dest.writeString(payerType);
        dest.writeString(backwardDeliveryPayerType);
        dest.writeString(documentNumber);
        dest.writeString(backwardDeliveryCargoType1);
        dest.writeString(backwardDeliveryDescription1);
        dest.writeString(backwardDeliveryCargoType2);
        dest.writeString(backwardDeliveryDescription2);
        dest.writeValue(cost);
        dest.writeValue(documentCost);
        dest.writeValue(backwardDeliveryValuablePapersSumCommission);
        dest.writeValue(backwardDeliveryCost);
        dest.writeValue(backwardDeliveryValuablePapersSum);
        dest.writeValue(afterPaymentOnGoodsCost);
        dest.writeValue(saturdayDelivery);
        dest.writeValue(palletizing);
        dest.writeValue(palletsAmount);
        dest.writeValue(downtime);
        dest.writeValue(carCall);
        dest.writeValue(carCallTime);
        dest.writeValue(numberOfFloorsLifting);
        dest.writeValue(isElevator);
        dest.writeValue(deliveryByHand);
        dest.writeValue(pickAttorney);
        dest.writeValue(amountOfUnitsForwarding);
        dest.writeValue(sameDayDelivery);
        dest.writeValue(fillingWarranty);
        dest.writeString(attachedNumbers);
        dest.writeValue(isUseInExchange);
        dest.writeValue(isInternationalDelivery);
        dest.writeValue(numberOfFloorsDescent);
        dest.writeValue(isElevatorSender);
        dest.writeValue(isPaymentConfirmation);
        dest.writeValue(isIssueByDocuments);
        dest.writeString(ownerId);
        dest.writeValue(storageSum);
        dest.writeValue(paymentDocumentCost);
        dest.writeValue(paymentStorageSum);
        dest.writeValue(paymentAfterPayment);
        dest.writeString(primaryEwRefId);
        dest.writeString(documentRefId);
        dest.writeString(ownerDocumentType);
        dest.writeValue(seatsAmount);
        dest.writeString(pairedTaskCostDocumentNumbers);
        dest.writeValue(hasCargoReturn);
        dest.writeValue(paymentForServices);
        dest.writeValue(paymentForAfterPayment);
        dest.writeValue(backwardDeliveryRefIdList);
        dest.writeValue(rentalPackaging);
    }

    /**
     * The platform looks this field up by name when unparcelling, so its name and static modifier
     * must stay.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TaskCost> CREATOR = new Parcelable.Creator<TaskCost>() {
        @Override
        public TaskCost createFromParcel(Parcel in) {
            return new TaskCost(in);
        }

        @Override
        public TaskCost[] newArray(int size) {
            return new TaskCost[size];
        }
    };

    /**
     * Builds (label, new value) pairs describing how a fresh Cost differs from this stored one.
     * Only the payment confirmation flag adds an entry, labelled with
     * TaskHistory.changesValuesTask at index 10; a null stored flag counts as false.
     */
    public List<Pair<String, String>> getTaskCostTargetDifference(Cost cost) {
        List<Pair<String, String>> changes = new ArrayList<>();

        if (!TextUtils.isEmpty(paymentMethod) && cost.getPaymentMethod() != null && !TextUtils.isEmpty(cost.getPaymentMethod().getId())) {
            paymentMethod.equals(cost.getPaymentMethod().getId());
        }

        if (!TextUtils.isEmpty(payerType) && cost.getPayerType() != null && !TextUtils.isEmpty(cost.getPayerType().getId())) {
            payerType.equals(cost.getPayerType().getId());
        }

        // Both branches together amount to an inequality test. For example, stored false and
        // incoming true add one pair whose value is "true".
        if ((isPaymentConfirmation() && !cost.isNeedPaymentConfirmation()) || (!isPaymentConfirmation() && cost.isNeedPaymentConfirmation())) {
            changes.add(new Pair<>(TaskHistory.changesValuesTask[10], String.valueOf(cost.isNeedPaymentConfirmation())));
        }

        return changes;
    }

    /**
     * Null reads as false.
     */
    public boolean isPaymentConfirmation() {
        return isPaymentConfirmation == null ? false : isPaymentConfirmation;
    }

    /**
     * Null reads as false.
     */
    public boolean isIssueByDocument() {
        return isIssueByDocuments == null ? false : isIssueByDocuments;
    }

    public String getBackwardDeliveryPayerType() {
        return backwardDeliveryPayerType;
    }

    public String getPayerType() {
        return payerType;
    }

    public Boolean getElevatorSender() {
        return isElevatorSender;
    }

    public Integer getNumberOfFloorsDescent() {
        return numberOfFloorsDescent;
    }

    /**
     * Returns the raw Boolean, which may be null.
     */
    public Boolean isInternationalDelivery() {
        return isInternationalDelivery;
    }

    /**
     * 0 unless the object was loaded from a cursor or a parcel.
     */
    public int getId() {
        return _id;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * The four backward delivery getters turn null into "" so callers need no null checks.
     */
    public String getBackwardDeliveryCargoType1() {
        return backwardDeliveryCargoType1 == null ? "" : backwardDeliveryCargoType1;
    }

    public String getBackwardDeliveryDescription1() {
        return backwardDeliveryDescription1 == null ? "" : backwardDeliveryDescription1;
    }

    public String getBackwardDeliveryCargoType2() {
        return backwardDeliveryCargoType2 == null ? "" : backwardDeliveryCargoType2;
    }

    public String getBackwardDeliveryDescription2() {
        return backwardDeliveryDescription2 == null ? "" : backwardDeliveryDescription2;
    }

    public Float getCost() {
        return cost;
    }

    public Float getDocumentCost() {
        return documentCost;
    }

    /**
     * Returns the cash amount to collect. That is the document cost when the payment method id
     * equals the cash reference id, or when no method is set but a document cost exists; otherwise
     * it is 0. For example, method null with documentCost 250 gives 250, and a non-cash method
     * gives 0 whatever the cost. With the cash method set, documentCost must be non-null.
     */
    public Float getSumForDelivery() {
        if ((getPaymentMethod() != null && getPaymentMethod().equals(PredefinedValues.PaymentMethod.CASH.getRef().getId()))
            || (getPaymentMethod() == null && getDocumentCost() != null))  {
            return getDocumentCost().floatValue();
        }
        else {
            return 0F;
        }
    }

    public Float getBackwardDeliveryCost() {
        return backwardDeliveryCost;
    }

    public Float getBackwardDeliveryValuablePapersSum() {
        return backwardDeliveryValuablePapersSum;
    }

    /**
     * Reports 0 instead of the stored commission when isCommissionIgnored holds; otherwise it
     * returns the stored value, which may be null.
     */
    public Float getBackwardDeliveryValuablePapersSumCommission() {
        return isCommissionIgnored() ? Float.valueOf(0F) : backwardDeliveryValuablePapersSumCommission;
    }

    public Float getAfterPaymentOnGoodsCost() {
        return afterPaymentOnGoodsCost;
    }

    public Boolean getSaturdayDelivery() {
        return saturdayDelivery;
    }

    public Boolean getPalletizing() {
        return palletizing;
    }

    public Integer getPalletsAmount() {
        return palletsAmount;
    }

    public Integer getDowntime() {
        return downtime;
    }

    public Boolean getCarCall() {
        return carCall;
    }

    public Integer getCarCallTime() {
        return carCallTime;
    }

    public Integer getNumberOfFloorsLifting() {
        return numberOfFloorsLifting;
    }

    public Boolean getElevator() {
        return isElevator;
    }

    public Boolean getDeliveryByHand() {
        return deliveryByHand;
    }

    public Boolean getPickAttorney() {
        return pickAttorney;
    }

    public Integer getAmountOfUnitsForwarding() {
        return amountOfUnitsForwarding;
    }

    public Boolean getSameDayDelivery() {
        return sameDayDelivery;
    }

    public Boolean getFillingWarranty() {
        return fillingWarranty;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * This getter and the three payment-sum getters after it turn null into 0, so callers can add
     * them directly.
     */
    public Float getStorageSum() {
        return storageSum == null ? 0F : storageSum;
    }

    public Float getPaymentDocumentCost() {
        return paymentDocumentCost == null ? 0F : paymentDocumentCost;
    }

    public Float getPaymentStorageSum() {
        return paymentStorageSum == null ? 0F : paymentStorageSum;
    }

    public Float getPaymentAfterPayment() {
        return paymentAfterPayment == null ? 0F : paymentAfterPayment;
    }

    public String getPrimaryEwRefId() {
        return primaryEwRefId;
    }

    public String getDocumentRefId() {
        return documentRefId;
    }

    public String getOwnerDocumentType() {
        return ownerDocumentType;
    }

    public Integer getSeatsAmount() {
        return seatsAmount;
    }

    /**
     * The constructors start this at 0; it becomes null only if null is passed to the setter or
     * read from a parcel.
     */
    public Integer getPaymentForAfterPayment() {
        return paymentForAfterPayment;
    }

    public void setPaymentForAfterPayment(Integer paymentForAfterPayment) {
        this.paymentForAfterPayment = paymentForAfterPayment;
    }

    /**
     * Clears both pending payment counters once an online payment goes through and leaves all sums
     * as they are.
     */
    public void afterOnlinePay() {
        paymentForAfterPayment = paymentForServices = 0;
    }

    /**
     * Besides clearing the counters, a cancelled payment switches payment confirmation on and
     * zeros the paid commission sum.
     */
    public void afterCancelOnlinePay() {
        paymentForAfterPayment = paymentForServices = 0;
        this.isPaymentConfirmation = true;
        this.paymentAfterPayment = 0F;
    }

    public Integer getPaymentForServices() {
        return paymentForServices;
    }

    public void setPaymentForServices(Integer paymentForServices) {
        this.paymentForServices = paymentForServices;
    }

    /**
     * Parses pairedTaskCostDocumentNumbers on every call and returns a new list, so changes to it
     * are not stored back. Null or empty text gives an empty list. Malformed text prints the error
     * and returns whatever was added before the failure.
     */
    public List<String> getPairedTaskCostDocumentNumberList() {
        List<String> pairedTaskCostDocumentNumberList = new ArrayList<>();
        if (!TextUtils.isEmpty(pairedTaskCostDocumentNumbers)) {
            try {
                JSONArray jsonArray = new JSONArray(pairedTaskCostDocumentNumbers);
                for (int i = 0; i < jsonArray.length(); i++)
                    pairedTaskCostDocumentNumberList.add(jsonArray.getString(i));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return pairedTaskCostDocumentNumberList;
    }

    /**
     * The text must be a JSON array for getPairedTaskCostDocumentNumberList to read it; it is
     * stored here without any check.
     */
    public void setPairedTaskCostDocumentNumbersJson(String pairedTaskCostDocumentNumbersJson) {
        this.pairedTaskCostDocumentNumbers = pairedTaskCostDocumentNumbersJson;
    }

    /**
     * setTempDocumentEwName must be called first, since split is called on that field. Each call
     * adds another underscore to the task id, so calling twice leaves two. For example, the name
     * "EW 123 45" makes the number "123", while a one-word name keeps the current number.
     */
    public void updateTaskInfoForPaired() {
        taskID = taskID + "_";
        // the document number is the second whitespace-separated word of the document name
        String[] documentSplitter = tempDocumentEwName.split("\\s+");
        this.documentNumber = documentSplitter.length > 1 ? documentSplitter[1] : documentNumber;
    }

    /**
     * Rewrites the row whose taskDocumentNumber equals documentNumber. Columns for null fields are
     * left out, so they keep their stored values; the backward ref list column is always written,
     * as "" when the list is empty.
     */
    public void update(Context context) {
        ContentValues contentValues = getContentValues();
        context.getContentResolver().update(AddressContract.TaskCostTable.CONTENT_URI,
                contentValues, "taskDocumentNumber=?", new String[]{String.valueOf(documentNumber)});
    }

    /**
     * Inserts a new row with the same values that update writes, without checking for an existing
     * row with the same document number.
     */
    public void save(Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = getContentValues();

        cr.insert(AddressContract.TaskCostTable.CONTENT_URI, cv);
    }

    /**
     * numberOfFloorsLifting must be non-null, and isInternationalDelivery must be non-null
     * whenever the lift count is 0, because both are unboxed here. Objects loaded from a cursor
     * always meet this.
     */
    public boolean isAdditionalServices() {
        return (numberOfFloorsLifting > 0) || isInternationalDelivery;
    }

    /**
     * Raw value; it may be null when built from a Cost or read from a parcel.
     */
    public Boolean hasCargoReturn() {
        return hasCargoReturn;
    }

    /**
     * Keys must match the column names the cursor constructor reads. Flags are put as Boolean, and
     * the cursor constructor reads them back with getInt and treats values above 0 as true.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("taskID", taskID);
        if (documentNumber != null) {
            contentValues.put("taskDocumentNumber", documentNumber);
        }
        if (backwardDeliveryCargoType1 != null) {
            contentValues.put("taskBackwardDeliveryCargoType1", backwardDeliveryCargoType1);
        }
        if (backwardDeliveryDescription1 != null) {
            contentValues.put("taskBackwardDeliveryDescription1", backwardDeliveryDescription1);
        }
        if (backwardDeliveryCargoType2 != null) {
            contentValues.put("taskBackwardDeliveryCargoType2", backwardDeliveryCargoType2);
        }
        if (backwardDeliveryDescription2 != null) {
            contentValues.put("taskBackwardDeliveryDescription2", backwardDeliveryDescription2);
        }
        if (saturdayDelivery != null) {
            contentValues.put("taskSaturdayDelivery", saturdayDelivery);
        }
        if (palletizing != null) {
            contentValues.put("taskPalletizing", palletizing);
        }
        if (palletsAmount != null) {
            contentValues.put("taskPalletsAmount", palletsAmount);
        }
        if (downtime != null) {
            contentValues.put("taskDowntime", downtime);
        }
        if (carCall != null) {
            contentValues.put("taskCarCall", carCall);
        }
        if (carCallTime != null) {
            contentValues.put("taskCarCallTime", carCallTime);
        }
        if (numberOfFloorsLifting != null) {
            contentValues.put("taskNumberOfFloorsLifting", numberOfFloorsLifting);
        }
        if (isElevator != null) {
            contentValues.put("taskIsElevator", isElevator);
        }
        if (deliveryByHand != null) {
            contentValues.put("taskDeliveryByHand", deliveryByHand);
        }
        if (pickAttorney != null) {
            contentValues.put("taskPickAttorney", pickAttorney);
        }
        if (amountOfUnitsForwarding != null) {
            contentValues.put("taskAmountOfUnitsForwarding", amountOfUnitsForwarding);
        }
        if (sameDayDelivery != null) {
            contentValues.put("taskSameDayDelivery", sameDayDelivery);
        }
        if (fillingWarranty != null) {
            contentValues.put("taskFillingWarranty", fillingWarranty);
        }
        if (paymentMethod != null) {
            contentValues.put("taskPaymentMethod", paymentMethod);
        }
        if (payerType != null) {
            contentValues.put("taskPayerType", payerType);
        }
        if (backwardDeliveryPayerType != null) {
            contentValues.put("taskBackwardDeliveryPayerType", backwardDeliveryPayerType);
        }
        if (cost != null) {
            contentValues.put("taskCost", cost);
        }
        if (documentCost != null) {
            contentValues.put("taskDocumentCost", documentCost);
        }
        if (backwardDeliveryValuablePapersSumCommission != null) {
            contentValues.put("taskBackwardDeliveryValuablePapersSumCommission", backwardDeliveryValuablePapersSumCommission);
        }
        if (backwardDeliveryCost != null) {
            contentValues.put("taskBackwardDeliveryCost", backwardDeliveryCost);
        }
        if (backwardDeliveryValuablePapersSum != null) {
            contentValues.put("taskBackwardDeliverySum", backwardDeliveryValuablePapersSum);
        }
        if (afterPaymentOnGoodsCost != null) {
            contentValues.put("taskAfterPaymentOnGoodsCost", afterPaymentOnGoodsCost);
        }
        if (attachedNumbers != null) {
            contentValues.put("taskAttachedNumbers", attachedNumbers);
        }
        if (isUseInExchange != null) {
            contentValues.put("taskUseInExchange", isUseInExchange);
        }
        if (isInternationalDelivery != null) {
            contentValues.put("taskIsInternationalDelivery", isInternationalDelivery);
        }
        if (isInternationalDelivery != null) {
            contentValues.put("taskIsInternationalDelivery", isInternationalDelivery);
        }
        if (numberOfFloorsDescent != null) {
            contentValues.put("taskNumberOfFloorDescent", numberOfFloorsDescent);
        }
        if (isElevatorSender != null) {
            contentValues.put("taskElevatorSender", isElevatorSender);
        }
        if (isPaymentConfirmation != null) {
            contentValues.put("taskIsPaymentConfirmation", isPaymentConfirmation);
        }
        if (isIssueByDocuments != null) {
            contentValues.put("taskIsIssueByDocuments", isIssueByDocuments);
        }
        if (ownerId != null) {
            contentValues.put("ownerDocumentId", ownerId);
        }
        if (storageSum != null) {
            contentValues.put("storageSum", storageSum);
        }
        if (paymentDocumentCost != null) {
            contentValues.put("paymentDocumentCost", paymentDocumentCost);
        }
        if (paymentStorageSum != null) {
            contentValues.put("paymentStorageSum", paymentStorageSum);
        }
        if (paymentAfterPayment != null) {
            contentValues.put("paymentAfterPayment", paymentAfterPayment);
        }
        if (primaryEwRefId != null) {
            contentValues.put("primaryEwRefId", primaryEwRefId);
        }
        if (documentRefId != null) {
            contentValues.put("documentRefId", documentRefId);
        }
        if (ownerDocumentType != null) {
            contentValues.put("ownerDocumentType", ownerDocumentType);
        }
        if (seatsAmount != null) {
            contentValues.put("seatsAmount", seatsAmount);
        }
        if (pairedTaskCostDocumentNumbers != null) {
            contentValues.put("pairedTaskCostDocumentNumbers", pairedTaskCostDocumentNumbers);
        }
        if (hasCargoReturn != null) {
            contentValues.put("hasCargoReturn", hasCargoReturn);
        }
        if (paymentForServices != null) {
            contentValues.put("paymentForServices", paymentForServices);
        }
        if (paymentForAfterPayment != null) {
            contentValues.put("paymentForAfterPayment", paymentForAfterPayment);
        }

        // The list is stored as JSON text. A null or empty list writes "", which the cursor
        // constructor reads back as an empty list, so this column is always reset rather than left
        // untouched.
        String backwardDeliveryRefIdListJson = "";
        if (backwardDeliveryRefIdList != null && backwardDeliveryRefIdList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String backwardDeliveryRefId : backwardDeliveryRefIdList)
                jsonArray.put(backwardDeliveryRefId);
            backwardDeliveryRefIdListJson = jsonArray.toString();
        }
        contentValues.put("backwardDeliveryRefIdListJson", backwardDeliveryRefIdListJson);

        if (rentalPackaging != null) {
            contentValues.put("RENTAL_PACKAGING", rentalPackaging);
        }

        return contentValues;
    }

    /**
     * True only when payment confirmation is on and the after-payment amount is positive; for
     * example, confirmation on with afterPaymentOnGoodsCost 0 gives false.
     */
    public boolean isPaymentControl() {
        return isPaymentConfirmation() && getAfterPaymentOnGoodsCost() != null && getAfterPaymentOnGoodsCost() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object and in
     * the next save.
     */
    public ArrayList<String> getBackwardDeliveryRefIdList() {
        return backwardDeliveryRefIdList;
    }

    /**
     * Compares backwardDeliveryPayerType, ignoring case, with the text sender; any other value, or
     * an empty one, keeps the commission.
     */
    private boolean isCommissionIgnored() {
        return !TextUtils.isEmpty(backwardDeliveryPayerType) && backwardDeliveryPayerType.toLowerCase().equals("sender");
    }

    /**
     * Passing true always gives false. Otherwise a check is needed when documents must be issued,
     * delivery is by hand, or the cost is at least 15000. For example, cost 15000 gives true,
     * while 14999.99 with both flags off gives false. A null deliveryByHand counts as false.
     */
    public boolean isNeedToCheckDocument(boolean isNeedForAllDocuments) {
        return !isNeedForAllDocuments && (isIssueByDocument() || Boolean.TRUE.equals(getDeliveryByHand()) || (getCost() != null && getCost() >= 15000));
    }

    /**
     * Maps ownerDocumentType to a fixed label for three known types and to "" for any other.
     * ownerDocumentType must be non-null, since switching on a null String throws
     * NullPointerException.
     */
    public String getAdditionalDocumentType() {
        switch (ownerDocumentType) {
            case "AdditionalDelivery":
                return "\u0414\u043e\u0432\u043e\u0437";

            case "CargoReturn":
                return "\u041f\u043e\u0432\u0435\u0440\u043d\u0435\u043d\u043d\u044f \u0432\u0430\u043d\u0442\u0430\u0436\u0443";

            case "Redirecting":
                return "\u041f\u0435\u0440\u0435\u0430\u0434\u0440\u0435\u0441\u0443\u0432\u0430\u043d\u043d\u044f";

            default:
                return "";
        }
    }

    /**
     * Must be set before updateTaskInfoForPaired is called.
     */
    public void setTempDocumentEwName(String tempDocumentEwName) {
        this.tempDocumentEwName = tempDocumentEwName;
    }

    /**
     * Null reads as false, although the return type is the wrapper Boolean.
     */
    public Boolean isRentalPackaging() {
        return rentalPackaging != null && rentalPackaging;
    }
}
