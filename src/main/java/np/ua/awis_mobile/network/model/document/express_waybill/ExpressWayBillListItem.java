/*
 * Row-level summary of an express waybill as returned for lists: its reference, number, date and
 * status flags, plus the sender's and recipient's names, phones, counterparties, cities and
 * addresses. Gson fills the public fields straight from the JSON keys named in each
 * SerializedName, and the class has no behaviour of its own.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class ExpressWayBillListItem {
    @Expose
    @SerializedName("Ref")
    public Ref ref;
    @Expose
    @SerializedName("Number")
    public String number;
    /**
     * Unlike the other fields, dateTime has no Expose annotation, so a Gson instance built to
     * require Expose skips it; otherwise JsonDateAdapter converts its JSON value.
     */
    @SerializedName("DateTime")
    @JsonAdapter(JsonDateAdapter.class)
    public Date dateTime;
    @Expose
    @SerializedName("Posted")
    public Boolean posted;
    @Expose
    @SerializedName("DeletionMark")
    public Boolean deletionMark;
    @Expose
    @SerializedName("RecipientName")
    public String recipientName;
    @Expose
    @SerializedName("RecipientPhone")
    public String recipientPhone;
    @Expose
    @SerializedName("SenderName")
    public String senderName;
    @Expose
    @SerializedName("SenderPhone")
    public String senderPhone;

    @Expose
    @SerializedName("RecipientCounterparty")
    public Ref recipientCounterparty;

    @Expose
    @SerializedName("SenderCounterparty")
    public Ref senderCounterparty;

    @Expose
    @SerializedName("RecipientCity")
    public Ref recipientCity;

    @Expose
    @SerializedName("SenderCity")
    public Ref senderCity;

    @Expose
    @SerializedName("RecipientAddress")
    public Ref recipientAddress;

    @Expose
    @SerializedName("SenderAddress")
    public Ref senderAddress;

    @Expose
    @SerializedName("id")
    public String id;
}
