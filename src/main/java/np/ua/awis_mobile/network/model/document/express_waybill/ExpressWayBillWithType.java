/*
 * Pairs a full waybill model with an integer delivery type so Gson can write or read both as one
 * object under the keys ExpressWayBill and Type.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import com.google.gson.annotations.SerializedName;

public class ExpressWayBillWithType{
    @SerializedName("ExpressWayBill")
    private ExpressWaybillModel expressWaybill;
    /**
     * A primitive int, so it stays 0 when the JSON has no Type.
     */
    @SerializedName("Type")
    private int typeDelivery;

    public  ExpressWayBillWithType(ExpressWaybillModel expressWayBillModel, int type){
        expressWaybill=expressWayBillModel;
        typeDelivery=type;
    }

    public int getTypeDelivery() {
        return typeDelivery;
    }

    public void setTypeDelivery(int typeDelivery) {
        this.typeDelivery = typeDelivery;
    }

    public ExpressWaybillModel getExpressWaybill() {
        return expressWaybill;
    }

    public void setExpressWaybill(ExpressWaybillModel expressWaybill) {
        this.expressWaybill = expressWaybill;
    }
}
