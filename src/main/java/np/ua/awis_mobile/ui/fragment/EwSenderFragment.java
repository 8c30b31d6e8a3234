/*
 * Edits the sender part of an express waybill held by the hosting ExpressWaybillActivity. It fills
 * five fields in a fixed chain: city, counterparty, address, contact person and phone. The first
 * four are chosen through picker dialogs that are filtered by the earlier choices, and each dialog
 * result is written into the sender before the fields are refilled. Clearing a field nulls it and
 * every field after it. fillFields finds the first empty field, enables only it and the fields
 * before it, and may open its dialog; the isDialogNotShowed flag lets each such opening happen
 * only once. Operations 0 and 2 turn the form read-only except for the map and call buttons.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.mvp.ew.OnMenuPositionChangedListener;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.activity.MapActivity;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.ContactPersonDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * The host must be an ExpressWaybillActivity that also implements OnMenuPositionChangedListener,
 * since onAttach and onCreateView cast to both.
 */
public class EwSenderFragment extends Fragment {
    /**
     * Passed to every dialog as the parent tag, so setOnDialogDoneListener(null) re-attaches
     * listeners only to dialogs opened from this fragment.
     */
    public static final String TAG = EwSenderFragment.class.getName();

    private CompoundEditText city;
    private CompoundEditText counterparty;
    private CompoundEditText address;
    private CompoundEditText contactPerson;
    private CompoundEditText phone;
    private ImageButton searchMap, btnCall;
    /**
     * One-shot permission for openDialog: it shows a dialog only while this is true and resets it
     * to false afterwards. Refills such as onResume therefore reopen nothing unless a tap, clear,
     * page visibility, dual pane or dialog result has set it again.
     */
    private boolean isDialogNotShowed = false;
    /**
     * Read from the host in onCreateView; the values 0 and 2 make fillFields disable the form.
     */
    private int mCurrentOperation;


    /**
     * Assigned in onAttach; the phone Done action uses it to move the host menu.
     */
    OnMenuPositionChangedListener mCallbackMenuPosition;

    /**
     * Obtained from the host in onCreateView; every listener here reads and writes its sender.
     */
    ExpressWaybillModel mExpressWaybillObject;

    /**
     * Maps a tapped field to a dialog type: city 0, counterparty 1, address 2, contact person 3.
     * The phone field never gets this listener, so it opens no dialog.
     */
    private class GenericEditTextClickListener implements CompoundEditText.EditTextClickListener {
        private CompoundEditText view;

        private GenericEditTextClickListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onEditTextClickListener() {
            // Set before openDialog so a tap always shows the dialog, even after an automatic
            // opening has used up the flag.
            isDialogNotShowed = true;
            switch (view.getId()) {
                case R.id.ct_city:
                    openDialog(0);
                    break;

                case R.id.ct_partner:
                    openDialog(1);
                    break;

                case R.id.ct_address:
                    openDialog(2);
                    break;

                case R.id.ct_contact_name:
                    openDialog(3);
                    break;
            }
        }
    }

    /**
     * Clears a field in the model together with every field that depends on it, then refills the
     * form.
     */
    private class GenericClearListener implements CompoundEditText.ClearListener {
        private CompoundEditText view;

        private GenericClearListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onClear() {
            // The cases cascade down the chain. Clearing the address, for example, nulls the
            // address, contact person and phone but keeps the city and counterparty.
            switch (view.getId()) {
                case R.id.ct_city:
                    mExpressWaybillObject.getSender().setCity(null);
                    mExpressWaybillObject.getSender().setCounterparty(null);
                    mExpressWaybillObject.getSender().setAddress(null);
                    mExpressWaybillObject.getSender().setContactPerson(null);
                    mExpressWaybillObject.getSender().setPhone(null);
                    break;

                case R.id.ct_partner:
                    mExpressWaybillObject.getSender().setCounterparty(null);
                    mExpressWaybillObject.getSender().setAddress(null);
                    mExpressWaybillObject.getSender().setContactPerson(null);
                    mExpressWaybillObject.getSender().setPhone(null);
                    break;

                case R.id.ct_address:
                    mExpressWaybillObject.getSender().setAddress(null);
                    mExpressWaybillObject.getSender().setContactPerson(null);
                    mExpressWaybillObject.getSender().setPhone(null);
                    break;

                case R.id.ct_contact_name:
                    mExpressWaybillObject.getSender().setContactPerson(null);
                    mExpressWaybillObject.getSender().setPhone(null);
                    break;

                case R.id.ct_phone:
                    mExpressWaybillObject.getSender().setPhone(null);
                    break;
            }

            // The cleared field is now the first empty one, so the refill focuses it and opens its
            // dialog. Clearing the counterparty with a city set reopens CounterpartyDialog;
            // clearing the phone only focuses the phone field.
            isDialogNotShowed = true;
            fillFields();
        }
    }

