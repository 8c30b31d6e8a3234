/*
 * View contract for the history screen; it adds nothing to MvpView.
 */
package np.ua.awis_mobile.mvp.tms_history;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface TmsHistoryView extends MvpView {
}
