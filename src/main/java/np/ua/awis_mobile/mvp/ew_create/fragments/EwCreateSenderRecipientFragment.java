/*
 * Builds the sender or recipient step of an express waybill form, chosen by the IS_SENDER
 * argument, and pushes each choice into the EwCreatePresenter taken from the host
 * EwCreateActivity. It starts from prefilled sender info, from prefilled recipient waybill data,
 * or from an empty form that opens the contact dialog at once. Picking a contact opens the city
 * dialog. A city opens either the address type dialog or the street dialog, and the chosen type
 * opens a street or warehouse/post-office picker. The chosen city and street are kept in fields,
 * while the typed names, building, apartment and note are read back from the views by the getters.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew_create.EwCreateActivity;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter;
import np.ua.awis_mobile.mvp.ew_create.dialogs.BaseEwCreateDialogFragment;
import np.ua.awis_mobile.mvp.ew_create.dialogs.CityDialogFragment;
import np.ua.awis_mobile.mvp.ew_create.dialogs.ContactPersonDialogFragment;
import np.ua.awis_mobile.mvp.ew_create.dialogs.SettlementStreetDialogFragment;
import np.ua.awis_mobile.mvp.ew_create.dialogs.WarehousePostOfficeDialogFragment;
import np.ua.awis_mobile.network.model.RefSerializable;
import np.ua.awis_mobile.network.model.catalog.settlements.Settlement;
import np.ua.awis_mobile.network.model.catalog.streets.SettlementStreet;
import np.ua.awis_mobile.network.model.create_ew.EwContactPerson;
import np.ua.awis_mobile.network.model.create_ew.SenderInfo;
import np.ua.awis_mobile.network.model.create_ew.WarehouseData;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.util.ViewUtils;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class EwCreateSenderRecipientFragment extends Fragment {

    /**
     * Fixed counterparty ref sent to the presenter, together with the phone, when a new contact is
     * entered by phone in mOnCreateContactPersonListener, for both the sender and the recipient.
     */
    private final String PRIVATE_PERSON_COUNTER_PARTY_REF_ID = "208a60fa-45fc-48ef-98e5-53f0819ebf4f";
    private final static String IS_SENDER = "IS_SENDER";
    private final static String SENDER_INFO = "SENDER_INFO";

    @BindView(R.id.et_counter_party) EditText mEtCounterParty;
    @BindView(R.id.phone_value) TextView mPhoneValue;
    @BindView(R.id.phone) TextView mPhone;
    @BindView(R.id.city_value) TextView mCityValue;
    @BindView(R.id.street_value) TextView mStreetValue;
    @BindView(R.id.warehouse_post_office_value) TextView mWarehousePostOfficeValue;
    @BindView(R.id.et_address) EditText mEtAddress;
    @BindView(R.id.et_building) EditText mEtBuilding;
    @BindView(R.id.et_apartment) EditText mEtApartment;
    @BindView(R.id.et_surname) EditText mEtSurname;
    @BindView(R.id.et_name) AutoCompleteTextViewCustom mEtName;
    @BindView(R.id.et_middle_name) AutoCompleteTextViewCustom mEtMiddleName;

    @BindView(R.id.address_type_layout) View mTypeAddressLayout;
    @BindView(R.id.address_layout) View mAddressLayout;
    @BindView(R.id.building_layout) View mBuildingLayout;
    @BindView(R.id.apartment_layout) View mApartmentLayout;
    @BindView(R.id.full_address_layout) View mFullAddressLayout;
    @BindView(R.id.contact_info_layout) View mContactInfoLayout;
    @BindView(R.id.warehouse_post_office_layout) View mWarehousePostOfficeLayout;
    @BindView(R.id.street_layout) View mStreetLayout;
    @BindView(R.id.address_type_value) TextView mAddressTypeValue;
    @BindView(R.id.street) TextView mStreet;
    @BindView(R.id.city) TextView mCity;
    @BindView(R.id.warehouse_post_office) TextView mWarehousePostOffice;

    /**
     * Both mIsSender and mSenderInfo are set in onCreateView. mSenderInfo stays null for the
     * recipient. A non-null value makes the phone, city, street and warehouse click handlers
     * return at once, which keeps the sender's preset data fixed.
     */
    private boolean mIsSender;
    private EwCreatePresenter mEwCreatePresenter;
    private SenderInfo mSenderInfo;

    /**
     * City picked in the city dialog, or null until then. It also stays null when prefilled sender
     * or recipient data is shown. The address type, visibility, street and warehouse code all
     * dereference it.
     */
    private Settlement mSettlement;
    private SettlementStreet mSettlementStreet;

    /**
     * These listeners are built in the constructor but use bound views and mEwCreatePresenter.
     * They therefore work only after onCreateView has run, which holds because they fire from
     * dialogs opened later.
     */
    private BaseEwCreateDialogFragment.OnItemClickListener<Settlement> mSettlementListener;
    private BaseEwCreateDialogFragment.OnItemClickListener<SettlementStreet> mSettlementStreetListener;
    private BaseEwCreateDialogFragment.OnItemClickListener<WarehouseData> mWarehousePostOfficeListener;

    /**
     * onCreateView calls getArguments().getBoolean(IS_SENDER), so it needs the Bundle attached
     * here.
     */
    public static EwCreateSenderRecipientFragment createFragment(boolean isSender) {
        EwCreateSenderRecipientFragment ewCreateSenderRecipientFragment = new EwCreateSenderRecipientFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SENDER, isSender);
        ewCreateSenderRecipientFragment.setArguments(bundle);

        return ewCreateSenderRecipientFragment;
    }

    public EwCreateSenderRecipientFragment() {

        // A new city invalidates everything tied to the old one. The street, building, apartment
        // and warehouse text are cleared, and for the recipient the presenter's address ref is
        // also reset. mEtAddress is not cleared here; clearAddressFields does that when a type is
        // picked.
        mSettlementListener = settlement -> {
            mSettlementStreet = null;
            mStreetValue.setText("");
            mEtBuilding.setText("");
            mEtApartment.setText("");
            mWarehousePostOfficeValue.setText("");
            if (!mIsSender)
                mEwCreatePresenter.setRecipientAddressRef(null);

            // mSettlement must be assigned before the address type logic below, because
            // onAddressTypeClick and setAddressFieldsVisibility read its warehouse count and
            // street flag.
            if (mIsSender)
                mEwCreatePresenter.setSenderSettlement(settlement.getRef());
            else
                mEwCreatePresenter.setRecipientSettlement(settlement.getRef());

            mSettlement = settlement;
            mCityValue.setText(settlement.getPresent());

            mTypeAddressLayout.setVisibility(View.VISIBLE);
            // Opens the address type dialog for the recipient on every city change, and for the
            // sender when no type is set yet. onAddressTypeClick returns at once for the sender and
            // for cities without warehouses, so a dialog only appears for a recipient.
            if (    (mIsSender && mEwCreatePresenter.getSenderAddressType() == null) ||
                    !mIsSender)
                onAddressTypeClick();
            // The sender always gets the Address type and the street dialog. For the recipient, a
            // city with zero warehouses forces Address the same way. With a count of, say, 5, this
            // block is skipped and the three-option type dialog opened above decides.
            if (mIsSender) {
                mAddressTypeValue.setText(R.string.ewc_address_type_address);
                mEwCreatePresenter.setSenderAddressType(EwCreatePresenter.AddressType.Address);
                setAddressFieldsVisibility();
                onStreetLayoutClick();
            } else {
                if (mSettlement.getWarehousesCount() == 0) { // set address type address if city haven't any warehouses
                    mAddressTypeValue.setText(R.string.ewc_address_type_address);
                    mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.Address);
                    setAddressFieldsVisibility();
                    onStreetLayoutClick();
                }
            }

        };

        // Stores the chosen street for getSettlementStreet, then moves focus to the building field
        // and raises the keyboard so the house number can be typed next.
        mSettlementStreetListener = settlementStreet -> {
            mSettlementStreet = settlementStreet;
            mStreetValue.setText(settlementStreet.getPresent());
            mBuildingLayout.requestFocus();
            ViewUtils.showKeyBoard(getActivity());
        };

        // Shows the chosen warehouse or post office and hands its address ref to the presenter as
        // the recipient address ref.
        mWarehousePostOfficeListener = warehouseData -> {
            mWarehousePostOfficeValue.setText(warehouseData.getDescription());
            mEwCreatePresenter.setRecipientAddressRef(warehouseData.getAddressRef());
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before anything touches them. The cast requires the host activity to be
        // an EwCreateActivity, which supplies the presenter.
        View view = inflater.inflate(R.layout.fragment_ew_create_sender_recipient, container, false);
        ButterKnife.bind(this, view);

        mIsSender = getArguments().getBoolean(IS_SENDER);
        mEwCreatePresenter = ((EwCreateActivity)getActivity()).getEwPresenter();
        // Reset so the recipient never inherits sender info. Only the sender reads it from the
        // presenter.
        mSenderInfo = null;
        if (mIsSender)
            mSenderInfo = mEwCreatePresenter.getSenderInfo();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The counterparty field is display-only in every path; it is filled from the contact or
        // phone dialogs, not typed.
        mEtCounterParty.setEnabled(false);

        mPhone.setText(mIsSender ? R.string.ew_phone_sender : R.string.ew_phone_recipient);
        mCity.setText(mIsSender ? R.string.ew_city_sender : R.string.ew_city_recipient);
        mStreet.setText(mIsSender ? R.string.ew_street_sender : R.string.ew_street_recipient);

        initFIOTextListeners();

        // The sender uses presenter sender info when present. The recipient uses stored waybill
        // data when present. Otherwise the empty flow starts with the contact dialog.
        if (mIsSender) {
            if (mSenderInfo != null) {
                initSenderFields();
            } else initWithEmpty();
        } else {
            RfTExpressWaybill recipientData = mEwCreatePresenter.getRecipientData();
            if (recipientData == null) {
                initWithEmpty();
            } else {

                mPhoneValue.setText(recipientData.getRecipientPhone());
                mEtCounterParty.setText(recipientData.getCounterPartyRecipientRef().getName());
                mEtCounterParty.setEnabled(false);

                // Splitting on runs of whitespace gives "A B C" three parts for surname, name and
                // middle name, each locked. "A" gives only a surname. An empty FIO still yields
                // one empty part, so the surname is set blank and disabled.
                String[] splitFio = recipientData.getRecipientFio().split("\\s+");
                if (splitFio.length > 0) {
                    mEtSurname.setText(splitFio[0]);
                    mEtSurname.setEnabled(false);
                }
                if (splitFio.length > 1) {
                    mEtName.setTextWithoutNotify(splitFio[1]);
                    mEtName.setEnabled(false);
                }
                if (splitFio.length > 2) {
                    mEtMiddleName.setTextWithoutNotify(splitFio[2]);
                    mEtMiddleName.setEnabled(false);
                }

                // The presenter gets the counterparty id, the phone and the whole unsplit FIO
                // string, not the three edited fields.
                mEwCreatePresenter.setRecipientCounterPartyAndPhone(
                        recipientData.getCounterPartyRecipientRef().getId(), recipientData.getRecipientPhone());
                mEwCreatePresenter.setRecipientName(recipientData.getRecipientFio());

                RefSerializable settlementRef = recipientData.getSettlementRecipientRef();
                RefSerializable addressRef = recipientData.getAddressRecipientRef();

                // Without both a settlement id and an address id, only the contact part is
                // prefilled and the address layouts keep their current visibility.
                if (    TextUtils.isEmpty(settlementRef.getId()) ||
                        TextUtils.isEmpty(addressRef.getId())) return;

                // Only the presenter and the label get the city; mSettlement stays null. As a
                // result, onAddressTypeClick does nothing until a city is picked from the dialog.
                mEwCreatePresenter.setRecipientSettlement(settlementRef.getId());
                mCityValue.setText(settlementRef.getName());

                // The address type is inferred from keywords in the lower-cased address name. The
                // first keyword is checked first, so a name containing both maps to PostOffice. A
                // name with neither falls back to Address.
                String addressRefName = addressRef.getName();
                if (addressRefName.toLowerCase().contains("поштомат")) {
                    mAddressTypeValue.setText(R.string.ewc_address_type_post_office);
                    mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.PostOffice);
                } else if (addressRefName.toLowerCase().contains("відділення")) {
                    mAddressTypeValue.setText(R.string.ewc_address_type_warehouse);
                    mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.Warehouse);
                } else {
                    mAddressTypeValue.setText(R.string.ewc_address_type_address);
                    mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.Address);
                }

                // The stored address is shown as plain text in the free-text field, and its id
                // becomes the recipient address ref directly, without a warehouse or street
                // picker.
                mEtAddress.setText(addressRef.getName());
                mEwCreatePresenter.setRecipientAddressRef(addressRef.getId());

                // Only the address type and free-text address rows are shown. The street,
                // building, apartment and warehouse rows are hidden because the address is already
                // resolved.
                mFullAddressLayout.setVisibility(View.VISIBLE);
                mTypeAddressLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.VISIBLE);
                mWarehousePostOfficeLayout.setVisibility(View.GONE);
                mStreetLayout.setVisibility(View.GONE);
                mBuildingLayout.setVisibility(View.GONE);
                mApartmentLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Wires autocomplete for the name and middle name fields and chains the entry flow: a picked
     * name moves to the middle name, and a picked middle name opens the city dialog.
     */
    private void initFIOTextListeners() {

        // RxJava's debounce with a time unit emits on its computation scheduler. Only texts of 3
        // or more characters are searched: "Iva" passes, "Iv" is dropped.
        mEtName.geTextChangeObservableWithBackPress()
                .debounce(1, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .map(String::toString)
                .filter(text -> text.length() > 2)
                .subscribe(s -> {
                    // The search runs on the debounce thread. The list is posted back through
                    // runOnUiThread because views must be updated on the main thread.
                    List nameList = mEwCreatePresenter.searchValidNames(s);
                    getActivity().runOnUiThread(() -> mEtName.setListToView(nameList));
                }, e -> {});

        // Copies the first line of the picked suggestion into the field and moves focus on to the
        // middle name.
        mEtName.setOnItemClickListener((parent, view, position, id) -> {
            String nameValue = mEtName.getItem(position).getFirstLinePresentation();
            mEtName.setTextRightWithoutNotify(nameValue);
            mEtMiddleName.requestFocus();
        });

        mEtMiddleName.geTextChangeObservableWithBackPress()
                .debounce(1, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .map(String::toString)
                .filter(text -> text.length() > 2)
                .subscribe(s -> {
                    List middleNameList = mEwCreatePresenter.searchValidMiddleNames(s);
                    getActivity().runOnUiThread(() -> mEtMiddleName.setListToView(middleNameList));
                }, e -> {});

        // Picking a middle name completes the name, so the city dialog opens next.
        mEtMiddleName.setOnItemClickListener((parent, view, position, id) -> {
            String middleNameValue = mEtMiddleName.getItem(position).getFirstLinePresentation();
            mEtMiddleName.setTextRightWithoutNotify(middleNameValue);
            onEtCityClick();
        });
    }

    /**
     * Opens the contact dialog right away and hides every section. The contact listeners later
     * reveal the contact info and full address layouts.
     */
    private void initWithEmpty() {
        onEtPhoneClick();
        mContactInfoLayout.setVisibility(View.GONE);
        mFullAddressLayout.setVisibility(View.GONE);
        mTypeAddressLayout.setVisibility(View.GONE);
        mWarehousePostOfficeLayout.setVisibility(View.GONE);
        mAddressLayout.setVisibility(View.GONE);
        mStreetLayout.setVisibility(View.GONE);
        mBuildingLayout.setVisibility(View.GONE);
        mApartmentLayout.setVisibility(View.GONE);
    }


    /**
     * Fills read-only sender data from mSenderInfo. The street, building, apartment, type and
     * warehouse rows stay hidden because the sender's address comes as one prepared string.
     */
    private void initSenderFields() {
        mStreetLayout.setVisibility(View.GONE);
        mBuildingLayout.setVisibility(View.GONE);
        mApartmentLayout.setVisibility(View.GONE);
        mTypeAddressLayout.setVisibility(View.GONE);
        mWarehousePostOfficeLayout.setVisibility(View.GONE);
        mPhoneValue.setText(mSenderInfo.getPhone());
        mEtCounterParty.setText(mSenderInfo.getCounterParty());
        mEtCounterParty.setEnabled(false);

        // Uses the same whitespace split as the recipient prefill. Each filled part locks its
        // field, and an empty name gives one blank, locked surname.
        String[] splitFio = mSenderInfo.getName().split("\\s+");
        if (splitFio.length > 0) {
            mEtSurname.setText(splitFio[0]);
            mEtSurname.setEnabled(false);
        }
        if (splitFio.length > 1) {
            mEtName.setTextWithoutNotify(splitFio[1]);
            mEtName.setEnabled(false);
        }
        if (splitFio.length > 2) {
            mEtMiddleName.setTextWithoutNotify(splitFio[2]);
            mEtMiddleName.setEnabled(false);
        }
        // City and address are plain text here, and mSettlement remains null. This path relies on
        // the mSenderInfo guards so that no picker dereferences it.
        mCityValue.setText(mSenderInfo.getSettlement());
        mEtAddress.setText(mSenderInfo.getAddress());
        mEtAddress.setEnabled(false);
    }

    /**
     * Click on phone
     */
    @OnClick(R.id.phone_value) void onEtPhoneClick() {

        // Preset sender info fixes the contact, so the dialog is not offered.
        if (mSenderInfo != null) return;

        ContactPersonDialogFragment contactPersonDialogFragment = new ContactPersonDialogFragment();
        contactPersonDialogFragment.setListener(mContactPersonListener);
        contactPersonDialogFragment.setOnCreateContactPersonListener(mOnCreateContactPersonListener);
        contactPersonDialogFragment.show(getFragmentManager(), ContactPersonDialogFragment.TAG);
    }

    /**
     * Runs when a phone is entered instead of picking an existing contact. The counterparty
     * becomes the fixed private-person ref, and the name fields are emptied and unlocked for
     * typing. The typed name is not sent to the presenter here; it is read through getSurname,
     * getName and getMiddleName.
     */
    private ContactPersonDialogFragment.OnCreateContactPersonListener mOnCreateContactPersonListener = phone -> {
        if (mIsSender)
            mEwCreatePresenter.setSenderCounterPartyAndPhone(PRIVATE_PERSON_COUNTER_PARTY_REF_ID, phone);
        else
            mEwCreatePresenter.setRecipientCounterPartyAndPhone(PRIVATE_PERSON_COUNTER_PARTY_REF_ID, phone);

        mContactInfoLayout.setVisibility(View.VISIBLE);
        mFullAddressLayout.setVisibility(View.VISIBLE);

        mPhoneValue.setText(phone);
        mEtCounterParty.setText(R.string.private_counter_party);
        mEtSurname.setText("");
        mEtSurname.setEnabled(true);
        mEtName.setTextWithoutNotify("");
        mEtName.setEnabled(true);
        mEtMiddleName.setTextWithoutNotify("");
        mEtMiddleName.setEnabled(true);

        mEtSurname.requestFocus();
        // The keyboard is raised 500 ms later via postDelayed, after focus has moved to the
        // surname field.
        mEtSurname.postDelayed(() -> ViewUtils.showKeyBoard(getActivity()), 500);
    };

    /**
     * Runs when an existing contact is picked. The presenter receives its counterparty, phone and
     * contact name, and the name parts are shown locked.
     */
    private BaseEwCreateDialogFragment.OnItemClickListener<EwContactPerson> mContactPersonListener = person -> {
        if (mIsSender) {
            mEwCreatePresenter.setSenderCounterPartyAndPhone(person.getCounterparty(), person.getPhone());
            mEwCreatePresenter.setSenderName(person.getContactName());
        }
        else {
            mEwCreatePresenter.setRecipientCounterPartyAndPhone(person.getCounterparty(), person.getPhone());
            mEwCreatePresenter.setRecipientName(person.getContactName());
        }

        mContactInfoLayout.setVisibility(View.VISIBLE);
        mFullAddressLayout.setVisibility(View.VISIBLE);
        mPhoneValue.setText(person.getPhone());
        mEtCounterParty.setText(person.getCounterpartyDescription());

        // The name fields are filled from the contact's own split FIO. Missing parts leave the
        // earlier text and enabled state of those fields untouched.
        String[] nameParts = person.getSplittedFio();

        if (nameParts.length > 0) {
            mEtSurname.setText(nameParts[0]);
            mEtSurname.setEnabled(false);
        }
        if (nameParts.length > 1) {
            mEtName.setTextWithoutNotify(nameParts[1]);
            mEtName.setEnabled(false);
        }
        if (nameParts.length > 2) {
            mEtMiddleName.setTextWithoutNotify(nameParts[2]);
            mEtMiddleName.setEnabled(false);
        }


        // The city dialog opens only when no city has been chosen yet, so switching contacts keeps
        // an already selected city.
        if (mSettlement == null)
            onEtCityClick();
    };

    /**
     * Click on address type
     */
    @OnClick(R.id.address_type_layout) void onAddressTypeClick() {

        // For the recipient a city must already be chosen, since its warehouse count is read here;
        // without one no dialog is shown. A city with no warehouses allows only Address, so no
        // dialog is shown.
        if (mIsSender || mSettlement == null || mSettlement.getWarehousesCount() <= 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_address_type, null);
        builder.setTitle(R.string.ewc_address_type_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null);
        // show() returns the dialog, which each option handler captures so it can dismiss the
        // dialog after acting.
        AlertDialog addressTypeDialog = builder.show();

        // Each option follows the same order: set the label, store the type, clear old address
        // input, recompute visibility from the new type, open the matching picker, then dismiss.
        // Visibility must come after the type is stored because setAddressFieldsVisibility reads
        // it back from the presenter.
        view.findViewById(R.id.address).setOnClickListener((v) -> {
            mAddressTypeValue.setText(R.string.ewc_address_type_address);
            if (mIsSender)
                mEwCreatePresenter.setSenderAddressType(EwCreatePresenter.AddressType.Address);
            else mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.Address);
            clearAddressFields();
            setAddressFieldsVisibility();
            onStreetLayoutClick();
            addressTypeDialog.dismiss();
        });

        view.findViewById(R.id.warehouse).setOnClickListener((v) -> {
            mAddressTypeValue.setText(R.string.ewc_address_type_warehouse);
            if (mIsSender)
                mEwCreatePresenter.setSenderAddressType(EwCreatePresenter.AddressType.Warehouse);
            else mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.Warehouse);
            clearAddressFields();
            setAddressFieldsVisibility();
            onWarehousePostOfficeLayoutClick();
            addressTypeDialog.dismiss();
        });

        view.findViewById(R.id.post_office).setOnClickListener((v) -> {
            mAddressTypeValue.setText(R.string.ewc_address_type_post_office);
            if (mIsSender)
                mEwCreatePresenter.setSenderAddressType(EwCreatePresenter.AddressType.PostOffice);
            else mEwCreatePresenter.setRecipientAddressType(EwCreatePresenter.AddressType.PostOffice);
            clearAddressFields();
            setAddressFieldsVisibility();
            onWarehousePostOfficeLayoutClick();
            addressTypeDialog.dismiss();
        });
    }

    /**
     * Clears every kind of address input so that text from the previous type is not left behind
     * after the type changes.
     */
    private void clearAddressFields() {
        mEtAddress.setText("");
        mEtBuilding.setText("");
        mEtApartment.setText("");
        mWarehousePostOfficeValue.setText("");
    }

    /**
     * Needs mSettlement to be non-null; every call here comes after a city is set or checked. The
     * type is read from the presenter for the current side.
     */
    private void setAddressFieldsVisibility() {

        if ((mIsSender ? mEwCreatePresenter.getSenderAddressType() :
                mEwCreatePresenter.getRecipientAddressType()) == EwCreatePresenter.AddressType.Address) {
            // With streets available, the street, building and apartment rows appear and the
            // free-text address is hidden. Without them, only the free-text address row is shown.
            mAddressLayout.setVisibility(mSettlement.isStreetsAvailable() ? View.GONE : View.VISIBLE);
            mStreetLayout.setVisibility(mSettlement.isStreetsAvailable() ? View.VISIBLE : View.GONE);
            mBuildingLayout.setVisibility(mSettlement.isStreetsAvailable() ? View.VISIBLE : View.GONE);
            mApartmentLayout.setVisibility(mSettlement.isStreetsAvailable() ? View.VISIBLE : View.GONE);
            mWarehousePostOfficeLayout.setVisibility(View.GONE);
        } else {
            mAddressLayout.setVisibility(View.GONE);
            mStreetLayout.setVisibility(View.GONE);
            mBuildingLayout.setVisibility(View.GONE);
            mApartmentLayout.setVisibility(View.GONE);

            // Any type other than Address, including null, lands in this branch. Only PostOffice
            // changes the row label; every other type is labelled as warehouse.
            boolean isPostOffice = (mIsSender ? mEwCreatePresenter.getSenderAddressType() == EwCreatePresenter.AddressType.PostOffice :
                    mEwCreatePresenter.getRecipientAddressType() == EwCreatePresenter.AddressType.PostOffice);
            mWarehousePostOffice.setText(isPostOffice ? R.string.ewc_address_type_post_office :
                    R.string.ewc_address_type_warehouse);

            mWarehousePostOfficeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click on city
     */
    @OnClick(R.id.et_city) void onEtCityClick() {

        // Preset sender info fixes the city. The picked settlement comes back through
        // mSettlementListener.
        if (mSenderInfo != null) return;

        CityDialogFragment.showDialog(new CityDialogFragment(), getFragmentManager(),
                mSettlementListener, CityDialogFragment.TAG);
    }

    /**
     * Click on warehouse/post office
     */
    @OnClick(R.id.warehouse_post_office_layout) void onWarehousePostOfficeLayoutClick() {

        if (mSenderInfo != null) return;

        boolean isPostOffice =  (mIsSender ? mEwCreatePresenter.getSenderAddressType() == EwCreatePresenter.AddressType.Warehouse :
                mEwCreatePresenter.getRecipientAddressType() == EwCreatePresenter.AddressType.Warehouse);
        // Reads mSettlement.getDeliveryCity(), so a city must be chosen first. The picked item
        // comes back through mWarehousePostOfficeListener.
        WarehousePostOfficeDialogFragment.showDialog(new WarehousePostOfficeDialogFragment(), getFragmentManager(),
                mWarehousePostOfficeListener, WarehousePostOfficeDialogFragment.TAG, mSettlement.getDeliveryCity(), isPostOffice);
    }


    /**
     * Click on street
     */
    @OnClick(R.id.street_layout) void onStreetLayoutClick() {

        if (mSenderInfo != null) return;

        // The street search is scoped to mSettlement's ref. The picked street comes back through
        // mSettlementStreetListener.
        SettlementStreetDialogFragment.showDialog(new SettlementStreetDialogFragment(), getFragmentManager(),
                mSettlementStreetListener, SettlementStreetDialogFragment.TAG, mSettlement.getRef());
    }


    /**
     * Returns null until a city is picked in the dialog, including on both prefilled paths.
     */
    public Settlement getSettlement() {
        return mSettlement;
    }

    /**
     * Cleared to null whenever a new city is picked, so it never refers to a street of an earlier
     * city.
     */
    public SettlementStreet getSettlementStreet() {
        return mSettlementStreet;
    }

    /**
     * The name getters read the live view text, so they reflect manual edits and must be called
     * while the view exists.
     */
    public String getName() {
        return mEtName.getText().toString();
    }

    public String getSurname() {
        return mEtSurname.getText().toString();
    }

    public String getMiddleName() {
        return mEtMiddleName.getText().toString();
    }

    /**
     * Returns the free-text address field, which also holds the prefilled sender or recipient
     * address string.
     */
    public String getNote() {
        return mEtAddress.getText().toString();
    }

    public String getBuilding() {
        return mEtBuilding.getText().toString();
    }

    public String getApartment() {
        return mEtApartment.getText().toString();
    }
}
