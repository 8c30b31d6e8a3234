/*
 * Declares what the counterparty dialog's view must offer the presenter: dismissing, returning the
 * new counterparty and contact person, binding the edited object, toggling the organization
 * spinner, and filling the name fields or offering choices for them. The place constants pick
 * which autocomplete field a call targets.
 */
package np.ua.awis_mobile.ui.creat_counterparty;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;

public interface CreateCounterPartyView extends BaseMvpView {

    /**
     * Source-only annotation that lets lint limit place arguments to the two constants below.
     */
    @IntDef({NAVIGATION_FIRST_NAME,
            NAVIGATION_MIDDLE_NAME})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewPlaceNavigation{}

    /**
     * 0 targets the first-name field and 1 the middle-name field.
     */
    int NAVIGATION_FIRST_NAME = 0;
    int NAVIGATION_MIDDLE_NAME = 1;

    void setVisibleCounterParty(boolean isPrivatePerson);

    void dismissDialog();

    void sendNewCounterParty(Counterparty counterparty);

    void sendNewContactPerson(String name, String phone);

    void showTypeOrganizationSpinner(boolean isVisibility);

    void setTitle(boolean isPrivatePerson);

    void initBindings(Counterparty counterparty);

    void initListeners();

    void setText(@ViewPlaceNavigation int place, String name);

    <T extends ListViewPresentation> void setListToView(List<T> list, @ViewPlaceNavigation int place);
}
