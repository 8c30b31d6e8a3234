/*
 * Dialog for entering a physical address for a counterparty. Street and building are chosen
 * through StreetsDialog and BuildingDialog pickers, and the note is typed freely. onCreateDialog
 * inflates the layout and injects the repository. onStart wires every field and then calls
 * fillFields, which redraws all texts from mAddress, opens the picker for the first missing street
 * or building, and moves hint and focus to the first empty field. OK posts the address through the
 * repository and passes the created address's ref to the callback, then closes.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SolutionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressDetailsDialog extends DialogFragment {

    public interface OnDialogDoneListener {
        void onDialogDone(boolean isNew, Counterparty counterparty);
    }

    /**
     * Passed to every picker as their tag argument.
     */
    public static final String TAG = AddressDetailsDialog.class.getName();

    /**
     * Static, so every instance shares it and the latest newInstance call overwrites it. It
     * pre-fills the street text and seeds the street picker's search.
     */
    private static String searchText;

    /**
     * All street and building pickers are shown under this one fragment tag.
     */
    private static final String DIALOG = "dialog";

    /**
     * Kept in fields so the click handlers and fillFields hand the same listener to each new
     * picker.
     */
    private StreetsDialog.OnDialogDoneListener streetListener;
    private BuildingDialog.OnDialogDoneListener buildingListener;

    private Dialog dialog;

    private CompoundEditText street;
    private CompoundEditText building;
    private CompoundEditText note;

    private AddressDialog.OnDialogDoneListener callback;

    private Address mAddress;
    private Ref counterparty;

    private LightProgressDialog mProgressDialog;

    private Ref city;
    /**
     * False while fillFields writes texts, so the note watcher does not treat programmatic text as
     * user input.
     */
    private boolean manualSet = true;

    @Inject
    CommonRepository mCommonRepository;

    public AddressDetailsDialog() {
    }

    public static AddressDetailsDialog newInstance(AddressDialog.OnDialogDoneListener callback, Ref counterparty, Ref city, String searchText) {
        AddressDetailsDialog fragment = new AddressDetailsDialog();
        fragment.setOnDialogDoneListener(callback);
        fragment.setCounterparty(counterparty);
        fragment.setCity(city);
        AddressDetailsDialog.searchText = searchText;
        return fragment;
    }

    public void setCity(Ref city) {
        this.city = city;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system restores has lost its callback, counterparty and city (newInstance
        // sets them, and they are not saved), so it closes; the address list opens a new one.
        if (callback == null) dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        android.view.LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_adress_details, null);

        builder.setView(view);
        dialog = builder.create();

        // Injection happens only here, so mCommonRepository is null until onCreateDialog has run;
        // the OK button depends on it.
        DaggerEventsComponent.builder().appComponent(((Application) getActivity().getApplication()).getAppComponent()).build().inject(this);

        return dialog;
    }

    public void setCounterparty(Ref counterparty) {
        this.counterparty = counterparty;
    }

    @Override
    public void onStart() {
        // onStart runs on every start of the fragment, so listeners are re-registered and
        // fillFields runs again, which can open a picker again if the street or building is still
        // missing.
        super.onStart();

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.ew_title_enter_address);

        // The address is built on the first onStart and kept afterwards. The city is not stored
        // on it and only scopes the street search.
        if (mAddress == null) {
            mAddress = new Address();
            mAddress.setCounterparty(counterparty);
            mAddress.setAddressType(PredefinedValues.AddressTypes.PHYSICAL_ADDRESS.getRef());
        }

        street = (CompoundEditText) dialog.findViewById(R.id.ct_streets);
        street.setText(searchText);
        // The parameter named counterparty carries the picked street. Its ref and street type are
        // stored together, and fillFields then shows them and, with no building yet, opens the
        // building picker.
        streetListener = (isNew, counterparty) -> {
            mAddress.setStreet(counterparty.getRef());
            mAddress.setStreetType(counterparty.getStreetType());
            fillFields();
        };
        street.setOnEditTextClickListener(() -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            StreetsDialog dialog = StreetsDialog.newInstance(streetListener, TAG, city, searchText);
            dialog.show(fm, DIALOG);
        });
        street.setOnClearListener(() -> mAddress.setStreet(null));

        building = (CompoundEditText) dialog.findViewById(R.id.ct_buildings);
        buildingListener = (isNew, buildings) -> {
            mAddress.setBuilding(buildings.getRef());
            fillFields();
        };
        // The building picker is filtered by the address's current street ref.
        building.setOnEditTextClickListener(() -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            BuildingDialog dialog = BuildingDialog.newInstance(buildingListener, TAG);
            dialog.addFilterStreet(mAddress.getStreet());
            dialog.show(fm, DIALOG);
        });
        building.setOnClearListener(() -> mAddress.setBuilding(null));

        note = (CompoundEditText) dialog.findViewById(R.id.ew_note);
        note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies only user edits into the note; writes made inside fillFields are skipped.
                if (manualSet) {
                    String reason = editable.toString();
                    mAddress.setNote(reason);
                }
            }
        });
        note.setFocusableEditText(true);
        note.setEnabledEditText(true);

        dialog.findViewById(R.id.btn_dismiss_dialog).setOnClickListener((view) -> {
            dismiss();
        });

        dialog.findViewById(R.id.ew_select_ok).setOnClickListener(view -> {
            // Not cancelable, so the user cannot interact with the dialog again until the request
            // succeeds or fails.
            mProgressDialog = new LightProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // The request runs on io with results on the main thread. Both branches check isAdded
            // first, because the fragment may have been removed while the request ran, and then
            // getActivity and dismiss cannot be used.
            mCommonRepository.createAddresses(mAddress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        //do on success
                        if (isAdded()) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            // The callback always gets isNew false and only the created address's
                            // ref.
                            this.callback.onDialogDone(false, address.getRef());
                            dismiss();
                        }
                    }, e -> {
                        if (isAdded()) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            // On failure the dialog stays open with its fields intact, so OK can
                            // be pressed again.
                            AwisToast.makeText(getActivity(), "Помилка", Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        // One listener class serves all three fields and dispatches on the view id.
        street.setOnClearListener(new GenericClearListener(street));
        building.setOnClearListener(new GenericClearListener(building));
        note.setOnClearListener(new GenericClearListener(note));

        fillFields();
    }

    /**
     * Clears the part of mAddress that belongs to the cleared field, then redraws. Clearing the
     * street also drops street type and building, since the building was filtered by that street.
     * fillFields then finds no street type and opens the street picker.
     */
    private class GenericClearListener implements CompoundEditText.ClearListener {

        private CompoundEditText view;

        private GenericClearListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onClear() {

            int id = view.getId();
            switch (id) {

                case R.id.ct_streets:
                    mAddress.setStreetType(null);
                    mAddress.setStreet(null);
                    mAddress.setBuilding(null);
                    break;

                case R.id.ct_buildings:
                    mAddress.setBuilding(null);
                    break;

                case R.id.ew_note:
                    mAddress.setNote(null);
                    break;
            }

            fillFields();
        }
    }

    /**
     * Redraws every field from mAddress and opens the next picker that is needed. For example,
     * with a street set and no building, the street shows as "type name", the building is emptied,
     * the building picker opens, and the building gets both the hint and the focus. With no street
     * type, the street picker opens instead. The building picker stays closed because the street
     * text is empty.
     */
    private void fillFields() {
        manualSet = false;
        // Relies on the street being set whenever streetType is. The street listener sets both and
        // the street clear case clears both.
        if (mAddress.streetType != null) {
            String streetText = SolutionUtils.getPresentation(mAddress.streetType.getName()) + " "
                    + SolutionUtils.getPresentation(mAddress.getStreet().getName());
            street.setText(streetText);
        } else {
            street.setText("");

            // Every redraw without a street type opens a new street picker, including the one at
            // the end of each onStart.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            StreetsDialog dialog = StreetsDialog.newInstance(streetListener, TAG, city, searchText);
            dialog.show(fm, DIALOG);
        }
        View focusFilling = null;
        // Focus goes to the first empty field in the order street, building, note.
        if (street.getText().length() == 0) {
            focusFilling = street;
        }

        if (mAddress.getBuilding() != null) {
            building.setText(SolutionUtils.getPresentation(mAddress.getBuilding().getName()));
        } else {
            building.setText("");
            // Tests the street text rather than the ref, and this text is empty exactly when no
            // street type is set.
            if (!street.getText().toString().equals("")) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                BuildingDialog dialog = BuildingDialog.newInstance(buildingListener, TAG);
                dialog.addFilterStreet(mAddress.getStreet());
                dialog.show(fm, DIALOG);
            }
        }
        if (building.getText().length() == 0 && focusFilling == null) {
            focusFilling = building;
        }

        // manualSet is still false here, so writing the note text does not pass back through the
        // watcher.
        note.setText(SolutionUtils.getPresentation(mAddress.note));
        if (note.getText().length() == 0 && focusFilling == null) {
            focusFilling = note;
        }

        // all fields are filled: nothing to hint or focus
        if (focusFilling != null) {
            setHint(focusFilling);
            setEditAndFocus(focusFilling);
        }

        manualSet = true;
    }

    /**
     * Only the street and building get a hint. For the note, both hints stay as the previous call
     * left them.
     */
    private void setHint(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.ct_streets:
                street.setHint(getString(R.string.ew_title_select_streets));
                building.setHint("");
                break;

            case R.id.ct_buildings:
                street.setHint("");
                building.setHint(getString(R.string.ew_title_select_buildings));
                break;
        }
    }

    /**
     * While the street is the first empty field, building editing is disabled, so a building
     * cannot be picked before a street. In the other two cases all fields are editable.
     */
    private void setEditAndFocus(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.ct_streets:
                street.requestFocus();
                street.setEnabledEditText(true);
                building.setEnabledEditText(false);
                note.setEnabledEditText(true);
                break;

            case R.id.ct_buildings:
                building.requestFocus();
                street.setEnabledEditText(true);
                building.setEnabledEditText(true);
                note.setEnabledEditText(true);
                break;

            case R.id.ew_note:
                note.requestFocus();
                street.setEnabledEditText(true);
                building.setEnabledEditText(true);
                note.setEnabledEditText(true);
                break;
        }
    }

    public void setOnDialogDoneListener(AddressDialog.OnDialogDoneListener callback) {
        this.callback = callback;
    }

    /**
     * dismissAllowingStateLoss closes the dialog even if the activity has already saved its state.
     */
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);

        dismissAllowingStateLoss();
    }
}
