/*
 * View contract for the waybill screen, declaring no methods beyond MvpView.
 */
package np.ua.awis_mobile.mvp.simple_ew;

import com.hannesdorfmann.mosby.mvp.MvpView;

interface SimpleEwView extends MvpView {
}
