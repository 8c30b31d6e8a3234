/*
 * Shows a two-tab address picker: the first tab lists door addresses limited by counterparty, the
 * second lists warehouse offices limited by city. Both lists load from CommonRepository on an io
 * thread and are shown on the main thread. Callers set the filters with addFilterCounterparty and
 * addFilterCityOfWarehouse before showing the dialog, and each request drops the other tab's key
 * from the value returned by makeCopy. Typing in a tab's search box posts a delayed Runnable on
 * that tab's Handler. Picking a row reports its Ref through OnDialogDoneListener and dismisses.
 * Views and listeners are wired once, in the first onStart, after onCreateDialog has built the
 * dialog and run the injection.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.address.AddressListItem;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogAddressAdapter;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = AddressDialog.class.getName();
    /**
     * Built in onCreateDialog, then used by onStart and by the load callbacks to find views.
     */
    private Dialog dialog;
    /**
     * May be null, and every report checks it before calling.
     */
    private OnDialogDoneListener callback;
    /**
     * Only handed back by getParentTag; nothing else in this class reads it.
     */
    private String parentTag;
    /**
     * Null until the first onStart, and its non-null value stops later onStart calls from wiring
     * the views again.
     */
    private TabHost tabs;
    private ListView listView;
    /**
     * Приватный обработчик для фильтрации списков
     */
    private Handler mHandlerAddresses = new Handler();
    /**
     * Kept apart from mHandlerAddresses so that cancelling one tab's pending search leaves the
     * other tab's search in place.
     */
    private Handler mHandlerWarehouses = new Handler();

    /**
     * Поле для ввода строки для фильтрации на списке
     */
    private CompoundEditText search;
    private CompoundEditText searchWarehouses;

    /**
     * Backs the doors list; adapterWarehouses backs the offices list.
     */
    private CatalogAddressAdapter adapter;
    private CatalogAddressAdapter adapterWarehouses;

    /**
     * Фильтры для разных типов каталогов
     */
    private static final String FILTER_COUNTER_PARTY = "Counterparty";
    /**
     * Each request removes one of these two keys, so the doors tab uses only the counterparty and
     * the offices tab only the city.
     */
    private static final String FILTER_CITY_OF_WAREHOUSE = "CityOfWarehouse";
    /**
     * Package-visible so the members injector can assign it; it is null until onCreateDialog runs
     * the injection.
     */
    @Inject
    CommonRepository mCommonRepository;
    /**
     * Rebuilt on every offices request; only getWarehousesAddresses writes it.
     */
    private RestClientFilters mLocalFilter;
    /**
     * Last lower-cased search text, written by both search boxes. The delayed filter tasks read
     * their own box instead.
     */
    private String text;

    /**
     * Creates a dialog with no callback and no filters.
     */
    public static AddressDialog newInstance() {
        return new AddressDialog();

    }

    /**
     * The callback and parentTag go into fields, not into the arguments bundle.
     */
    public static AddressDialog newInstance(final OnDialogDoneListener callback, final String parentTag) {
        final AddressDialog dialog = newInstance();
        dialog.setOnDialogDoneListener(callback, parentTag);
        return dialog;
    }

    /**
     * Holds the filters from the add methods; both loaders and the add button read it.
     */
    private RestClientFilters restClientFilters = new RestClientFilters();

    /**
     * Read by the doors request and passed on to AddressDetailsDialog.
     */
    public void addFilterCounterparty(Ref counterparty) {
        restClientFilters.setFilter(FILTER_COUNTER_PARTY, counterparty);
    }

    /**
     * Read by the offices request and passed on to AddressDetailsDialog.
     */
    public void addFilterCityOfWarehouse(Ref city) {
        restClientFilters.setFilter(FILTER_CITY_OF_WAREHOUSE, city);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_adress, (ViewGroup) getView());
        builder.setView(view);
        dialog = builder.create();
        // Injection runs here, before onStart, so mCommonRepository is set before the first
        // getAllAddresses call.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Asks ViewUtils to show the keyboard for the dialog; the content itself comes from the
        // dialog built in onCreateDialog.
        ViewUtils.showKeyboardInDialog(dialog);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        final TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.title_select_address);
        // onStart runs each time the dialog becomes visible, and this guard limits the tab setup,
        // the listeners and the first load to the first run.
        if (tabs == null) {
            tabs = (TabHost) dialog.findViewById(R.id.tabHost);
            tabs.setup();
            // Index 0 is the doors page and index 1 the offices page, and getAllAddresses depends
            // on this order.
            final TabHost.TabSpec spec1 = tabs.newTabSpec("tag1");
            spec1.setContent(R.id.tab1);
            spec1.setIndicator(getString(R.string.ew_title_doors));
            tabs.addTab(spec1);
            final TabHost.TabSpec spec2 = tabs.newTabSpec("tag2");
            spec2.setContent(R.id.tab2);
            spec2.setIndicator(getString(R.string.ew_title_offices));
            tabs.addTab(spec2);
            final TabWidget mTabWidget = tabs.getTabWidget();
            for (int i = 0; i < mTabWidget.getChildCount(); i++) {
                final View rl = mTabWidget.getChildAt(i);
                final TextView tabTextView = (TextView) rl.findViewById(android.R.id.title);
                // Only tab children that contain the standard title view get the custom background
                // and text color.
                if (null != tabTextView) {
                    rl.setBackgroundResource(R.drawable.ew_apptheme_tab_indicator_holo);
                    tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.icons));
                }
            }
            // адреса у дверей
            search = (CompoundEditText) dialog.findViewById(R.id.catalog_search_address);
            search.setFocusableEditText(true);
            // Empties the doors box and reloads the current tab with no search text.
            search.setOnClearListener(() -> {
                        search.setText("");
                        getAllAddresses(tabs.getCurrentTab());
                    }
            );
            // устанавливаю размер шрифта
            search.setTextSize(22);
            // Every tab switch reloads the newly shown tab unfiltered.
            tabs.setOnTabChangedListener(tabId -> getAllAddresses(tabs.getCurrentTab()));
            // The result is delivered through observeOn on the main thread after onStart returns,
            // so listView and adapter, which are set just below, are in place when the doors
            // callback uses them.
            getAllAddresses(tabs.getCurrentTab());
            listView = (ListView) dialog.findViewById(R.id.catalog_list_view_address);
            adapter = new CatalogAddressAdapter(getActivity());
            listView.setAdapter(adapter);
            // Reports the tapped row's Ref with isClosing false, hides the keyboard and dismisses
            // the dialog.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                        mObject = adapter.getItem(position);
                        if (callback != null) {
                            callback.onDialogDone(false, mObject.getRef());
                        }
                        ViewUtils.hideKeyboard(search, getActivity());
                        dismiss();
                    }
            );

            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    text = search.getText().toString().toLowerCase(Locale.getDefault());
                    // Cancels any pending doors search, so only the last edit in a 1400 ms pause
                    // sends a request.
                    mHandlerAddresses.removeCallbacks(mFilterTaskAddresses);
                    if (null != text) {
                        // Needs at least 3 characters: "ab" clears the list at once, while "abc"
                        // sends a request after 1400 ms with no further typing.
                        if (text.length() >= 3) {
                            mHandlerAddresses.postDelayed(mFilterTaskAddresses, 1400L);
                        } else adapter.setListObjects(emptyArrayList);
                    }

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }
            });
            // Отделения
            searchWarehouses = (CompoundEditText) dialog.findViewById(R.id.catalog_search_office);
            searchWarehouses.setFocusableEditText(true);
            // Empties the offices box and reloads whichever tab is current with no search text.
            searchWarehouses.setOnClearListener(() -> {
                        searchWarehouses.setText("");
                        getAllAddresses(tabs.getCurrentTab());
                    }
            );

            final ListView mListWarehouses = (ListView) dialog.findViewById(R.id.catalog_list_view_office);
            // The ListView shows this view while adapterWarehouses has no rows.
            mListWarehouses.setEmptyView(dialog.findViewById(R.id.empty_list_item_warehouses));
            adapterWarehouses = new CatalogAddressAdapter(getActivity());
            mListWarehouses.setAdapter(adapterWarehouses);
            // Same selection flow as the doors list, except that it hides the keyboard from the
            // offices box.
            mListWarehouses.setOnItemClickListener((parent, view, position, id) -> {
                        mObject = adapterWarehouses.getItem(position);
                        if (callback != null) {
                            callback.onDialogDone(false, mObject.getRef());
                        }
                        ViewUtils.hideKeyboard(searchWarehouses, getActivity());
                        dismiss();
                    }
            );

            searchWarehouses.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    text = searchWarehouses.getText().toString().toLowerCase(Locale.getDefault());
                    mHandlerWarehouses.removeCallbacks(mFilterTaskWarehouses);
                    if (null != text) {
                        // Any non-empty text schedules a search: "a" sends a request after 1400
                        // ms, and deleting the last character clears the list.
                        if (text.length() > 0) {
                            mHandlerWarehouses.postDelayed(mFilterTaskWarehouses, 1400L);
                        } else if (text.length() == 0) {
                            adapterWarehouses.setListObjects(emptyArrayList);
                        }

                    }

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }
            });
            final Button mButton = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
            // Both buttons are handled in onClick, which tells them apart by view id.
            mButton.setOnClickListener(this);
            final ImageButton btnAdd = (ImageButton) dialog.findViewById(R.id.ew_btn_add);
            btnAdd.setOnClickListener(this);
            // Hides the keyboard through the doors search box on every dismissal, whichever tab
            // was open.
            dialog.setOnDismissListener(dialog -> ViewUtils.hideKeyboard(search, getActivity()));
            ViewUtils.showKeyboardInDialogAlways(dialog);
        }

    }

    private ArrayList<AddressListItem> emptyArrayList = new ArrayList<>();
    /**
     * Выбранный объект
     */
    private AddressListItem mObject = null;


    public void setOnDialogDoneListener(final OnDialogDoneListener callback, final String parentTag) {
        this.callback = callback;
        this.parentTag = parentTag;
    }

    public void setOnDialogDoneListener(final OnDialogDoneListener callback) {
        setOnDialogDoneListener(callback, null);
    }

    /**
     * Maps a tab index to its loader with an empty search string. Indexes other than 0 and 1 load
     * nothing.
     */
    private void getAllAddresses(int currentTab) {
        switch (currentTab) {
            case 0:
                getDoorsAddresses("");
                break;
            case 1:
                getWarehousesAddresses("");
                break;
            default:
                break;
        }
    }

    /**
     * Loads offices that match filter, using only the city filter. isAdded guards both the start
     * and the result, so a response that arrives after dismissal does nothing.
     */
    private void getWarehousesAddresses(final String filter) {
        // Проверяем наличие фрагмента
        if (isAdded()) {

            // Генерируем фильтр по городу
            mLocalFilter = restClientFilters.makeCopy();
            // Removing the counterparty key here, and the city key in getDoorsAddresses, keeps
            // each tab to a single filter.
            mLocalFilter.removeFilter(FILTER_COUNTER_PARTY);
            final String cityFilter = mLocalFilter.getWhereString();

            // Sends the same fixed 100 and "1" arguments as the doors request.
            mCommonRepository.getAddressListItems(cityFilter, filter, String.valueOf(100), "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        if (isAdded()) {
                            // With an empty box the list is cleared and the rows are then
                            // appended; with text the rows replace the list. In both cases an
                            // empty result leaves the list empty.
                            if (searchWarehouses.getText().length() == 0) {
                                if (adapterWarehouses != null) {
                                    adapterWarehouses.setListObjects(new ArrayList<>());
                                }
                                if (list.size() != 0) adapterWarehouses.addListObjects(list);
                            } else {
                                adapterWarehouses.setListObjects(list);
                            }
                            // After each load, focus goes back to the offices search box and the
                            // keyboard is requested.
                            searchWarehouses.requestFocus();
                            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(searchWarehouses, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, throwable -> {
                        // A failure only shows a short toast, and the rows already shown stay.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.error_get_data, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void getDoorsAddresses(final String filter) {
        // Проверяем наличие фрагмента
        if (isAdded()) {
            final RestClientFilters doorsFilter = restClientFilters.makeCopy();
            doorsFilter.removeFilter(FILTER_CITY_OF_WAREHOUSE);
            // Генерируем фильтр без города склада
            final String doorsFilterString = doorsFilter.getWhereString();
            mCommonRepository.getAddressListItems(doorsFilterString, filter, String.valueOf(100), "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        if (isAdded()) {
                            // The empty view is attached when the first result arrives, not during
                            // setup.
                            listView.setEmptyView(dialog.findViewById(R.id.empty_list_item_address));
                            adapter.setListObjects(list);
                        }
                    }, throwable -> {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.error_get_data, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    // Интерфейс для передачи действия обратно, во фрагмент.
    public interface OnDialogDoneListener {
        /**
         * isClosing is true when the user backs out, and then resultRef is null; false carries the
         * picked row's Ref.
         */
        void onDialogDone(boolean isClosing, Ref resultRef);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_dialog:
                // Отменяем обработку
                if (callback != null) {
                    // Tells the caller the selection was abandoned before closing.
                    callback.onDialogDone(true, null);
                }
                dismiss();
                break;
            case R.id.ew_btn_add:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Ref counterparty = (Ref) restClientFilters.getFilterByKey(FILTER_COUNTER_PARTY);
                Ref city = (Ref) restClientFilters.getFilterByKey(FILTER_CITY_OF_WAREHOUSE);
                // Passes the doors search text even when the offices tab is open, so text typed in
                // the offices box is not carried over.
                AddressDetailsDialog detailsDialog = AddressDetailsDialog.newInstance(callback, counterparty, city, search.getText().toString());
                detailsDialog.show(fm, "dialog");
                dismiss();
                break;
        }

    }

    /**
     * Posted with a 1400 ms delay. Each task reads its own search box at run time.
     */
    private Runnable mFilterTaskAddresses = new Runnable() {
        public void run() {
            getDoorsAddresses(search.getText().toString().toLowerCase(Locale.getDefault()));
        }
    };
    /**
     * Lower-cases the offices text the same way the doors task does.
     */
    private Runnable mFilterTaskWarehouses = new Runnable() {
        public void run() {
            getWarehousesAddresses(searchWarehouses.getText().toString().toLowerCase(Locale.getDefault()));
        }
    };

    public String getParentTag() {
        return parentTag;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // dismissAllowingStateLoss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }


}
