/*
 * Gson model of a payment reply: its reference, its type reference, and a list of documents with
 * paid amounts.
 */
package np.ua.awis_mobile.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class PaymentResponse {

    @Expose @SerializedName("Ref") public Ref ref;
    @Expose @SerializedName("Type") public Ref refType;
    @Expose @SerializedName("Documents") public ArrayList<Document> documents;

    public Ref getRef() {
        return ref;
    }

    public Ref getRefType() {
        return refType;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public class Document {
        /**
         * Being a primitive int, the amount stays 0 when the key is absent.
         */
        @Expose @SerializedName("AmountPaid") public int amountPaid;

        public int getAmountPaid() {
            return amountPaid;
        }
    }

}
