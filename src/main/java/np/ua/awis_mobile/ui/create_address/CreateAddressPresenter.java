/*
 * Holds one new physical-address record for the city and counterparty given at construction, and
 * fills it from what the view reports. Street search is scoped by the record's city and building
 * search by its chosen street. Each search runs on the io scheduler and returns to the main
 * thread, and failures go to handleError. Picking a street clears any building chosen for the
 * previous one. The create button is enabled only while both street and building are set. The view
 * must be attached before any search result or setter arrives, since they all call mView.
 */
package np.ua.awis_mobile.ui.create_address;

import android.util.Log;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.catalog.buildings.Buildings;
import np.ua.awis_mobile.network.model.catalog.streets.Streets;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateAddressPresenter extends BaseMvpPresenter<CreateAddressView> {

    private static final String TAG = CreateAddressPresenter.class.getSimpleName();

    private static final String EXCEPTION_NO_STREET = "no_street";
    private static final String EXCEPTION_NO_BUILDING = "no_building";

    /**
     * Set by the members injector after construction, so the searches and createAddress need
     * injection to have happened first.
     */
    @Inject
    public CommonRepository mClientProvider;

    Address mAddress;

    public CreateAddressPresenter(Ref city, Ref counterParty) {
        mAddress = new Address();
        mAddress.setAddressType(PredefinedValues.AddressTypes.PHYSICAL_ADDRESS.getRef());
        mAddress.setCity(city);
        mAddress.setCounterparty(counterParty);
    }

    @Override
    public void attachView(CreateAddressView view) {
        super.attachView(view);

        // The view gets the same Address instance the presenter mutates, and the create button
        // state is applied immediately.
        mView.initBindings(mAddress);
        assertFields();
    }

    public void searchStreet(String newText) {
        mClientProvider.getStreet(newText, mAddress.getCity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(streets -> {
                    // Exactly one match is applied as if the user picked it. Zero or several
                    // matches, for example an empty list, go to the view as a list to choose from.
                    if (streets.size() == 1) {
                        setStreet(streets.get(0));
                    } else {
                        mView.setListToView(streets, CreateAddressView.NAVIGATION_STREET);
                    }
                }, this::handleError);
    }

    public void setStreet(ViewPresentation<Streets> streets) {
        mAddress.setStreet(streets.getObject().getRef());
        mAddress.setStreetType(streets.getObject().getStreetType());
        mView.setText(CreateAddressView.NAVIGATION_STREET, streets.getObject().description);
        // A building belongs to the previous street, so it is dropped and its text emptied before
        // the building field is enabled for the new street.
        mAddress.setBuilding(null);
        mView.setText(CreateAddressView.NAVIGATION_BUILDING, "");
        mView.setBuildingEnable(true);
        assertFields();
    }

    public void searchBuilding(String newText) {
        mClientProvider.getBuilding(newText, mAddress.getStreet())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(buildings -> {
                    // Same rule as streets: a single match is applied directly, otherwise the list
                    // is shown.
                    if (buildings.size() == 1) {
                        setBuilding(buildings.get(0));
                    } else {
                        mView.setListToView(buildings, CreateAddressView.NAVIGATION_BUILDING);
                    }
                }, this::handleError);
    }

    public void setBuilding(ViewPresentation<Buildings> buildings) {
        mAddress.setBuilding(buildings.getObject().getRef());
        mView.setText(CreateAddressView.NAVIGATION_BUILDING, buildings.getObject().description);
        assertFields();
    }

    public void createAddress() {
        try {
            assertFields();

            mClientProvider.createAddresses(getAddressForCreation())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        mView.sendNewAddress(address);
                        mView.dismissDialog();
                    }, this::handleError);

        } catch (Exception e) {
            // Maps the exception message to a string resource. Any message other than the two
            // known ones leaves id at 0 when it is passed to showError.
            int id = 0;
            switch (e.getMessage()) {
                case EXCEPTION_NO_BUILDING:
                    id = R.string.msg_error_building_not_entered;
                    break;
                case EXCEPTION_NO_STREET:
                    id = R.string.msg_error_street_not_entered;
                    break;
            }
            mView.showError(id);
            Log.e(TAG, "createAddress: ", e);
        }
    }

    private Address getAddressForCreation() {
        // Returns the live record itself, so later edits on the presenter reach the same object
        // that was sent.
        return mAddress;
    }

    private void assertFields() {
        // True only when both refs are non-null and non-empty. For example, a street with no
        // building keeps the button disabled.
        mView.setCreateButtonEnable(mAddress.getStreet() != null && !mAddress.getStreet().isEmpty() &&
        mAddress.getBuilding() != null && !mAddress.getBuilding().isEmpty());
    }
}
