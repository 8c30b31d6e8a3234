/*
 * An empty presenter; it only supplies the presenter type the cargo details dialog needs.
 */
package np.ua.awis_mobile.ui.cargo_details;

import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

public class CargoDetailsPresenter extends BaseMvpPresenter<CargoDetailsView> {
}
