/*
 * Contract the presenter drives for the create-address screen: it binds the address, fills lists
 * and texts, toggles fields and closes the dialog. The two int constants choose whether a list or
 * text targets the street or the building field.
 */
package np.ua.awis_mobile.ui.create_address;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;

public interface CreateAddressView extends BaseMvpView {

    int NAVIGATION_STREET = 0;
    int NAVIGATION_BUILDING = 1;

    /**
     * Source retention means the annotation only checks callers at build time; at runtime these
     * are plain ints 0 and 1.
     */
    @IntDef({
            NAVIGATION_STREET,
            NAVIGATION_BUILDING
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewPlaceNavigation {
    }

    void initView();

    void initBindings(Address address);

    <T extends ListViewPresentation> void setListToView(List<T> object, @ViewPlaceNavigation int typeList);

    void setText(@ViewPlaceNavigation int place, String text);

    void setBuildingEnable(boolean isEnable);

    /**
     * The presenter enables this only while both street and building are set.
     */
    void setCreateButtonEnable(boolean bool);

    void sendNewAddress(Address address);

    void dismissDialog();
}
