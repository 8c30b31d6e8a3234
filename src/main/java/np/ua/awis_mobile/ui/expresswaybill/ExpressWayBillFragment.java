/*
 * Runs one screen for entering or viewing an express waybill, split into sender, recipient,
 * payment, cargo and additional-services sections, with one section shown at a time. The presenter
 * owns the waybill data. Widget changes reach it through RxJava subscriptions set up in initView.
 * It pushes values back through the view methods below, such as setText, setListToView, setPayer
 * and showAdditionalService. Auto-complete fields are addressed by a numeric place from 0 to 11
 * that getViewByPlace resolves, so search results and item picks travel by that number. All
 * subscriptions share one CompositeSubscription that onDestroyView clears, and the hosting
 * activity hears about filled sections and created waybills through
 * OnExpressWaybillFragmentInteraction.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyByPhone;
import np.ua.awis_mobile.network.model.document.express_waybill.CargoDetail;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItem;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpFragment;
import np.ua.awis_mobile.ui.cargo_details.CargoDetailsDialogFragment;
import np.ua.awis_mobile.ui.creat_counterparty.CreateContactDataDialogFragment;
import np.ua.awis_mobile.ui.create_address.CreateAddressDialogFragment;
import np.ua.awis_mobile.ui.expresswaybill.adapter.BackWardDeliveryAdapter;
import np.ua.awis_mobile.ui.expresswaybill.adapter.SelectCounterPartyAdapter;
import np.ua.awis_mobile.util.ViewUtils;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteArrayAdapter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;
import np.ua.awis_mobile.util.auto_complete_text_view.EmptyListViewImpl;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;
import np.ua.awis_mobile.util.text_watcher.TextViewCustomWatcher;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * ButterKnife-bound fields are usable only between onCreateView and onDestroyView. The fragment
 * instance, with its presenter and plain fields, is kept across configuration changes because
 * onCreate calls setRetainInstance(true). In view-only mode, sender and recipient inputs are
 * disabled, and choice groups are narrowed to the chosen option by setPayer, setPaymentMethod and
 * setCargoType.
 */
public class ExpressWayBillFragment extends BaseViewStateMvpFragment<ExpressWaybillView, ExpressWaybillPresenter> implements ExpressWaybillView {

    /**
     * Source-retained int definition that lets lint restrict an int to the five section constants
     * below; it leaves no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SENDER_FRAGMENT, RECIPIENT_FRAGMENT, PAYMENT_FRAGMENT, CARGO_INFO_FRAGMENT, ADDITIONAL_SERVICES_FRAGMENT})
    public @interface ViewMode{}
    public final static String TAG = "ExpressWayBillFragment";
    /**
     * Section indices accepted by changeViewPosition and stored in mCurrentState; their order is
     * the order the form walks through, sender first and additional services last.
     */
    public static final int SENDER_FRAGMENT = 0;
    public static final int RECIPIENT_FRAGMENT = 1;
    public static final int PAYMENT_FRAGMENT = 2;
    public static final int CARGO_INFO_FRAGMENT = 3;
    public static final int ADDITIONAL_SERVICES_FRAGMENT = 4;
    /**
     * Argument keys: VIEW_ONLY is read in onCreateView, and EXPRESS_WAYBILL_KEY holds the
     * parcelable model that createPresenter hands to the presenter.
     */
    private static final String VIEW_ONLY = "view_only";
    private static final String EXPRESS_WAYBILL_KEY = "express_waybill_key";
    private static final String VISIT_DATA_KEY = "visit_data";
    /**
     * Milliseconds of typing pause before a search query is sent. For example, typing "Kyi" and
     * then "v" within 850 ms produces one search, for "Kyiv", instead of two.
     */
    private static final int DEBOUNCE_TIME = 850;

