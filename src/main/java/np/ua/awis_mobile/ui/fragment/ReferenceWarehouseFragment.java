/*
 * Runs a warehouse lookup screen. Tapping the city field opens a city picker. Picking a city
 * stores its reference, fills the city and delivery-branch fields, and then opens an address
 * picker filtered by that city; the chosen address fills the address field. The map button sends
 * whatever address text is shown to MapActivity. The isDialogShowed flag is shared by openDialog
 * and the dialog listeners: openDialog sets it and each listener clears it, so only one picker
 * opens at a time.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.custom.compound_edittext.GenericCompoundClickListener;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.activity.MapActivity;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog;

public class ReferenceWarehouseFragment extends Fragment implements GenericCompoundClickListener
        .ClickCompoundTextListener, OnLinkedViewInteraction {

    public static final String TAG = TaskPatternDetailFragment.class.getSimpleName();
    @BindView(R.id.label_text)
    TextView mLabelText;
    @BindView(R.id.ct_city)
    CompoundEditText mCtCity;
    @BindView(R.id.ct_branch)
    CompoundEditText mCtBranch;
    @BindView(R.id.ew_search_on_map)
    ImageButton mEwSearchOnMap;
    @BindView(R.id.ct_address)
    CompoundEditText mCtAddress;
    @BindView(R.id.ct_delivery_branch)
    CompoundEditText mCtDeliveryBranch;
    /**
     * True while a picker opened by this fragment is on screen; openDialog opens nothing while it
     * is set, and the done listeners clear it.
     */
    private boolean isDialogShowed;
    private Unbinder unbinder;
    /**
     * Reference of the last city chosen in the city dialog, passed as the filter to the address
     * dialog; it stays null until a city is picked, so tapping the address field first passes
     * null.
     */
    private Ref mCity;

    public ReferenceWarehouseFragment() {
    }

    public static ReferenceWarehouseFragment newInstance() {
        return new ReferenceWarehouseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_reference_warehouse, container, false);
        // Fills the @BindView fields from rootView; the Unbinder is kept so onDestroyView can
        // release them.
        unbinder = ButterKnife.bind(this, rootView);
        mCtCity.setHint(getString(R.string.msg_select_city));
        // Each listener calls back onClickCompoundText with its own view, which then picks the
        // dialog by view id.
        mCtCity.setOnEditTextClickListener(new GenericCompoundClickListener(mCtCity, this));
        mCtBranch.setOnEditTextClickListener(new GenericCompoundClickListener(mCtBranch, this));
        mCtAddress.setOnEditTextClickListener(new GenericCompoundClickListener(mCtAddress, this));
        mEwSearchOnMap.setOnClickListener(clickedView -> {
            // The address is read when the button is pressed, so it reflects the latest selection
            // or typed text.
            String address = mCtAddress.getText().toString();

            Intent mapActivityIntent = new Intent(getActivity(), MapActivity.class);
            mapActivityIntent.putExtra("map_address", address);
            startActivity(mapActivityIntent);
        });
        // Null means no new dialog: listeners are re-attached to any city or address dialog the
        // fragment manager already holds, so their results reach this view.
        setOnDialogDoneListener(null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * With a new CityDialog or AddressDialog, sets the matching listener on it together with this
     * fragment's TAG; with null, builds both listeners and sets them, without a tag, on whichever
     * of the two dialogs is found by its own tag.
     */
    private void setOnDialogDoneListener(DialogFragment dialogFragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (dialogFragment == null || dialogFragment instanceof CityDialog) {
            CityDialog.OnDialogDoneListener listener = (done, selCity) -> {
                // A null city means the dialog closed without a choice: only the flag is cleared
                // and no address dialog follows.
                if (selCity != null) {
                    mCity = selCity.getRef();
                    mCtCity.setText(selCity.description);
                    mCtDeliveryBranch.setText(selCity.getRegionalCenter().getName());
                    // The flag must be cleared before openDialog(2), otherwise its guard would
                    // still see a dialog showing and skip the address picker.
                    isDialogShowed = false;
                    openDialog(2);
                } else
                    isDialogShowed = false;
            };
            if (dialogFragment == null) {
                CityDialog dialog = (CityDialog) fm.findFragmentByTag(CityDialog.TAG);
                if (dialog != null)
                    dialog.setOnDialogDoneListener(listener);
            } else
                ((CityDialog) dialogFragment).setOnDialogDoneListener(listener, TAG);
        }
        if (dialogFragment == null || dialogFragment instanceof AddressDialog) {
            AddressDialog.OnDialogDoneListener listener = (done, addr) -> {
                // A null address leaves the field text as it was; the flag is cleared either way.
                if (addr != null) {
                    mCtAddress.setText(addr.getName());
                }
                isDialogShowed = false;
            };
            if (dialogFragment == null) {
                AddressDialog dialog = (AddressDialog) fm.findFragmentByTag(AddressDialog.TAG);
                if (dialog != null)
                    dialog.setOnDialogDoneListener(listener);
            } else
                ((AddressDialog) dialogFragment).setOnDialogDoneListener(listener, TAG);
        }
    }

    // dialogType 0 opens the city dialog, 2 the address dialog
    private void openDialog(int dialogType) {
        // A second tap while a picker is up does nothing here.
        if (!isDialogShowed) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            switch (dialogType) {
                case 0:
                    CityDialog cityDialog = CityDialog.newInstance();
                    cityDialog.addFilterIsInOpeningProgress(false);
                    setOnDialogDoneListener(cityDialog);
                    // tells the dialog which fragment opened it
                    cityDialog.setParentTag(TAG);
                    cityDialog.show(fm, CityDialog.TAG);
                    break;
                case 2:
                    AddressDialog addrDialog = AddressDialog.newInstance();
                    // Restricts the addresses to the stored city reference; see mCity for the case
                    // where no city was picked yet.
                    addrDialog.addFilterCityOfWarehouse(mCity);
                    setOnDialogDoneListener(addrDialog);
                    addrDialog.show(fm, AddressDialog.TAG);
                    break;
            }
            // prevents double-tapping compoundView and opening again next window
            isDialogShowed = true;
        }
    }

    @Override
    public void onClickCompoundText(View view) {
        // Only the city and address fields open pickers; clicks from any other view id fall
        // through the switch with no action.
        switch (view.getId()) {
            case R.id.ct_city:
                openDialog(0);
                break;
            case R.id.ct_address:
                openDialog(2);
                break;
        }
    }

    /**
     * Left empty: this fragment does nothing on these interface calls.
     */
    @Override
    public void updateView() {

    }

    @Override
    public void updateExchangeStatus(int status) {

    }
}
