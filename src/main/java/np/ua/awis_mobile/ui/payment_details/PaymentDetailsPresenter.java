/*
 * Builds the rows of the payment details table from the delivery and receipt waybill lists and
 * pushes them to the view. attachView first asks for the header. Then, depending on the detail
 * type, it emits one row per waybill, deliveries before receipts, followed by a totals row. Each
 * row starts with the waybill number and then adds formatted cost values. After each value, the
 * matching column of the running totals row is increased, so that row ends up holding the column
 * sums.
 */
package np.ua.awis_mobile.ui.payment_details;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.document.calculation.CalculationData;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillWithCost;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.Formatter;

public class PaymentDetailsPresenter extends BaseMvpPresenter<PaymentDetailsView> {
    private List<ExpressWaybillWithCost> mReceiptList;
    private List<ExpressWaybillWithCost> mDeliveryList;
    private final int mType;

    public PaymentDetailsPresenter(List<ExpressWaybillWithCost> deliveryList,
                                   List<ExpressWaybillWithCost> receiptList,
                                   int type) {
        mDeliveryList = deliveryList;
        mReceiptList = receiptList;
        mType = type;
    }

    /**
     * A type other than the two constants shows only the header.
     */
    @Override
    public void attachView(PaymentDetailsView view) {
        super.attachView(view);
        setHeader();
        switch (mType) {
            case PaymentDetailsView.TYPE_FULL:
                setRowsForFullType();
                break;
            case PaymentDetailsView.TYPE_SHORTEN:
                setRowsForShortenType();
                break;
        }
    }

    /**
     * Totals row: an empty cell under the number column, then 7 zeros for the 7 value columns, so
     * each sum starts at 0. Both lists must be non-null, because addAll throws
     * NullPointerException on null.
     */
    private void setRowsForShortenType() {
        ArrayList<String> bottomHeader = new ArrayList<>();
        ArrayList<ExpressWaybillWithCost> allData = new ArrayList<>();
        allData.addAll(mDeliveryList);
        allData.addAll(mReceiptList);
        bottomHeader.add("");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        for (ExpressWaybillWithCost cost : allData) {
            ArrayList<String> rowDetails = new ArrayList<>();
            rowDetails.add(cost.getExpressWaybillModel().getNumber());
            CalculationData calculation = cost.getCalculation();

            float afterpayment = calculation.getAfterpayment().floatValue();
            float backwardDelivery = calculation.getBackwardDelivery().floatValue();
            float moneyTransfer = calculation.getMoneyTransfer().floatValue();
            float commission = calculation.getCommission().floatValue();
            float amount = calculation.getAmount().floatValue();
            // First value column is amount plus afterpayment, backward delivery, money transfer
            // and commission. For example, 100 + 0 + 20 + 5 + 2 gives 127.
            float afterpaymentSum = amount+afterpayment+backwardDelivery+
                    moneyTransfer+commission;
            fillCell(rowDetails, afterpaymentSum);
            fillHeaderCell(bottomHeader, rowDetails, afterpaymentSum);

            float forServices = calculation.getForServices().floatValue();
            float initialInsurance = calculation.getInitialInsurance().floatValue();
            float storage = calculation.getStorage().floatValue();
            float superMarket = calculation.getSuperMarket().floatValue();
            float palletizing = calculation.getPalletizing().floatValue();
            float floorLifting = calculation.getFloorLifting().floatValue();
            float amountFloorDescent = calculation.getAmountFloorDescent().floatValue();
            float forMachineStop = calculation.getForMachineStop().floatValue();
            float packaging = calculation.getPackaging().floatValue();
            float deliveryByHand = calculation.getDeliveryByHand().floatValue();
            float creditDocuments = calculation.getCreditDocuments().floatValue();
            float forwarding = calculation.getForwarding().floatValue();
            float pickAttorney = calculation.getPickAttorney().floatValue();
            float storageSum = calculation.getStorageSum().floatValue();

            // Second value column is the sum of these 13 fields. storageSum is read separately and
            // shown in the last column.
            float totalSum = forServices + initialInsurance + storage + superMarket + palletizing + floorLifting
                    + amountFloorDescent + forMachineStop + packaging + deliveryByHand + creditDocuments  + forwarding
                    + pickAttorney;

            fillCell(rowDetails, totalSum);
            fillHeaderCell(bottomHeader, rowDetails, totalSum);


            fillCell(rowDetails, afterpayment);
            fillHeaderCell(bottomHeader, rowDetails, afterpayment);

            fillCell(rowDetails, backwardDelivery);
            fillHeaderCell(bottomHeader, rowDetails, backwardDelivery);

            fillCell(rowDetails, moneyTransfer);
            fillHeaderCell(bottomHeader, rowDetails, moneyTransfer);

            fillCell(rowDetails, commission);
            fillHeaderCell(bottomHeader, rowDetails, commission);

            fillCell(rowDetails, storageSum);
            fillHeaderCell(bottomHeader, rowDetails, storageSum);

            // The row is sent only after its 8 cells are complete: the number plus 7 values.
            mView.setRowDetail(rowDetails);
        }
        mView.setBottomHeader(bottomHeader);
    }

