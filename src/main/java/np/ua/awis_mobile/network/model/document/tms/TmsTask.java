/*
 * Holds one TMS task as the server sends it and exposes it through getters, with setters for the
 * few fields the app changes locally. Fields marked @Expose(serialize = false) are read from JSON
 * but are dropped when Gson writes with Expose filtering, so only the plainly exposed fields go
 * back. Dates pass through JsonDateAdapter, while the version string is parsed here by
 * getVersionDate. getAddress builds a display address from separate parts and falls back to the
 * raw address text. As an Objectable, it reports its object name and request path and builds a Ref
 * from its id.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 * Класс для работы с задачей ТМС любого типа
 */
public class TmsTask implements Objectable {

    /**
     * Fallback text parsed by getColorTagID when no group id is set, so an unassigned tag reads as
     * -1.
     */
    private static final String NOT_ASSIGN = "-1";

    @Expose(serialize = false)
    @SerializedName("Dispatcher")
    protected Ref dispatcher;

    @Expose(serialize = false)
    @SerializedName("TaskType")
    protected Ref taskType;

    @Expose(serialize = false)
    @SerializedName("CompletionDate")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date completionDate;

    @Expose(serialize = false)
    @SerializedName("Address")
    protected String address;

    @Expose(serialize = false)
    @SerializedName("AddressNote")
    protected String addressNote;

    @Expose(serialize = false)
    @SerializedName("SettlementDescription")
    protected String settlementDescription;

    @Expose(serialize = false)
    @SerializedName("SettlementTypeDescription")
    protected String settlementTypeDescription;

    @Expose(serialize = false)
    @SerializedName("StreetDescription")
    protected String streetDescription;

    @Expose(serialize = false)
    @SerializedName("StreetTypeDescription")
    protected String streetTypeDescription;

    @Expose(serialize = false)
    @SerializedName("BuildingDescription")
    protected String buildingDescription;

    @Expose(serialize = false)
    @SerializedName("ContactName")
    protected String contactName;

    @Expose(serialize = false)
    @SerializedName("Phone")
    protected String phone;

    @Expose(serialize = false)
    @SerializedName("Weight")
    protected Float weight;

    @Expose(serialize = false)
    @SerializedName("PlacesAmount")
    protected Number placesAmount;

    @Expose(serialize = false)
    @SerializedName("DocumentNumber")
    protected String documentNumber;

    @Expose(serialize = false)
    @SerializedName("Note")
    protected String note;

    @Expose
    @SerializedName("DocumentRef")
    protected Ref documentRef;

    /**
     * The field initializer gives an empty instance on the protected-constructor path, but the
     * public constructor sets it to null, so getRequestForTransportations can return null.
     */
    @Expose(serialize = false)
    @SerializedName("RequestForTransportation")
    public RequestForTransportation mRequestForTransportations = new RequestForTransportation();

    @Expose(serialize = false)
    @SerializedName("ScheduledDeliveryDate")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date scheduledDeliveryDate;

    @Expose(serialize = false)
    @SerializedName("id")
    protected String id;

    @Expose
    @SerializedName("CourierStatus")
    protected Ref status;

    @Expose
    @SerializedName("Annotation")
    protected String annotation;


    /**
     * Kept as text under the JSON name GroupId and converted to an int only by getColorTagID, so
     * the value must stay numeric or null.
     */
    @Expose
    @SerializedName("GroupId")
    protected String colorTagID;

    @Expose(serialize = false)
    @SerializedName("IntervalStart")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date intervalStart;

    @Expose(serialize = false)
    @SerializedName("IntervalEnd")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date intervalEnd;

    @Expose(serialize = false)
    @SerializedName("Counterparty")
    protected Ref counterparty;

    /**
     * Timestamp text in yyyy-MM-dd HH:mm:ss form, turned into milliseconds by getVersionDate; it
     * is received but never serialized.
     */
    @Expose(serialize = false)
    @SerializedName("Version")
    private String version;
    @Expose
    @SerializedName("KitID")
    protected String kitId;

    /**
     * Primitive fields such as this one and carCall read as 0 or false when the JSON omits them,
     * so a missing value cannot be told apart from a real zero or false.
     */
    @Expose
    @SerializedName("CheckWeight")
    private float checkWeight;

    @Expose
    @SerializedName("CarCall")
    private boolean carCall;

    @Expose(serialize = false)
    @SerializedName("ReceiptDate")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date receiptDate;

    /**
     * Boxed Double keeps an absent coordinate as null instead of 0.0, so callers must check for
     * null before unboxing.
     */
    @Expose
    @SerializedName("Latitude")
    private Double latitude;

    @Expose
    @SerializedName("Longitude")
    private Double longitude;

    @Expose
    @SerializedName("LocalModificationTime")
    @JsonAdapter(JsonDateAdapter.class)
    protected Date localModificationTime;

    @Expose
    @SerializedName("NovaBoxOrder")
    private boolean postomatV3;

    @Expose
    @SerializedName("NovaBoxOrderRef")
    private String postomatV3OrderRef;

    @Expose
    @SerializedName("ShelfCompartments")
    private String shelfCompartments;

    @Expose
    @SerializedName("DeliveryPostOffice")
    private String deliveryPostOffice;

    @Expose
    @SerializedName("DeliveryConfirmation")
    private boolean deliveryConfirmation;


    private static final String objectName = "Document.TMSTask";

    /**
     * Gson can use this no-argument constructor, and field initializers still run here, so the
     * transportation request holder is non-null on this path.
     */
    protected TmsTask() {
    }

