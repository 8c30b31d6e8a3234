/*
 * Offers a street picker for one city: the user types into a search field, and after a pause
 * CommonRepository is queried for streets matching the text within that city. Picking a row, or a
 * single result whose name matches the typed text, reports the street to OnDialogDoneListener and
 * closes the dialog. onCreateDialog builds the AlertDialog and injects the repository, and onStart
 * wires the views once. A Handler debounces typing into mFilterTask, which runs fillItemList.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.streets.Streets;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogStreetsAdapter;
import np.ua.awis_mobile.util.ViewUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StreetsDialog extends DialogFragment {
    public static final String TAG = StreetsDialog.class.getName();


    private CatalogStreetsAdapter adapter;
    /**
     * Shown whenever the search holds fewer than two characters.
     */
    private ArrayList<Streets> emptyArrayList = new ArrayList<>();
    private Streets mObject = null;
    private ListView listView;
    private Dialog dialog;
    private EditText search;
    private Handler mHandler = new Handler();
    private OnDialogDoneListener callback;
    private String parentTag;
    private Ref city;
    /**
     * Holds the City filter that onStart sets; its where string is sent with each query.
     */
    private RestClientFilters restClientFilters = new RestClientFilters();
    private static final String FILTER_CITY = "City";


    /**
     * Static, so the initial search text is shared by every instance and is set by the latest
     * newInstance call.
     */
    private static String street;

    /**
     * Latest lowercased, trimmed search text; mFilterTask reads it when it runs, so a delayed
     * query uses the newest text.
     */
    private String text;

    /**
     * Only the most recent query is held; onDestroyView unsubscribes it so its results do not
     * reach a destroyed view.
     */
    private Subscription mSubscription;

    @Inject
    CommonRepository mCommonRepository;


    public StreetsDialog() {
    }

    public static StreetsDialog newInstance() {
        StreetsDialog dialog = new StreetsDialog();
        return dialog;
    }


    /**
     * City must be set before onStart, which puts it into the filter.
     */
    public static StreetsDialog newInstance(OnDialogDoneListener callback, String tag, Ref city, String street) {
        StreetsDialog dialog = newInstance();
        dialog.setOnDialogDoneListener(callback, tag);
        dialog.setCity(city);
        StreetsDialog.street = street;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_city, null));
        dialog = builder.create();

        // Injection happens here, so mCommonRepository is ready before onStart can schedule a
        // query.
        DaggerEventsComponent.builder().appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build().inject(StreetsDialog.this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewUtils.showKeyboardInDialog(dialog);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a later onStart for the same dialog the views are already wired, so setup is skipped
        // and no second watcher is added.
        if (search != null && search == dialog.findViewById(R.id.et_search)) {
            return;
        }

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ew_title_select_streets);

        restClientFilters.setFilter(FILTER_CITY, city);

        search = (EditText) dialog.findViewById(R.id.et_search);
        search.setTextSize(22);
        // Filled before the watcher is added, so the initial text does not start a query; the
        // cursor goes to its end.
        search.setText(street);

        search.setSelection(search.getText().length());

        listView = (ListView) dialog.findViewById(R.id.lv_items);

        adapter = new CatalogStreetsAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view, selectedItemPosition, l) -> {

            Streets streets = adapter.getItem(selectedItemPosition);

            mObject = streets;

            if (callback != null)
                callback.onDialogDone(false, streets);

            StreetsDialog.this.dismiss();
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


                // Debounce: each edit cancels the pending query and, for two or more characters,
                // schedules a new one 1400 ms later, so typing "sh" and then "she" within that
                // time runs only the query for "she".
                mHandler.removeCallbacks(mFilterTask);


                text = search.getText().toString().toLowerCase(Locale.getDefault()).trim();


                if (text.length() >= 2) {
                    mHandler.postDelayed(mFilterTask, 1400);
                } else {
                    // Under two characters the list is emptied and the empty view is detached, so
                    // it does not show.
                    listView.setEmptyView(null);
                    adapter.setListObjects(emptyArrayList);
                    listView.invalidate();
                }
            }
        });
        final ImageButton btnDismiss = (ImageButton) dialog.findViewById(R.id.btn_dismiss_dialog);
        btnDismiss.setOnClickListener(view -> StreetsDialog.this.dismiss());
    }

    public void setCity(Ref city) {
        this.city = city;
    }

    public void setOnDialogDoneListener(OnDialogDoneListener callback, String tag) {
        this.callback = callback;
        this.parentTag = tag;
    }


    private Runnable mFilterTask = () -> {

        fillItemList(text);

    };

    private void fillItemList(String text) {

        // Skipped if the fragment is no longer attached when the delayed task fires.
        if (isAdded()) {

            String where = restClientFilters.getWhereString();

            // The query runs on the io scheduler and results arrive on the main thread; errors are
            // only printed.
            mSubscription = mCommonRepository.getStreets(where, text).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(streets -> {
                // Checked again, since the fragment may detach while the request is in progress.
                if (isAdded()) {


                    // A lone result whose lowercased, trimmed name equals the typed text is taken
                    // at once; typing "park" matches a single result named "Park ".
                    if (streets.size() == 1 && streets.get(0).getRef().getName().toLowerCase(Locale.getDefault()).trim().equals(text)) {
                        if (callback != null) {
                            callback.onDialogDone(false, streets.get(0));
                        }

                        // State loss is allowed because the result may arrive after the activity
                        // has saved its state.
                        StreetsDialog.this.dismissAllowingStateLoss();

                    } else {

                        // The empty view is attached only now, so it shows when a query returns no
                        // streets.
                        listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));
                        adapter.setListObjects(streets);

                    }
                }
            }, Throwable::printStackTrace);
        }

    }

    public String getParentTag() {
        return parentTag;
    }


    public interface OnDialogDoneListener {

        void onDialogDone(boolean backPressed, Streets items);
    }

    @Override
    public void onDestroyView() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling dismisses without a state check, and no listener is called.
        StreetsDialog.this.dismissAllowingStateLoss();
    }
}