    private void setRowsForFullType() {
        ArrayList<String> bottomHeader = new ArrayList<>();
        ArrayList<ExpressWaybillWithCost> allData = new ArrayList<>();
        allData.addAll(mDeliveryList);
        allData.addAll(mReceiptList);
        // Totals row: an empty cell plus 18 zeros, one for each value column filled below.
        bottomHeader.add("");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        bottomHeader.add("0");
        for (ExpressWaybillWithCost cost : allData) {
            ArrayList<String> rowDetails = new ArrayList<>();
            rowDetails.add(cost.getExpressWaybillModel().getNumber());
            CalculationData calculation = cost.getCalculation();

            // Each block puts its value in the next column, so the order of these blocks is the
            // column order. The 18 blocks must stay equal in count to the 18 zeros above.
            float forServices = calculation.getForServices().floatValue();
            fillCell(rowDetails, forServices);
            fillHeaderCell(bottomHeader, rowDetails, forServices);


            float backwardDelivery = calculation.getBackwardDelivery().floatValue();
            fillCell(rowDetails, backwardDelivery);
            fillHeaderCell(bottomHeader, rowDetails, backwardDelivery);


            float initialInsurance = calculation.getInitialInsurance().floatValue();
            fillCell(rowDetails, initialInsurance);
            fillHeaderCell(bottomHeader, rowDetails, initialInsurance);

            float storage = calculation.getStorage().floatValue();
            fillCell(rowDetails, storage);
            fillHeaderCell(bottomHeader, rowDetails, storage);

            float superMarket = calculation.getSuperMarket().floatValue();
            fillCell(rowDetails, superMarket);
            fillHeaderCell(bottomHeader, rowDetails, superMarket);

            float palletizing = calculation.getPalletizing().floatValue();
            fillCell(rowDetails, palletizing);
            fillHeaderCell(bottomHeader, rowDetails, palletizing);

            float floorLifting = calculation.getFloorLifting().floatValue();
            fillCell(rowDetails, floorLifting);
            fillHeaderCell(bottomHeader, rowDetails, floorLifting);

            float amountFloorDescent = calculation.getAmountFloorDescent().floatValue();
            fillCell(rowDetails, amountFloorDescent);
            fillHeaderCell(bottomHeader, rowDetails, amountFloorDescent);

            float forMachineStop = calculation.getForMachineStop().floatValue();
            fillCell(rowDetails, forMachineStop);
            fillHeaderCell(bottomHeader, rowDetails, forMachineStop);

            float afterpayment = calculation.getAfterpayment().floatValue();
            fillCell(rowDetails, afterpayment);
            fillHeaderCell(bottomHeader, rowDetails, afterpayment);

            float packaging = calculation.getPackaging().floatValue();
            fillCell(rowDetails, packaging);
            fillHeaderCell(bottomHeader, rowDetails, packaging);

            float deliveryByHand = calculation.getDeliveryByHand().floatValue();
            fillCell(rowDetails, deliveryByHand);
            fillHeaderCell(bottomHeader, rowDetails, deliveryByHand);

            float creditDocuments = calculation.getCreditDocuments().floatValue();
            fillCell(rowDetails, creditDocuments);
            fillHeaderCell(bottomHeader, rowDetails, creditDocuments);

            float forwarding = calculation.getForwarding().floatValue();
            fillCell(rowDetails, forwarding);
            fillHeaderCell(bottomHeader, rowDetails, forwarding);

            float pickAttorney = calculation.getPickAttorney().floatValue();
            fillCell(rowDetails, pickAttorney);
            fillHeaderCell(bottomHeader, rowDetails, pickAttorney);

            float discounts = calculation.getDiscounts().floatValue();
            fillCell(rowDetails, discounts);
            fillHeaderCell(bottomHeader, rowDetails, discounts);

            float withoutDiscounts = calculation.getWithoutDiscounts().floatValue();
            fillCell(rowDetails, withoutDiscounts);
            fillHeaderCell(bottomHeader, rowDetails, withoutDiscounts);

            float amount = calculation.getAmount().floatValue();
            fillCell(rowDetails, amount);
            fillHeaderCell(bottomHeader, rowDetails, amount);

            mView.setRowDetail(rowDetails);
        }
        mView.setBottomHeader(bottomHeader);
    }

    // The formatted totals may use a decimal comma, so it is normalized before parsing
    private void fillHeaderCell(ArrayList<String> bottomHeader, ArrayList<String> rowDetails, float afterpayment) {
        // rowDetails.size() - 1 is the index of the cell fillCell has just added, so fillCell must
        // run first. Example: with the number at index 0 and one value added, size is 2, so column
        // 1 of the totals row goes from "0" to formatCost(0 + 12.5). Each time, the running total
        // is parsed back from its own formatted text.
        bottomHeader.set(rowDetails.size() - 1, Formatter.formatCost(Float.valueOf(
                Float.valueOf(bottomHeader.get(rowDetails.size() - 1).replace(",", ".")) + afterpayment)));
    }

    private void fillCell(ArrayList<String> rowDetails, float afterpayment) {
        // Appends the value formatted by Formatter.formatCost. The index of this cell decides
        // which total fillHeaderCell updates.
        rowDetails.add(Formatter.formatCost(afterpayment));
    }

    private float addToBottomHeaderValue(ArrayList<String> bottomHeader, ArrayList<String> rowDetails, Float value) {
        String s1 = bottomHeader.get(rowDetails.size() - 1);
        return Float.valueOf(s1) + value;
    }

    /**
     * Asks the view for the title row. It must come before any data row, because the view appends
     * rows in call order.
     */
    private void setHeader() {
        mView.setHeader();
    }
}
