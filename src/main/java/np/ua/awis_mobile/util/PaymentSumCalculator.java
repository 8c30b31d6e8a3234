package np.ua.awis_mobile.util;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.storage.model.TaskCost;

/**
 * The sums the courier takes for an express waybill (EW), from its TaskCost, less what the
 * server reports as already paid. Three parts, as the close dialog, the cheque and CompletedTask
 * keep them:
 * <ul>
 * <li>services: the delivery sum of a cash (or unset) payment method, plus the backward delivery
 * cost when the EW has no payment confirmation; less the paid document cost;</li>
 * <li>storage: the storage sum less the paid storage sum;</li>
 * <li>other (only with payment confirmation): payment control (after-payment on goods) plus the
 * money transfer sum and its commission; less the paid after-payment.</li>
 * </ul>
 * No part goes below 0. The final price is the sum of the three. A "group" is a list of costs
 * whose sums add up; "getFinalPrice" takes a primary EW and its additional EWs.
 */
public class PaymentSumCalculator {

    public static float getFinalServicesPriceWithPayment(TaskCost cost, Context context) {
        float sum = value(cost.getSumForDelivery());
        if (!cost.isPaymentConfirmation()) {
            sum += value(cost.getBackwardDeliveryCost());
        }
        return Math.max(0f, sum - value(cost.getPaymentDocumentCost()));
    }

    public static float getFinalStoragePriceWithPayment(TaskCost cost, Context context) {
        return Math.max(0f, value(cost.getStorageSum()) - value(cost.getPaymentStorageSum()));
    }

    public static float getFinalOtherPriceWithPayment(TaskCost cost, Context context) {
        if (!cost.isPaymentConfirmation()) {
            return 0f;
        }
        float sum = value(cost.getAfterPaymentOnGoodsCost())
                + value(cost.getBackwardDeliveryValuablePapersSum())
                + value(cost.getBackwardDeliveryValuablePapersSumCommission());
        return Math.max(0f, sum - value(cost.getPaymentAfterPayment()));
    }

    public static float getFinalPriceWithPayment(TaskCost cost, Context context) {
        return getFinalServicesPriceWithPayment(cost, context)
                + getFinalStoragePriceWithPayment(cost, context)
                + getFinalOtherPriceWithPayment(cost, context);
    }

    /**
     * The primary EW's price plus that of each additional EW (the list may be null).
     */
    public static double getFinalPrice(TaskCost primaryCost, List<TaskCost> additionalCosts, Context context) {
        double sum = getFinalPriceWithPayment(primaryCost, context);
        if (additionalCosts != null) {
            sum += getFinalPriceForGroup(additionalCosts, context);
        }
        return sum;
    }

    public static float getFinalPriceForGroup(TaskCost cost, Context context) {
        return getFinalPriceForGroup(Collections.singletonList(cost), context);
    }

    public static float getFinalPriceForGroup(List<TaskCost> costs, Context context) {
        float sum = 0f;
        for (TaskCost cost : costs) {
            sum += getFinalPriceWithPayment(cost, context);
        }
        return sum;
    }

    public static float getFinalServicesPriceWithPaymentForGroup(TaskCost cost, Context context) {
        return getFinalServicesPriceWithPaymentForGroup(Collections.singletonList(cost), context);
    }

    public static float getFinalServicesPriceWithPaymentForGroup(List<TaskCost> costs, Context context) {
        float sum = 0f;
        for (TaskCost cost : costs) {
            sum += getFinalServicesPriceWithPayment(cost, context);
        }
        return sum;
    }

    public static float getFinalStoragePriceWithPaymentForGroup(TaskCost cost, Context context) {
        return getFinalStoragePriceWithPayment(cost, context);
    }

    public static float getFinalOtherPriceWithPaymentForGroup(TaskCost cost, Context context) {
        return getFinalOtherPriceWithPaymentForGroup(Collections.singletonList(cost), context);
    }

    public static float getFinalOtherPriceWithPaymentForGroup(List<TaskCost> costs, Context context) {
        float sum = 0f;
        for (TaskCost cost : costs) {
            sum += getFinalOtherPriceWithPayment(cost, context);
        }
        return sum;
    }

    /**
     * True when any EW of the group carries payment control (KO).
     */
    public static boolean isEwHaveKo(TaskCost cost, Context context) {
        return isEwHaveKo(Collections.singletonList(cost), context);
    }

    public static boolean isEwHaveKo(List<TaskCost> costs, Context context) {
        for (TaskCost cost : costs) {
            if (cost.isPaymentControl()) {
                return true;
            }
        }
        return false;
    }

    private static float value(Float value) {
        return value == null ? 0f : value;
    }
}