    /**
     * Auto-complete inputs for the sender section; getViewByPlace maps them to places 0 through 4
     * in this order: city, counterparty, address, contact person, phone.
     */
    @BindView(R.id.et_sender_city) AutoCompleteTextViewCustom mEtSenderCity;
    @BindView(R.id.et_sender_counter_party) AutoCompleteTextViewCustom mEtSenderCounterParty;
    @BindView(R.id.et_sender_address) AutoCompleteTextViewCustom mEtSenderAddress;
    @BindView(R.id.et_sender_contact_person) AutoCompleteTextViewCustom mEtSenderContactPerson;
    @BindView(R.id.et_sender_phone) AutoCompleteTextViewCustom mEtSenderPhone;
    @BindView(R.id.switch_recipient_address) SwitchCompat mSwitchRecipientAddress;
    @BindView(R.id.switch_sender_address) SwitchCompat mSwitchSenderAddress;
    @BindView(R.id.switch_sender_counter_party) SwitchCompat mSwitchSenderCounterPartyType;
    @BindView(R.id.switch_recipient_counter_party) SwitchCompat mSwitchRecipientCounterPartyType;
    @BindView(R.id.switch_backward_payer) SwitchCompat mSwitchBackwardPayer;
    @BindView(R.id.et_recipient_city) AutoCompleteTextViewCustom mEtRecipientCity;
    @BindView(R.id.et_recipient_address) AutoCompleteTextViewCustom mEtRecipientAddress;
    @BindView(R.id.et_recipient_counter_party) AutoCompleteTextViewCustom mEtRecipientCounterParty;
    @BindView(R.id.et_recipient_contact_person) AutoCompleteTextViewCustom mEtRecipientContactPerson;
    @BindView(R.id.et_recipient_phone) AutoCompleteTextViewCustom mEtRecipientPhone;
    @BindView(R.id.et_third_party_counter_party) AutoCompleteTextViewCustom mEtThirdPartyCounterParty;
    @BindView(R.id.rg_payer) RadioGroup mRgPayer;
    @BindView(R.id.rb_sender_payer) AppCompatRadioButton mRbSenderPayer;
    @BindView(R.id.rb_recipient_payer) AppCompatRadioButton mRbRecipientPayer;
    @BindView(R.id.rb_third_party_payer) AppCompatRadioButton mRbThirdPartyPayer;
    @BindView(R.id.rg_payment_way) RadioGroup mRgPaymentWay;
    @BindView(R.id.rb_cash) AppCompatRadioButton mRbCash;
    @BindView(R.id.rb_non_cash) AppCompatRadioButton mRbNonCash;
    @BindView(R.id.rb_cargo_cargo) AppCompatRadioButton mRbCargoCargo;
    @BindView(R.id.rb_cargo_document) AppCompatRadioButton mRbCargoDocument;
    @BindView(R.id.rb_cargo_pallets) AppCompatRadioButton mRbCargoPallets;
    @BindView(R.id.rb_cargo_valuable_papers) AppCompatRadioButton mRbCargoValuablePapers;
    @BindView(R.id.rb_cargo_wheels_and_tyres) AppCompatRadioButton mRbCargoWheelsAndTyres;
    @BindView(R.id.rb_parcel) AppCompatRadioButton mRbParcel;
    @BindView(R.id.rg_cargo_type) RadioGroup mRgCargoType;
    @BindView(R.id.et_quantity_places) EditText mEtQuantityPlaces;
    @BindView(R.id.et_factual_weight) EditText mEtFactualWeight;
    @BindView(R.id.et_volumetric_weight) EditText mEtVolumetricWeight;
    @BindView(R.id.et_declared_value) EditText mEtDeclaredValue;
    @BindView(R.id.et_cargo_description) AutoCompleteTextViewCustom mEtCargoDescription;
    @BindView(R.id.cb_get_attorney) AppCompatCheckBox mCbGetAttorney;
    @BindView(R.id.cb_talon) AppCompatCheckBox mCbTalon;
    @BindView(R.id.cb_to_hand) AppCompatCheckBox mCbToHand;
    @BindView(R.id.cb_palletizing) AppCompatCheckBox mCbPalletizing;
    @BindView(R.id.et_palletizing) EditText mEtPalletizing;
    @BindView(R.id.cb_go_down) AppCompatCheckBox mCbGoDown;
    @BindView(R.id.et_go_down) EditText mEtGoDown;
    @BindView(R.id.cb_go_up) AppCompatCheckBox mCbGoUp;
    @BindView(R.id.et_go_up) EditText mEtGoUp;
    @BindView(R.id.cb_control_payment) AppCompatCheckBox mCbControlPayment;
    @BindView(R.id.et_control_payment) EditText mEtControlPayment;
    @BindView(R.id.cb_express_pallet) AppCompatCheckBox mCbExpressPallet;
    @BindView(R.id.cb_local_express) AppCompatCheckBox mCbLocalExpress;
    @BindView(R.id.cb_expedition) AppCompatCheckBox mCbExpedition;
    @BindView(R.id.et_expedition) EditText mEtExpedition;
    @BindView(R.id.cb_car_call) AppCompatCheckBox mCbCarCall;
    @BindView(R.id.et_car_call) EditText mEtCarCall;
    @BindView(R.id.cb_saturday_delivery) AppCompatCheckBox mCbSaturdayDelivery;
    @BindView(R.id.cb_international_delivery) AppCompatCheckBox mCbInternationalDelivery;
    @BindView(R.id.rv_backward_delivery) RecyclerView mRvBackwardDelivery;
    @BindView(R.id.gl_additional_services) GridLayout mGlAdditionalServices;
    @BindView(R.id.ll_sender) LinearLayout mLlSender;
    @BindView(R.id.ll_recipient) LinearLayout mLlRecipient;
    @BindView(R.id.ll_payer) LinearLayout mLlPayer;
    @BindView(R.id.ll_cargo_info) LinearLayout mLlCargoInfo;
    @BindView(R.id.cb_backward_delivery) AppCompatCheckBox mCbBackwardDelivery;
    @BindView(R.id.btn_add_backward_delivery) Button mBtnAddBackwardDelivery;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which also drops
     * the bound widget references.
     */
    private Unbinder unbinder;
    /**
     * Built in setupFragmentComponent and used by injectPresenter, so it must exist before
     * createPresenter runs or injection fails with a NullPointerException.
     */
    private EventsComponent injector;
    /**
     * The attached activity, cast in onAttach; IME "next" actions and the create callback go
     * through it.
     */
    private OnExpressWaybillFragmentInteraction mListener;
    /**
     * Counterparty-choice dialog opened by selectCounterparty; kept so that a pick in the list or
     * onDestroyView can dismiss it.
     */
    private AlertDialog mDialogList;
    /**
     * Holds every widget subscription. clear() in onDestroyView unsubscribes them all but, unlike
     * unsubscribe(), leaves the container usable, which matters because the retained fragment gets
     * a new view and new subscriptions later.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Posts the delayed drop-down opening. Its pending messages are removed in onDestroyView so
     * that no post touches a view that is gone.
     */
    private final Handler mDropDownHandler = new Handler();
    /**
     * Index of the visible section; stays -1 until changeViewPosition or
     * changeFragmentFromSenderToRecipient sets it.
     */
    private int mCurrentState = -1;
    /**
     * Inflated layout, kept so that setPayer can look up the third-party input container by id.
     */
    private View root;
    /**
     * Read from the arguments on every onCreateView; gates the hiding and disabling done there and
     * the narrowing in setPayer, setPaymentMethod and setCargoType.
     */
    private boolean viewOnly = false;

