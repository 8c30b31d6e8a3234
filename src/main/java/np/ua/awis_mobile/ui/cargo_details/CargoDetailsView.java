/*
 * A marker view type for the cargo details dialog that adds nothing to the base view contract.
 */
package np.ua.awis_mobile.ui.cargo_details;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface CargoDetailsView extends BaseMvpView {
}
