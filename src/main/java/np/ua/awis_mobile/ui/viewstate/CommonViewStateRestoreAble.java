/*
 * Writes mState to the Bundle in saveInstanceState and reads it back in restoreInstanceState,
 * which returns this object as the restored state.
 */
package np.ua.awis_mobile.ui.viewstate;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

/**
 * CommonViewState that also survives the activity being recreated from a Bundle.
 */
public class CommonViewStateRestoreAble<V extends BaseMvpView> extends CommonViewState<V>
        implements RestorableViewState<V> {

    private static final String BUNDLE_CURRENT_STATE = "common_view_state_current_state";

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(BUNDLE_CURRENT_STATE, mState);
    }

    @Override
    public RestorableViewState<V> restoreInstanceState(Bundle in) {
        if (in == null) {
            // A null result tells the caller there was nothing to restore.
            return null;
        }
        // A missing key reads as 0, which is STATE_SHOW_FORM.
        mState = in.getInt(BUNDLE_CURRENT_STATE);
        return this;
    }
}
