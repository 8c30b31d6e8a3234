/*
 * A dialog fragment where the user builds an address from street and building autocomplete fields
 * plus a comment, for a city and counterparty passed in its arguments. The presenter is made from
 * those arguments and injected through a component built in setupFragmentComponent. Typing feeds
 * debounced searches to the presenter, which answers through setListToView; that installs an
 * adapter and opens the dropdown after a delay. A picked item goes back to the presenter, and a
 * finished address reaches the host context through OnAddressDialogInteraction.
 */
package np.ua.awis_mobile.ui.create_address;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.databinding.FragmentCreateAddressBinding;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteArrayAdapter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;
import np.ua.awis_mobile.util.auto_complete_text_view.EmptyListViewImpl;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;

import rx.subscriptions.CompositeSubscription;

public class CreateAddressDialogFragment extends BaseViewStateMvpDialogFragment<CreateAddressView, CreateAddressPresenter>
        implements CreateAddressView {

    public static final String TAG = "CreateAddressDialogFragment";

    /**
     * Argument keys written in newInstance and read back in createPresenter.
     */
    private static final String CITY_REF = "city_ref";
    private static final String COUNTER_PARTY_REF = "counter_party_ref";

    @BindView(R.id.et_street)
    AutoCompleteTextViewCustom mEtStreet;
    @BindView(R.id.et_building)
    AutoCompleteTextViewCustom mEtBuilding;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.btn_ok)
    Button mBtnOk;
    /**
     * Data-binding object that receives the address and the presenter in initBindings.
     */
    private FragmentCreateAddressBinding mBinding;

    private OnAddressDialogInteraction mListener;
    private Unbinder unbinder;
    private EventsComponent injector;
    /**
     * Holds the text-change subscriptions so that onDestroyView can cancel them together.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Owns the delayed dropdown posts; onDestroyView removes them so none fire after the view is
     * gone.
     */
    private final Handler mDropDownHandler = new Handler();

    /**
     * createPresenter reads both refs back from these arguments, so the fragment has to be built
     * through this method.
     */
    public static CreateAddressDialogFragment newInstance(Ref refCity, Ref counterpartyRef) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CITY_REF, refCity);
        bundle.putParcelable(COUNTER_PARTY_REF, counterpartyRef);
        CreateAddressDialogFragment fragment = new CreateAddressDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public CreateAddressDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through data binding and then bound by ButterKnife onto the same root, so both
        // kinds of binding point at one view tree.
        mBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_create_address, container, false);
        final View rootView = mBinding.getRoot();
        // Kept so that onDestroyView can release the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void initBindings(Address address) {
        mBinding.setAddress(address);
        mBinding.setPresenter(presenter);
    }

    @Override
    public void setText(int place, String name) {
        // place must be 0 or 1; any other value gives null and fails on the next line.
        final AutoCompleteTextViewCustom view = getViewByPlace(place);
        view.setTextWithoutNotify(name);
        view.setSelection(view.getText().length());
        view.setRightSelected();
    }

    @Override
    public void sendNewAddress(Address address) {
        mListener.addressCreated(address);
    }

    @Override
    public void dismissDialog() {
        getDialog().dismiss();
    }

    @Override
    public void setBuildingEnable(boolean isEnable) {
        mEtBuilding.setEnabled(isEnable);
    }

    @Override
    public void setCreateButtonEnable(boolean isEnable) {
        mBtnOk.setEnabled(isEnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement the callback, otherwise attaching fails at once instead of
        // later in sendNewAddress.
        if (context instanceof OnAddressDialogInteraction) {
            mListener = (OnAddressDialogInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void initView() {
        // Street searches start at 3 characters and wait for 200 ms without typing. For example,
        // "Ma" sends nothing, and "Mai" followed by "Main" within 200 ms sends one search for
        // "Main".
        compositeSubscription.add(
                mEtStreet
                        .getTextChangeObservable()
                        .filter(text -> text.length() > 2)
                        .debounce(200L, TimeUnit.MILLISECONDS)
                        .subscribe(text -> presenter.searchStreet(text))
        );
        mEtStreet.setOnItemClickListener((adapterView, view, position, l) -> {
            // Index 0 is the street field; the item comes from the adapter installed by
            // setListToView.
            presenter.setStreet(getAdapterItemByPosition(0, position));
        });
        // Building searches start at the first character and use the same 200 ms debounce.
        compositeSubscription.add(
                mEtBuilding
                        .getTextChangeObservable()
                        .filter(number -> number.length() > 0)
                        .debounce(200L, TimeUnit.MILLISECONDS)
                        .subscribe(number -> presenter.searchBuilding(number))
        );
        mEtBuilding.setOnItemClickListener((adapterView, view, position, l) -> presenter.setBuilding(getAdapterItemByPosition(1, position)));

    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        // Has to run before createPresenter, which injects through this component.
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .build();
    }

    // 0 - street field, 1 - building field
    public AutoCompleteTextViewCustom getViewByPlace(int place) {
        switch (place) {
            case 0:
                return mEtStreet;
            case 1:
                return mEtBuilding;
        }
        // Any other place yields null.
        return null;
    }

    private <T extends ListViewPresentation> T getAdapterItemByPosition(int view, int position) {
        // The cast is unchecked, so T must match the type the adapter was filled with. The adapter
        // must be the AutoCompleteArrayAdapter that setOneItemAdapter installs.
        return (T) ((AutoCompleteArrayAdapter) getViewByPlace(view).getAdapter()).getObjectByPosition(position);
    }

    @Override
    public ViewState<CreateAddressView> createViewState() {
        return new CommonViewState<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
        // Subscriptions and item listeners are set up only on this path, when a fresh view state
        // is made.
        initView();
    }

    @OnClick(R.id.btn_cancel)
    public void clickCancel() {
        getDialog().dismiss();
    }

    @Override
    public CreateAddressPresenter createPresenter() {
        // Reads the keys written in newInstance; injector must already be set.
        final CreateAddressPresenter presenter = new CreateAddressPresenter(getArguments().getParcelable(CITY_REF), getArguments().getParcelable(COUNTER_PARTY_REF));
        injector.inject(presenter);
        return presenter;
    }

    @Override
    public void onDestroyView() {
        // clear rather than unsubscribe keeps the container usable if the view is created again.
        compositeSubscription.clear();
        // Drops pending showDropDown posts so that none runs against a detached view.
        mDropDownHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        // Null when onCreateView never ran.
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public <T extends ListViewPresentation> void setListToView(List<T> list, int place) {
        final AutoCompleteTextViewCustom viewByPlace = getViewByPlace(place);
        setOneItemAdapter(viewByPlace, list);
    }

    public <T extends ListViewPresentation> void setOneItemAdapter(AutoCompleteTextViewCustom oneItemAutoComplete, List<T> list) {
        // Each row shows the item's text in the standard single-line list layout.
        int[] textIds = {android.R.id.text1};
        AutoCompleteArrayAdapter adapter = new AutoCompleteArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list, textIds);
        // An empty result gets a placeholder row and the adapter is flagged, so the dropdown still
        // has a row to show.
        if (list.size() == 0) {
            adapter.add(new EmptyListViewImpl(getActivity()));
            adapter.setEmptyList(true);
        }
        oneItemAutoComplete.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A threshold of 1 lets the dropdown appear after a single typed character.
        oneItemAutoComplete.setThreshold(1);
        showDropDownList(oneItemAutoComplete);
    }

    public void showDropDownList(AutoCompleteTextViewCustom oneItemAutoComplete) {
        // The Handler binds to the looper of the thread that created this fragment, the main thread.
        // The dropdown opens after 500 ms.
        mDropDownHandler.postDelayed(oneItemAutoComplete::showDropDown, 500);
    }

    @OnClick(R.id.btn_ok)
    public void createAddress() {
        // Validation and delivery of the result are left to the presenter.
        presenter.createAddress();
    }

    public interface OnAddressDialogInteraction {
        void addressCreated(Address address);
    }
}
