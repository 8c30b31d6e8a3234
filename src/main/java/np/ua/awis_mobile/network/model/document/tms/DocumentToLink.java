/*
 * Pairs a document number with the date it was added, serialized under DocumentNumber and
 * AddingDate, with the date converted through JsonDateAdapter.
 */
package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.storage.model.TaskCost;

public class DocumentToLink{

    @Expose
    @SerializedName("DocumentNumber")
    private String documentNumber;
    @Expose
    @JsonAdapter(JsonDateAdapter.class)
    @SerializedName("AddingDate")
    public Date dateTime;

    public DocumentToLink(String documentNumber, Date dateTime) {
        this.documentNumber = documentNumber;
        this.dateTime = dateTime;
    }

    /**
     * Copies only the document number from the TaskCost; the date comes from the caller, and a
     * null taskCost throws NullPointerException.
     */
    public static DocumentToLink convertToDocumentToLink(TaskCost taskCost, Date dateTime) {
        return new DocumentToLink(taskCost.getDocumentNumber(), dateTime);
    }
}
