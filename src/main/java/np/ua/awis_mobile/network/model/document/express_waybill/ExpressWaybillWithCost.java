/*
 * Pairs an express waybill model with a calculation of its charges, and carries the pair between
 * Android components as a Parcelable. The two static factories build the pair without a server
 * calculation: one from a stored TaskCost record, the other from just a number and one cost. Each
 * factory creates a model that holds only the document number, and a CalculationData whose charge
 * lines are mostly set to zero. Parcelling writes the model and then the calculation, and the
 * Parcel constructor reads them back in that same order.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import np.ua.awis_mobile.network.model.document.calculation.CalculationData;
import np.ua.awis_mobile.storage.model.TaskCost;

public class ExpressWaybillWithCost implements Parcelable {
    /**
     * Calculation half of the pair; it has no setter, so it is fixed once construction or
     * unparcelling finishes.
     */
    CalculationData mCalculationResponse;
    ExpressWaybillModel mExpressWaybillModel;

    public ExpressWaybillWithCost(ExpressWaybillModel waybillModel, CalculationData calculationData) {
        mExpressWaybillModel = waybillModel;
        mCalculationResponse = calculationData;
    }

    public CalculationData getCalculation() {
        return mCalculationResponse;
    }

    public ExpressWaybillModel getExpressWaybillModel() {
        return mExpressWaybillModel;
    }

    public void setExpressWaybillModel(ExpressWaybillModel expressWaybillModel) {
        this.mExpressWaybillModel = expressWaybillModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpressWaybillWithCost that = (ExpressWaybillWithCost) o;

        // Two instances are equal only when both the waybill models and the calculations are equal
        // under their own equals methods.
        if (!mExpressWaybillModel.equals(that.mExpressWaybillModel)) return false;
        return mCalculationResponse.equals(that.mCalculationResponse);

    }

    @Override
    public int hashCode() {
        // Combines the two hashes in the same order equals checks them; e.g. model hash 2 and
        // calculation hash 5 give 31 * 2 + 5 = 67.
        int result = mExpressWaybillModel.hashCode();
        result = 31 * result + mCalculationResponse.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable requires both halves to be Parcelable; the order written here is the
        // order the Parcel constructor must read.
        dest.writeParcelable(this.mExpressWaybillModel, flags);
        dest.writeParcelable(this.mCalculationResponse, flags);
    }

    protected ExpressWaybillWithCost(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; swapping these lines would put each
        // value into the wrong field.
        this.mExpressWaybillModel = in.readParcelable(ExpressWaybillModel.class.getClassLoader());
        this.mCalculationResponse = in.readParcelable(CalculationData.class.getClassLoader());
    }

    public static final Creator<ExpressWaybillWithCost> CREATOR = new Creator<ExpressWaybillWithCost>() {
        @Override
        public ExpressWaybillWithCost createFromParcel(Parcel source) {
            return new ExpressWaybillWithCost(source);
        }

        @Override
        public ExpressWaybillWithCost[] newArray(int size) {
            return new ExpressWaybillWithCost[size];
        }
    };

    /**
     * Rebuilds the pair from a stored TaskCost so it can be shown like a calculated waybill; only
     * the document number reaches the model, and the fields below are the only cost data carried
     * over.
     */
    public static ExpressWaybillWithCost convertExpressModelWithCost(TaskCost cost){
        ExpressWaybillModel expressWaybillModel = new ExpressWaybillModel();
        expressWaybillModel.setNumber(cost.getDocumentNumber());

        CalculationData calculationData = new CalculationData();
        calculationData.setAfterpayment(cost.getAfterPaymentOnGoodsCost());
        // Amount and the services total both take the delivery sum, so the total equals the
        // services charge.
        calculationData.setAmount(cost.getSumForDelivery());
        calculationData.setForServices(cost.getSumForDelivery());
        // Every component below that TaskCost does not supply is set to zero rather than left
        // unset.
        calculationData.setInitialInsurance((float) 0);
        calculationData.setStorage((float) 0);
        calculationData.setSuperMarket((float) 0);
        calculationData.setPalletizing((float) 0);
        calculationData.setFloorLifting((float) 0);
        calculationData.setAmountFloorDescent((float) 0);
        calculationData.setForMachineStop((float) 0);
        calculationData.setPackaging((float) 0);
        calculationData.setDeliveryByHand((float) 0);
        calculationData.setCreditDocuments((float) 0);
        calculationData.setForwarding((float) 0);
        calculationData.setPickAttorney((float) 0);
        calculationData.setDiscounts((float) 0);
        calculationData.setWithoutDiscounts((float) 0);
        // Payment confirmation decides which return fields get values, and a null sum becomes 0;
        // e.g. confirmation true, papers sum 500, commission 10 gives moneyTransfer 500,
        // commission 10, backwardDelivery 0, while confirmation false with backward cost 300 gives
        // backwardDelivery 300 and zero for the other two.
        calculationData.setBackwardDelivery(!cost.isPaymentConfirmation() && cost.getBackwardDeliveryCost()!=null?cost.getBackwardDeliveryCost().floatValue():(float) 0);
        calculationData.setMoneyTransfer(cost.isPaymentConfirmation() && cost.getBackwardDeliveryValuablePapersSum()!=null?cost.getBackwardDeliveryValuablePapersSum().floatValue():(float) 0);
        calculationData.setCommission(cost.isPaymentConfirmation() && cost.getBackwardDeliveryValuablePapersSumCommission()!=null?cost.getBackwardDeliveryValuablePapersSumCommission().floatValue():(float) 0);
        // Copied as is, without the null-to-zero guard used for the return sums above.
        calculationData.setStorageSum(cost.getStorageSum());

        return new ExpressWaybillWithCost(expressWaybillModel,calculationData);
    }

    /**
     * Builds a pair for a waybill known only by number and one cost: amount and services both
     * equal that cost, and every other charge, including storage and the return fields, is zero.
     */
    public static ExpressWaybillWithCost convertExpressModelWithNumberAndCost(String number, float cost){
        ExpressWaybillModel expressWaybillModel = new ExpressWaybillModel();
        expressWaybillModel.setNumber(number);
        CalculationData calculationData = new CalculationData();
        calculationData.setAfterpayment((float) 0);
        calculationData.setAmount(cost);
        calculationData.setForServices(cost);
        calculationData.setInitialInsurance((float) 0);
        calculationData.setStorage((float) 0);
        calculationData.setSuperMarket((float) 0);
        calculationData.setPalletizing((float) 0);
        calculationData.setFloorLifting((float) 0);
        calculationData.setAmountFloorDescent((float) 0);
        calculationData.setForMachineStop((float) 0);
        calculationData.setPackaging((float) 0);
        calculationData.setDeliveryByHand((float) 0);
        calculationData.setCreditDocuments((float) 0);
        calculationData.setForwarding((float) 0);
        calculationData.setPickAttorney((float) 0);
        calculationData.setDiscounts((float) 0);
        calculationData.setWithoutDiscounts((float) 0);
        calculationData.setBackwardDelivery((float)0);
        calculationData.setMoneyTransfer((float)0);
        calculationData.setCommission((float)0);
        calculationData.setStorageSum((float)0);
        return new ExpressWaybillWithCost(expressWaybillModel,calculationData);
    }
}
