/*
 * Records whether an express waybill is on screen and which one, so a recreated view can show it
 * again after its state is restored.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;

class RecipientDataViewState<V extends RecipientDataDetailsView> implements RestorableViewState<V> {

    private static final String BUNDLE_EXPRESS_WAYBILL = "bundle_express_waybill";
    private static final int STATE_SHOW_DEFAULT_VIEW = 0;
    private static final int STATE_SHOW_EXPRESS_WAYBILL_VIEW = 1;

    /**
     * Not saved itself: restoreInstanceState derives it from whether a waybill was stored, so the
     * default state means no waybill is shown.
     */
    private int mState = STATE_SHOW_DEFAULT_VIEW;
    private ExpressWaybillModel mExpressWayBill;

    @Override
    public void saveInstanceState(Bundle bundle) {
        bundle.putParcelable(BUNDLE_EXPRESS_WAYBILL, mExpressWayBill);
    }

    @Override
    public RestorableViewState<V> restoreInstanceState(Bundle in) {
        mExpressWayBill = in.getParcelable(BUNDLE_EXPRESS_WAYBILL);
        // A null waybill leaves the state unchanged.
        if (mExpressWayBill != null) {
            mState = STATE_SHOW_EXPRESS_WAYBILL_VIEW;
        }
        return this;
    }

    @Override
    public void apply(V view, boolean retained) {
        // Only the waybill state acts on the view; the default state leaves it untouched.
        switch (mState) {
            case STATE_SHOW_EXPRESS_WAYBILL_VIEW:
                view.showExpressWayBill(mExpressWayBill);
                break;
        }
    }

    public void setDefaultForm() {
    }

    public void setShowExpressWayBill(ExpressWaybillModel expressWaybill) {
        mState = STATE_SHOW_EXPRESS_WAYBILL_VIEW;
        mExpressWayBill = expressWaybill;
    }
}
