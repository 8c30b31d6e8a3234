/*
 * Callbacks the presenter calls on the main thread when address creation, service loading or
 * waybill creation ends.
 */
package np.ua.awis_mobile.mvp.ew_create;

import com.hannesdorfmann.mosby.mvp.MvpView;

interface EwCreateView extends MvpView {
    void onLoadServicesSuccess();

    void onLoadServicesFailure(String errorMessage);

    void onCreateEwSuccess(boolean isSuccess);

    void onCreateEwFailure(String errorMessage);

    void onCreateAddressSuccess();

    void onCreateAddressFailure(String errorMessage);
}
