/*
 * Lets the user create a new building on a given street and hand it back to the caller. The text
 * field starts with the number passed to newInstance, and each edit is copied into a Buildings
 * object bound to that street. OK sends the object through CommonRepository.createBuilding on an
 * IO thread while a non-cancelable progress dialog is shown. On success the listener gets the
 * returned building with cancelled=false and the dialog closes; on failure a toast appears and the
 * dialog stays open. onDestroy unsubscribes any pending request and closes the progress dialog.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.buildings.Buildings;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.util.AwisToast;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuildingDetailsDialog extends DialogFragment {

    public static final String TAG = "np.ua.awis_mobile.ui.dialog.BuildingDetailsDialog";

    @Inject CommonRepository mCommonRepository;

    private LightProgressDialog mProgressDialog;

    private Subscription mSubscription;

    /**
     * Static, so every instance shares it and each newInstance call overwrites it; onStart reads
     * it only on the first start.
     */
    private static String number;

    /**
     * Created on the first onStart and kept afterwards, so text typed before a stop and restart is
     * not lost.
     */
    private Buildings mBuilding;
    private Ref street;

    private Dialog dialog;

    public static BuildingDetailsDialog newInstance(BuildingDialog.OnDialogDoneListener callback, Ref street, String s) {
        BuildingDetailsDialog fragment = new BuildingDetailsDialog();

        fragment.setOnDialogDoneListener(callback);

        fragment.setStreet(street);

        number = s;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system restores has lost its callback and street (newInstance sets them,
        // and they are not saved), so it closes; the building list opens a new one.
        if (callback == null) dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        builder.setView(inflater.inflate(R.layout.dialog_buildings, null));

        dialog = builder.create();

        // The repository is injected only here, so mCommonRepository stays null until
        // onCreateDialog has run; only the OK handler set in onStart uses it.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so the views inflated into the AlertDialog can be found
        // only after that call.
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.ew_title_enter_buildings);

        ImageButton buttonAdd = ((ImageButton) dialog.findViewById(R.id.ew_btn_add));

        // The layout is shared with BuildingDialog, where this button opens the present dialog, so
        // it is hidden here.
        buttonAdd.setVisibility(View.GONE);

        // A new Buildings is built on the first start and bound to the street passed to newInstance.
        boolean firstStart = mBuilding == null;

        if (firstStart) {
            mBuilding = new Buildings();

            mBuilding.setStreet(street);
        }

        CompoundEditText mSearch = (CompoundEditText) dialog.findViewById(R.id.catalog_search);

        // Each keystroke replaces the whole description, so mBuilding always holds the field's
        // current text when OK is pressed.
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBuilding.description = s.toString();

            }
        });

        mSearch.setFocusableEditText(true);

        mSearch.setEnabledEditText(true);

        // The text is set after the watcher is attached, so the initial number also reaches
        // mBuilding.description; on later starts the field keeps what the user typed.
        if (firstStart) {
            mSearch.setText(number);
        }

        dialog.findViewById(R.id.btn_dismiss_dialog).setOnClickListener(view -> dismiss());

        dialog.findViewById(R.id.ew_select_ok).setOnClickListener(view -> {

            // A non-cancelable progress dialog covers the screen, so OK cannot be pressed again
            // while the request is running.
            mProgressDialog = new LightProgressDialog(getActivity());

            mProgressDialog.setCancelable(false);

            mProgressDialog.show();

            mSubscription = mCommonRepository.createBuilding(mBuilding).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(object -> {
                                // The result can arrive after the fragment has been detached; then
                                // neither the views nor the listener are touched.
                                if (isAdded()) {

                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();

                                        mProgressDialog = null;
                                    }

                                    callback.onDialogDone(false, object);

                                    dismiss();
                                }
                            },
                            throwable -> {
                                if (isAdded()) {

                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();

                                        mProgressDialog = null;
                                    }

                                    // The dialog is not dismissed on failure, so the user can
                                    // press OK again with the same text.
                                    AwisToast.makeText(getActivity(), "Помилка", Toast.LENGTH_SHORT).show();
                                }

                            });
        });

    }

    public void setStreet(Ref street) {

        this.street = street;
    }

    private BuildingDialog.OnDialogDoneListener callback;

    public void setOnDialogDoneListener(BuildingDialog.OnDialogDoneListener callback) {

        this.callback = callback;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        // Back press or an outside tap closes the fragment; the state-loss variant lets it close
        // even after the activity state was saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Cancels a running request so its handlers cannot fire on a destroyed fragment, and
        // closes the progress dialog so its window is not left open.
        if (mSubscription != null) {
            mSubscription.unsubscribe();

            mSubscription = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();

            mProgressDialog = null;
        }

        super.onDestroy();
    }

}
