/*
 * Lets the user find a counterparty by phone, name, EDRPOU or loyalty card number and hands the
 * chosen row back through OnDialogDoneListener. onStart wires the title, the four tabs, the search
 * field and the result list, and it reads isThirdPerson and showOnStart, so the setters must be
 * called before the dialog starts. The search field's text watcher reads mTypeOfSearch, updates
 * the shared restClientFilters and calls getCounterParties. That method queries CommonRepository
 * off the main thread and fills the adapter. Selecting a tab switches the mode by setting
 * mTypeOfSearch, the input type and the hint. Picking a row reports its refs and the last valid
 * phone; the cancel button and cancelling the dialog report isCanceled true with null data.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyListItem;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogCounterpartiesAdapter;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  Класс диалога для заполнения поля "Контрагент".
 */

public class CounterpartyDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = CounterpartyDialog.class.getName();
    /**
     * Keys under which values are stored in restClientFilters, whose where-string goes with every
     * query.
     */
    private static final String FILTER_CAN_BE_THIRDPERSON = "CanBeThirdPerson";
    private static final String FILTER_CITY = "ParentCity";
    private static final String FILTER_PHONE = "Phone";
    private static final String FILTER_EDRPO = "EDRPOU";
    private static final String FILTER_LOYALTY_CARD = "LoyaltyCardNumber";
    /**
     * Filled by the Dagger component built in onCreateDialog, before onStart can trigger a query.
     */
    @Inject
    CommonRepository mCommonRepository;
    private ViewPager viewPager;
    private ListView listView;
    private TextView emptyText;
    private CompoundEditText search;
    /**
     * The search view that already carries the text watcher, so a repeated onStart does not attach
     * a second watcher to the same view.
     */
    private CompoundEditText mWatchedSearch;
    /**
     * Lower-cased current search text; mFilterTask reads this field when it runs, not when it was
     * posted.
     */
    private String text;
    private Dialog dialog;
    private String parentTag;
    /**
     * These wrap the fallback hint in a link-styled line under the no-results message; the click
     * is handled by onClick through the TextView's own listener.
     */
    private final String TAG_A_CLOSE = "</a>";
    private final String TAG_A_OPEN = "<br/> <a href=#>";
    /**
     * Prefix put into the phone field whenever it is empty or loses a valid prefix.
     */
    private final String PHONE_CODE_START = "+38";
    private CatalogCounterpartiesAdapter adapter;
    private OnDialogCitySelectListener callbackCitySelect;
    private OnDialogDoneListener callback;
    private CounterpartyListItem mObject = null;
    private RestClientFilters restClientFilters = new RestClientFilters();
    /**
     * Handler that holds the delayed name query so that later keystrokes can cancel it.
     */
    private Handler mHandler = new Handler();
    private boolean showOnStart = false;
    private boolean isThirdPerson = false;
    private boolean isShowCity = true;
    /**
     * True only after the phone branch of the watcher saw nine digits past the prefix; while it is
     * false, the Done key shows an error toast.
     */
    private boolean isValidPhoneNumber = false;
    private TypeSearch mTypeOfSearch = TypeSearch.PHONE;
    /**
     * Last valid phone that was sent as a filter; it is passed to onDialogDone and stays null if
     * none was entered.
     */
    private String phoneNumber;
    /**
     * Last text with a recognised prefix, valid or not, restored when the user returns to phone
     * search.
     */
    private String tempPhoneNumber;
    /**
     * Delayed name query, posted 1400 ms after the last change.
     */
    private Runnable mFilterTask = () -> getCounterParties(text);

    public CounterpartyDialog() {
    }

    public static CounterpartyDialog newInstance() {
        return new CounterpartyDialog();
    }

    /**
     * Builds the dialog from the layout and runs injection here, so the repository exists before
     * onStart; every later findViewById goes through the dialog field.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_counterparty, (ViewGroup) getView());
        builder.setView(view);
        dialog = builder.create();

        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewUtils.showKeyboardInDialog(dialog);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs on every start, so views and listeners are bound again each time. setSearchButton
     * resets the field to phone mode, and a third-person dialog then switches it to name search.
     */
    @Override
    public void onStart() {
        super.onStart();
        setToolBar();
        setTabs();
        setSearchButton();
        setListView();
        if(isThirdPerson){
            mTypeOfSearch = TypeSearch.NAME;
            search.setInputType(InputType.TYPE_CLASS_TEXT);
            search.setText("");
            search.setHint(getActivity().getResources().getString(R.string.counter_party_hint));
            isShowCity = false;
        }
        Button button = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
        button.setOnClickListener(this);
        // Runs a first query with only the filters set by the add methods and no name, limited to
        // 100 rows.
        if(showOnStart){
            getCounterParties("");
        }
    }

    public void setShowCity(boolean isShowCity){
        this.isShowCity = isShowCity;
    }

    /**
     * The tag is shared with setOnDialogDoneListener, so whichever of the two is called last
     * decides it.
     */
    public void setCitySelectListener(OnDialogCitySelectListener callback, String parentTag){
        this.callbackCitySelect = callback;
        this.parentTag = parentTag;
    }

    public void setThirdPerson(boolean isThirdPerson){
        this.isThirdPerson = isThirdPerson;
    }

    public void setShowOnStart(boolean showOnStart){
        this.showOnStart = showOnStart;
    }

    /**
     * A phone, EDRPOU or loyalty search later clears this filter; a name search keeps it.
     */
    public void addFilterCanBeThirdPerson(boolean value){
        restClientFilters.setFilter(FILTER_CAN_BE_THIRDPERSON, value);
    }


    public void addFilterCity(Ref ref){
        restClientFilters.setFilter(FILTER_CITY, ref);
    }


    public void setOnDialogDoneListener(OnDialogDoneListener callback, String parentTag) {
        this.callback = callback;
        this.parentTag = parentTag;
    }



    /**
     * Passes a null tag, which overwrites any tag set earlier.
     */
    public void setOnDialogDoneListener(OnDialogDoneListener callback) {
        setOnDialogDoneListener(callback, null);
    }

    public void setToolBar() {
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.title_select_counter_party);
    }

    public void setListView() {
        listView = (ListView) dialog.findViewById(R.id.catalog_list_view);
        adapter = new CatalogCounterpartiesAdapter(getActivity());
        listView.setAdapter(adapter);
        // A tap sends the row's ref, default address, contact person and phone under the
        // listener's keys, plus phoneNumber, then closes the dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mObject = adapter.getItem(position);

            HashMap<String, Object> result = new HashMap<>();
            result.put(OnDialogDoneListener.REF_COUNTER_PARTY, mObject.getRef());
            result.put(OnDialogDoneListener.REF_DEFAULT_ADDRESS, mObject.getDefaultAddress());
            result.put(OnDialogDoneListener.REF_DEFAULT_CONTACT_PERSON, mObject.getDefaultContactPerson());
            result.put(OnDialogDoneListener.REF_DEFAULT_PHONE, mObject.getDefaultPhone());

            if (CounterpartyDialog.this.callback != null) {
                CounterpartyDialog.this.callback.onDialogDone(false, result, phoneNumber);
            }

            dismiss();

        });
        emptyText = (TextView) dialog.findViewById(R.id.empty_list_item);
        emptyText.setOnClickListener(this);
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.ew_title_no_results_try_by_name) + TAG_A_CLOSE));
    }

    /**
     * On the first start the +38 prefix is set before the watcher is attached, so it fires no
     * query. On later starts the watcher sees +38, finds no digits past the prefix and stays idle.
     */
    public void setSearchButton() {
        search = (CompoundEditText) dialog.findViewById(R.id.catalog_search);
        mTypeOfSearch = TypeSearch.PHONE;
        search.setFocusableEditText(true);
        search.setText(PHONE_CODE_START);
        search.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Only warns when Done is pressed in phone mode on an unfinished number; returning false
        // leaves the key to its default handling.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (search.getInputType() == InputType.TYPE_CLASS_PHONE) {
                    if (!isValidPhoneNumber) {
                        AwisToast.makeText(getActivity(), R.string.message_error_wrong_phone_number_format, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        });


        search.setInputType(InputType.TYPE_CLASS_PHONE);
        if (search == mWatchedSearch) {
            return;
        }
        mWatchedSearch = search;
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change first cancels a pending name query, so neither further typing nor a
                // switch of mode lets a stale query run.
                text = search.getText().toString().toLowerCase(Locale.getDefault());
                mHandler.removeCallbacks(mFilterTask);
                if(text != null) {
                    if (mTypeOfSearch == TypeSearch.LOYALTY_CARD) {
                        // Loyalty card and EDRPOU queries fire at once, but only at exactly 8 and
                        // 10 characters; other lengths leave the list as it was.
                        if (text.length() == 8) {
                            // clear() also drops the third-person and city filters set through the
                            // add methods.
                            restClientFilters.clear();
                            restClientFilters.setFilter(FILTER_LOYALTY_CARD, text);
                            getCounterParties(text);
                        }
                    } else if (mTypeOfSearch == TypeSearch.EDRPO) {
                        if (text.length() == 10) {
                            restClientFilters.clear();
                            restClientFilters.setFilter(FILTER_EDRPO, text);
                            getCounterParties(text);
                        }
                    } else if (mTypeOfSearch == TypeSearch.PHONE) {
                        // The text must start with +380, +38, 380, 80 or 0.
                        String PHONE_PATTERN = "^([+]380|[+]38|380|80|0)";
                        Pattern pattern = Pattern.compile(PHONE_PATTERN);
                        Matcher matcher = pattern.matcher(text);
                        if (text.length() >= 3 && matcher.find() && !matcher.group().isEmpty()) {
                            tempPhoneNumber = text;
                            // Number without the country/operator prefix must have 9 digits
                            String textClear = text.replaceFirst("^[+]?3?8?0?", "");
                            // Example: "+380671234567" and "0671234567" both reduce to "671234567"
                            // and trigger a query, while "+38" alone reduces to an empty string
                            // and stays invalid.
                            if (textClear.length() == 9) {
                                phoneNumber = text;
                                restClientFilters.clear();
                                restClientFilters.setFilter(FILTER_PHONE, text);
                                getCounterParties(text);
                                isValidPhoneNumber = true;
                            } else {
                                isValidPhoneNumber = false;
                            }
                        } else if (search.getInputType() == InputType.TYPE_CLASS_PHONE) {
                            search.setText(PHONE_CODE_START);
                            isValidPhoneNumber = false;
                        }
                    } else {
                        // A name search needs at least 3 characters and runs 1400 ms after the
                        // last change.
                        if (text.length() >= 3) {
                            // A name search drops the filter that a phone, EDRPOU or loyalty
                            // card search set.
                            restClientFilters.removeFilter(FILTER_PHONE);
                            restClientFilters.removeFilter(FILTER_EDRPO);
                            restClientFilters.removeFilter(FILTER_LOYALTY_CARD);
                            mHandler.postDelayed(mFilterTask, 1400);
                            isValidPhoneNumber = false;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * The ViewPager is not added to the layout here; it only supplies the four tab titles.
     * Positions 0 to 3 map to phone, name, EDRPOU and loyalty card search.
     */
    public void setTabs() {
        viewPager = new ViewPager(getActivity());

        viewPager.setAdapter(new SearchTabsPageAdapter());
        TabLayout tabLayout = (TabLayout) dialog.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears the old results and re-attaches the empty view; the mode setters then
                // hide it until the next query re-attaches it.
                listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));
                adapter.setListObjects(new ArrayList<>());
                switch (tab.getPosition()) {
                    case 0:
                        setSearchByPhoneUI();
                        break;
                    case 1:
                        setSearchByNameUI();
                        break;
                    case 2:
                        setSearchByEDRPoUI();
                        break;
                    case 3:
                        setSearchByLoyaltyCardUI();
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Each mode setter changes mTypeOfSearch before setText, so the watcher already sees the new
     * mode; the empty text it sets does nothing, since every branch needs input.
     */
    public void setSearchByLoyaltyCardUI() {
        mTypeOfSearch = TypeSearch.LOYALTY_CARD;

        search.setInputType(InputType.TYPE_CLASS_NUMBER);
        search.setText("");
        search.setHint(getActivity().getResources().getString(R.string.loyalty_card_hint));
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.title_no_results_try_by_phone) + TAG_A_CLOSE));
        emptyText.setVisibility(View.GONE);
    }

    public void setSearchByEDRPoUI() {
        mTypeOfSearch = TypeSearch.EDRPO;

        search.setInputType(InputType.TYPE_CLASS_NUMBER);
        search.setText("");
        search.setHint(getActivity().getResources().getString(R.string.edrpo_hint));
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.title_no_results_try_by_phone)+ TAG_A_CLOSE));
        emptyText.setVisibility(View.GONE);
    }

    public void setSearchByNameUI() {
        mTypeOfSearch = TypeSearch.NAME;

        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setText("");
        search.setHint(getActivity().getResources().getString(R.string.counter_party_hint));
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.title_no_results_try_by_phone)+ TAG_A_CLOSE));
        emptyText.setVisibility(View.GONE);
    }

    public void setSearchByPhoneUI() {
        mTypeOfSearch = TypeSearch.PHONE;

        search.setInputType(InputType.TYPE_CLASS_PHONE);
        // Restores the last prefixed phone text; if it has nine digits past the prefix, the
        // watcher queries again at once.
        if (tempPhoneNumber != null && !tempPhoneNumber.equals("")) {
            search.setManualSet(false);
            search.setText(tempPhoneNumber);
        } else {
            search.setText(PHONE_CODE_START);
        }
        emptyText.setText(R.string.ew_title_no_results_try_by_name);
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.ew_title_no_results_try_by_name)+ TAG_A_CLOSE));
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Получает список контрагентов.
     *
     * @param pattern строка поиска, используется только при поиске по имени
     */
    private void getCounterParties(String pattern) {
        // Skips the query when the fragment is detached. The result is checked again, because the
        // dialog may close while the request runs.
        if (!isAdded())
            return;
        String filter = restClientFilters.getWhereString();
        String name = "";
        if (mTypeOfSearch == TypeSearch.NAME) {
            name = pattern;
        }

        // At most 100 rows are requested.
        String top = String.valueOf(100);

        // The call runs on the io scheduler and delivers on the main thread; errors are only
        // printed, so the list keeps its old contents.
        mCommonRepository.getCounterparties(filter, name, top)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(model -> {
                if(isAdded()) {
                    listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));
                    adapter.setListObjects(model);
                }
            }, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button reports isCanceled true with no result.
            case R.id.btn_dismiss_dialog:
                if (CounterpartyDialog.this.callback != null) {
                    CounterpartyDialog.this.callback.onDialogDone(true, null, null);
                }
                dismiss();
                break;
            case R.id.empty_list_item:
                // The prompt switches between phone and name search by the field's current input
                // type. EDRPOU and loyalty modes use a number type, so neither branch runs there.
                if (search.getInputType() == InputType.TYPE_CLASS_PHONE) {
                    viewPager.setCurrentItem(1);
                    search.setInputType(InputType.TYPE_CLASS_TEXT);
                    search.setText("");
                    search.setHint(getActivity().getResources().getString(R.string.counter_party_hint));
                    emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.title_no_results_try_by_phone) + TAG_A_CLOSE));
                    emptyText.setVisibility(View.GONE);
                } else if (search.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    viewPager.setCurrentItem(0);
                    search.setInputType(InputType.TYPE_CLASS_PHONE);
                    if (tempPhoneNumber != null && !tempPhoneNumber.equals("")) {
                        search.setManualSet(false);
                        search.setText(tempPhoneNumber);
                    } else {
                        search.setText(PHONE_CODE_START);
                    }
                    emptyText.setText(R.string.ew_title_no_results_try_by_name);
                    emptyText.setText(Html.fromHtml(getResources().getString(R.string.msg_no_results) + TAG_A_OPEN + getResources().getString(R.string.ew_title_no_results_try_by_name) + TAG_A_CLOSE));
                    emptyText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public String getParentTag() {
        return parentTag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.callback != null) {
            this.callback.onDialogDone(true, null, null);
        }
        this.dismissAllowingStateLoss();
    }


    /**
     * With isCanceled false, the map holds the values under these keys and the phone may be null;
     * with isCanceled true, both are null.
     */
    public interface OnDialogDoneListener {
        final String REF_COUNTER_PARTY = "ref_counter_party";
        final String REF_DEFAULT_ADDRESS = "ref_default_address";
        final String REF_DEFAULT_CONTACT_PERSON = "ref_default_contact_person";
        final String REF_DEFAULT_PHONE = "ref_default_phone";

        void onDialogDone(boolean isCanceled, HashMap<String, Object> result, String phoneNumber);
    }

    public interface OnDialogCitySelectListener{
        void onDialogCitySelect();
    }

    /**
     * Only the titles and the count of 4 are used, and they set the tabs shown.
     */
    private class SearchTabsPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return false;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getActivity().getResources().getString(R.string.by_phone);
                case 1:
                    return getActivity().getResources().getString(R.string.by_name);
                case 2:
                    return getActivity().getResources().getString(R.string.by_edrpo);
                case 3:
                    return getActivity().getResources().getString(R.string.by_loyalty_card);
                default:
                    return super.getPageTitle(position);
            }
        }
    }

    /**
     * Chooses the watcher branch that runs, and whether getCounterParties sends the pattern as a
     * name.
     */
    private enum TypeSearch {
        EDRPO, NAME, PHONE, LOYALTY_CARD
    }
}
