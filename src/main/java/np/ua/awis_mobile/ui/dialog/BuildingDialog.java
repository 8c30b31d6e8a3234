/*
 * Lets the user search the building catalog and pick one, or switch to BuildingDetailsDialog to
 * create one. Each edit cancels the pending search and, when the text is not empty, schedules
 * mFilterTask 1400 ms later. mFilterTask queries the repository with the filter's where string and
 * the lowercased text, then fills the list. Tapping an item passes it to the listener and closes
 * the dialog. The add button passes the same listener, the street filter and the typed text to
 * BuildingDetailsDialog, so the listener gets either a picked or a newly created building.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.buildings.Buildings;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogBuildingsAdapter;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuildingDialog extends DialogFragment {

    public static final String TAG = "np.ua.awis_mobile.ui.dialog.BuildingDialog";

    /**
     * Key under which addFilterStreet stores the street Ref; the add button reads it back with the
     * same key.
     */
    private static final String FILTER_STREET = "Street";

    @Inject CommonRepository mCommonRepository;

    private ListView listView;

    private CompoundEditText search;

    private CatalogBuildingsAdapter adapter;

    /**
     * getWhereString is called on every request, so a filter added with addFilterStreet applies
     * from the next search on.
     */
    private RestClientFilters restClientFilters = new RestClientFilters();

    /**
     * Runs mFilterTask on the thread that built the fragment, and lets pending searches be
     * cancelled on each edit.
     */
    private Handler mHandler = new Handler();

    private Buildings mObject = null;

    /**
     * Latest lowercased search text; mFilterTask reads it when it fires, not when it is scheduled.
     */
    private String text;

    private Dialog dialog;


    public static BuildingDialog newInstance() {

        return new BuildingDialog();
    }

    public static BuildingDialog newInstance(OnDialogDoneListener callback, String parentTag) {

        BuildingDialog fragment = newInstance();

        fragment.setOnDialogDoneListener(callback, parentTag);

        return fragment;
    }

    public void addFilterStreet(Ref ref) {

        restClientFilters.setFilter(FILTER_STREET, ref);
    }

    private OnDialogDoneListener callback;

    private String parentTag;

    public void setOnDialogDoneListener(OnDialogDoneListener callback, String parentTag) {

        this.callback = callback;

        this.parentTag = parentTag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        builder.setView(inflater.inflate(R.layout.dialog_buildings, null));

        dialog = builder.create();

        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build().inject(this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // DialogFragment creates the dialog before calling onCreateView, so the dialog field is
        // already set here.
        ViewUtils.showKeyboardInDialog(dialog);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);

        title.setText(R.string.ew_title_select_buildings);

        search = (CompoundEditText) dialog.findViewById(R.id.catalog_search);

        search.setFocusableEditText(true);

        listView = (ListView) dialog.findViewById(R.id.catalog_list_view);

        adapter = new CatalogBuildingsAdapter(getActivity());

        listView.setAdapter(adapter);

        // Without a listener the dialog still closes, but the tapped building goes nowhere.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            mObject = adapter.getItem(position);

            if (callback != null) {

                callback.onDialogDone(false, mObject);
            }

            dismiss();
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale before it is sent, so "Mira" and "mira"
                // produce the same request.
                text = search.getText().toString().toLowerCase(Locale.getDefault());

                // Debounce the search request while the user is typing
                mHandler.removeCallbacks(mFilterTask);

                // Example: typing "1" and then "12" less than 1400 ms apart sends one request for
                // "12". Clearing the field cancels the pending request but keeps the last results.
                if (text.length() >= 1) {

                    mHandler.postDelayed(mFilterTask, 1400);

                }
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.ew_select_ok);

        // Picking happens by tapping a list item, so the OK button of the shared layout is hidden.
        buttonOK.setVisibility(View.GONE);

        search.setInputType(InputType.TYPE_CLASS_TEXT);

        dialog.findViewById(R.id.ew_btn_add).setOnClickListener(view -> {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            Ref street = (Ref) restClientFilters.getFilterByKey(FILTER_STREET);

            // Passes the raw text, not the lowercased text, so the new building keeps the user's
            // casing.
            BuildingDetailsDialog buildingDetailsDialog = BuildingDetailsDialog.newInstance(callback, street, search.getText().toString());

            buildingDetailsDialog.show(fragmentManager, "dialog");

            dismiss();
        });

        dialog.findViewById(R.id.btn_dismiss_dialog).setOnClickListener(view -> dismiss());
    }

    /**
     * Kept in a field so removeCallbacks can match the same Runnable that postDelayed scheduled.
     */
    private Runnable mFilterTask = () -> getBuildings(text);

    private void getBuildings(String text) {
        // The delayed task can fire after the dialog has closed; then no request is made.
        if (isAdded()) {

            String where = restClientFilters.getWhereString();

            // Errors are only printed to the log, and the list keeps its previous contents.
            mCommonRepository.getBuildings(where, text).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(buildings -> {
                                if (isAdded()) {
                                    // The empty view is attached only once a response arrives, so
                                    // nothing says "empty" before the first search.
                                    listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));

                                    adapter.setListObjects(buildings);
                                }
                            },
                            Throwable::printStackTrace);
        }
    }

    public interface OnDialogDoneListener {

        /**
         * At every call site shown, cancelled is false and object is the picked or created
         * building.
         */
        void onDialogDone(boolean cancelled, Buildings object);
    }

    /**
     * Returns the tag given to setOnDialogDoneListener; nothing in this class reads it.
     */
    public String getParentTag() {

        return parentTag;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        dismissAllowingStateLoss();
    }
}
