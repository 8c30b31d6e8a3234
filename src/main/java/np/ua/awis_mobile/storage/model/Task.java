/*
 * Holds one task record and converts it between four forms: a database Cursor row, a TmsTask
 * received from the network, ContentValues for writing the row, and a Parcel for passing it
 * between Android components. The Cursor constructor and getContentValues share one set of column
 * names, and writeToParcel and the Parcel constructor share one field order, so each pair has to
 * change together. Interval times that fall on local midnight are turned into 0 when a row is
 * read. getTasksTargetDifference applies the same midnight rule when it reports which target
 * values changed between two tasks as a JSON string.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.tms.TmsTask;
import np.ua.awis_mobile.util.SolutionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for representation values
 * from Task table.
 */
public class Task implements Parcelable {

    public static int OPERATOR_STATUS_EMPTY = 0;
    public static int OPERATOR_STATUS_FROM_PENDING_TO_COMPLETED = 1;

    public static int PAID_STATUS_CHANGED=1;
    public static int PAID_STATUS_SEEN=2;
    public static int PAID_STATUS_COMPLETED=3;
    public static String POSTOMAT_FLOW_TYPE_ID = "POSTOMAT_FLOW_TYPE_ID";
    public static String POSTOMAT_FLOW_TYPE_EW = "POSTOMAT_FLOW_TYPE_EW";

    public static String POSTOMAT_FLOW_STEP_FINISH = "POSTOMAT_FLOW_STEP_FINISH";

    /** Primary key */
    private int _id;

    /** Task unique TaskID */
    private String taskID;

    /** Shift reference number */
    private String shiftRefId;

    /** Type of task */
    private String type;

    /** Document reference number */
    private String documentNumber;

    /** Places amount value */
    private Float placesAmount;

    /** Task weight */
    private Float weight;

    /** Phone Number */
    private String phone;

    /** Full name of person */
    private String contactName;

    /** Full address string */
    private String fullAddress;

    /** Additional information about address */
    private String additionalAddressInfo;

    /** Date when document should be completed [millis] */
    private Long completionDate;

    /** Task status */
    private String status;

    /** Task annotation */
    private String annotation;

    /** Dispatcher contact name */
    private String dispatcher;

    /** Order sequence value */
    private Integer orderSequence;

    /**
     * Read from column taskColorTag and written back under that name only when non-null.
     * getColorTagID unboxes it to int.
     */
    private Integer colorTagID;

    /** Company information */
    private String counterParty;

    /** Task notes */
    private String note;

    /** Task version */
    private Long version;

    /** Start of the interval time in millis */
    private Long intervalStart;

    /** End of the interval time in millis */
    private Long intervalEnd;

    /** Id of group that this task belongs to*/
    private Integer groupId;

    /** Document reference id*/
    private String documentRef;

    /** TMS Kit*/
    private String kitId;

    /** Last update time in millis */
    private Long updateTime;

    /** Task note for courier notices */
    private String courierNote;

    /**
     * Copied from TmsTask and stored in taskLatitude. It stays null for tasks built with the
     * field-by-field constructor, so their ContentValues carry no coordinate. It is parcelled with
     * writeValue, so null survives the round trip.
     */
    private Double latitude;

    /**
     * Stored in taskLongitude, with the same null handling as latitude.
     */
    private Double longitude;

    /**
     * Stored in taskMapOrder and changed through setMapOrder. In the parcel it is written with
     * writeInt rather than writeValue, so the read side uses readInt.
     */
    private Integer mapOrder;

    /**
     * Stored in taskPaidStatus and put into ContentValues only when non-null. Like mapOrder, it is
     * parcelled as a plain int.
     */
    private Integer paidStatus;

    /**
     * Stored in taskPaidStatusTime, and parcelled with writeValue so it may stay null.
     */
    private Long paidStatusTime;

    /**
     * True when the TmsTask value is present and not "0". It is written to the database as the
     * text "1" or "0".
     */
    private boolean deliveryPostOffice;

    /**
     * Set to true for every task built from a TmsTask. setIsPrimaryEw is the only setter.
     */
    private boolean primaryEw;

    private boolean deliveryConfirmation;

    /**
     * Set to false for tasks built from a TmsTask. Otherwise it comes only from the cursor, the
     * parcel or a copied task.
     */
    private boolean dispatcherChange;

    /**
     * Nullable, so it is left out of ContentValues when null. In the parcel it is written with
     * writeInt.
     */
    private Integer operatorStatusChange;

    /**
     * Stored as the text "1" or "0" in column carCall.
     */
    private boolean carCall;

    /**
     * A primitive that is always written to ContentValues, as 0.0 when never set.
     */
    private float checkWeight;

    /**
     * Millis of the scheduled date. The TmsTask constructor stores 0 when the network task has no
     * date.
     */
    private Long scheduledDeliveryDate;