    /**
     * Sets only the id, status, group id, modification time and post-box flag, and the note
     * argument goes into annotation rather than note. The transportation request is cleared to
     * null, and every other field keeps its default.
     */
    public TmsTask(String id, Ref status, String note, String colorTagID, Date localModificationTime, boolean postomatV3) {
        this.id = id;
        this.status = status;
        this.annotation = note;
        this.colorTagID = colorTagID;
        this.localModificationTime = localModificationTime;
        this.mRequestForTransportations = null;
        this.postomatV3 = postomatV3;

    }

    public RequestForTransportation getRequestForTransportations() {
        return mRequestForTransportations;
    }

    public String getKitId() {
        return kitId;
    }

    public String getAddressNote() {
        return addressNote;
    }

    public void setColorTagID(String colorTagID) {
        this.colorTagID = colorTagID;
    }

    /**
     * @return Значение -1 если поле пустое, иначе значение в виде целочисленного число в String
     */
    public int getColorTagID() {
        // A null id becomes -1, and "3" gives 3. Text that is not an integer makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf(colorTagID == null ? NOT_ASSIGN : colorTagID);
    }

    public Date getIntervalStart() {
        return intervalStart;
    }

    public void setIntervalStart(Date intervalStart) {
        this.intervalStart = intervalStart;
    }

    public long getLongIntervalStart() {
        // A missing start gives 0 instead of null, so callers can compare plain longs;
        // getLongIntervalEnd follows the same rule.
        return getIntervalStart() == null ? 0 : getIntervalStart().getTime();
    }

    public Date getIntervalEnd() {
        return intervalEnd;
    }

    public void setIntervalEnd(Date intervalEnd) {
        this.intervalEnd = intervalEnd;
    }

    public Ref getCounterparty() {
        return counterparty;
    }

    public void setCounterparty(Ref counterparty) {
        this.counterparty = counterparty;
    }

    public String getNote() {
        // Null becomes an empty string so the result can be shown directly; getAnnotation does the
        // same.
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public String getAnnotation() {
        return annotation == null ? "" : annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Ref getDispatcher() {
        return dispatcher;
    }

    public Ref getStatus() {
        return status;
    }

    public void setStatus(Ref status) {
        this.status = status;
    }

    public Ref getTaskType() {
        return taskType;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public String getAddress() {
        // The street part decides the path. With a street, the parts are joined; without one, the
        // raw address is returned unchanged and may be null.
        if (!TextUtils.isEmpty(streetDescription)) {
            StringBuilder builder = new StringBuilder();

            // Each part is skipped when it is empty or is the literal text null in any letter
            // case. For example, type "c.", settlement "Lviv", street type "st.", street "Main"
            // and building "5" give "c. Lviv, st. Main 5". With no building, the result keeps a
            // trailing space: "c. Lviv, st. Main ".
            if (!TextUtils.isEmpty(settlementTypeDescription) && !settlementTypeDescription.toLowerCase().equals("null")) {
                builder.append(settlementTypeDescription);
                builder.append(" ");
            }
            if (!TextUtils.isEmpty(settlementDescription) && !settlementDescription.toLowerCase().equals("null")) {
                builder.append(settlementDescription);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(streetTypeDescription) && !streetTypeDescription.toLowerCase().equals("null")) {
                builder.append(streetTypeDescription);
                builder.append(" ");
            }
            // The street is already known to be non-empty, but the null-text check can still drop
            // it. In that case the builder may return an empty or partial string rather than
            // falling back to address.
            if (!TextUtils.isEmpty(streetDescription) && !streetDescription.toLowerCase().equals("null")) {
                builder.append(streetDescription);
                builder.append(" ");
            }
            if (!TextUtils.isEmpty(buildingDescription) && !buildingDescription.toLowerCase().equals("null")) {
                builder.append(buildingDescription);
            }
            return builder.toString();
        } else {
            return address;
        }
    }

    /**
     * Returns the stored address text directly, without the assembly done in getAddress.
     */
    public String getClearAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Number getPlacesAmount() {
        return placesAmount;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isCarCall() {
        return carCall;
    }

    public float getCheckWeight() {
        return checkWeight;
    }

    public Date getScheduledDeliveryDate() {
        return scheduledDeliveryDate;
    }

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        // Returns the same text as objectName, so the instance and static lookups agree.
        return "Document.TMSTask";
    }

    @Override
    public Ref getRef() {
        // A new Ref is built from this object on every call and then given the task id.
        Ref ref = new Ref(this);
        ref.setId(id);
        return ref;
    }

    public String getCounterPartyName() {
        // A missing counterparty gives an empty string instead of a null dereference.
        return counterparty == null ? "" : counterparty.getName();
    }

    public long getLongIntervalEnd() {
        return getIntervalEnd() == null ? 0 : getIntervalEnd().getTime();

    }

    @Override
    public String getRequestPath() {
        return "/TMS/MyTasks";
    }

    public Ref getDocumentRef() {
        return documentRef;
    }

    public long getVersionDate() {
        // A null version and unparseable text both give 0; otherwise the result is the parsed
        // instant in milliseconds.
        Date date = getVersion() == null ? null : stringToDateOneLine(getVersion());
        return (getVersion() == null || date == null) ? 0 : date.getTime();
    }

    private Date stringToDateOneLine(String dateString){
        // A formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // fixed Europe/Kiev zone makes the same text map to the same instant whatever the device
        // zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ua", "UK"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
        try {
            //The 2018-06-04 13:07:55 datetime format
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            // A parse failure becomes null, which getVersionDate turns into 0.
            return null;
        }
    }

    public String getPostomatV3OrderRef() {
        return postomatV3OrderRef;
    }

    public boolean isPostomatV3() {
        return postomatV3;
    }

    public String getShelfCompartments() {
        return shelfCompartments;
    }

    public String getDeliveryPostOffice() {
        return deliveryPostOffice;
    }

    public boolean isDeliveryConfirmation() {
        return deliveryConfirmation;
    }
}