    public static EwSenderFragment newInstance() {
        return new EwSenderFragment();
    }

    /**
     * An empty id gives a fragment with no arguments; any other id is stored under the key
     * "Identifier".
     */
    public static EwSenderFragment newInstance(String id) {
        EwSenderFragment fragment = new EwSenderFragment();
        if (!id.equals("")){
            Bundle args = new Bundle();
            args.putString("Identifier",id);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a clear message when the host lacks the callback, rather than failing
        // later at the first menu change.
        try {
            mCallbackMenuPosition = (OnMenuPositionChangedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMenuPositionChangedListener");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ew_sender_recipient, container, false);

        // Both the waybill and the operation come from the host activity, so this cast fails with
        // any other host.
        mExpressWaybillObject = ((ExpressWaybillActivity) getActivity()).getExpressWaybillObject();
        mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();


        // In dual pane the flag starts true, so the first fillFields from onResume opens the
        // dialog for the first empty field at once. In single pane that waits for the page to
        // become visible.
        if (((ExpressWaybillActivity) getActivity()).isDualPane()) {
            isDialogNotShowed = true;
        }

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v,savedInstanceState);
        // Each selection field gets a tap listener that opens its picker and a clear listener that
        // cascades the reset.
        city = (CompoundEditText) v.findViewById(R.id.ct_city);
        city.setOnEditTextClickListener(new GenericEditTextClickListener(city));
        city.setOnClearListener(new GenericClearListener(city));

        counterparty = (CompoundEditText) v.findViewById(R.id.ct_partner);
        counterparty.setOnEditTextClickListener(new GenericEditTextClickListener(counterparty));
        counterparty.setOnClearListener(new GenericClearListener(counterparty));

        address = (CompoundEditText) v.findViewById(R.id.ct_address);
        address.setOnEditTextClickListener(new GenericEditTextClickListener(address));
        address.setOnClearListener(new GenericClearListener(address));

        contactPerson = (CompoundEditText) v.findViewById(R.id.ct_contact_name);
        contactPerson.setOnEditTextClickListener(new GenericEditTextClickListener(contactPerson));
        contactPerson.setOnClearListener(new GenericClearListener(contactPerson));

        phone = (CompoundEditText) v.findViewById(R.id.ct_phone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Typed phone text is written to the model, without a dialog.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text changed while the field has focus is stored, and only from 10
                // characters on. A 9-character entry leaves the previous model phone unchanged.
                if (phone.hasFocus()) {
                    String strPhone = phone.getText().toString();
                    if (strPhone.length() >= 10) {
                        mExpressWaybillObject.getSender().setPhone(strPhone);
                    }
                }
            }
        });
        phone.setOnClearListener(new GenericClearListener(phone));
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the host is asked to show its dialog on fragment change and to move the
                // menu to position 1. Returning false leaves the action unconsumed, so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((ExpressWaybillActivity) getActivity()).setNeedShowDlgOnChangeFragment(true);
                    mCallbackMenuPosition.onMenuChangedListener(1, true);
                }
                return false;
            }
        });

        // Null re-attaches listeners to any matching dialog already in the FragmentManager. A
        // dialog restored after the activity is recreated then reports back to this new instance.
        setOnDialogDoneListener(null);

        searchMap = (ImageButton) v.findViewById(R.id.ew_search_on_map);
        btnCall = (ImageButton) v.findViewById(R.id.ew_call);
        initBtnListener();
    }

    /**
     * Called from onViewCreated and again from the read-only branch of fillFields, after all views
     * there have been disabled.
     */
    private void initBtnListener() {
        searchMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen receives the sender address name under the extra "map_address".
                String extra = mExpressWaybillObject.getSender().getAddress().getName();
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("map_address", extra);
                startActivity(intent);
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the formatted phone, or a bare "tel:" when no phone is
                // set. ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                String phoneNumber = mExpressWaybillObject.getSender().getPhone();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + (phoneNumber != null ? SolutionUtils.getPhonePresentation(phoneNumber) : "")));
                startActivity(callIntent);
            }
        });
    }

    /**
     * When the page becomes visible, the flag is set and the fields are refilled, so the dialog of
     * the first empty field opens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isDialogNotShowed = true;
            fillFields();
        }
    }

    /**
     * Refills without setting the flag, so a dialog opens here only if something else has already
     * allowed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillFields();
    }

    /**
     * Copies the sender into the fields and picks destField, the first empty field in chain order.
     * Only that field gets a hint and focus, and only it and the fields before it are enabled.
     * Example: with city and counterparty set and the address empty, destField is the address, the
     * contact person and phone are disabled, and AddressDialog opens if the flag allows.
     */
    private void fillFields() {
        if (mExpressWaybillObject != null) {
            //заполняем поля отправителя из обьекта
            CompoundEditText destField = null;

            city.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getCity()));
            // City is checked first, so it needs no destField null test.
            if (city.getText().length() == 0) destField = city;

            counterparty.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getCounterparty()));
            if (counterparty.getText().length() == 0 && destField == null) destField = counterparty;

            address.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getAddress()));
            // The map button is hidden while there is no address to search for.
            if (address.getText().length() == 0) {
                if (destField == null) destField = address;
                searchMap.setVisibility(View.GONE);
            } else {
                searchMap.setVisibility(View.VISIBLE);
            }

            // This row shows the contact person reference that the clear listener and the dialogs
            // write; a waybill loaded without one (the backend sends only Name) shows its Name.
            contactPerson.setText(mExpressWaybillObject.getSender().getContactPerson() != null
                    ? SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getContactPerson())
                    : SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getName()));
            // An empty contact person counts for destField only when no earlier field is empty.
            if (contactPerson.getText().length() == 0 && destField == null) destField = contactPerson;

            phone.setManualSet(false);
            phone.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getSender().getPhone()));
            if (phone.getText().length() == 0 && destField == null) destField = phone;

            // When every field is filled, the phone gets focus with all fields enabled, and no
            // dialog opens.
            if (destField != null) {
                setHint(destField);
                setEditAndFocus(destField);
            } else {
                setEditAndFocus(phone);
            }

            // Every view is disabled first, then the map (only if an address is shown) and the
            // call button are made usable again. That order keeps those two buttons working on a
            // read-only form.
            if (mCurrentOperation == 0 || mCurrentOperation == 2) {
                ViewUtils.disableAllElementsByType(getView(), View.class);
                if (searchMap.getVisibility() != View.GONE) {
                    searchMap.setClickable(true);
                    searchMap.setFocusable(true);
                    searchMap.setFocusableInTouchMode(true);
                }
                // The call button is made visible here only, in the read-only branch.
                btnCall	.setVisibility(View.VISIBLE);
                btnCall.setClickable(true);
                btnCall.setFocusable(true);
                btnCall.setFocusableInTouchMode(true);
                initBtnListener();
            }
        }
    }

    /**
     * Shows the prompt on the target field only and clears the hints of the other four.
     */
    private void setHint(View v) {
        switch (v.getId()) {
            case R.id.ct_city:
                city.setHint(getString(R.string.ew_title_select_city_sender));
                counterparty.setHint("");
                address.setHint("");
                contactPerson.setHint("");
                phone.setHint("");
                break;

            case R.id.ct_partner:
                city.setHint("");
                counterparty.setHint(getString(R.string.ew_title_select_sender));
                address.setHint("");
                contactPerson.setHint("");
                phone.setHint("");
                break;

            case R.id.ct_address:
                city.setHint("");
                counterparty.setHint("");
                address.setHint(getString(R.string.ew_title_select_address_sender));
                contactPerson.setHint("");
                phone.setHint("");
                break;

            case R.id.ct_contact_name:
                city.setHint("");
                counterparty.setHint("");
                address.setHint("");
                contactPerson.setHint(getString(R.string.ew_title_select_contact_name_sender));
                phone.setHint("");
                break;

            case R.id.ct_phone:
                city.setHint("");
                counterparty.setHint("");
                address.setHint("");
                contactPerson.setHint("");
                phone.setHint(getString(R.string.ew_title_select_phone_sender));
                break;
        }
    }

    /**
     * Enables the target and every earlier field, disables the later ones, and opens the target's
     * dialog through openDialog, which still checks the flag. The phone case opens no dialog and
     * makes the field focusable for typing. An unknown id only enables the city.
     */
    private void setEditAndFocus(View v) {
        switch (v.getId()) {
            case R.id.ct_city:
                city.requestFocus();
                city.setEnabledEditText(true);
                counterparty.setEnabledEditText(false);
                address.setEnabledEditText(false);
                contactPerson.setEnabledEditText(false);
                phone.setEnabledEditText(false);
                openDialog(0);
                break;

            case R.id.ct_partner:
                counterparty.requestFocus();
                city.setEnabledEditText(true);
                counterparty.setEnabledEditText(true);
                address.setEnabledEditText(false);
                contactPerson.setEnabledEditText(false);
                phone.setEnabledEditText(false);
                openDialog(1);
                break;

            case R.id.ct_address:
                address.requestFocus();
                city.setEnabledEditText(true);
                counterparty.setEnabledEditText(true);
                address.setEnabledEditText(true);
                contactPerson.setEnabledEditText(false);
                phone.setEnabledEditText(false);
                openDialog(2);
                break;

            case R.id.ct_contact_name:
                contactPerson.requestFocus();
                city.setEnabledEditText(true);
                counterparty.setEnabledEditText(true);
                address.setEnabledEditText(true);
                contactPerson.setEnabledEditText(true);
                phone.setEnabledEditText(false);
                openDialog(3);
                break;

            case R.id.ct_phone:
                phone.requestFocus();
                city.setEnabledEditText(true);
                counterparty.setEnabledEditText(true);
                address.setEnabledEditText(true);
                contactPerson.setEnabledEditText(true);
                phone.setEnabledEditText(true);
                phone.setFocusableEditText(true);
                break;

            default:
                city.setEnabledEditText(true);
                break;
        }
    }

    /**
     * Builds the result listeners for each dialog type. With null, it looks up each dialog by its
     * tag and attaches only when the dialog's parent tag equals TAG. With a new dialog, it
     * attaches only the listeners for that dialog's type.
     */
    private void setOnDialogDoneListener(DialogFragment aFragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // CityDialog
        if (aFragment == null || aFragment instanceof CityDialog) {
            CityDialog.OnDialogDoneListener cityListener = new CityDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean cancel, CityCatalog cityCatalog) {
                    // Only a non-null city is stored; the cancel flag is not checked. A new city
                    // leaves the later fields as they are.
                    if (cityCatalog != null) {
                        mExpressWaybillObject.getSender().setCity(cityCatalog.getRef());
                        isDialogNotShowed = true;
                        fillFields();
                    }
                }
            };

            if (aFragment == null) {
                CityDialog cityDialog = (CityDialog) fm.findFragmentByTag(CityDialog.TAG);
                if (cityDialog != null && cityDialog.getParentTag().equals(TAG)) {
                    cityDialog.setOnDialogDoneListener(cityListener, TAG);
                }
            } else {
                ((CityDialog) aFragment).setOnDialogDoneListener(cityListener, TAG);
            }
        }

        // CounterpartyDialog
        if (aFragment == null || aFragment instanceof CounterpartyDialog) {
            CounterpartyDialog.OnDialogDoneListener counterPartyListener = new CounterpartyDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean cancel, HashMap<String, Object> counterpartyParams, String editTextValue) {
                    isDialogNotShowed = true;
                    // A confirmed counterparty also brings its default address (only when none is
                    // set) and its default contact person.
                    if (!cancel) {
                        mExpressWaybillObject.getSender().setCounterparty((Ref) counterpartyParams.get("ref_counter_party"));
                        if (mExpressWaybillObject.getSender().getAddress() == null) {
                            mExpressWaybillObject.getSender().setAddress((Ref) counterpartyParams.get("ref_default_address"));
                        }
                        mExpressWaybillObject.getSender().setContactPerson((Ref) counterpartyParams.get("ref_default_contact_person"));
                        // The phone ends as editTextValue, because the next call replaces the
                        // default phone set here.
                        mExpressWaybillObject.getSender().setPhone((String) counterpartyParams.get("ref_default_phone"));
                        mExpressWaybillObject.getSender().setPhone(editTextValue);
                        fillFields();
                    }
                }
            };
            // Lets the counterparty dialog ask for a city; this opens CityDialog over it.
            CounterpartyDialog.OnDialogCitySelectListener cityForCounterpartyListener = new CounterpartyDialog.OnDialogCitySelectListener() {
                @Override
                public void onDialogCitySelect() {
                    isDialogNotShowed = true;
                    openDialog(0);
                }
            };

            if (aFragment == null) {
                CounterpartyDialog counterpartyDialog = (CounterpartyDialog) fm.findFragmentByTag(CounterpartyDialog.TAG);
                if (counterpartyDialog != null && counterpartyDialog.getParentTag().equals(TAG)) {
                    counterpartyDialog.setOnDialogDoneListener(counterPartyListener, TAG);
                    counterpartyDialog.setCitySelectListener(cityForCounterpartyListener, TAG);
                }
            } else {
                ((CounterpartyDialog) aFragment).setOnDialogDoneListener(counterPartyListener, TAG);
                ((CounterpartyDialog) aFragment).setCitySelectListener(cityForCounterpartyListener, TAG);
            }
        }

        //AddressDialog
        if (aFragment == null || aFragment instanceof AddressDialog) {
            AddressDialog.OnDialogDoneListener addressListener = new AddressDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean cancel, Ref addressRef) {
                    isDialogNotShowed = true;
                    if (!cancel) {
                        // A confirmed address replaces the sender address and leaves the contact
                        // person and phone as they are.
                        mExpressWaybillObject.getSender().setAddress(addressRef);
                        fillFields();
                    }
                }
            };

            if (aFragment == null) {
                AddressDialog addressDialog = (AddressDialog) fm.findFragmentByTag(AddressDialog.TAG);
                if (addressDialog != null && addressDialog.getParentTag().equals(TAG)) {
                    addressDialog.setOnDialogDoneListener(addressListener, TAG);
                }
            } else {
                ((AddressDialog) aFragment).setOnDialogDoneListener(addressListener, TAG);
            }
        }

        // ContactPersonDialog
        if (aFragment == null || aFragment instanceof ContactPersonDialog) {
            ContactPersonDialog.OnDialogDoneListener contactPersonListener = new ContactPersonDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean cancel, ContactPerson contactPerson) {
                    isDialogNotShowed = true;
                    if (!cancel) {
                        // The chosen person's phone replaces the sender phone along with the
                        // contact reference.
                        mExpressWaybillObject.getSender().setContactPerson(contactPerson.getRef());
                        mExpressWaybillObject.getSender().setPhone(contactPerson.getPhone());
                        fillFields();
                    }
                }
            };
            if (aFragment == null) {
                ContactPersonDialog contactPersonDialog = (ContactPersonDialog) fm.findFragmentByTag(ContactPersonDialog.TAG);
                if (contactPersonDialog != null && contactPersonDialog.getParentTag().equals(TAG)) {
                    // Set listener
                    contactPersonDialog.setOnDialogDoneListener(contactPersonListener, TAG);
                }
            } else {
                ((ContactPersonDialog) aFragment).setOnDialogDoneListener(contactPersonListener, TAG);
            }
        }
    }

    /**
     * Shows the dialog of the given type only while the flag is set, using filters from the
     * current sender. Listeners are attached before show so the result reaches this fragment.
     */
    private void openDialog(int aDialogType) {
        if (isDialogNotShowed) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            switch (aDialogType) {
                // CityDialog
                case 0:
                    CityDialog cityDialog = CityDialog.newInstance();
                    cityDialog.addFilterIsInOpeningProgress(false);
                    setOnDialogDoneListener(cityDialog);
                    cityDialog.show(fm, CityDialog.TAG);
                    break;

                // CounterpartyDialog
                case 1:
                    CounterpartyDialog counterpartyDialog = CounterpartyDialog.newInstance();
                    // Counterparties are filtered by the sender city chosen earlier.
                    counterpartyDialog.addFilterCity(mExpressWaybillObject.getSender().getCity());
                    setOnDialogDoneListener(counterpartyDialog);
                    counterpartyDialog.show(fm, CounterpartyDialog.TAG);
                    break;

                // AddressDialog
                case 2:
                    AddressDialog addressDialog = AddressDialog.newInstance();
                    // Addresses are filtered by the chosen counterparty and the sender city.
                    addressDialog.addFilterCounterparty(mExpressWaybillObject.getSender().getCounterparty());
                    addressDialog.addFilterCityOfWarehouse(mExpressWaybillObject.getSender().getCity());
                    setOnDialogDoneListener(addressDialog);
                    addressDialog.show(fm, AddressDialog.TAG);
                    break;

                // Contact Person
                case 3:
                    ContactPersonDialog contactPersonDialog = ContactPersonDialog.newinstance();
                    // Contact persons are filtered by the chosen counterparty.
                    contactPersonDialog.addFilterCounterParty(mExpressWaybillObject.getSender().getCounterparty());
                    setOnDialogDoneListener(contactPersonDialog);
                    contactPersonDialog.show(fm, ContactPersonDialog.TAG);
                    break;

            }
            // Resets after any call made while the flag was true, even for a type with no case, so
            // each permission opens at most one dialog.
            isDialogNotShowed = false;
        }
    }

}
