/*
 * Remembers whether the waybill screen last showed the form, a loading dialog or an error with its
 * message, and replays that onto the view through apply; callers must use the set methods as the
 * screen changes.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

public class EwViewState implements ViewState<ExpressWaybillView> {
    final int STATE_SHOW_FORM = 0;
    final int STATE_SHOW_LOADING = 1;
    final int STATE_SHOW_ERROR = 2;

    int state = STATE_SHOW_FORM;
    private String mErrorMessage;


    @Override
    public void apply(ExpressWaybillView view, boolean retained) {
        // The form case needs no call; the message survives setShowForm but is read only in the
        // error case.
        switch (state) {
            case STATE_SHOW_FORM:
                break;
            case STATE_SHOW_LOADING:
                view.showProgressDialog(true);
                break;
            case STATE_SHOW_ERROR:
                view.showError(mErrorMessage);
                break;
        }
    }

    public void setShowForm() {
        this.state = STATE_SHOW_FORM;
    }



    public void setShowError(String message) {
        this.state = STATE_SHOW_ERROR;
        this.mErrorMessage = message;
    }

    public void setShowLoading(){
        this.state = STATE_SHOW_LOADING;
    }
}
