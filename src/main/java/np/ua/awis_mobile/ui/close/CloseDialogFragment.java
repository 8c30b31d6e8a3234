/*
 * Shows a non-cancelable dialog that collects the recipient's name, phone, identity document and
 * position before closing express waybills, acting as the MVP view for ClosePresenter. newInstance
 * packs the caller's data into arguments; onCreate reads the display flags from them and
 * createPresenter builds the presenter from the rest. onViewCreated applies defaults and cached
 * values, then wires Rx text streams and item clicks so that edits reach the presenter, which
 * pushes suggestion lists and field values back through the View methods. The close button
 * normalizes the last name's case and asks the presenter to close. The result and dismissals go to
 * the host activity through CloseDialogInteraction, which the host must implement.
 */
package np.ua.awis_mobile.ui.close;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.posts.Post;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.scan_loyalty_card.ScanLoyaltyCardActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class CloseDialogFragment extends BaseViewStateMvpDialogFragment<CloseContract.View, ClosePresenter> implements CloseContract.View {

    public static final String TAG = CloseDialogFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate and createPresenter; both sides
     * must use the same constants.
     */
    public static final String ARG_SUM_BIGGER_THAN_15 = "arg_sum_bigger_than_15";
    public static final String ARG_SUM_BIGGER_THAN_0 = "arg_sum_bigger_than_0";
    public static final String ARG_PAYMENT_CONFIRMATION = "arg_pc";
    public static final String ARG_IDENTITY_DOCUMENT = "arg_identity_document";
    public static final String ARG_FIO = "arg_fio";
    public static final String ARG_PHONE = "arg_show_phone";
    public static final String ARG_TASKS_IDS = "tasks_ids";
    public static final String ARG_IS_SHOW_SEARCH_BY_LOYALTY_CARD = "arg_show_search_by_loyalty_card";
    public static final String ARG_NUMBERS_TO_SHOW = "numbers_to_show";
    public static final String ARG_IDENTIFICATION_TYPE = "arg_identification_type";
    /**
     * Built in setupFragmentComponent; createPresenter dereferences it, so it has to exist before
     * the presenter is created.
     */
    public EventsComponent mInjector;
    @BindView(R.id.et_phone) EditText mEtPhone;
    @BindView(R.id.et_second_name) EditText mEtSecondName;
    @BindView(R.id.et_middle_name) AutoCompleteTextViewCustom mEtMiddleName;
    @BindView(R.id.et_first_name) AutoCompleteTextViewCustom mEtFirstName;
    @BindView(R.id.et_closing_position) AutoCompleteTextViewCustom mEtClosingPosition;
    @BindView(R.id.et_closing_number) EditText mEtClosingNumber;
    @BindView(R.id.et_closing_series) EditText mEtClosingSeries;
    @BindView(R.id.et_closing_document_type) EditText mEtClosingDocumentType;
    @BindView(R.id.close_express_waybills) Button mCloseExpressWaybills;
    @BindView(R.id.documents_layout) View mDocumentsLayout;
    @BindView(R.id.cb_not_usual_fio) AppCompatCheckBox mCbNotUsualFio;
    @BindView(R.id.img_document) View mImageDocument;
    @BindView(R.id.tv_series) View mTvSeries;
    /**
     * Holds every Rx subscription the fragment starts and is unsubscribed in onDestroyView; in
     * RxJava 1 any subscription added to it after that is unsubscribed at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Unbinder unbinder;
    /**
     * Host activity, set in onAttach; receives the closing result and dismissal notifications.
     */
    private CloseDialogInteraction mListener;
    private boolean mIsShowFillByLoyaltyCard;
    private boolean mIsShowPhone;
    private String mNumbersToShow = "";
    /**
     * Request code that onActivityResult uses to recognize the speech recognizer's answer.
     */
    protected static final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Debounce window for the search text streams, in milliseconds as used below.
     */
    protected static final int DELAY = 1;

    /**
     * identityDocument must be non-null, because its set is copied into the arguments before the
     * fragment is returned.
     */
    public static CloseDialogFragment newInstance(boolean showFillByLoyaltyCard, String fio, String
            phone, String numbersToShow, String[] tasksIds, IdentityDocumentSet identityDocument, final boolean
                                                          isPaymentConfirmation, boolean isSumBiggerThan15, boolean isSumBiggerThan0, String identificationType) {
        CloseDialogFragment closeFragment = new CloseDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SHOW_SEARCH_BY_LOYALTY_CARD, showFillByLoyaltyCard);
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_FIO, fio);
        args.putString(ARG_NUMBERS_TO_SHOW, numbersToShow);
        args.putStringArray(ARG_TASKS_IDS, tasksIds);
        // The set's array is wrapped in an ArrayList so that it can be stored as a parcelable
        // list.
        args.putParcelableArrayList(ARG_IDENTITY_DOCUMENT, new ArrayList<>(Arrays.asList(identityDocument
                .getIdentityDocumentSet())));
        args.putBoolean(ARG_PAYMENT_CONFIRMATION, isPaymentConfirmation);
        args.putBoolean(ARG_SUM_BIGGER_THAN_15, isSumBiggerThan15);
        args.putBoolean(ARG_SUM_BIGGER_THAN_0, isSumBiggerThan0);
        args.putString(ARG_IDENTIFICATION_TYPE, identificationType);

        // Blocks cancellation by outside taps and the system back key; onCreateView restores back
        // as an explicit dismiss through its own key listener.
        closeFragment.setCancelable(false);
        closeFragment.setArguments(args);
        return closeFragment;
    }

    /**
     * Public entry point for the host to pass the last, first and middle names from a loyalty card
     * to the presenter.
     */
    public void setLoyaltyCardData(String lastName, String firstName, String middleName) {
        getPresenter().setLoyaltyCardData(lastName, firstName, middleName);
    }

    /**
     * Uses setTextWithoutNotify rather than setText, then moves the cursor after the last
     * character.
     */
    @Override public void setClosingPosition(String position) {
        mEtClosingPosition.setTextWithoutNotify(position);
        mEtClosingPosition.setSelection(mEtClosingPosition.getText().length());
        mEtClosingPosition.setRightSelected();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsShowFillByLoyaltyCard = getArguments().getBoolean(ARG_IS_SHOW_SEARCH_BY_LOYALTY_CARD);
            // The phone row is shown only for a non-empty phone argument; a null or missing phone
            // falls back to an empty string and hides it.
            mIsShowPhone = !getArguments().getString(ARG_PHONE, "").isEmpty();
            mNumbersToShow = getArguments().getString(ARG_NUMBERS_TO_SHOW);
        }
    }

    /**
     * Launches the system speech recognizer for Ukrainian with a prompt asking for the full name;
     * the answer returns to onActivityResult under REQ_CODE_SPEECH_INPUT. Devices without a
     * recognizer get a short toast instead of an exception.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "uk_UA");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "uk_UA");
        intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                "uk_UA");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                "uk_UA");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.msg_say_fio));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(),
                    R.string.msg_device_do_not_support,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first recognition result is passed to the presenter, which splits it into name
     * parts; cancelled results and null data are ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    presenter.splitVoiceText(result.get(0));
                }
                break;
            }
        }
    }


    /**
     * Fails fast if the host cannot receive the closing callbacks; the listener is stored before
     * super.onAttach runs.
     */
    @Override public void onAttach(Activity activity) {
        if (activity instanceof CloseDialogInteraction) {
            mListener = (CloseDialogInteraction) activity;
        } else {
            throw new RuntimeException("CloseDialogInteraction not implemented");
        }
        super.onAttach(activity);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_close_visit, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Back dismisses the dialog directly, because setCancelable(false) would otherwise ignore
        // it; returning true consumes the event, and other keys pass through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                return true;
            } else {
                return false;
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.numbers);
        textView.setText(mNumbersToShow);
        // The loyalty-card button and the phone row follow the flags read in onCreate, which runs
        // before onCreateView.
        view.findViewById(R.id.btn_barcode).setVisibility(mIsShowFillByLoyaltyCard ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lbl_phone).setVisibility(mIsShowPhone ? View.VISIBLE : View.GONE);
        mEtPhone.setVisibility(mIsShowPhone ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_voice).setOnClickListener(view1 -> promptSpeechInput());
        return view;
    }

    @Override public void setCloseButtonEnable(boolean enable) {
        mCloseExpressWaybills.setEnabled(enable);
    }

    @Override public void showDocumentType(String idDocument) {
        mEtClosingDocumentType.setText(idDocument);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Presenter defaults are applied first, then cached document values are written to both
        // the fields and the presenter, and only then are the listeners attached.
        presenter.setFieldsByDefault();
        initCachedValues();
        initContactInfoListeners();
        initIdentityDocumentListeners();
        initPositionsListeners();

        Application app = ((Application) getActivity().getApplication());
        // The document section is shown only when the presenter requires a passport check.
        mDocumentsLayout.setVisibility(getPresenter().isNeedToCheckPassport() ? View.VISIBLE : View.GONE);

        // The first title is used only when getSettingMrroMpos is nonzero and the presenter
        // reports a sum above zero; otherwise the alternate title is shown.
        mCloseExpressWaybills.setText(app.getSettingMrroMpos() != 0 && getPresenter()
                .isSumBiggerThan0()? R.string
                .title_close_ew_dialog : R.string.title_close_ew_dialog_);

        // The document image button appears only when isSumBiggerThan15 is true; tapping it calls
        // onDocumentClick.
        mImageDocument.setVisibility(getPresenter().isSumBiggerThan15() ? View.VISIBLE : View.GONE);

    }

    /**
     * Restores the series, number and document type remembered by the presenter, writing each
     * value to the field and to the presenter so both match. The document type is cached by name
     * and is applied only if a Ref with exactly that name is still in the presenter's list.
     */
    private void initCachedValues() {
        String cachedSeries = presenter.getCachedSeries();
        if (!TextUtils.isEmpty(cachedSeries)) {
            mEtClosingSeries.setText(cachedSeries);
            presenter.setSeries(cachedSeries);
        }
        String cachedSerialNumber = presenter.getCachedSerialNumber();
        if (!TextUtils.isEmpty(cachedSerialNumber)) {
            mEtClosingNumber.setText(cachedSerialNumber);
            presenter.setSerialNumber(cachedSerialNumber);
        }
        String cachedIdentityDocumentType = presenter.getCachedIdentityDocumentType();
        if (!TextUtils.isEmpty(cachedIdentityDocumentType)) {
            Ref refByName = null;
            for (Ref documentRef : getPresenter().getListIdentityDocument()) {
                if (documentRef.getName().equals(cachedIdentityDocumentType)) {
                    refByName = documentRef;
                    break;
                }
            }
            if (refByName != null) {
                mEtClosingDocumentType.setText(cachedIdentityDocumentType);
                presenter.setType(refByName);
            }

        }
    }

    private void initPositionsListeners() {
        // Searches positions only for text longer than two characters, so "dri" triggers a search
        // but "dr" does not; an error ends the stream silently.
        mCompositeSubscription.add(mEtClosingPosition.getTextChangeObservable()
                .debounce(DELAY, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString).filter(i -> i.length() > 2)
                .subscribe(text -> presenter.searchPosition(text), e -> {
                }));

        // Choosing a suggestion writes its first-line text back and stores it as the recipient
        // occupation.
        mEtClosingPosition.setOnItemClickListener((parent, view, position, id) -> {
            String presentation = mEtClosingPosition.getItem(position).getFirstLinePresentation();
            mEtClosingPosition.setTextRightWithoutNotify(presentation);
            presenter.setRecipientOccupation(presentation);
        });
    }

    private void initIdentityDocumentListeners() {

        // Each tap on the document-type field opens a fresh popup of the presenter's documents.
        // The chosen item's id is the Ref hashCode assigned in popupIdentityMenu and is mapped
        // back through getRefByHashCode.
        mCompositeSubscription.add(RxView.clicks(mEtClosingDocumentType)
                .flatMap(v -> popupIdentityMenu(mEtClosingDocumentType, presenter.getListIdentityDocument()))
                .subscribe(item -> {
                    Ref identityDocument = PredefinedValues.IdentityDocument.getRefByHashCode(item
                            .getItemId());
                    mEtClosingDocumentType.setText(identityDocument.getName());
                    presenter.setType(identityDocument);
                    // For the Ukrainian passport the series is cleared in both the presenter and
                    // the field and then hidden; any other type shows the series again.
                    if (identityDocument.getName().equals(PredefinedValues.IdentityDocument.ID_PASSPORT_UKRAINE.getRef().getName())) {
                        presenter.setSeries("");
                        mEtClosingSeries.setText("");
                        mTvSeries.setVisibility(View.GONE);
                        mEtClosingSeries.setVisibility(View.GONE);
                    }
                    else{
                        mTvSeries.setVisibility(View.VISIBLE);
                        mEtClosingSeries.setVisibility(View.VISIBLE);
                    }
                }, e -> {
                }));

        // RxBinding's textChanges also emits the current text on subscription, so series and
        // number reach the presenter at once and on every later change.
        mCompositeSubscription.add(RxTextView.textChanges(mEtClosingSeries)
                .map(CharSequence::toString).subscribe(s -> presenter.setSeries(s), e -> {

                }));

        mCompositeSubscription.add(RxTextView.textChanges(mEtClosingNumber)
                .map(CharSequence::toString).subscribe(s -> presenter.setSerialNumber(s), e -> {

                }));
    }

    /**
     * Rejects any inserted text that contains whitespace by returning an empty replacement, and
     * null keeps the input as typed. For example, pasting "ab c" inserts nothing, while typing "a"
     * passes.
     */
    private InputFilter getInputFilter() {
        return (charSequence, i, i1, spanned, i2, i3) -> {
            for (int j = i; j < i1; j++) {
                if (Character.isWhitespace(charSequence.charAt(j))) {
                    return "";
                }
            }
            return null;
        };
    }

    private void initContactInfoListeners() {
        // Tells the presenter whether the name is unusual; setListFirstNames and
        // setListMiddleNames read this flag and skip suggestions when it is set.
        mCbNotUsualFio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPresenter().setNotUsualFio(isChecked);
        });

        // Searches first names once more than two characters are typed; picking a suggestion
        // stores it through addFirstName.
        mCompositeSubscription.add(
                mEtFirstName.geTextChangeObservableWithBackPress()
                        .debounce(DELAY, TimeUnit.MILLISECONDS)
                        .map(CharSequence::toString).map(s -> s)
                        .filter(i -> i.length() > 2)
                        .subscribe(text -> presenter.searchFirstName(text), e -> {
                        }));

        mEtFirstName.setOnItemClickListener((parent, view, position, id) -> {
            String firstNamePresentation = mEtFirstName.getItem(position).getFirstLinePresentation();
            mEtFirstName.setTextRightWithoutNotify(firstNamePresentation);
            presenter.addFirstName(firstNamePresentation);
        });

        // Same rule for middle names: a search starts after three characters, and a chosen
        // suggestion goes to addMiddleName.
        mCompositeSubscription.add(
                mEtMiddleName.geTextChangeObservableWithBackPress()
                        .debounce(DELAY, TimeUnit.MILLISECONDS)
                        .map(CharSequence::toString)
                        .map(s -> s)
                        .filter(i -> i.length() > 2)
                        .subscribe(text -> presenter.searchMiddleName(text), e -> {
                        }));


        mEtMiddleName.setOnItemClickListener((parent, view, position, id) -> {
            String presentation = mEtMiddleName.getItem(position).getFirstLinePresentation();
            mEtMiddleName.setTextRightWithoutNotify(presentation);
            presenter.addMiddleName(presentation);
        });

        // Every value reaches addSecondName inside map, and values longer than two characters
        // reach it again in subscribe. For example, "Iv" is sent once and "Iva" twice.
        mCompositeSubscription.add(RxTextView.textChanges(mEtSecondName)
                .map(charSequence -> {
                    String i1 = charSequence.toString();
                    presenter.addSecondName(i1);
                    return charSequence.toString();
                })
                .filter(i -> i.length() > 2)
                .subscribe(text -> presenter.addSecondName(text), e -> {
                }));

        // The phone reaches addPhone twice per change, once in map and once in subscribe, with no
        // length filter.
        mCompositeSubscription.add(
                RxTextView.textChanges(mEtPhone)
                        .map(charSequence -> {
                            presenter.addPhone(charSequence.toString());
                            return charSequence.toString();
                        })
                        .subscribe(text -> presenter.addPhone(text), e -> {
                        }));

    }

    /**
     * The list is applied through runOnUiThread, so callers need not be on the main thread;
     * nothing is shown while the unusual-name flag is set.
     */
    @Override public void setListFirstNames(List<ViewPresentation<String>> stringViewPresentations) {
        if (!getPresenter().isNotUsualFio())
            getActivity().runOnUiThread(() -> mEtFirstName.setListToView(stringViewPresentations));
    }

    @Override public void setListMiddleNames(List<ViewPresentation<String>> stringViewPresentations) {
        if (!getPresenter().isNotUsualFio())
            getActivity().runOnUiThread(() -> mEtMiddleName.setListToView(stringViewPresentations));
    }

    /**
     * Unlike the name lists, positions are set on the calling thread and ignore the unusual-name
     * flag.
     */
    @Override public void setListPositions(List<ViewPresentation<Post>> stringViewPresentations) {
        mEtClosingPosition.setListToView(stringViewPresentations);
    }

    /**
     * First and middle names are set through runOnUiThread, like the suggestion lists.
     */
    @Override public void setFirstName(String firstName) {
        getActivity().runOnUiThread(() -> mEtFirstName.setTextRightWithoutNotify(firstName));
    }

    @Override public void setMiddleName(String middleName) {
        getActivity().runOnUiThread(() -> mEtMiddleName.setTextRightWithoutNotify(middleName));
    }

    @Override public void setLastName(String lastName) {
        mEtSecondName.setText(lastName);
    }

    @Override public void setPhone(String phone) {
        mEtPhone.setText(phone);
    }

    @Override public void setReceiptDate(Date receiptDate) {

    }

    /**
     * Hands the result to the host together with the payment-confirmation flag and identification
     * type held by the presenter.
     */
    @Override public void notifyMassClosingEwDone(DeliveryConfirmation deliveryConfirmation) {
        mListener.onCloseMassEw(deliveryConfirmation, getPresenter().isPaymentConfirmation(), getPresenter()
                .getIdentificationType());
    }

    /**
     * Builds the Dagger component that createPresenter uses to inject the presenter.
     */
    @Override protected void setupFragmentComponent(AppComponent appComponent) {
        mInjector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .build();
    }

    @Override public ViewState<CloseContract.View> createViewState() {
        return new CommonViewState<>();
    }

    /**
     * A new view state starts in the form-showing state.
     */
    @Override public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
    }

    /**
     * Builds the presenter from the arguments stored by newInstance, so getArguments must be
     * non-null here, then injects it with mInjector before returning.
     */
    @Override public ClosePresenter createPresenter() {
        boolean isSumBiggerThan0 = getArguments().getBoolean(ARG_SUM_BIGGER_THAN_0);
        ClosePresenter closePresenter = new ClosePresenter(getActivity(), getArguments().getString(ARG_FIO), getArguments().getString(ARG_PHONE),
                getArguments().getParcelableArrayList(ARG_IDENTITY_DOCUMENT), getArguments().getStringArray(ARG_TASKS_IDS),
                getArguments().getBoolean(ARG_PAYMENT_CONFIRMATION),
                getArguments().getBoolean(ARG_SUM_BIGGER_THAN_15),
                getArguments().getBoolean(ARG_SUM_BIGGER_THAN_0), getArguments().getString(ARG_IDENTIFICATION_TYPE)
                        ,getContext().getContentResolver());

        mInjector.inject(closePresenter);
        return closePresenter;
    }

    /**
     * Unbinds the views and cancels every Rx subscription so that no stream callback touches
     * released views.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Normalizes the last name to an uppercase first letter with a lowercase rest, so "iVANOV"
     * becomes "Ivanov" and "i" becomes "I"; an empty name stays empty.
     */
    @OnClick(R.id.close_express_waybills)
    public void setCloseExpressWaybills() {
        String capital = "";
        String lowercase = "";
        String lastName = mEtSecondName.getText().toString();
        if(lastName.length() > 0)
            capital = lastName.substring(0, 1).toUpperCase();
        if(lastName.length() > 1)
            lowercase = lastName.substring(1, lastName.length()).toLowerCase();

        // If a visible first or middle name differs from the one held in the presenter's delivery
        // confirmation, the presenter invalidates that name before closing.
        if (!mEtFirstName.getText().toString().equals(getPresenter().getDeliveryConfirmation().getFirstName())) {
            getPresenter().invalidateFirstName();
        }
        if (!mEtMiddleName.getText().toString().equals(getPresenter().getDeliveryConfirmation().getMiddleName())) {
            getPresenter().invalidateMiddleName();
        }

        // setText fires the last-name stream synchronously, so the presenter has the normalized
        // name before closeMassEw runs.
        mEtSecondName.setText(capital + lowercase);

        presenter.closeMassEw();
    }

    @OnClick(R.id.img_document)
    void onDocumentClick() {
        // When the host is a TaskDetailsActivity, it is asked through its RouteBaseActivity type
        // to attach the document dialog for the presenter's task; other hosts ignore the tap.
        if (getActivity() instanceof TaskDetailsActivity) {
            ((RouteBaseActivity) getActivity()).attachDocumentDialog(getPresenter().getTask(), false, true);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Wraps a PopupMenu in an Observable that emits the chosen item once and then completes. Each
     * item id is the Ref's hashCode, which the caller maps back to a Ref. Unsubscribing clears the
     * listener and dismisses the menu.
     */
    Observable<MenuItem> popupIdentityMenu(View anchor, List<Ref> identityDocuments) {
        return Observable.create(subscriber -> {
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            for (Ref identityDocument : identityDocuments) {
                popupMenu.getMenu().add(Menu.NONE, identityDocument.hashCode(), Menu.NONE, identityDocument
                        .getName());
            }
            subscriber.add(Subscriptions.create(() -> {
                popupMenu.setOnMenuItemClickListener(null);
                popupMenu.dismiss();
            }));
            popupMenu.setOnMenuItemClickListener(item -> {
                subscriber.onNext(item);
                subscriber.onCompleted();
                return true;
            });
            popupMenu.show();
        });
    }

    @OnClick(R.id.btn_barcode)
    void onClickGetLoyaltyCard() {
        Intent intent = new Intent(getActivity(), ScanLoyaltyCardActivity.class);
        intent.putExtra("REQUEST_CODE", 3);
        intent.putExtra("BUNDLE_SEARCH_MODE", 10);
        // Starts the scanner from the activity, so its result goes to the host activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, 3);
    }

    public interface CloseDialogInteraction {
        void onCloseMassEw(DeliveryConfirmation deliveryConfirmation, boolean isPaymentConfirmation, String
                identificationType);
        void onDismiss();
    }

    /**
     * Notifies the host whenever the dialog is dismissed, including through the cancel button and
     * the back key.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null)
            mListener.onDismiss();
    }
}
