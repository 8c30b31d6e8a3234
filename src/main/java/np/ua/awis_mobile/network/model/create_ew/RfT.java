/*
 * Gson-mapped record for a request, holding sender details, a count and two nested lists of
 * LinkedDocument and RecipientData entries. It has no setters, so its fields are read through
 * getters after deserialization.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class RfT {

    @SerializedName("Number")
    private String number;

    @SerializedName("SettlementSender")
    private Ref settlementSender;

    @SerializedName("Sender")
    private Ref counterPartySender;

    /**
     * Unlike the Ref-typed sender fields, the contact person arrives as a plain string from the
     * ContactPersonSenderString key.
     */
    @SerializedName("ContactPersonSenderString")
    private String contactPersonSender;
    @SerializedName("PhoneSender")
    private String phoneSender;
    @SerializedName("SenderAddress")
    private Ref addressSender;
    /**
     * A primitive int, so a missing CountID key reads as 0.
     */
    @SerializedName("CountID")
    private int countId;

    /**
     * Both lists stay null, not empty, when their keys are absent.
     */
    @SerializedName("LinkedDocuments")
    private List<LinkedDocument> linkedDocumentList;

    @SerializedName("RecipientsData")
    private List<RecipientData> recipientsData;

    public String getNumber() {
        return number;
    }

    public Ref getSettlementSender() {
        return settlementSender;
    }

    public Ref getAddressSender() {
        return addressSender;
    }

    public Ref getCounterPartySender() {
        return counterPartySender;
    }
    public String getContactPersonSender() {
        return contactPersonSender;
    }

    public String getPhoneSender() {
        return phoneSender;
    }

    public List<LinkedDocument> getLinkedDocumentList() {
        return linkedDocumentList;
    }

    public List<RecipientData> getRecipientsData() {
        return recipientsData;
    }



    public int getCountId() {
        return countId;
    }
}
