/*
 * Presenter for the waybill screen that adds nothing to the Mosby base presenter.
 */
package np.ua.awis_mobile.mvp.simple_ew;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

class SimpleEwPresenter extends MvpBasePresenter<SimpleEwView> {
}
