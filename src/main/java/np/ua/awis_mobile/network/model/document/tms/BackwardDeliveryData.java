/*
 * Describes one backward delivery entry: its cargo type, the express waybill it links to and a
 * free-text description, each mapped to a JSON key of the same name.
 */
package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class BackwardDeliveryData {

    @Expose
    @SerializedName("BackwardDeliveryCargoType")
    private Ref BackwardDeliveryCargoType;

    /**
     * Read only through its getter; Cost.getBackwardDeliveryRefIdList takes its id and records an
     * empty string when this Ref or its id is missing.
     */
    @Expose
    @SerializedName("BackwardDeliveryExpressWaybill")
    private Ref BackwardDeliveryExpressWaybill;

    @Expose
    @SerializedName("BackwardDeliveryDescription")
    private String BackwardDeliveryDescription;

    public Ref getBackwardDeliveryCargoType() {
        return BackwardDeliveryCargoType;
    }

    public Ref getBackwardDeliveryExpressWaybill() {
        return BackwardDeliveryExpressWaybill;
    }

    /**
     * The cargo type and description have setters, so they can change after parsing, but the
     * waybill reference cannot.
     */
    public void setBackwardDeliveryCargoType(Ref backwardDeliveryCargoType) {
        BackwardDeliveryCargoType = backwardDeliveryCargoType;
    }

    public String getBackwardDeliveryDescription() {
        return BackwardDeliveryDescription;
    }

    public void setBackwardDeliveryDescription(String backwardDeliveryDescription) {
        BackwardDeliveryDescription = backwardDeliveryDescription;
    }

}
