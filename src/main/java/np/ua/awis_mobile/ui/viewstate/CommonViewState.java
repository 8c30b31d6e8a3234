package np.ua.awis_mobile.ui.viewstate;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

/**
 * View state of the screens that only ever show their form: nothing to replay on the view.
 */
public class CommonViewState<V extends BaseMvpView> implements ViewState<V> {

    static final int STATE_SHOW_FORM = 0;

    int mState = STATE_SHOW_FORM;

    @Override
    public void apply(V view, boolean retained) {
        // The form state needs nothing restored.
    }

    public void setShowForm() {
        mState = STATE_SHOW_FORM;
    }
}
