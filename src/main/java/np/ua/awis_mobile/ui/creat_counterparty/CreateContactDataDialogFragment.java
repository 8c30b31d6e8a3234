/*
 * Dialog fragment that collects data for a new counterparty, or only for a contact person, and
 * hands the result to its host activity. A boolean argument chosen by one of the two factory
 * methods is read in onCreate; it sets the title, whether the counterparty block is shown and
 * which presenter constructor createPresenter uses. The first and middle name fields stream their
 * text to the presenter's search methods. The presenter sends back match lists through
 * setListToView, using place index 0 for the first name field and 1 for the middle name field, and
 * item clicks map back to objects through the same index. The OK button asks the presenter to
 * create the record, and results reach the host through OnCounterPartyDialogInteraction.
 * onDestroyView stops the text streams, drops pending drop-down posts and releases the view
 * bindings, in that order.
 */
package np.ua.awis_mobile.ui.creat_counterparty;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.databinding.FragmentCreateCounterpartyBinding;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteArrayAdapter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;
import np.ua.awis_mobile.util.auto_complete_text_view.EmptyListViewImpl;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;
import np.ua.awis_mobile.util.text_watcher.TextViewCustomWatcher;

import rx.subscriptions.CompositeSubscription;

public class CreateContactDataDialogFragment extends
        BaseViewStateMvpDialogFragment<CreateCounterPartyView, CreateCounterPartyPresenter>
        implements CreateCounterPartyView {

    /**
     * Argument bundle keys written by the factory methods and read back in onCreate and
     * createPresenter.
     */
    private static final String CITY_REF = "city_ref";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String IS_CREATE_FULL_COUNTER_PARTY = "is_create_full_counter_party";
    public static final String TAG = "CreateCounterPartyDialogFragment";

    /**
     * Holds the two text-change subscriptions made in initListeners; clear() in onDestroyView
     * unsubscribes them but leaves the container usable if the view is created again.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Created when the fragment is constructed; only used to post delayed drop-down openings,
     * which onDestroyView removes.
     */
    private final Handler mDropDownHandler = new Handler();

    // ButterKnife views

    @BindView(R.id.rb_privat_person)
    AppCompatRadioButton mRbPrivatPerson;
    @BindView(R.id.rb_organization)
    AppCompatRadioButton mRbOrganization;
    @BindView(R.id.rg_type)
    RadioGroup mRgType;
    @BindView(R.id.spinner_type)
    AppCompatSpinner mSpinnerType;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_edrpou)
    EditText mEtEdrpou;
    @BindView(R.id.et_second_name)
    EditText mEtSecondName;
    @BindView(R.id.et_first_name)
    AutoCompleteTextViewCustom mEtFirstName;
    @BindView(R.id.et_middle_name)
    AutoCompleteTextViewCustom mEtMiddleName;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.rl_counterparty_data)
    RelativeLayout mRlCounterpartyData;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    private String mPhoneText;

    /**
     * Host activity, set in onAttach and nulled in onDetach; sendNewContactPerson and
     * sendNewCounterParty dereference it, so they must only run while the fragment is attached.
     */
    private OnCounterPartyDialogInteraction mListener;

    private View mView;
    /**
     * True when built by newInstance, false when built by newInstanceJustContactPerson; read once
     * in onCreate.
     */
    private boolean isCounterPartyFull;
    private Unbinder unbinder;
    /**
     * Set in onCreateView; initBindings relies on it, so it must not be called before the view
     * exists.
     */
    private FragmentCreateCounterpartyBinding mBinding;
    /**
     * Built in setupFragmentComponent and used by createPresenter, so the component has to be set
     * up before the presenter is created.
     */
    private EventsComponent injector;

    /**
     * Full mode: a null phoneNumber is stored as null, and createPresenter later reads it with an
     * empty-string default, so the presenter gets "" instead.
     */
    public static CreateContactDataDialogFragment newInstance(Ref cityRef, String phoneNumber) {
        Bundle args = new Bundle();
        args.putParcelable(CITY_REF, cityRef);
        args.putString(PHONE_NUMBER, phoneNumber);
        args.putBoolean(IS_CREATE_FULL_COUNTER_PARTY, true);
        CreateContactDataDialogFragment fragment = new CreateContactDataDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contact-person mode stores no city or phone; createPresenter then uses the no-argument
     * presenter constructor.
     */
    public static CreateContactDataDialogFragment newInstanceJustContactPerson() {
        Bundle args = new Bundle();
        args.putBoolean(IS_CREATE_FULL_COUNTER_PARTY, false);
        CreateContactDataDialogFragment fragment = new CreateContactDataDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog no longer dismiss it, so entered data is only discarded
        // through cancel or back.
        dialog.setCanceledOnTouchOutside(false);
        // The window shrinks when the soft keyboard opens instead of letting the keyboard cover
        // the lower fields and buttons.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when one of the two factory methods built the fragment.
        isCounterPartyFull = getArguments().getBoolean(IS_CREATE_FULL_COUNTER_PARTY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_counterparty, container, false);
        this.mView = mBinding.getRoot();
        // Binding must come before initListeners, setVisibleCounterParty and setTitle, because all
        // three use the bound views.
        unbinder = ButterKnife.bind(this, mView);
        // The pattern is 380 followed by exactly nine digits, twelve digits in all, for example
        // 380501234567.
        TextViewCustomWatcher.addInputTypeFilter(getContext(), mEtPhone, "380\\d{9}");
        initListeners();
        setVisibleCounterParty(isCounterPartyFull);
        setTitle(isCounterPartyFull);
        return mView;
    }

    @Override
    public void showTypeOrganizationSpinner(boolean isVisible) {
        if (isVisible) {
            final ArrayAdapter<PredefinedValues.OwnershipForms> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, PredefinedValues.OwnershipForms.values());
            mSpinnerType.setAdapter(adapter);
            // An Android spinner reports its initial selection once laid out, so the presenter
            // also receives the first ownership form without any user tap.
            mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    PredefinedValues.OwnershipForms ownershipForms = PredefinedValues.OwnershipForms.values()[position];
                    presenter.setOwnershipType(ownershipForms.getRef());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mSpinnerType.setAdapter(null);
        }
    }

    @Override
    public <T extends ListViewPresentation> void setListToView(final List<T> answerList, int nameViewCustom) {
        AutoCompleteTextViewCustom viewByPlace = getViewByPlace(nameViewCustom);
        setOneItemAdapter(viewByPlace, answerList);
    }

    public <T extends ListViewPresentation> void setOneItemAdapter(AutoCompleteTextViewCustom autoCompleteTextViewCustom, List<T> answerList) {
        final int[] mTo = new int[]{android.R.id.text1};
        final AutoCompleteArrayAdapter mAdapter = new AutoCompleteArrayAdapter<>(
                getActivity(), android.R.layout.simple_list_item_1, answerList, mTo);
        // An empty result still gets one placeholder row and the empty flag, so the user sees a
        // notice instead of no drop-down at all.
        if (answerList.size() == 0) {
            mAdapter.add(new EmptyListViewImpl(getActivity()));
            mAdapter.setEmptyList(true);
        }

        autoCompleteTextViewCustom.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // A threshold of 1 lets the drop-down appear once the field holds one character.
        autoCompleteTextViewCustom.setThreshold(1);
        showDropDownList(autoCompleteTextViewCustom);
    }

    public void showDropDownList(final AutoCompleteTextViewCustom autoCompleteTextViewCustom) {
        // The handler binds to the looper of the thread that created this fragment, the main
        // thread. The drop-down opens 500 ms later.
        mDropDownHandler.postDelayed(autoCompleteTextViewCustom::showDropDown, 500);
    }

    // 0 - first name field, 1 - middle name field
    public AutoCompleteTextViewCustom getViewByPlace(int nameView) {
        switch (nameView) {
            case 0:
                return mEtFirstName;
            case 1:
                return mEtMiddleName;
            default:
                return null;
        }
    }

    @Override
    public void initBindings(Counterparty counterparty) {
        mBinding.setCounterParty(counterparty);
        mBinding.setPresenter(presenter);
    }

    @Override
    public void initListeners() {
        // Searches start at the third character: typing "Iv" sends nothing, "Iva" qualifies;
        // during a typing burst only the last value standing for 200 ms is sent. RxJava's
        // time-based debounce emits on its computation scheduler, so searchFirstName runs off the
        // main thread.
        compositeSubscription.add(mEtFirstName.getTextChangeObservable()
                .filter((name) -> name.length() > 2)
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribe((s) -> presenter.searchFirstName(s), (e) -> {
                }));

        // The clicked row is resolved through the first name field's adapter (place 0) at the
        // clicked position.
        mEtFirstName.setOnItemClickListener((parent, view, position, id) -> {
            ViewPresentation first_name = getAdapterItemByPosition(0, position);
            presenter.setFirstName(first_name);
        });

        // Same filtering and timing as the first name stream, feeding searchMiddleName.
        compositeSubscription.add(mEtMiddleName.getTextChangeObservable()
                .filter((name) -> name.length() > 2)
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribe((s) -> presenter.searchMiddleName(s), (e) -> {
                }));

        // Resolves the clicked row through the middle name field's adapter (place 1).
        mEtMiddleName.setOnItemClickListener((parent, view, position, id) -> {
            final ViewPresentation middle_name = getAdapterItemByPosition(1, position);
            presenter.setMiddleName(middle_name);
        });
    }

    @Override
    public void setText(int placeView, String text) {
        // Takes the same place index as setListToView; the cursor is then moved past the last
        // character, e.g. a five-letter name leaves the selection at 5.
        AutoCompleteTextViewCustom autoCompleteTextView = getViewByPlace(placeView);
        autoCompleteTextView.setTextWithoutNotify(text);
        autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
        autoCompleteTextView.setRightSelected();
    }

    @Override
    public void setVisibleCounterParty(boolean isVisible) {
        int visibility;
        if (isVisible) {
            visibility = View.VISIBLE;
        } else {
            // GONE rather than INVISIBLE, so the hidden counterparty block takes no space in the
            // layout.
            visibility = View.GONE;
        }
        mRlCounterpartyData.setVisibility(visibility);
    }

    @Override
    public void setTitle(boolean isCounterPartyFull) {
        if (isCounterPartyFull) {
            mTvTitle.setText(R.string.title_create_counter_party);
        } else {
            mTvTitle.setText(R.string.title_create_contact_person);
        }
    }

    @Override
    public void sendNewContactPerson(String number, String name) {
        mListener.contactPersonCreated(number, name);
    }

    @Override
    public void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Valid only after setOneItemAdapter has put an AutoCompleteArrayAdapter on that field; the
     * unchecked cast lets each caller choose the returned type.
     */
    private <T extends ListViewPresentation> T getAdapterItemByPosition(int nameView, int position) {
        AutoCompleteTextViewCustom viewByPlace = getViewByPlace(nameView);
        return (T) ((AutoCompleteArrayAdapter) viewByPlace.getAdapter()).getObjectByPosition(position);
    }

    @Override
    public void sendNewCounterParty(Counterparty counterParty) {
        mListener.counterPartyCreated(counterParty);
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        this.injector = DaggerEventsComponent.builder().appComponent(appComponent).build();
    }

    @Override
    public ViewState<CreateCounterPartyView> createViewState() {
        return new CommonViewState<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
    }

    @Override
    public CreateCounterPartyPresenter createPresenter() {
        CreateCounterPartyPresenter presenter;
        if (isCounterPartyFull) {
            presenter = new CreateCounterPartyPresenter((Ref) getArguments().getParcelable(CITY_REF), getArguments().getString(PHONE_NUMBER, ""));
        } else {
            presenter = new CreateCounterPartyPresenter();
        }
        injector.inject(presenter);
        return presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCounterPartyDialogInteraction) {
            mListener = (OnCounterPartyDialogInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        mListener = null;
    }

    @OnClick(R.id.btn_ok)
    public void createCounterParty() {
        presenter.createCounterParty();
    }

    @OnClick(R.id.btn_cancel)
    public void clickCancel() {
        getDialog().dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeSubscription.clear();
        mDropDownHandler.removeCallbacksAndMessages(null);
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * Implemented by the host activity; counterPartyCreated receives the full record,
     * contactPersonCreated the two strings passed to sendNewContactPerson.
     */
    public interface OnCounterPartyDialogInteraction {
        void counterPartyCreated(Counterparty counterParty);

        void contactPersonCreated(final String contactPersonRef, final String pin);
    }

}