    /**
     * Creates the fragment with the waybill model and an explicit view-only flag, both stored in
     * the argument bundle so they survive re-creation.
     */
    public static ExpressWayBillFragment newInstance(ExpressWaybillModel expressWaybillModel, boolean viewOnly) {
        Bundle args = new Bundle();
        args.putParcelable(EXPRESS_WAYBILL_KEY, expressWaybillModel);
        args.putBoolean(VIEW_ONLY, viewOnly);
        ExpressWayBillFragment fragment = new ExpressWayBillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Editable variant: no VIEW_ONLY entry is written, so onCreateView reads the default false.
     */
    public static ExpressWayBillFragment newInstance(ExpressWaybillModel expressWaybillModel) {
        Bundle args = new Bundle();
        args.putParcelable(EXPRESS_WAYBILL_KEY, expressWaybillModel);
        ExpressWayBillFragment fragment = new ExpressWayBillFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Unpacks the model from the arguments, builds the presenter around it and injects the
     * presenter's dependencies before returning it; a missing argument yields a null model passed
     * to the constructor.
     */
    @Override
    public ExpressWaybillPresenter createPresenter() {
        ExpressWaybillPresenter presenter = new ExpressWaybillPresenter((ExpressWaybillModel) getArguments().getParcelable(EXPRESS_WAYBILL_KEY));
        injectPresenter(presenter);
        return presenter;
    }

    @Override
    public ViewState<ExpressWaybillView> createViewState() {
        return new EwViewState();
    }

    /**
     * Called when there is no saved view state to restore; marks the fresh state so that the form
     * is shown.
     */
    @Override
    public void onNewViewStateInstance() {
        ((EwViewState) viewState).setShowForm();
    }

    /**
     * The title goes to the hosting activity, which is available by onCreate. Retaining the
     * instance keeps the presenter and fields alive across rotation while the view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ew, container, false);
        unbinder = ButterKnife.bind(this, root);
        // Read from the arguments on each view creation, so a rebuilt view applies the same mode
        // again.
        viewOnly = getArguments().getBoolean(VIEW_ONLY, false);
        // View-only mode hides every create button and type switch in the sender and recipient
        // sections and disables their text inputs. It also hides the backward-payer switch and the
        // backward-delivery box, and the third-party input stays enabled here.
        if (viewOnly) {
            root.findViewById(R.id.btn_create_sender_contact_person).setVisibility(View.GONE);
            mSwitchSenderCounterPartyType.setVisibility(View.GONE);
            root.findViewById(R.id.btn_create_sender_counter_party).setVisibility(View.GONE);
            mSwitchSenderAddress.setVisibility(View.GONE);
            root.findViewById(R.id.btn_create_sender_address).setVisibility(View.GONE);
            mEtSenderCounterParty.setEnabled(false);
            mEtSenderContactPerson.setEnabled(false);
            mEtSenderAddress.setEnabled(false);
            mEtSenderPhone.setEnabled(false);
            mEtSenderCity.setEnabled(false);
            mSwitchRecipientCounterPartyType.setVisibility(View.GONE);
            root.findViewById(R.id.btn_create_recipient_address).setVisibility(View.GONE);
            root.findViewById(R.id.btn_create_recipient_contact_person).setVisibility(View.GONE);
            root.findViewById(R.id.btn_create_recipient_counter_party).setVisibility(View.GONE);
            mSwitchRecipientAddress.setVisibility(View.GONE);
            mEtRecipientAddress.setEnabled(false);
            mEtRecipientCounterParty.setEnabled(false);
            mEtRecipientContactPerson.setEnabled(false);
            mEtRecipientPhone.setEnabled(false);
            mEtRecipientCity.setEnabled(false);
            mSwitchBackwardPayer.setVisibility(View.GONE);
            mCbBackwardDelivery.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on every resume, including a return from the create dialogs, and each time asks the
     * presenter to set its start position.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.setStartedPosition();
    }

    /**
     * Wires the five sections in form order. Each RxBinding stream emits the widget's current
     * value as soon as it is subscribed, so this call immediately pushes the initial checkbox,
     * radio and text state to the presenter.
     */
    @Override
    public void initView() {
        initSender();
        initRecipient();
        initPaymentDetails();
        initCargoInfo();
        initAdditionalServices();
    }

    /**
     * Adds the checkbox stream to the shared container so that onDestroyView unsubscribes it with
     * the rest.
     */
    private void subscribeCheckBoxView(CheckBox checkBox, int place) {
        compositeSubscription.add(getSubscription(checkBox, place));
    }

    /**
     * Every emission, including the one on subscribe, calls setAdditionalService with the code and
     * the checked state. A box that starts unchecked therefore reports false for its code once at
     * setup. Errors are dropped without calling showError.
     */
    private Subscription getSubscription(CheckBox checkBox, int place) {
      return  RxCompoundButton.checkedChanges(checkBox)
               .subscribe(aBoolean -> presenter.setAdditionalService(place, aBoolean.booleanValue()),
                       error -> {});

    }

    /**
     * Flag-only services are tied to their boxes with a single stream each. Each value service
     * gets one stream on its box, which gates the field, and one on its field, which carries the
     * number.
     */
    private void initAdditionalServices() {
        initBackwardDelivery();
        // service codes: 0 attorney, 1 talon, 2 to hand, 8 express pallet, 9 local express,
        // 10 saturday delivery, 12 international delivery
        subscribeCheckBoxView(mCbGetAttorney, 0);
        subscribeCheckBoxView(mCbTalon, 1);
        subscribeCheckBoxView(mCbToHand, 2);
        subscribeCheckBoxView(mCbExpressPallet, 8);
        subscribeCheckBoxView(mCbLocalExpress, 9);
        subscribeCheckBoxView(mCbSaturdayDelivery, 10);
        subscribeCheckBoxView(mCbInternationalDelivery, 12);
        // For the value-carrying services, the checkbox gates its input field: unchecking
        // disables it, empties it and deselects the service. The stream also fires once on subscribe, so each field
        // starts disabled if its box starts unchecked.
        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbPalletizing)
                .subscribe(aBoolean -> {
                    // Checking the box only enables the field and sends nothing. The service is
                    // selected with code 3 once a non-empty value is typed, by the text stream
                    // further down, so a checked box with an empty field leaves the service
                    // unselected.
                    mEtPalletizing.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(3, false);
                        mEtPalletizing.setText("");
                    }
                }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbGoDown)
                .subscribe(aBoolean -> {
                    mEtGoDown.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(4, false);
                        mEtGoDown.setText("");
                    }
                }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbGoUp)
                .subscribe(aBoolean -> {
                    mEtGoUp.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(5, false);
                        mEtGoUp.setText("");
                    }
                }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbControlPayment)
                .subscribe(aBoolean -> {
                    mEtControlPayment.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(6, false);
                        mEtControlPayment.setText("");
                    }
                }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbExpedition)
                .subscribe(aBoolean -> {
                    mEtExpedition.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(7, false);
                        mEtExpedition.setText("");
                    }
                }, error -> showError(error.getMessage())));

        // Car call uses code 11: codes 8 to 10 belong to the flag-only services above, and 12
        // belongs to international delivery.
        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbCarCall)
                .subscribe(aBoolean -> {
                    mEtCarCall.setEnabled(aBoolean);
                    if (!aBoolean) {
                        presenter.setAdditionalService(11, false);
                        mEtCarCall.setText("");
                    }
                }, error -> showError(error.getMessage())));

        // service codes with a value: 3 palletizing, 4 go down, 5 go up, 6 control payment,
        // 7 expedition, 11 car call
        compositeSubscription.add(
                RxTextView.textChanges(mEtPalletizing)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            // From these text streams, codes 3–7 and 11 reach the presenter only for non-empty text,
                            // always with true. Clearing the field when its box is unchecked emits
                            // an empty string, which the filter drops.
                            presenter.setAdditionalService(3, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));

        // The number passed to the presenter comes from convertStringToValue, so an unparsable
        // entry surfaces through the error handler instead of the onNext handler.
        compositeSubscription.add(
                RxTextView.textChanges(mEtGoDown)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            presenter.setAdditionalService(4, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtGoUp)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            presenter.setAdditionalService(5, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtControlPayment)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            presenter.setAdditionalService(6, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtExpedition)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            presenter.setAdditionalService(7, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtCarCall)
                        .filter(textView -> textView.length() > 0)
                        .subscribe(textView -> {
                            presenter.setAdditionalService(11, true, convertStringToValue(textView.toString()).floatValue());
                        }, error -> showError(error.getMessage())));
    }

    /**
     * Sets the backward-payer switch. In view-only mode the switch is hidden, so only the state
     * changes.
     */
    @Override
    public void showPayerBackwardDelivery(boolean need) {
        mSwitchBackwardPayer.setChecked(need);
    }

    /**
     * Appends " - " and the string resource text to whatever the checkbox label currently reads.
     * For a label "Backward delivery" and a resource reading "Documents", the result is "Backward
     * delivery - Documents"; each further call appends another suffix.
     */
    @Override
    public void showBackwardDeliveryType(int type) {
        String dataType = getString(type);
        String res = mCbBackwardDelivery.getText() + " - " + dataType;
        mCbBackwardDelivery.setText(res);
    }

    /**
     * Checking the box here also fires the stream set up in initBackwardDelivery, so the add
     * button is enabled exactly when show is true, and the box disappears when it is false.
     */
    @Override
    public void showCheckBackwardDelivery(boolean show) {
        mCbBackwardDelivery.setChecked(show);
        mCbBackwardDelivery.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The add button is enabled only while the box is checked. The initial emission on subscribe
     * disables it when the box starts unchecked.
     */
    private void initBackwardDelivery() {
        mRvBackwardDelivery.setLayoutManager(new LinearLayoutManager(getActivity()));
        compositeSubscription.add(
                RxCompoundButton.checkedChanges(mCbBackwardDelivery)
                .subscribe(aBoolean -> {
                    mBtnAddBackwardDelivery.setEnabled(aBoolean);
                }, error -> showError(error.getMessage())));
    }

    /**
     * Radio ids map to cargo codes 0 cargo, 1 documents, 2 valuable papers, 3 wheels and tyres, 4
     * pallets, 5 parcel. The pallets and wheels buttons map to 4 and 3, not in the order of their
     * cases.
     */
    private void initCargoInfo() {
        compositeSubscription.add(
                RxRadioGroup.checkedChanges(mRgCargoType)
                .subscribe(checkedId -> {
                    // The group emits its current id on subscribe, which is -1 when nothing is
                    // checked. That id, and any id not listed, matches no case, so the presenter
                    // is not called.
                    switch (checkedId) {
                        case R.id.rb_cargo_cargo:
                            presenter.setCargoType(0);
                            break;
                        case R.id.rb_cargo_document:
                            presenter.setCargoType(1);
                            break;
                        case R.id.rb_cargo_valuable_papers:
                            presenter.setCargoType(2);
                            break;
                        case R.id.rb_cargo_pallets:
                            presenter.setCargoType(4);
                            break;
                        case R.id.rb_cargo_wheels_and_tyres:
                            presenter.setCargoType(3);
                            break;
                        case R.id.rb_parcel:
                            presenter.setCargoType(5);
                            break;
                    }
                }, error -> showError(error.getMessage())));

        // Integer.valueOf throws NumberFormatException for text that is not a plain integer or
        // that exceeds Integer.MAX_VALUE, such as "3000000000", and that exception goes to
        // showError. Empty text is filtered out, so clearing the field leaves the presenter's last
        // quantity unchanged.
        compositeSubscription.add(
                RxTextView.textChanges(mEtQuantityPlaces)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() > 0)
                        .subscribe(s -> presenter.setCargoQuantity(Integer.valueOf(s)),
                                error -> showError(error.getMessage())));

        // Weights and the declared value go through convertStringToValue and reach the presenter
        // as Float; empty text is filtered out the same way as quantity.
        compositeSubscription.add(
                RxTextView.textChanges(mEtFactualWeight)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() > 0)
                        .subscribe(s -> presenter.setFactualWeight(convertStringToValue(s)),
                                error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtVolumetricWeight)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() > 0)
                        .subscribe(s -> presenter.setVolumetricWeight(convertStringToValue(s)),
                                error -> showError(error.getMessage())));

        compositeSubscription.add(
                RxTextView.textChanges(mEtDeclaredValue)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() > 0)
                        .subscribe(s -> presenter.setDeclaredValue(convertStringToValue(s)),
                                error -> showError(error.getMessage())));
        // A cargo-description search needs at least three characters and an 850 ms pause. In
        // RxJava 1, time-based debounce emits on the computation scheduler, so
        // searchCargoDescription is called off the main thread here, unlike the contact-person
        // streams that add observeOn.
        compositeSubscription.add(
                mEtCargoDescription.getTextChangeObservable()
                        .filter(s -> s.length() > 2)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                        .subscribe(s -> presenter.searchCargoDescription(s),
                                error -> showError(error.getMessage())));
        // Place 11 resolves to this field in getViewByPlace, so the clicked position indexes the
        // adapter that the last setListToView call for place 11 installed.
        mEtCargoDescription.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setCargoDescription((ViewPresentation) getAdapterItemByPosition(11, position));
        });
        // The IME "next" action on the last cargo input tells the host that the section is filled
        // and consumes the action. Any other action returns false so the default handling runs.
        mEtCargoDescription.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mListener.onFragmentFilled();
                handled = true;
            }
            return handled;
        });
    }

    /**
     * Parses user text into a Float using the device's default locale. Any '.' is first swapped
     * for the locale's decimal separator, so a dot typed as a decimal point still counts as one
     * where the locale uses a comma. For example, "2.5" becomes "2,5" there and parses to 2.5.
     * NumberFormat.parse reads from the start and stops at the first character it cannot use, so
     * "2.5kg" gives 2.5. Text such as "abc" raises ParseException, which is rethrown unchecked;
     * inside an Rx onNext that becomes the stream's error and ends that subscription.
     */
    private Float convertStringToValue(String s) {
        s = s.replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
        try {
            return  NumberFormat.getNumberInstance().parse(s).floatValue();
        } catch (ParseException ignored) {
            throw new RuntimeException();
        }

    }

    /**
     * Payer codes are 0 sender, 1 recipient, 2 third party. The initial emission on subscribe also
     * sets the third-party input's enabled state.
     */
    private void initPaymentDetails() {
        compositeSubscription.add(
                RxRadioGroup.checkedChanges(mRgPayer)
                .subscribe(checkedId -> {
                            switch (checkedId) {
                                case R.id.rb_sender_payer:
                                    presenter.setPayer(0);
                                    break;
                                case R.id.rb_recipient_payer:
                                    presenter.setPayer(1);
                                    break;
                                case R.id.rb_third_party_payer:
                                    presenter.setPayer(2);
                                    break;
                            }
                    // Runs for every id, including the -1 emitted when nothing is checked, so the
                    // third-party input is enabled only while the third-party button is the
                    // checked one.
                    mEtThirdPartyCounterParty.setEnabled(checkedId == R.id.rb_third_party_payer);
                }, error -> showError(error.getMessage())));


        // Payment-way codes are 0 cash and 1 non-cash; any other id, including -1 for no
        // selection, is ignored.
        compositeSubscription.add(
                RxRadioGroup.checkedChanges(mRgPaymentWay)
                .subscribe(checkedId -> {
                    if (checkedId == R.id.rb_cash) {
                        presenter.setPaymentWay(0);
                    } else if (checkedId == R.id.rb_non_cash) {
                        presenter.setPaymentWay(1);
                    }
                }, error -> showError(error.getMessage())));

        // Third-party searches need three characters but have no debounce, so each keystroke past
        // the second sends a query. Typing "Kyiv" sends "Kyi" and then "Kyiv".
        compositeSubscription.add(
                mEtThirdPartyCounterParty.getTextChangeObservable()
                .filter(s-> s.length() > 2)
                .subscribe(s -> presenter.searchThirdCounterParty(s),
                        error -> showError(error.getMessage())));


        // Place 10 resolves to the third-party input, whose adapter was set by setListToView for
        // that place.
        mEtThirdPartyCounterParty.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setThirdCounterParty((ViewPresentation) getAdapterItemByPosition(10, position));
        });
    }

    /**
     * Shows exactly one of the five section containers, hides the other four, requests focus on
     * the section's first input and records the index in mCurrentState. The services section has
     * no input to focus. A value outside 0 to 4 changes nothing, not even mCurrentState.
     */
    public void changeViewPosition(int i) {
        switch (i) {
            case SENDER_FRAGMENT:
                mEtSenderCity.requestFocus();
                mCurrentState = SENDER_FRAGMENT;
                mLlSender.setVisibility(View.VISIBLE);
                mLlRecipient.setVisibility(View.GONE);
                mLlPayer.setVisibility(View.GONE);
                mLlCargoInfo.setVisibility(View.GONE);
                mGlAdditionalServices.setVisibility(View.GONE);
                break;
            case RECIPIENT_FRAGMENT:
                mEtRecipientCity.requestFocus();
                mCurrentState = RECIPIENT_FRAGMENT;
                mLlSender.setVisibility(View.GONE);
                mLlRecipient.setVisibility(View.VISIBLE);
                mLlPayer.setVisibility(View.GONE);
                mLlCargoInfo.setVisibility(View.GONE);
                mGlAdditionalServices.setVisibility(View.GONE);
                break;
            case PAYMENT_FRAGMENT:
                mRbSenderPayer.requestFocus();
                mCurrentState = PAYMENT_FRAGMENT;
                mLlSender.setVisibility(View.GONE);
                mLlRecipient.setVisibility(View.GONE);
                mLlPayer.setVisibility(View.VISIBLE);
                mLlCargoInfo.setVisibility(View.GONE);
                mGlAdditionalServices.setVisibility(View.GONE);
                break;
            case CARGO_INFO_FRAGMENT:
                mEtQuantityPlaces.requestFocus();
                mCurrentState = CARGO_INFO_FRAGMENT;
                mLlSender.setVisibility(View.GONE);
                mLlRecipient.setVisibility(View.GONE);
                mLlPayer.setVisibility(View.GONE);
                mLlCargoInfo.setVisibility(View.VISIBLE);
                mGlAdditionalServices.setVisibility(View.GONE);
                break;
            case ADDITIONAL_SERVICES_FRAGMENT:
                mCurrentState = ADDITIONAL_SERVICES_FRAGMENT;
                mLlSender.setVisibility(View.GONE);
                mLlRecipient.setVisibility(View.GONE);
                mLlPayer.setVisibility(View.GONE);
                mLlCargoInfo.setVisibility(View.GONE);
                mGlAdditionalServices.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Public entry point for the host; saving is done entirely by the presenter.
     */
    public void saveExpressWayBill() {
        presenter.saveExpressWayBill();
    }

    /**
     * Returns -1 until a section has been shown.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Sender streams cover places 0 to 4. Each search stream needs a minimum length and then an
     * 850 ms pause, and each item click passes the picked adapter object to the presenter's
     * matching setter.
     */
    private void initSender() {
        compositeSubscription.add(
                mEtSenderCity.getTextChangeObservable()
                .filter(s -> s.length() > 2)
                .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .subscribe(s -> presenter.searchSenderCity(s),
                        error -> showError(error.getMessage())));
        // Place 0 resolves to the sender city input, so the click position indexes its current
        // suggestion adapter.
        mEtSenderCity.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setSenderCity((ViewPresentation) getAdapterItemByPosition(0, position));
        });

        // switchMap(Observable::just) maps each query to a one-item stream and so passes it
        // through unchanged. The type switch is read when the debounced query arrives, not when
        // typed; its checked state is the inverse of the flag given to setSenderCounterPartyType.
        compositeSubscription.add(
                mEtSenderCounterParty.getTextChangeObservable()
                .filter(s -> s.length() > 2)
                .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMap(Observable::just)
                .subscribe(query -> presenter.searchSenderCounterParty(query, mSwitchSenderCounterPartyType.isChecked()),
                        error -> showError(error.getMessage())));
        mEtSenderCounterParty.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setSenderCounterParty((ViewPresentation) getAdapterItemByPosition(1, position));
        });

        // Address searches start from one character. The switch is read when the debounced query
        // arrives: checked sends a warehouse search, and unchecked a street-address search.
        // setSenderAddressType and showCheckSenderAddressWarehouse both set that same switch.
        compositeSubscription.add(
                mEtSenderAddress.getTextChangeObservable()
                        .filter(s -> s.length() > 0)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                        .switchMap(Observable::just)
                        .subscribe(query -> {
                            if (mSwitchSenderAddress.isChecked()) {
                                presenter.searchSenderWarehouse(query);
                            } else {
                                presenter.searchSenderAddress(query);
                            }
                        },
                                error -> showError(error.getMessage())));
        mEtSenderAddress.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setSenderAddress((ViewPresentation) getAdapterItemByPosition(2, position));
        });

        // With a threshold of 1, the suggestion list may open after one typed character, while the
        // search stream below still waits for three. Focusing or touching the field separately
        // asks for the whole list with an empty query.
        mEtSenderContactPerson.setThreshold(1);
        compositeSubscription.add(
                mEtSenderContactPerson.getTextChangeObservable()
                        .filter(s -> s.length() > 2)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                        .switchMap(Observable::just)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(query -> presenter.searchSenderContactPerson(query),
                                error -> showError(error.getMessage())));

        // Each time the field gains focus, an empty query is sent so the presenter can offer all
        // contact persons before anything is typed.
        mEtSenderContactPerson.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                presenter.searchSenderContactPerson("");
            }
        });
        // Fires on every touch event, down, move and up alike, sending an empty query each time.
        // Returning false leaves normal touch handling, such as cursor placement, in place.
        mEtSenderContactPerson.setOnTouchListener((v, event) -> {
            presenter.searchSenderContactPerson("");
            return false;
        });

        mEtSenderContactPerson.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setSenderContactPerson((ViewPresentation) getAdapterItemByPosition(3, position));
        });

        // The pattern allows "380" followed by nine digits, 12 characters in all, which matches
        // the exact length the stream below waits for.
        TextViewCustomWatcher.addInputTypeFilter(getContext(), mEtSenderPhone, "380\\d{9}");
        // Only a complete 12-character number reaches the presenter, with no debounce; shorter
        // partial input is never forwarded, so deleting a digit leaves the last full number in
        // place.
        compositeSubscription.add(
                mEtSenderPhone.getTextChangeObservable()
                        .filter(s -> s.length() == 12)
                        .switchMap(Observable::just)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(phone -> presenter.setSenderPhone(phone),
                                error -> showError(error.getMessage())));
        // IME "next" on the sender phone ends the sender section by notifying the host; other
        // actions fall through to the default handling.
        mEtSenderPhone.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mListener.onFragmentFilled();
                handled = true;
            }
            return handled;
        });
    }

    /**
     * Mirrors initSender for the recipient, using places 5 to 9: city, counterparty, address,
     * contact person and phone.
     */
    private void initRecipient() {
        compositeSubscription.add(
                mEtRecipientCity.getTextChangeObservable()
                .filter(s -> s.length() > 2)
                .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMap(Observable::just)
                .subscribe(query -> presenter.searchRecipientCity(query),
                        error -> showError(error.getMessage())));
        mEtRecipientCity.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setRecipientCity((ViewPresentation) getAdapterItemByPosition(5, position));
        });

        // Like the sender counterparty search, the recipient type switch is read only when the
        // debounced query arrives.
        compositeSubscription.add(
                mEtRecipientCounterParty.getTextChangeObservable()
                .filter(s -> s.length() > 2)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                .switchMap(Observable::just)
                .subscribe(query -> presenter.searchRecipientCounterParty(query, mSwitchRecipientCounterPartyType.isChecked()),
                        error -> showError(error.getMessage())));
        mEtRecipientCounterParty.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setRecipientCounterParty((ViewPresentation) getAdapterItemByPosition(6, position));
        });

        // Warehouse or street-address search is chosen by the recipient switch at the moment the
        // query is emitted, from a single character onward.
        compositeSubscription.add(
                mEtRecipientAddress.getTextChangeObservable()
                        .filter(s -> s.length() > 0)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                        .switchMap(Observable::just)
                        .subscribe( query -> {
                                    if (mSwitchRecipientAddress.isChecked()) {
                                        presenter.searchRecipientWarehouse(query);
                                    } else {
                                        presenter.searchRecipientAddress(query);
                                    }
                                }
                        ,
                        error -> showError(error.getMessage())));
        mEtRecipientAddress.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setRecipientAddress((ViewPresentation) getAdapterItemByPosition(7, position));
        });

        compositeSubscription.add(
                mEtRecipientContactPerson.getTextChangeObservable()
                        .filter(s -> s.length() > 2)
                        .debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS)
                        .switchMap(Observable::just)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(query -> presenter.searchRecipientContactPerson(query),
                                error -> showError(error.getMessage())));

        // Focus and every touch event send an empty query, the same as on the sender contact
        // field, so the full list can appear before any typing.
        mEtRecipientContactPerson.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                presenter.searchRecipientContactPerson("");
            }
        });
        mEtRecipientContactPerson.setOnTouchListener((v, event) -> {
            presenter.searchRecipientContactPerson("");
            return false;
        });

        mEtRecipientContactPerson.setOnItemClickListener((parent, view, position, id) -> {
            presenter.setRecipientContactPerson((ViewPresentation) getAdapterItemByPosition(8, position));
        });

        // Same 12-character pattern as the sender phone, and the stream below forwards only
        // full-length numbers.
        TextViewCustomWatcher.addInputTypeFilter(getContext(), mEtRecipientPhone, "380\\d{9}");
        compositeSubscription.add(
                mEtRecipientPhone.getTextChangeObservable()
                        .filter(s -> s.length() == 12)
                        .switchMap(Observable::just)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(phone -> presenter.setRecipientPhone(phone),
                                error -> showError(error.getMessage())));
        // IME "next" on the recipient phone notifies the host that the recipient section is
        // filled.
        mEtRecipientPhone.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mListener.onFragmentFilled();
                handled = true;
            }
            return handled;
        });

    }

    private void searchSenderAddress() {
        if (mSwitchSenderAddress.isChecked()) {
            presenter.searchSenderWarehouse(mEtSenderAddress.getText().toString());
        } else {
            presenter.searchSenderAddress("");
        }
    }

    private void searchRecipientAddress() {
        if (mSwitchRecipientAddress.isChecked()) {
            presenter.searchRecipientWarehouse(mEtRecipientAddress.getText().toString());
        } else {
            presenter.searchRecipientAddress("");
        }
    }


    /**
     * The place must be one that getViewByPlace maps, and its adapter must be the
     * AutoCompleteArrayAdapter that setOneItemAdapter installs. An unmapped place gives a null
     * view and a NullPointerException. The cast to T is unchecked, so a type mismatch fails at the
     * caller's cast.
     */
    private <T extends ListViewPresentation> T  getAdapterItemByPosition(int place, int position) {
         return (T) ((AutoCompleteArrayAdapter) getViewByPlace(place).getAdapter()).getObjectByPosition(position);
    }


    /**
     * Tears down everything tied to the old view while the retained fragment lives on: bindings,
     * subscriptions, pending drop-down posts and the counterparty dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // clear() leaves the container reusable, so the next initView on a new view can add
        // subscriptions again.
        compositeSubscription.clear();
        // Passing null removes every pending runnable, so a drop-down scheduled by
        // showDropDownList cannot run against a destroyed view.
        mDropDownHandler.removeCallbacksAndMessages(null);
        // The dialog is dismissed and the field reset, so a later selectCounterparty starts clean
        // and no dialog window outlives the view.
        if (mDialogList != null) {
            mDialogList.dismiss();
            mDialogList = null;
        }
    }

    private void setToolBarTitle() {
        getActivity().setTitle(R.string.title_create_expresswaybill);
    }

    /**
     * Works on the fragment's whole view hierarchy through ViewUtils; getView is null outside the
     * view lifecycle.
     */
    @Override
    public void disableElements() {
        ViewUtils.disableAllElements(getView());
    }

    /**
     * Checking a radio button fires the payer stream from initPaymentDetails, so the presenter's
     * setPayer receives the same code back. A code outside 0 to 2 checks nothing. In view-only
     * mode only the chosen option stays visible, and the third-party input container is shown only
     * for payer 2.
     */
    @Override
    public void setPayer(int payer) {
        // 0 sender, 1 recipient, 2 third party
        switch (payer) {
            case 0:
                mRbSenderPayer.setChecked(true);
                break;
            case 1:
                mRbRecipientPayer.setChecked(true);
                break;
            case 2:
                mRbThirdPartyPayer.setChecked(true);
                break;
        }
        if (viewOnly) {
            mRbSenderPayer.setVisibility(payer == 0 ? View.VISIBLE : View.GONE);
            mRbRecipientPayer.setVisibility(payer == 1 ? View.VISIBLE : View.GONE);
            mRbThirdPartyPayer.setVisibility(payer == 2 ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.et_third_party_counter_party_layout).setVisibility(
                    payer == 2 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setPayerThirdPartyName(String name) {
        mEtThirdPartyCounterParty.setText(name);
    }

    /**
     * Like setPayer, checking a button echoes the code back to the presenter through the
     * payment-way stream; in view-only mode the unchosen method is hidden.
     */
    @Override
    public void setPaymentMethod(int method) {
        // 0 cash, 1 non-cash
        switch (method) {
            case 0:
                mRbCash.setChecked(true);
                break;
            case 1:
                mRbNonCash.setChecked(true);
                break;
        }
        if (viewOnly) {
            mRbCash.setVisibility(method == 0 ? View.VISIBLE : View.GONE);
            mRbNonCash.setVisibility(method == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The codes match those in initCargoInfo, so the checked button echoes the same value back
     * through the cargo-type stream. View-only mode leaves only the matching button visible, and
     * an unknown code hides all six.
     */
    @Override
    public void setCargoType(int type) {
        // 0 cargo, 1 documents, 2 valuable papers, 3 wheels and tyres, 4 pallets, 5 parcel
        switch (type) {
            case 0:
                mRbCargoCargo.setChecked(true);
                break;
            case 1:
                mRbCargoDocument.setChecked(true);
                break;
            case 2:
                mRbCargoValuablePapers.setChecked(true);
                break;
            case 4:
                mRbCargoPallets.setChecked(true);
                break;
            case 3:
                mRbCargoWheelsAndTyres.setChecked(true);
                break;
            case 5:
                mRbParcel.setChecked(true);
                break;
        }
        if (viewOnly) {
            mRbCargoCargo.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            mRbCargoDocument.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            mRbCargoValuablePapers.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
            mRbCargoPallets.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
            mRbParcel.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
            mRbCargoWheelsAndTyres.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Setting the text fires the quantity stream, which parses it back and calls setCargoQuantity
     * with the same number.
     */
    @Override
    public void setQuantity(int quantity) {
        mEtQuantityPlaces.setText(String.valueOf(quantity));
    }

    /**
     * The string goes straight into the field and comes back to the presenter through
     * convertStringToValue, so it must parse in the device locale or the stream errors.
     */
    @Override
    public void setFactualWeight(String weight) {
        mEtFactualWeight.setText(weight);
    }

    @Override
    public void setVolumetricWeight(String weight) {
        mEtVolumetricWeight.setText(weight);
    }

    @Override
    public void setDeclaredValue(String value) {
        mEtDeclaredValue.setText(value);
    }

    /**
     * Searches the activity's whole view hierarchy, not only the fragment's, for the two service
     * columns and the add-backward-delivery button. A missing id makes findViewById return null
     * and the cast or call fail.
     */
    @Override
    public void hideAllAdditionalService() {
        ViewUtils.setVisibilityAllElementsWithoutView((ViewGroup)getActivity().findViewById(R.id.ll_left), View.GONE);
        ViewUtils.setVisibilityAllElementsWithoutView((ViewGroup)getActivity().findViewById(R.id.ll_right), View.GONE);
        View view = getActivity().findViewById(R.id.btn_add_backward_delivery);
        view.setVisibility(View.GONE);
    }

    /**
     * Reveals one selected service row, checks its box and, for value services (codes 3 to 7 and
     * 11), shows the field with the given text. For example, place 4 with "2" shows the go-down
     * row, checks the box, which enables the field, and sets "2", which the text stream passes on
     * as setAdditionalService(4, true, 2.0).
     */
    @Override
    public void showAdditionalService(int place, boolean isSelect, String value) {
        // isSelect false does nothing at all, so this never hides or unchecks a service;
        // hideAllAdditionalService does the hiding.
        if (isSelect) {
            switch (place) {
                case 0:
                    getActivity().findViewById(R.id.ll_get_attorney).setVisibility(View.VISIBLE);
                    mCbGetAttorney.setVisibility(View.VISIBLE);
                    mCbGetAttorney.setChecked(isSelect);
                    break;
                case 1:
                    getActivity().findViewById(R.id.ll_talon).setVisibility(View.VISIBLE);
                    mCbTalon.setVisibility(View.VISIBLE);
                    mCbTalon.setChecked(isSelect);
                    break;
                case 2:
                    getActivity().findViewById(R.id.ll_to_hand).setVisibility(View.VISIBLE);
                    mCbToHand.setVisibility(View.VISIBLE);
                    mCbToHand.setChecked(isSelect);
                    break;
                // Checking comes before setText, so the box stream has already enabled the field
                // by the time its text stream forwards the value.
                case 3:
                    getActivity().findViewById(R.id.ll_palletizing).setVisibility(View.VISIBLE);
                    mCbPalletizing.setVisibility(View.VISIBLE);
                    mCbPalletizing.setChecked(isSelect);
                    mEtPalletizing.setVisibility(View.VISIBLE);
                    mEtPalletizing.setText(value);
                    break;
                case 4:
                    getActivity().findViewById(R.id.ll_go_down).setVisibility(View.VISIBLE);
                    mCbGoDown.setVisibility(View.VISIBLE);
                    mCbGoDown.setChecked(isSelect);
                    mEtGoDown.setVisibility(View.VISIBLE);
                    mEtGoDown.setText(value);
                    break;
                case 5:
                    getActivity().findViewById(R.id.ll_go_up).setVisibility(View.VISIBLE);
                    mCbGoUp.setVisibility(View.VISIBLE);
                    mCbGoUp.setChecked(isSelect);
                    mEtGoUp.setVisibility(View.VISIBLE);
                    mEtGoUp.setText(value);
                    break;
                case 6:
                    getActivity().findViewById(R.id.ll_control_payment).setVisibility(View.VISIBLE);
                    mCbControlPayment.setVisibility(View.VISIBLE);
                    mCbControlPayment.setChecked(isSelect);
                    mEtControlPayment.setVisibility(View.VISIBLE);
                    mEtControlPayment.setText(value);
                    break;
                case 7:
                    getActivity().findViewById(R.id.ll_expedition).setVisibility(View.VISIBLE);
                    mCbExpedition.setVisibility(View.VISIBLE);
                    mCbExpedition.setChecked(isSelect);
                    mEtExpedition.setVisibility(View.VISIBLE);
                    mEtExpedition.setText(value);
                    break;
                case 8:
                    getActivity().findViewById(R.id.ll_express_pallet).setVisibility(View.VISIBLE);
                    mCbExpressPallet.setVisibility(View.VISIBLE);
                    mCbExpressPallet.setChecked(isSelect);
                    break;
                case 9:
                    getActivity().findViewById(R.id.ll_local_express).setVisibility(View.VISIBLE);
                    mCbLocalExpress.setVisibility(View.VISIBLE);
                    mCbLocalExpress.setChecked(isSelect);
                    break;
                case 10:
                    getActivity().findViewById(R.id.ll_saturday_delivery).setVisibility(View.VISIBLE);
                    mCbSaturdayDelivery.setVisibility(View.VISIBLE);
                    mCbSaturdayDelivery.setChecked(isSelect);
                    break;
                case 11:
                    getActivity().findViewById(R.id.ll_car_call).setVisibility(View.VISIBLE);
                    mCbCarCall.setVisibility(View.VISIBLE);
                    mCbCarCall.setChecked(isSelect);
                    mEtCarCall.setVisibility(View.VISIBLE);
                    mEtCarCall.setText(value);
                    break;
                case 12:
                    getActivity().findViewById(R.id.ll_international_delivery).setVisibility(View.VISIBLE);
                    mCbInternationalDelivery.setVisibility(View.VISIBLE);
                    mCbInternationalDelivery.setChecked(isSelect);
                    break;


            }
        }
    }

    /**
     * Replaces the suggestion adapter of the field at the given place; an unmapped place passes
     * null, and setOneItemAdapter fails on it.
     */
    @Override
    public <T extends ListViewPresentation> void setListToView(List<T> modelItems, int place) {
       setOneItemAdapter(getViewByPlace(place), modelItems);
    }

    /**
     * Writes through the view's setTextWithoutNotify, not plain setText, then puts the cursor at
     * the end and calls setRightSelected. An unmapped place is ignored.
     */
    @Override
    public void setText(int place, String text) {
        AutoCompleteTextViewCustom editText = getViewByPlace(place);
        if (editText != null) {
            editText.setTextWithoutNotify(text);
            editText.setSelection(editText.getText().length());
            editText.setRightSelected();
        }
    }

    /**
     * Builds a fresh adapter, with the flag passed as true and a callback that forwards each
     * delete to the presenter. The layout manager is replaced along with the adapter on every
     * call.
     */
    @Override
    public void setBackWardWithDelete(List<BackwardDeliveryItem> items) {
        BackWardDeliveryAdapter adapter = new BackWardDeliveryAdapter(items, true,
                (item) -> presenter.deleteBackWardDelivery(item));
        mRvBackwardDelivery.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvBackwardDelivery.setAdapter(adapter);
    }

    /**
     * Same as setBackWardWithDelete but with the flag passed as false; the delete callback is
     * still supplied to the adapter.
     */
    @Override
    public void setBackWard(List<BackwardDeliveryItem> backWard) {
        BackWardDeliveryAdapter adapter = new BackWardDeliveryAdapter(backWard, false,
                (item) -> presenter.deleteBackWardDelivery(item));
        mRvBackwardDelivery.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvBackwardDelivery.setAdapter(adapter);
    }

    /**
     * Single mapping between place numbers and auto-complete fields, used by both the
     * presenter-facing methods and the item-click handlers; places above 11 or below 0 return
     * null.
     */
    public AutoCompleteTextViewCustom getViewByPlace(int place) {
        switch (place) {
            case 0:
                return mEtSenderCity;
            case 1:
                return mEtSenderCounterParty;
            case 2:
                return mEtSenderAddress;
            case 3:
                return mEtSenderContactPerson;
            case 4:
                return mEtSenderPhone;
            case 5:
                return mEtRecipientCity;
            case 6:
                return mEtRecipientCounterParty;
            case 7:
                return mEtRecipientAddress;
            case 8:
                return mEtRecipientContactPerson;
            case 9:
                return mEtRecipientPhone;
            case 10:
                return mEtThirdPartyCounterParty;
            case 11:
                return mEtCargoDescription;
        }
        return null;
    }


    /**
     * Each result list gets a new adapter showing items in the platform's one-line list layout. An
     * empty list receives one placeholder item, the adapter is flagged empty and the field is
     * marked with setWrongSelected. The threshold drops to 1 and the drop-down is scheduled to
     * open.
     */
    public <T extends ListViewPresentation> void setOneItemAdapter(AutoCompleteTextViewCustom textView, List<T> list) {
        int textViewResourceId = android.R.id.text1;
        final AutoCompleteArrayAdapter adapter = new AutoCompleteArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, list, new int[]{textViewResourceId});
        // Because the placeholder is the only item, the count is 1, and showDropDownList does not
        // open the list for an empty result.
        if (list.size() == 0) {
            adapter.add(new EmptyListViewImpl(getActivity()));
            adapter.setEmptyList(true);
            textView.setWrongSelected();
        }
        textView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        textView.setThreshold(1);
        showDropDownList(textView);
    }


    public void showDropDownList(final AutoCompleteTextViewCustom textView) {
        // After 500 ms the list opens only when the count is above 1. A single real match, or the
        // empty-result placeholder alone, never opens it. A view gone by then drops it.
        mDropDownHandler.postDelayed(() -> {
            if (textView.getAdapter().getCount() > 1) {
                textView.showDropDown();
            }
        }, 500);
    }

    /**
     * Builds the events component from the application component; its inject method is what
     * injectPresenter relies on.
     */
    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        injector = DaggerEventsComponent.builder().appComponent(appComponent).build();
    }

    @Override
    protected void injectPresenter(ExpressWaybillPresenter presenter) {
        injector.inject(presenter);
    }

    /**
     * Shows the contact-data dialog with the given ref and name. It uses the same tag as
     * createContactPerson, so the two dialogs share one tag in the fragment manager.
     */
    @Override
    public void createCounterParty(Ref ref, String name) {
        CreateContactDataDialogFragment.newInstance(ref, name)
                .show(getFragmentManager(), "CreateCounterPartyDialogFragment");
    }

    /**
     * Shows the contact-data dialog limited to a contact person; its result comes back through
     * setContactPerson.
     */
    @Override
    public void createContactPerson() {
        CreateContactDataDialogFragment.newInstanceJustContactPerson()
                .show(getFragmentManager(), "CreateCounterPartyDialogFragment");

    }

    /**
     * Opens the address dialog for the given address and counterparty refs; the created address
     * comes back through setAddress.
     */
    @Override
    public void createAddress(Ref addressRef, Ref counterPartyRef) {
        CreateAddressDialogFragment.newInstance(addressRef, counterPartyRef)
                .show(getFragmentManager(), "CreateAddressDialogFragment");
    }

    /**
     * Hands the saved model to the host activity.
     */
    @Override
    public void sendNewCreatedExpressWayBill(ExpressWaybillModel expressWayBill) {
        mListener.expressWayBillCreated(expressWayBill);
    }

    /**
     * Sets the state to the sender section before notifying the host, so getCurrentState reports 0
     * when the host reacts to onFragmentFilled.
     */
    @Override
    public void changeFragmentFromSenderToRecipient() {
        mCurrentState = SENDER_FRAGMENT;
        mListener.onFragmentFilled();
    }

    /**
     * Checked means the sender address field searches warehouses; see the address stream in
     * initSender.
     */
    @Override
    public void setSenderAddressType(boolean address) {
        mSwitchSenderAddress.setChecked(address);
    }

    /**
     * Checked means the recipient address field searches warehouses; see the address stream in
     * initRecipient.
     */
    @Override
    public void setRecipientAddressType(boolean address) {
        mSwitchRecipientAddress.setChecked(address);
    }

    @Override
    public void showCheckRecipientAddressWarehouse(Boolean checked) {
        mSwitchRecipientAddress.setChecked(checked);
    }

    @Override
    public void showCheckSenderAddressWarehouse(Boolean checked) {
        mSwitchSenderAddress.setChecked(checked);
    }

    /**
     * Stores the inverse of the flag: passing true leaves the switch unchecked, and that state is
     * sent with each counterparty search.
     */
    @Override
    public void setSenderCounterPartyType(boolean isCompany) {
        mSwitchSenderCounterPartyType.setChecked(!isCompany);
    }

    /**
     * Opens the cargo details dialog with the row count and rows; edited rows come back through
     * setCargoDetails.
     */
    @Override
    public void showCargoDetails(int count, List<CargoDetail> details) {
        CargoDetailsDialogFragment.newInstance(count, details).show(getFragmentManager(), CargoDetailsDialogFragment.TAG);
    }

    /**
     * Shows a list of counterparties found by phone in a dialog built around a RecyclerView. A
     * pick sets the counterparty and the first contact person with the phone on the sender or
     * recipient side, then closes the dialog.
     */
    @Override
    public void selectCounterparty(List<CounterpartyByPhone> objectList, boolean isSender) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SelectCounterPartyAdapter(objectList, (model) -> {
            if (isSender) {
                presenter.setSenderCounterParty(model.counterparty);
                // Uses only the first contact person, so each listed entry must have at least one
                // or get(0) throws IndexOutOfBoundsException.
                presenter.setSenderContactPerson(model.contactPersons.get(0), model.phone);
            } else {
                presenter.setRecipientCounterParty(model.counterparty);
                presenter.setRecipientContactPerson(model.contactPersons.get(0), model.phone);
            }
            // Dismissal goes through the stored field because the dialog is assigned only after
            // the adapter and its lambda exist.
            if (mDialogList != null) {
                mDialogList.dismiss();
            }
        }));
        // The dialog is kept in mDialogList so that a list pick and onDestroyView can both dismiss
        // it; Cancel just dismisses.
        mDialogList = new AlertDialog.Builder(getActivity(), R.style.MyDialog)
                .setTitle(R.string.title_select_counter_party)
                .setView(recyclerView)
                .setNegativeButton(R.string.title_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The host must implement the interaction interface or attaching fails with a
     * RuntimeException, so mListener is non-null once attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExpressWaybillFragmentInteraction) {
            mListener = (OnExpressWaybillFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The text currently typed in the counterparty field goes to the presenter as the starting
     * name for the new counterparty.
     */
    @OnClick(R.id.btn_create_sender_counter_party)
    public void initCreateSenderCounterParty() {
        presenter.initCreateSenderCounterParty(mEtSenderCounterParty.getText().toString());
    }

    @OnClick(R.id.btn_create_sender_address)
    public void initCreateSenderAddress() {
        presenter.initCreateSenderAddress();
    }

    @OnClick(R.id.btn_create_sender_contact_person)
    public void initCreateSenderCounterPerson() {
        presenter.initCreateSenderContactPerson();
    }


    /**
     * Same as the sender version, passing the recipient counterparty text as the starting name.
     */
    @OnClick(R.id.btn_create_recipient_counter_party)
    public void initCreateRecipientCounterParty() {
        presenter.initCreateRecipientCounterParty(mEtRecipientCounterParty.getText().toString());
    }

    @OnClick(R.id.btn_create_recipient_address)
    public void initCreateRecipientAddress() {
        presenter.initCreateRecipientAddress();
    }

    @OnClick(R.id.btn_create_recipient_contact_person)
    public void initCreateRecipientCounterPerson() {
        presenter.initCreateRecipientContactPerson();
    }

    /**
     * Entry point for the create-counterparty dialog's result; the fragment only forwards it to
     * the presenter.
     */
    public void setCounterParty(Counterparty newCreatedCounterParty) {
        presenter.setNewCreatedCounterParty(newCreatedCounterParty);
    }

    /**
     * Forwards a newly created contact person's ref and display text to the presenter.
     */
    public void setContactPerson(String ref, String present) {
        presenter.setNewCreatedContactPerson(ref, present);
    }

    /**
     * Forwards an address created in CreateAddressDialogFragment to the presenter.
     */
    public void setAddress(Address customAddress) {
        presenter.setNewAddress(customAddress);
    }

    /**
     * Forwards the cargo rows and their total count from the cargo details dialog to the
     * presenter.
     */
    public void setCargoDetails(int totalRow, List<CargoDetail> result) {
        presenter.addCargoDetails(totalRow, result);
    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnExpressWaybillFragmentInteraction {
        /**
         * Called on IME "next" from the sender phone, recipient phone and cargo description, and
         * from changeFragmentFromSenderToRecipient.
         */
        void onFragmentFilled();
        /**
         * Called by sendNewCreatedExpressWayBill with the model the presenter produced.
         */
        void expressWayBillCreated(ExpressWaybillModel expressWayBillModel);
    }
}
