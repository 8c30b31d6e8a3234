/*
 * Drives a dialog that collects a person's surname, name, middle name and phone, and can also
 * return a counterparty, handing the result back through the view. The shared mCounterParty goes
 * to the view in attachView, is filled by the view and the setters here, and is checked by
 * assertFields when createCounterParty runs. The (cityRef, phone) constructor turns on full
 * creation, which returns either the predefined private person or a counterparty created through
 * the repository. The no-argument constructor only returns the contact person. Name lookups query
 * the repository off the main thread and either fill the field at once or offer a list.
 */
package np.ua.awis_mobile.ui.creat_counterparty;

import android.util.Log;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.classifier_names.ClassifierNames;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateCounterPartyPresenter extends BaseMvpPresenter<CreateCounterPartyView> {

    /**
     * Exception messages used as codes: assertFields throws with one of these, and the catch in
     * createCounterParty maps it to an error string resource.
     */
    private static final String EXCEPTION_NO_NAME = "no_name";
    private static final String EXCEPTION_NO_SURNAME = "no_surname";
    private static final String EXCEPTION_NO_MIDDLE_NAME = "no_middle_name";
    private static final String EXCEPTION_NO_PHONE = "no_phone";
    private static final String EXCEPTION_NO_DESCRIPTION = "no_description";
    private static final String EXCEPTION_NO_OWNERSHIP = "no_ownership";

    /**
     * Set by field injection, so it is null until the injector runs, and every repository call
     * needs that to happen first.
     */
    @Inject
    public CommonRepository mClientProvider;

    /**
     * The single working object given to the view's bindings; all validation and creation reads
     * from it.
     */
    private Counterparty mCounterParty = new Counterparty();
    /**
     * Set by createCounterParty from the checked fields and read again inside the async success
     * callback.
     */
    private String mName;
    private String mPhone;
    /**
     * True only through the (cityRef, phone) constructor; it decides whether createCounterParty
     * also returns a counterparty.
     */
    private boolean isFullCounterpartyCreate;

    public CreateCounterPartyPresenter(Ref cityRef, String phone) {
        // Runs the no-argument constructor first for the default type; the false flag it sets is
        // overwritten at the end.
        this();
        mCounterParty.setCity(cityRef);
        // An empty phone leaves the counterparty's phone unset, so the user has to type one.
        if (!phone.isEmpty()) {
            String codePrefix = phone.substring(0, 1);
            // Numbers longer than 12 characters are not copied at all. Examples: "0671234567"
            // becomes "380671234567", "80671234567" becomes "380671234567", and a number starting
            // with "3" or any other digit is kept unchanged.
            if (phone.length() <= 12) {
                // Complete the missing part of the "380" country code
                String addCodeRegion = "";
                switch (codePrefix) {
                    case "3":
                        break;
                    case "8":
                        addCodeRegion = "3";
                        break;
                    case "0":
                        addCodeRegion = "38";
                        break;
                    default:
                        break;
                }
                String formattedPhone = addCodeRegion + phone;
                mCounterParty.setPhone(formattedPhone);
            }
        }
        isFullCounterpartyCreate = true;
    }

    public CreateCounterPartyPresenter() {
        mCounterParty.setType(true);
        isFullCounterpartyCreate = false;
    }

    @Override
    public void attachView(CreateCounterPartyView view) {
        super.attachView(view);
        // Runs after super.attachView so that mView is already set; the view binds to the same
        // object the presenter later checks.
        mView.initBindings(mCounterParty);
    }

    public void createCounterParty() {
        // Validation failures are thrown and handled in the catch below, so nothing is sent or
        // dismissed while a field is missing.
        try {
            assertFields();
            // Joined in the order surname, name, middle name, separated by single spaces.
            mName = mCounterParty.getSurname() + " " + mCounterParty.getName() + " " + mCounterParty.getMiddlename();
            mPhone = mCounterParty.getPhone();
            if (isFullCounterpartyCreate) {
                // A private person is not created on the server: its ref is replaced with the
                // predefined private-person ref and everything is delivered locally.
                if (mCounterParty.getType().equals(PredefinedValues.CounterpartiesType.PRIVATE_PERSON.getRef())) {
                    mCounterParty.setRef(PredefinedValues.PredifinedCounterparties.getPrivatPerson());
                    mView.sendNewCounterParty(mCounterParty);
                    mView.sendNewContactPerson(mName, mPhone);
                    mView.dismissDialog();
                } else {
                    // Any other type is sent in trimmed form, and the counterparty returned by the
                    // server, not the local one, is passed to the view.
                    mClientProvider.createCounterParty(getPartCounterPartyForCreation())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(counterparty -> {
                                mView.sendNewCounterParty(counterparty);
                                mView.sendNewContactPerson(mName, mPhone);
                                mView.dismissDialog();
                            }, this::handleError);
                }
            } else {
                // Contact-only mode, where no counterparty is returned.
                mView.sendNewContactPerson(mName, mPhone);
                mView.dismissDialog();
            }
        } catch (Exception e) {
            // Stays 0 when the message matches none of the codes.
            int msgRes = 0;
            switch (e.getMessage()) {
                case EXCEPTION_NO_NAME:
                    msgRes = R.string.msg_error_name_not_entered;
                    break;
                case EXCEPTION_NO_SURNAME:
                    msgRes = R.string.msg_error_surname_not_entered;
                    break;
                case EXCEPTION_NO_MIDDLE_NAME:
                    msgRes = R.string.msg_error_middle_name_not_entered;
                    break;
                case EXCEPTION_NO_PHONE:
                    msgRes = R.string.msg_error_phone_not_entered;
                    break;
                case EXCEPTION_NO_DESCRIPTION:
                    msgRes = R.string.msg_error_description_not_entered;
                    break;
                case EXCEPTION_NO_OWNERSHIP:
                    msgRes = R.string.msg_error_ownership_not_entered;
                    break;
            }
            mView.showError(msgRes);
            Log.e(TAG, "createCounterParty: ", e);
        }
    }

    /**
     * Builds the minimal create request. Type and city are always copied. Organizations also carry
     * the entered description, ownership and edrpou, while other types get the joined full name as
     * description. It needs mName, which createCounterParty sets before calling it.
     */
    private Counterparty getPartCounterPartyForCreation() {
        Counterparty outResult = new Counterparty();
        outResult.setType(mCounterParty.getType());
        outResult.setCity(mCounterParty.getCity());
        outResult.setDescription(mCounterParty.getType().equals(PredefinedValues.CounterpartiesType.ORGANIZATION.getRef()) ? mCounterParty.getDescription() : mName);
        if (mCounterParty.getType().equals(PredefinedValues.CounterpartiesType.ORGANIZATION.getRef())) {
            outResult.setOwnerShip(mCounterParty.getOwnerShip());
            outResult.setEdrpou(mCounterParty.getEdrpou());
        }
        return outResult;
    }

    /**
     * Checks the fields in a fixed order and throws at the first gap, so only one error is shown
     * at a time. The phone must have at least 12 characters: "380671234567" passes, while
     * "0671234567" fails. Organizations also need a description and an ownership.
     */
    private void assertFields() throws Exception {
        if (mCounterParty.getName().isEmpty()) {
            throw new Exception(EXCEPTION_NO_NAME);
        } else if (mCounterParty.getSurname().isEmpty()) {
            throw new Exception(EXCEPTION_NO_SURNAME);
        } else if (mCounterParty.getMiddlename().isEmpty()) {
            throw new Exception(EXCEPTION_NO_MIDDLE_NAME);
        } else if (mCounterParty.getPhone().isEmpty() || mCounterParty.getPhone().length() < 12) {
            throw new Exception(EXCEPTION_NO_PHONE);
        }
        if (mCounterParty.getType().equals(PredefinedValues.CounterpartiesType.ORGANIZATION.getRef())) {
            if (mCounterParty.getDescription().isEmpty()) {
                throw new Exception(EXCEPTION_NO_DESCRIPTION);
            } else if (mCounterParty.getOwnerShip().isEmpty()) {
                throw new Exception(EXCEPTION_NO_OWNERSHIP);
            }
        }
    }

    /**
     * The organization spinner is shown when type is false and hidden when it is true, so a view
     * must already be attached.
     */
    public void setType(boolean type) {
        mCounterParty.setType(type);
        mView.showTypeOrganizationSpinner(!type);
    }

    /**
     * Results arrive on the main thread, so the map step and the view calls run there. A single
     * match is applied at once, while zero or several matches go to the view's list.
     */
    void searchFirstName(String inputText) {
        mClientProvider.getFirstName(inputText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> formatListToView(response, ClassifierNames::getDescription))
                .subscribe(result -> {
                    if (result.size() == 1) {
                        setFirstName(result.get(0));
                    } else {
                        mView.setListToView(result, CreateCounterPartyView.NAVIGATION_FIRST_NAME);
                    }
                }, this::handleError);
    }

    void setFirstName(ViewPresentation<ClassifierNames> classifierNames) {
        mCounterParty.setName(classifierNames.getObject().getDescription());
        mView.setText(CreateCounterPartyView.NAVIGATION_FIRST_NAME, classifierNames.getObject().getDescription());
    }

    /**
     * Same flow as searchFirstName, aimed at the middle-name field.
     */
    public void searchMiddleName(String inputText) {
        mClientProvider.getMiddleName(inputText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> formatListToView(response, ClassifierNames::getDescription))
                .subscribe(result -> {
                    if (result.size() == 1) {
                        setMiddleName(result.get(0));
                    } else {
                        mView.setListToView(result, CreateCounterPartyView.NAVIGATION_MIDDLE_NAME);
                    }
                }, this::handleError);
    }

    void setMiddleName(ViewPresentation<ClassifierNames> classifierNames) {
        mCounterParty.setMiddlename(classifierNames.getObject().getDescription());
        mView.setText(CreateCounterPartyView.NAVIGATION_MIDDLE_NAME, classifierNames.getObject().getDescription());
    }

    /**
     * Ownership only matters for organizations, where assertFields requires it and the create
     * request carries it.
     */
    public void setOwnershipType(Ref ref) {
        mCounterParty.setOwnerShip(ref);
    }
}
