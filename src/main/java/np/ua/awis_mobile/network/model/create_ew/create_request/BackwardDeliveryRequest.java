/*
 * Turns one backward-delivery type into three lists keyed Documents, Money and Other. It puts a
 * single payer-and-note element into the matching list and leaves the other two empty.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class BackwardDeliveryRequest {

    public enum BackwardDeliveryType {
        Money,
        Documents,
        Other
    }

    @SerializedName("Documents")
    private final List<BackwardDeliveryRequestElement> documents = new ArrayList<>();
    @SerializedName("Money")
    private final List<BackwardDeliveryRequestElement> money = new ArrayList<>();
    @SerializedName("Other")
    private final List<BackwardDeliveryRequestElement> other = new ArrayList<>();

    public BackwardDeliveryRequest(BackwardDeliveryType type, Ref payer, String note) {

        documents.clear();
        money.clear();
        other.clear();

        // Type Money with note "x" fills only Money, with one element; a null type matches no
        // branch, so all three lists stay empty.
        if (type == BackwardDeliveryType.Documents)
        {
            // The Documents case ignores the note argument and sends an empty string.
            documents.add(new BackwardDeliveryRequestElement(payer, ""));
        } else if (type == BackwardDeliveryType.Money)
        {
            money.add(new BackwardDeliveryRequestElement(payer, note));
        } else if (type == BackwardDeliveryType.Other)
        {
            other.add(new BackwardDeliveryRequestElement(payer, note));
        }
    }
}
