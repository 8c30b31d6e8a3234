/*
 * Maps the extra services recorded in a TaskCost to drawable resource ids for display.
 * getListAddditionalService checks each service field in a fixed order and collects one icon per
 * active service. getIconsForView returns that list unchanged when it has at most three entries,
 * or replaces it with the single attention icon.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.TaskCost;

public class AdditionalServiceIconGenerator {

    /**
     * Drawable resource ids; mGroupIcon stands in for the whole set when too many services apply.
     */
    private static final int mGroupIcon = R.drawable.ic_attention;
    private static final int mDowntime = R.drawable.ic_clock;
    private static final int mBackwardDelivery = R.drawable.ic_backward_delivery;
    private static final int mPalletizing = R.drawable.ic_palletizing;
    private static final int mCarCall = R.drawable.ic_car_call;
    private static final int mAmountOfUnitsForwarding = R.drawable.ic_forwarding;
    private static final int mNumberOfFloorsLifting = R.drawable.ic_arrow_up;
    private static final int mNumberOfFloorsDescent = R.drawable.ic_arrow_down;
    private static final int mPickAttorney = R.drawable.ic_attorney;
    private static final int mSameDayDelivery = R.drawable.ic_one;
    private static final int mFillingWarranty = R.drawable.ic_waranty;
    private static final int mDeliveryByHand = R.drawable.ic_paid_later;
    private static final int mIsInternationalDelivery = R.drawable.ic_international_delivery;
    private static final int mSaturdayDelivery = R.drawable.ic_saturday_delivery;

    public static List<Integer> getIconsForView(TaskCost value) {
        List<Integer> listAddditionalService = getListAddditionalService(value);
        // Example: backward delivery, downtime and palletizing give three icons, shown as they
        // are; adding a car call makes four, so the result is one attention icon in an immutable
        // list.
        return (listAddditionalService.size() > 3)
                ? Collections.singletonList(mGroupIcon)
                : listAddditionalService;
    }

    /**
     * The order of the checks fixes the order of icons in the result, and value must be non-null
     * because every getter is called on it.
     */
    private static List<Integer> getListAddditionalService(TaskCost value) {
        List<Integer> listAddditionalService = new ArrayList<>();
        // Backward delivery counts if either cargo type is non-null and non-empty; && binds
        // tighter than ||, so each null check guards only its own isEmpty call.
        if (value.getBackwardDeliveryCargoType1() != null && !value.getBackwardDeliveryCargoType1().isEmpty() ||
                value.getBackwardDeliveryCargoType2() != null && !value.getBackwardDeliveryCargoType2().isEmpty()) {
            listAddditionalService.add(mBackwardDelivery);
        }
        // Downtime may be null, so it is checked before the > 0 comparison; zero or a negative
        // value adds no icon.
        if (value.getDowntime() != null && value.getDowntime() > 0) {
            listAddditionalService.add(mDowntime);
        }
        // Floor and unit counts add an icon only when above zero.
        if (value.getNumberOfFloorsLifting() > 0) {
            listAddditionalService.add(mNumberOfFloorsLifting);
        }
        if (value.getAmountOfUnitsForwarding() > 0) {
            listAddditionalService.add(mAmountOfUnitsForwarding);
        }
        if (value.getNumberOfFloorsDescent() > 0) {
            listAddditionalService.add(mNumberOfFloorsDescent);
        }
        if (value.getPalletizing()) {
            listAddditionalService.add(mPalletizing);
        }
        if (value.getCarCall()) {
            listAddditionalService.add(mCarCall);
        }
        if (value.getPickAttorney()) {
            listAddditionalService.add(mPickAttorney);
        }
        if (value.getSameDayDelivery()) {
            listAddditionalService.add(mSameDayDelivery);
        }
        if (value.getFillingWarranty()) {
            listAddditionalService.add(mFillingWarranty);
        }
        if (value.isInternationalDelivery()) {
            listAddditionalService.add(mIsInternationalDelivery);
        }
        if (value.getSaturdayDelivery()) {
            listAddditionalService.add(mSaturdayDelivery);
        }
        return listAddditionalService;
    }
}