    private String shelfCompartments;

    /**
     * Set only from the cursor, the parcel or its setter. The TmsTask constructor and the copy
     * constructor leave it null.
     */
    private String linkedBackwardDeliveryJson;

    /**
     * Handled like linkedBackwardDeliveryJson: it is filled from the cursor, the parcel or the
     * setter, and a copy does not carry it.
     */
    private String clientSignatureFilePath;

    private String postomatV3OrderRef;

    private boolean postomatV3;

    /**
     * Not set by the TmsTask constructor, so a task from the network starts with no flow type
     * until setPostomatV3OrderFlowType is called.
     */
    private  String postomatV3OrderFlowType;

    /**
     * Like the flow type, it is null for network-built tasks until its setter is called.
     */
    private String postomatV3OrderFlowStep;

    /**
     * Starts as false for tasks built from a TmsTask. It is always written to ContentValues, as 1
     * or 0.
     */
    private boolean uploadConfirmationSent;

    /**
     * Comes from TmsTask.getClearAddress and is stored in COLUMN_ADDRESS. It is separate from
     * fullAddress, which comes from TmsTask.getAddress and goes to taskAddress.
     */
    private String address;

    /** Creates a task from the current row of a database cursor */
    public Task(Cursor cursor){
        // Every column is looked up by name, so the cursor has to come from a query that selects
        // all these columns under exactly these names. They are the same keys that
        // getContentValues writes.
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.taskID = cursor.getString(cursor.getColumnIndex("taskID"));
        this.shiftRefId = cursor.getString(cursor.getColumnIndex("taskShiftNumber"));
        this.type = cursor.getString(cursor.getColumnIndex("taskType"));
        this.documentNumber = cursor.getString(cursor.getColumnIndex("taskDocumentNumber"));
        this.placesAmount = cursor.getFloat(cursor.getColumnIndex("taskPlacesAmount"));
        this.weight = cursor.getFloat(cursor.getColumnIndex("taskWeight"));
        this.phone = cursor.getString(cursor.getColumnIndex("taskPhone"));
        this.contactName = cursor.getString(cursor.getColumnIndex("taskContactName"));
        this.fullAddress = cursor.getString(cursor.getColumnIndex("taskAddress"));
        this.additionalAddressInfo = cursor.getString(cursor.getColumnIndex("taskAddressAdditionalInfo"));
        this.completionDate = cursor.getLong(cursor.getColumnIndex("taskCompletionDate"));
        this.status = cursor.getString(cursor.getColumnIndex("taskStatus"));
        this.annotation = cursor.getString(cursor.getColumnIndex("taskAnnotation"));
        this.dispatcher = cursor.getString(cursor.getColumnIndex("taskDispatcher"));
        this.orderSequence = cursor.getInt(cursor.getColumnIndex("taskorderSequence"));
        this.colorTagID = cursor.getInt(cursor.getColumnIndex("taskColorTag"));
        this.counterParty = cursor.getString(cursor.getColumnIndex("taskCounterparty"));
        this.note = cursor.getString(cursor.getColumnIndex("taskNote"));
        this.version = cursor.getLong(cursor.getColumnIndex("taskVersion"));
        // Both interval values pass through getInterval, so a stored time that falls on 00:00 in
        // Kyiv time becomes 0 in this object.
        this.intervalStart = getInterval(cursor.getLong(cursor.getColumnIndex("taskIntervalStart")));
        this.intervalEnd = getInterval(cursor.getLong(cursor.getColumnIndex("taskIntervalEnd")));
        this.groupId = cursor.getInt(cursor.getColumnIndex("taskGroupID"));
        this.documentRef = cursor.getString(cursor.getColumnIndex("taskDocumentRef"));
        this.kitId = cursor.getString(cursor.getColumnIndex("taskKitId"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("taskUpdateTime"));
        this.courierNote = cursor.getString(cursor.getColumnIndex("taskCourierNote"));
        this.latitude = cursor.getDouble(cursor.getColumnIndex("taskLatitude"));
        this.longitude = cursor.getDouble(cursor.getColumnIndex("taskLongitude"));
        this.mapOrder = cursor.getInt(cursor.getColumnIndex("taskMapOrder"));
        this.paidStatus = cursor.getInt(cursor.getColumnIndex("taskPaidStatus"));
        this.paidStatusTime = cursor.getLong(cursor.getColumnIndex("taskPaidStatusTime"));
        // Flags are stored as numbers, and any value above 0 reads as true: 1 gives true and 0
        // gives false. deliveryPostOffice and carCall are written as the text "1" or "0" but are
        // still read here with getInt.
        this.deliveryPostOffice = cursor.getInt(cursor.getColumnIndex("deliveryPostOffice")) > 0;
        this.primaryEw = cursor.getInt(cursor.getColumnIndex("primaryEw")) > 0;
        this.deliveryConfirmation = cursor.getInt(cursor.getColumnIndex("deliveryConfirmation")) > 0;
        this.dispatcherChange = cursor.getInt(cursor.getColumnIndex("dispatcherChange")) > 0;
        this.operatorStatusChange = cursor.getInt(cursor.getColumnIndex("operatorStatusChange"));
        this.carCall = cursor.getInt(cursor.getColumnIndex("carCall")) > 0;
        this.checkWeight = cursor.getFloat(cursor.getColumnIndex("checkWeight"));
        this.scheduledDeliveryDate = cursor.getLong(cursor.getColumnIndex("scheduledDeliveryDate"));
        this.shelfCompartments = cursor.getString(cursor.getColumnIndex("shelfCompartments"));
        this.linkedBackwardDeliveryJson = cursor.getString(cursor.getColumnIndex("linkedBackwardDeliveryJson"));
        // These uppercase and COLUMN_-prefixed names differ in style from the task-prefixed ones
        // above, but they must match the keys used in getContentValues.
        this.clientSignatureFilePath = cursor.getString(cursor.getColumnIndex("COLUMN_CLIENT_SIGNATURE_FILE_PATH"));
        this.postomatV3OrderRef = cursor.getString(cursor.getColumnIndex("COLUMN_POSTOMAT_V3_ORDER_REF"));
        this.postomatV3 = cursor.getInt(cursor.getColumnIndex("POSTOMAT_V3")) > 0;
        this.postomatV3OrderFlowType = cursor.getString(cursor.getColumnIndex("POSTOMAT_V3_FLOW_TYPE"));
        this.postomatV3OrderFlowStep = cursor.getString(cursor.getColumnIndex("POSTOMAT_V3_FLOW_STEP"));
        this.uploadConfirmationSent = cursor.getInt(cursor.getColumnIndex("COLUMN_UPLOAD_CONFIRMATION_SENT")) > 0;
        this.address = cursor.getString(cursor.getColumnIndex("COLUMN_ADDRESS"));
    }

    /**
     * Leaves every wrapper field null and every flag false. getContentValues on such an object
     * yields taskID as an explicit null plus the always-written flag and checkWeight columns.
     */
    public Task() {
    }

    /**
     * The copy takes the new id as both task id and document number. It leaves _id at 0 and
     * linked backward delivery JSON and client signature path at null, so it is stored as a
     * separate row.
     */
    private Task(Task task, String taskId) {
        this.taskID = taskId;
        this.documentNumber = taskId;
        // Every other value is read through the source task's getters, including ones such as
        // getIntervalStart and getCompletionDate that return primitives.
        this.shiftRefId = task.getShiftRefId();
        this.type = task.getType();
        this.weight = task.getWeight();
        this.phone = task.getPhone();
        this.contactName = task.getContactName();
        this.fullAddress = task.getFullAddress();
        this.additionalAddressInfo = task.getAdditionalAddressInfo();
        this.status = task.getStatus();
        this.dispatcher = task.getDispatcher();
        this.counterParty = task.getCounterParty();
        this.note = task.getNote();
        this.annotation = task.getAnnotation();
        this.orderSequence = task.getOrderSequence();
        this.colorTagID = task.getColorTagID();
        this.placesAmount = task.getPlacesAmount();
        this.completionDate = task.getCompletionDate();
        this.intervalStart = task.getIntervalStart();
        this.intervalEnd = task.getIntervalEnd();
        this.version = task.getVersion();
        this.groupId = task.getGroupId();
        this.kitId = task.getKitId();
        this.documentRef = task.getDocumentRef();
        this.updateTime = task.getUpdateTime();
        this.courierNote = task.getCourierNote();
        this.latitude = task.getLatitude();
        this.longitude = task.getLongitude();
        this.mapOrder = task.getMapOrder();
        this.paidStatus = task.getPaidStatus();
        this.paidStatusTime = task.getPaidStatusTime();
        this.deliveryPostOffice = task.isDeliveryPostOffice();
        this.primaryEw = task.isPrimaryEw();
        this.deliveryConfirmation = task.isDeliveryConfirmation();
        this.dispatcherChange = task.isDispatcherChange();
        this.operatorStatusChange = task.getOperatorStatusChange();
        this.carCall = task.isCarCall();
        this.checkWeight = task.getCheckWeight();
        this.scheduledDeliveryDate = task.getScheduledDeliveryDate();
        this.shelfCompartments = task.getShelfCompartments();
        // The postomat fields and the upload flag are carried over, so the copy starts at the same
        // postomat flow step as the source.
        this.postomatV3OrderRef = task.getPostomatV3OrderRef();
        this.postomatV3 = task.isPostomatV3();
        this.postomatV3OrderFlowType = task.getPostomatV3OrderFlowType();
        this.postomatV3OrderFlowStep = task.getPostomatV3OrderFlowStep();
        this.uploadConfirmationSent = task.isUploadConfirmationSent();
        this.address = task.getAddress();
    }

    /**
     * Public entry point to the private copying constructor. The source task is not modified, and
     * the result differs from it in taskID, documentNumber, _id and the two fields the copy leaves
     * null.
     */
    public static Task cloneTask(Task task, String taskId) {
        return new Task(task, taskId);
    }

    public Task(String taskID,
                String shiftID,
                String type,
                String documentRefNumber,
                Float placesAmountValue,
                Float weight,
                String phoneNumber,
                String contactName,
                String fullAddress,
                String additionalAddressInformation,
                Long completionDate,
                String status,
                String annotation,
                String dispatcherName,
                Integer colorTagID,
                String counterpartyName,
                String note,
                Long versionDate,
                Long intervalStart,
                Long intervalEnd,
                String documentRef,
                String kitId) {

        // Fields that are not parameters stay null or false. These include coordinates, mapOrder,
        // paidStatus, groupId, orderSequence and address, so getContentValues leaves their columns
        // out.
        this.taskID = taskID;
        this.shiftRefId = shiftID;
        this.type = type;
        this.documentNumber = documentRefNumber;
        this.placesAmount = placesAmountValue;
        this.weight = weight;
        this.phone = phoneNumber;
        this.contactName = contactName;
        this.fullAddress = fullAddress;
        this.additionalAddressInfo = additionalAddressInformation;
        this.completionDate = completionDate;
        this.status = status;
        this.annotation = annotation;
        this.dispatcher = dispatcherName;
        this.colorTagID = colorTagID;
        this.counterParty = counterpartyName;
        this.note = note;
        this.version = versionDate;
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
        this.documentRef = documentRef;
        this.kitId = kitId;
    }

    public Task(TmsTask task, String shiftId){
        // The nested values getTaskType, getStatus, getDispatcher, getDocumentRef,
        // getCompletionDate and getPlacesAmount are dereferenced without checks, so the TmsTask
        // must have them set.
        this.taskID = task.getId();
        this.type = task.getTaskType().getId();
        this.documentNumber = task.getDocumentNumber();
        this.placesAmount = task.getPlacesAmount().floatValue();
        this.weight = task.getWeight();
        this.phone = task.getPhone();
        this.contactName = task.getContactName();
        this.fullAddress = task.getAddress();
        this.additionalAddressInfo = task.getAddressNote();
        this.completionDate = task.getCompletionDate().getTime();
        this.status = task.getStatus().getId();
        this.annotation = task.getAnnotation();
        this.dispatcher = task.getDispatcher().getName();
        this.colorTagID = task.getColorTagID();
        this.counterParty = task.getCounterPartyName();
        this.note = task.getNote();
        this.version = task.getVersionDate();
        this.intervalStart = task.getLongIntervalStart();
        this.intervalEnd = task.getLongIntervalEnd();
        this.documentRef = task.getDocumentRef().getId();
        this.kitId = task.getKitId();
        this.shiftRefId = shiftId;
        this.latitude = task.getLatitude();
        this.longitude = task.getLongitude();
        // A null value gives false and "0" gives false. Any other string, for example "1", gives
        // true.
        this.deliveryPostOffice = task.getDeliveryPostOffice() != null && !task.getDeliveryPostOffice().equals("0");
        // Tasks built from the network are marked as primary and as not changed by the dispatcher.
        this.primaryEw = true;
        this.deliveryConfirmation = task.isDeliveryConfirmation();
        this.dispatcherChange = false;
        this.carCall = task.isCarCall();
        this.checkWeight = task.getCheckWeight();
        // A missing date becomes 0L rather than null, so the scheduledDeliveryDate column is
        // always written for these tasks.
        this.scheduledDeliveryDate = task.getScheduledDeliveryDate() != null ? task.getScheduledDeliveryDate().getTime() : 0L;
        this.shelfCompartments = task.getShelfCompartments();
        this.postomatV3OrderRef = task.getPostomatV3OrderRef();
        this.postomatV3 = task.isPostomatV3();
        // groupId, orderSequence, mapOrder, paidStatus and the postomat flow type and step are not
        // set here and remain null.
        this.uploadConfirmationSent = false;
        this.address = task.getClearAddress();
    }


    public String getKitId() {
        return kitId;
    }

    public String getDocumentRef() {
        return documentRef;
    }

    public String getAdditionalAddressInfo() {
        return additionalAddressInfo;
    }

    /** interval start/end transform from '00:00' to '0L' */
    public long getInterval(long value){
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", new Locale("ua", "UK"));
        timeFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
        String time = timeFormatter.format(value);
        return time.equals("00:00") ? 0 : value;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public long getVersion() {
        return version;
    }

    public long getCompletionDate() {
        return completionDate;
    }

    public String getCounterParty() {
        return counterParty;
    }

    public String getNote() {
        return note;
    }

    /**
     * A value of 0 means no interval start, or one that fell on local midnight when the task was
     * read from the cursor.
     */
    public long getIntervalStart() {
        return intervalStart;
    }

    public void setIntervalStart(Long intervalStart) {
        this.intervalStart = intervalStart;
    }

    /**
     * Follows the same 0 convention as getIntervalStart.
     */
    public long getIntervalEnd() {
        return intervalEnd;
    }

    public void setIntervalEnd(Long intervalEnd) {
        this.intervalEnd = intervalEnd;
    }

    /**
     * Return completely prepared ContentValues
     * objects with all ContentValues values.
     * */
    public ContentValues getContentValues(){
        // Nullable fields are put only when they are non-null, so an unset value leaves its column
        // out of the set instead of writing null. taskID is the one reference field put
        // unconditionally, so a null taskID becomes an explicit null entry.
        ContentValues contentValues = new ContentValues();
        contentValues.put("taskID", taskID);
        if(shiftRefId != null)
            contentValues.put("taskShiftNumber", shiftRefId);
        if(type != null)
            contentValues.put("taskType", type);
        if(documentNumber != null)
            contentValues.put("taskDocumentNumber", documentNumber);
        if(placesAmount != null)
            contentValues.put("taskPlacesAmount", placesAmount);
        if(weight != null)
            contentValues.put("taskWeight", weight);
        if(phone != null)
            contentValues.put("taskPhone", phone);
        if(contactName != null)
            contentValues.put("taskContactName", contactName);
        if(fullAddress != null)
            contentValues.put("taskAddress", fullAddress);
        if(additionalAddressInfo != null)
            contentValues.put("taskAddressAdditionalInfo", additionalAddressInfo);
        if(completionDate != null)
            contentValues.put("taskCompletionDate", completionDate);
        if(status != null)
            contentValues.put("taskStatus", status);
        if(dispatcher != null)
            contentValues.put("taskDispatcher", dispatcher);
        if(annotation != null)
            contentValues.put("taskAnnotation", annotation );
        if(counterParty != null)
            contentValues.put("taskCounterparty", counterParty);
        if(note != null)
            contentValues.put("taskNote", note);
        if(orderSequence != null)
            contentValues.put("taskorderSequence", orderSequence);
        if(colorTagID != null)
            contentValues.put("taskColorTag", colorTagID);
        if(groupId != null)
            contentValues.put("taskGroupID", groupId);
        if(version != null)
            contentValues.put("taskVersion", version);
        if(intervalStart != null)
            contentValues.put("taskIntervalStart", intervalStart);
        if(intervalEnd != null)
            contentValues.put("taskIntervalEnd", intervalEnd);
        if(documentRef != null)
            contentValues.put("taskDocumentRef", documentRef);
        if(kitId != null)
            contentValues.put("taskKitId", kitId);
        if(updateTime != null)
            contentValues.put("taskUpdateTime", updateTime);
        if(courierNote != null)
            contentValues.put("taskCourierNote", courierNote);
        if(latitude != null)
            contentValues.put("taskLatitude", latitude);
        if(longitude != null)
            contentValues.put("taskLongitude", longitude);
        if(mapOrder != null)
            contentValues.put("taskMapOrder", mapOrder);
        if(paidStatus != null)
            contentValues.put("taskPaidStatus", paidStatus);
        if(paidStatusTime != null)
            contentValues.put("taskPaidStatusTime", paidStatusTime);
        // Flags are always written. deliveryPostOffice and carCall are written as the strings "1"
        // or "0", the others as the integers 1 or 0, and the cursor constructor reads both kinds
        // back with getInt > 0.
        contentValues.put("deliveryPostOffice", deliveryPostOffice ? "1" : "0");
        contentValues.put("primaryEw", primaryEw ? 1 : 0);
        contentValues.put("deliveryConfirmation", deliveryConfirmation ? 1 : 0);
        contentValues.put("dispatcherChange", dispatcherChange ? 1 : 0);
        if(operatorStatusChange != null)
            contentValues.put("operatorStatusChange", operatorStatusChange);
        contentValues.put("carCall", carCall ? "1" : "0");
        // A primitive, so it is always present, as 0.0 when never assigned.
        contentValues.put("checkWeight", checkWeight);
        if(scheduledDeliveryDate != null)
            contentValues.put("scheduledDeliveryDate", scheduledDeliveryDate);
        if(scheduledDeliveryDate != null)
            contentValues.put("shelfCompartments", shelfCompartments);
        if(linkedBackwardDeliveryJson != null)
            contentValues.put("linkedBackwardDeliveryJson", linkedBackwardDeliveryJson);
        if(clientSignatureFilePath != null)
            contentValues.put("COLUMN_CLIENT_SIGNATURE_FILE_PATH", clientSignatureFilePath);
        if(postomatV3OrderRef != null)
            contentValues.put("COLUMN_POSTOMAT_V3_ORDER_REF", postomatV3OrderRef);
        // The postomat flag and, below, the upload flag are always written, so a false value is
        // stored explicitly as 0.
        contentValues.put("POSTOMAT_V3", postomatV3 ? 1 : 0);
        if (postomatV3OrderFlowType != null)
            contentValues.put("POSTOMAT_V3_FLOW_TYPE", postomatV3OrderFlowType);
        if (postomatV3OrderFlowStep != null)
            contentValues.put("POSTOMAT_V3_FLOW_STEP", postomatV3OrderFlowStep);
        contentValues.put("COLUMN_UPLOAD_CONFIRMATION_SENT", uploadConfirmationSent ? 1 : 0);
        if(address != null)
            contentValues.put("COLUMN_ADDRESS", address);
        return contentValues;
    }

    public boolean isCarCall() {
        return carCall;
    }

    /**
     * Getters and setters
     * */
    public float getPlacesAmount() {
        return placesAmount;
    }

    public void setPlacesAmount(Float placesAmount) {
        this.placesAmount = placesAmount;
    }

    public int getId() {
        return _id;
    }

    public String getShiftRefId() {
        return shiftRefId;
    }

    public void setShiftRefId(String shiftRefId) {
        this.shiftRefId = shiftRefId;
    }

    public String getTaskId() {
        return taskID;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares type with the id of the DELIVERING reference in PredefinedValues. Any other type
     * value gives false. equals is called on type, so type must be set.
     */
    public boolean isDelivery(){
        return getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public String getPhone() {
        return phone;
    }

    public String getContactName() {
        return contactName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores the id of the status's reference, not the enum name. getStatus therefore returns an
     * id string of the same kind the TmsTask constructor stores.
     */
    public void setStatus(PredefinedValues.TMSTaskStatuses taskStatus) {
        this.status = taskStatus.getRef().getId();
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public int getOrderSequence() {
        return orderSequence;
    }

    public void setOrderSequence(Integer orderSequence) {
        this.orderSequence = orderSequence;
    }

    public int getColorTagID() {
        return colorTagID;
    }

    public void setColorTagID(Integer colorTagID) {
        this.colorTagID = colorTagID;
    }

    /**
     * Takes a primitive, so once set the field is never null and taskUpdateTime is written by
     * getContentValues.
     */
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getCourierNote() {
        return courierNote;
    }

    public void setCourierNote(String courierNote) {
        this.courierNote = courierNote;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setMapOrder(Integer mapOrder) {
        this.mapOrder = mapOrder;
    }

    public Integer getMapOrder() {
        return mapOrder;
    }

    public void setPaidStatus(Integer paidStatus){this.paidStatus = paidStatus;}

    public Integer getPaidStatus(){return paidStatus;}

    public void setPaidStatusTime(Long paidStatusTime){this.paidStatusTime = paidStatusTime;}

    public Long getPaidStatusTime(){return paidStatusTime;}

    /**
     * Returns the primitive flag boxed as a Boolean.
     */
    public Boolean isDeliveryPostOffice(){return deliveryPostOffice;}

    public boolean isPrimaryEw(){return primaryEw;}

    public void setIsPrimaryEw(boolean isPrimaryEw){this.primaryEw = isPrimaryEw;}

    public float getCheckWeight() {return checkWeight;}

    @Override
    public String toString() {
        // For example, document number "123" and counterparty "Shop" give "123:Shop". A null field
        // prints as "null".
        return documentNumber + ":" + counterParty;
    }

    public boolean isDeliveryConfirmation() {
        return deliveryConfirmation;
    }

    public boolean isDispatcherChange() {
        return dispatcherChange;
    }

    public Integer getOperatorStatusChange() {
        return operatorStatusChange;
    }

    public Long getScheduledDeliveryDate() {
        return scheduledDeliveryDate;
    }

    public void setOperatorStatusChange(Integer operatorStatusChange) {
        this.operatorStatusChange = operatorStatusChange;
    }

    public String getShelfCompartments() {
        return shelfCompartments;
    }

    /**
     * Parcelable realization
     */

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            // The array has the requested length and holds only nulls.
            return new Task[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, meaning the parcel content has no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. The Parcel constructor reads the same fields in the
        // same order with the matching call: readString for writeString, readValue for writeValue,
        // readInt for writeInt. A new field has to be added at the same position in both places,
        // because any mismatch shifts every field after it.
        dest.writeInt(this._id);
        dest.writeString(this.shiftRefId);
        dest.writeString(this.taskID); dest.writeString(this.type); dest.writeString(this.documentNumber);
        // writeValue tags each boxed value with its type and accepts null, so fields such as
        // weight, orderSequence, completionDate and the intervals can come back null.
        dest.writeValue(this.weight); dest.writeString(this.phone); dest.writeString(this.contactName);
        dest.writeString(this.fullAddress); dest.writeString(this.additionalAddressInfo);
        dest.writeString(this.status); dest.writeString(this.dispatcher);
        dest.writeString(this.counterParty); dest.writeString(this.note); dest.writeString(this.annotation);
        dest.writeValue(this.orderSequence); dest.writeValue(this.colorTagID); dest.writeValue(this.placesAmount);
        dest.writeValue(this.completionDate); dest.writeValue(this.intervalStart); dest.writeValue(this.intervalEnd);
        dest.writeValue(this.version); dest.writeValue(this.groupId);
        dest.writeString(this.documentRef);
        dest.writeString(this.kitId);
        dest.writeValue(this.updateTime);
        dest.writeString(this.courierNote);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        // mapOrder, paidStatus, operatorStatusChange and scheduledDeliveryDate are written as
        // plain primitives with no null marker.
        dest.writeInt(this.mapOrder);
        dest.writeInt(this.paidStatus);
        dest.writeValue(this.paidStatusTime);
        // Flags become 1 or 0 and are read back as true only for exactly 1.
        dest.writeInt(this.deliveryPostOffice ? 1 : 0);
        dest.writeInt(this.primaryEw ? 1 : 0);
        dest.writeInt(this.deliveryConfirmation ? 1 : 0);
        dest.writeInt(this.dispatcherChange ? 1 : 0);
        dest.writeInt(this.operatorStatusChange);
        dest.writeInt(this.carCall ? 1 : 0);
        dest.writeFloat(this.checkWeight);
        dest.writeLong(this.scheduledDeliveryDate);
        dest.writeString(this.shelfCompartments);
        dest.writeString(this.linkedBackwardDeliveryJson);
        dest.writeString(this.clientSignatureFilePath);
        dest.writeString(this.postomatV3OrderRef);
        dest.writeInt(this.postomatV3 ? 1 : 0);
        dest.writeString(this.postomatV3OrderFlowType);
        dest.writeString(this.postomatV3OrderFlowStep);
        dest.writeInt(this.uploadConfirmationSent ? 1 : 0);
        dest.writeString(this.address);
    }

    protected Task(Parcel in) {
        // Reads in exactly the order of writeToParcel. _id and shiftRefId come before taskID,
        // unlike the field declaration order.
        this._id = in.readInt();
        this.shiftRefId = in.readString();
        this.taskID = in.readString();
        this.type = in.readString();
        this.documentNumber = in.readString();
        // readValue with the Float class loader returns the boxed value or null. The cast must
        // match the type written by writeValue.
        this.weight = (Float) in.readValue(Float.class.getClassLoader());
        this.phone = in.readString();
        this.contactName = in.readString();
        this.fullAddress = in.readString();
        this.additionalAddressInfo = in.readString();
        this.status = in.readString();
        this.dispatcher = in.readString();
        this.counterParty = in.readString();
        this.note = in.readString();
        this.annotation = in.readString();
        this.orderSequence = (Integer) in.readValue(Integer.class.getClassLoader());
        this.colorTagID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.placesAmount = (Float) in.readValue(Float.class.getClassLoader());
        this.completionDate = (Long) in.readValue(Long.class.getClassLoader());
        this.intervalStart = (Long) in.readValue(Long.class.getClassLoader());
        this.intervalEnd = (Long) in.readValue(Long.class.getClassLoader());
        this.version = (Long) in.readValue(Long.class.getClassLoader());
        this.groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.documentRef = in.readString();
        this.kitId = in.readString();
        this.updateTime = (Long) in.readValue(Long.class.getClassLoader());
        this.courierNote = in.readString();
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        // These four are read as primitives, so they are never null after unparcelling.
        this.mapOrder = in.readInt();
        this.paidStatus = in.readInt();
        this.paidStatusTime = (Long) in.readValue(Long.class.getClassLoader());
        this.deliveryPostOffice = in.readInt() == 1;
        this.primaryEw = in.readInt() == 1;
        this.deliveryConfirmation = in.readInt() == 1;
        this.dispatcherChange = in.readInt() == 1;
        this.operatorStatusChange = in.readInt();
        this.carCall = in.readInt() == 1;
        this.checkWeight = in.readFloat();
        this.scheduledDeliveryDate = in.readLong();
        this.shelfCompartments = in.readString();
        this.linkedBackwardDeliveryJson = in.readString();
        this.clientSignatureFilePath = in.readString();
        this.postomatV3OrderRef = in.readString();
        this.postomatV3 = in.readInt() == 1;
        this.postomatV3OrderFlowType = in.readString();
        this.postomatV3OrderFlowStep = in.readString();
        this.uploadConfirmationSent = in.readInt() == 1;
        this.address = in.readString();
    }

    public String getLinkedBackwardDeliveryJson() {
        return linkedBackwardDeliveryJson;
    }

    public void setLinkedBackwardDeliveryJson(String linkedBackwardDeliveryJson) {
        this.linkedBackwardDeliveryJson = linkedBackwardDeliveryJson;
    }

    public String getClientSignatureFilePath() {
        return clientSignatureFilePath;
    }

    public void setClientSignatureFilePath(String clientSignatureFilePath) {
        this.clientSignatureFilePath = clientSignatureFilePath;
    }

    public String getPostomatV3OrderRef() {
        return postomatV3OrderRef;
    }

    public boolean isPostomatV3() {
        return postomatV3;
    }

    public boolean isUploadConfirmationSent() {
        return uploadConfirmationSent;
    }

    public void setUploadConfirmationSent(boolean uploadConfirmationSent) {
        this.uploadConfirmationSent = uploadConfirmationSent;
    }

    public void setPostomatV3OrderFlowType(String postomatV3OrderFlowType) {
        this.postomatV3OrderFlowType = postomatV3OrderFlowType;
    }

    public String getPostomatV3OrderFlowType() {
        return postomatV3OrderFlowType;
    }

    public void setPostomatV3OrderFlowStep(String postomatV3OrderFlowStep) {
        this.postomatV3OrderFlowStep = postomatV3OrderFlowStep;
    }

    public String getAddress() {
        return address;
    }

    public String getPostomatV3OrderFlowStep() {
        return postomatV3OrderFlowStep;
    }

    /**
     * Treats this task as holding the old values and the argument as holding the new ones. It
     * returns a JSON object string that maps keys from TaskHistory.changesValuesTask to the new
     * values, or "" when no change qualifies.
     */
    public String getTasksTargetDifference(Task task) {
        boolean taskChanged = false;
        JSONObject taskTargetChanges = new JSONObject();
        // Boxed numbers are turned into text with String.valueOf, so a null weight or places
        // amount becomes "null" rather than an empty string.
        String[] oldTaskValues = new String[]{
                contactName,
                phone,
                String.valueOf(weight),
                String.valueOf(placesAmount),
                String.valueOf(intervalStart),
                String.valueOf(intervalEnd),
                counterParty,
                fullAddress
        };
        String[] newTaskValues = new String[]{
                task.getContactName(),
                task.getPhone(),
                String.valueOf(task.getWeight()),
                String.valueOf(task.getPlacesAmount()),
                String.valueOf(task.getIntervalStart()),
                String.valueOf(task.getIntervalEnd()),
                task.getCounterParty(),
                task.getFullAddress()
        };
        // Only the first length - 3 keys of TaskHistory.changesValuesTask are checked, and their
        // order must match the two arrays above.
        for (int i = 0; i < TaskHistory.changesValuesTask.length - 3; i++) {
            // A change counts only when both values are non-empty, they differ, and the index is
            // 4, 5 or 7, that is interval start, interval end or full address. Contact name,
            // phone, weight, places amount and counterparty are compared but never recorded. For
            // example, an old end "1000" against an empty new end is skipped because the new value
            // is empty.
            if (!TextUtils.isEmpty(oldTaskValues[i])
                    && !TextUtils.isEmpty(newTaskValues[i])
                    && !oldTaskValues[i].equals(newTaskValues[i])
                    && (i == 4 || i == 5 || i == 7)) {
                // values that are not a time (the address) fail here and are still recorded
                try {
                    // For the two interval indices, the new millis are turned into a clock time. A
                    // new time of 00:00 is skipped, in line with the midnight-means-0 rule of
                    // getInterval. For example, moving an end from 18:00 to 20:00 is recorded,
                    // while moving it to midnight is not.
                    String time = SolutionUtils.getTimeFromMillis(Long.valueOf(newTaskValues[i]));
                    if (time.equals("00:00")) {
                        continue;
                    }
                } catch (Exception ex) {
                    // A failure here is only logged, and execution goes on to record the change.
                    ex.printStackTrace();
                }
                try {
                    // The key is taken from changesValuesTask at the same index as the compared
                    // value, and the new value is stored as text.
                    taskTargetChanges.put(TaskHistory.changesValuesTask[i], newTaskValues[i]);
                    taskChanged = true;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }

        // An empty string rather than "{}" signals that nothing changed.
        return taskChanged ? taskTargetChanges.toString() : "";
    }
}
