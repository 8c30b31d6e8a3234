/*
 * Shows one delivery or pickup task in detail: a header block, service lines, per-document payment
 * rows, a linked-documents list, online-payment controls and post-office buttons. onCreate reads
 * the Task and its main TaskCost from the arguments, and onViewCreated then builds each block in a
 * fixed order. Extra costs, flags and actions come from the presenter of the hosting
 * TaskDetailsActivity. mHasEd and mHasByHand are collected from the main cost and then from every
 * additional cost. The service and payment sections are filled by appending rows, so any rebuild
 * must first clear them with removeAllViews. The activity can later call setEwData,
 * updateNoteText, newLogMessage and the other package-private methods to push data in.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.photo.PhotoAdapter;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.sync.AlertTasksService;
import np.ua.awis_mobile.util.Formatter;
import np.ua.awis_mobile.util.PaymentSumCalculator;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.UtilsKt;
import np.ua.awis_mobile.util.ValueUtils;
import np.ua.awis_mobile.util.ViewUtils;
import np.ua.awis_mobile.util.calls.CallsService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Must be hosted by TaskDetailsActivity, because getPresenter, setEwDataValues and the post-office
 * methods cast getActivity() to it. The host may also implement OnTaskDetailsFragmentInteraction
 * to handle the linked-document buttons.
 */
public class TaskDetailsFragment extends Fragment {

    public static final String TAG = TaskDetailsFragment.class.getName();

    /**
     * Fallback number for onPostOfficeProblem, used only when the presenter's post-office phone is
     * empty; it is first passed through SolutionUtils.getPhonePresentation.
     */
    public static final String POST_OFFICE_DISPATCHER_PHONE = "+380000000000";
    private static final String TASK_KEY = "task_key";
    private static final String TASK_COST_KEY = "task_cost_key";
    /**
     * Argument key for the one-shot flag that makes onViewCreated run postOfficeOpen without a
     * click.
     */
    private static final String POSTOMAT_ACTION = "POSTOMAT_ACTION";

    /**
     * Set in onCreateView only when the host context implements the interface. The add button in
     * setLinkedDocuments and the delete button in CostAdapter call through it.
     */
    public OnTaskDetailsFragmentInteraction mListener;

    /**
     * ButterKnife fills these bound views in onCreateView and clears them in onDestroyView. Code
     * that can run outside that window, such as setEwDataValues and the delayed animation, checks
     * them for null.
     */
    @BindView(R.id.tv_ew_remain)
    TextView tvEwRemain;
    @BindView(R.id.tv_weight_seats)
    TextView tvWeightSeats;
    @BindView(R.id.tv_car_call)
    TextView tvCarCall;
    @BindView(R.id.tv_take_from_client)
    TextView tvTakeFromClient;
    @BindView(R.id.additional_payments_layout)
    LinearLayout mAdditionalPaymentsLayout;
    @BindView(R.id.additional_service_title)
    View mAdditionalServiceTitle;
    @BindView(R.id.additional_services_layout)
    LinearLayout mAdditionalServicesLayout;
    @BindView(R.id.ed_layout)
    View edLayout;
    @BindView(R.id.ed_by_hand)
    View edByHand;
    @BindView(R.id.tv_date_delivery)
    TextView tvDateDelivery;
    @BindView(R.id.tvPaymentForService)
    TextView tvPaymentForService;
    @BindView(R.id.tvPaymentForAfterPayment)
    TextView tvPaymentForAfterPayment;
    @BindView(R.id.tv_task_note)
    TextView noteText;
    @BindView(R.id.btn_add_linkedDocument)
    Button mBtnAddLinkedDocument;
    @BindView(R.id.rv_linked_documents)
    RecyclerView mRvLinkedDocuments;
    @BindView(R.id.img_btn_phone)
    FloatingActionButton mImgBtnPhone;
    @BindView(R.id.delivery_confirmation)
    View deliveryConfirmation;
    @BindView(R.id.attached_photos_layout)
    View attachedPhotosLayout;

    @BindView(R.id.container_online_pay)
    LinearLayout mLlOnlinePay;
    @BindView(R.id.do_pay_online)
    Button mBtnDoOnlinePay;
    @BindView(R.id.cancel_pay_online)
    Button mBtnCancelOnlinePay;

    @BindView(R.id.post_office_open)
    View postOfficeOpenBtn;
    @BindView(R.id.post_office_problem)
    View postOfficeProblemBtn;

    @BindView(R.id.tvPostomatLog)
    TextView tvPostomatLog;



    private Application mApp;
    private Unbinder unbinder;
    private Task mTask;
    private TaskCost mCost;
    /**
     * Starts as true but onCreate recomputes it from the task type. It then picks the delivery or
     * pickup branch in setEwDataValues, setTaskBlock and setAllSumBlock.
     */
    private boolean mIsDelivery = true;
    /**
     * Seeded from the main cost in onViewCreated, then OR-ed with every additional cost in
     * setAdditionalEw. Only setAdditionalEw applies it to edLayout (and mHasByHand to edByHand).
     */
    private boolean mHasEd = false;
    private boolean mHasByHand = false;
    /**
     * These three strings are built by setEwData. setEwDataValues rewrites mSeatsAndWeight from
     * the task in the delivery branch, and in the pickup branch when it is empty.
     */
    private String mRemainToCreateEw;
    private String mTakeFromClient;
    private String mSeatsAndWeight;

    private View mRoot;
    /**
     * Used only by onActivityCreated to delay the phone button's slide-in.
     */
    private Handler handler = new Handler();
    /**
     * Changed only through setOnlinePayInPreauth, which redraws the online-payment block each time
     * so the flag and the UI stay in step.
     */
    private boolean mIsOnlinePayInPreauth = false;

    public TaskDetailsFragment() {
    }

    /**
     * When isPostomat is true, onViewCreated opens the post office on its own, once: it clears
     * the flag in the arguments, which survive recreation, and in the activity's intent.
     */
    public static TaskDetailsFragment newInstance(Task task, TaskCost cost, boolean isPostomat) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_KEY, task);
        args.putParcelable(TASK_COST_KEY, cost);
        args.putBoolean(POSTOMAT_ACTION, isPostomat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast throws if the fragment is hosted by another activity, and getActivity() is null
     * once the fragment is detached. Every presenter call in this class goes through here.
     */
    private TaskDetailsPresenter getPresenter() {
        return ((TaskDetailsActivity) getActivity()).getPresenter();
    }

    /**
     * Called by the host with counts computed elsewhere, then applied at once through
     * setEwDataValues. The "#.##" format keeps at most two decimals and drops trailing zeros:
     * 125.456 becomes "125.46" and 100.0 becomes "100". When both weight and seats are zero, the
     * string is left empty so the pickup branch of setEwDataValues falls back to the task's own
     * values. A positive cargoCount selects the three-argument template.
     */
    void setEwData(Resources resources, int remainCount, double takeFromClient, double allWeight, int seats, int cargoCount) {
        DecimalFormat df = new DecimalFormat("#.##");
        mRemainToCreateEw = resources.getString(R.string.ew_remain, remainCount);
        mTakeFromClient = resources.getString(R.string.take_money, df.format(takeFromClient));

        if(allWeight == 0 && seats == 0){
            mSeatsAndWeight = "";
        }else if (cargoCount > 0){
            mSeatsAndWeight = getResources().getString(R.string.weight_and_seats_and_count, df.format(allWeight)
                    , String.valueOf(seats), cargoCount);
        }else {
            mSeatsAndWeight = resources.getString(R.string.weight_and_seats, df.format(allWeight), String.valueOf(seats));
        }
        setEwDataValues();
    }

    /**
     * Can run from onViewCreated or from setEwData, in either order, so every view is
     * null-checked. In the delivery branch the date line is shown, the EW-remain and
     * take-from-client lines are hidden, and weight/seats always come from the task. In the pickup
     * branch the car-call line appears only for car-call tasks, and the remain and take lines
     * appear only while the application allows EW creation.
     */
    private void setEwDataValues() {
        if (mIsDelivery) {
            if(tvDateDelivery != null) {
                tvDateDelivery.setVisibility(View.VISIBLE);
                // When ValueUtils.isTodayActionorPassed accepts the scheduled date, the fixed
                // "today" label is shown; otherwise the date is shown in dd.MM.yy form inside the
                // date_delivery template.
                if (ValueUtils.isTodayActionorPassed(mTask.getScheduledDeliveryDate())) {
                    tvDateDelivery.setText(R.string.today_delivery);
                } else {
                    String date = new SimpleDateFormat("dd.MM.yy").format(mTask.getScheduledDeliveryDate());
                    tvDateDelivery.setText(getString(R.string.date_delivery, date));
                }
            }
            if(tvEwRemain != null) tvEwRemain.setVisibility(View.GONE);
            if(tvTakeFromClient != null) tvTakeFromClient.setVisibility(View.GONE);
            if(tvWeightSeats != null){
                DecimalFormat dataValueFormatFR = new DecimalFormat("#.##");
                // "#" prints the place count as a whole number, so 3.0 shows as "3".
                DecimalFormat dataValueFormatXX = new DecimalFormat("#");

                // A positive checked weight wins over the declared one. With a checked weight of
                // 12.5 and a declared 10 it shows "12.5"; with a checked weight of 0 it shows
                // "10".
                float weight = mTask.getCheckWeight() > 0 ? mTask.getCheckWeight() : mTask.getWeight();

                // A positive count id from the activity selects the longer template, which carries
                // that count as its third value.
                if(((TaskDetailsActivity)getActivity()).getCountId() > 0){
                    mSeatsAndWeight = getResources().getString(R.string.weight_and_seats_and_count, dataValueFormatFR.format(weight)
                            , dataValueFormatXX.format(mTask.getPlacesAmount()), ((TaskDetailsActivity)getActivity()).getCountId());
                }else{
                    mSeatsAndWeight = getResources().getString(R.string.weight_and_seats, dataValueFormatFR.format(weight)
                            , dataValueFormatXX.format(mTask.getPlacesAmount()));
                }
                tvWeightSeats.setText(mSeatsAndWeight);
            }
        } else {
            if(tvCarCall != null && mTask.isCarCall()) {
                tvCarCall.setVisibility(View.VISIBLE);
            }
            if(tvEwRemain != null) {
                if (mApp.isEwCreateEnable()) {
                    tvEwRemain.setText(mRemainToCreateEw);
                } else {
                    tvEwRemain.setVisibility(View.GONE);
                }
            }
            if(tvTakeFromClient != null) {
                if(mApp.isEwCreateEnable()) {
                    tvTakeFromClient.setText(mTakeFromClient);
                }else{
                    tvTakeFromClient.setVisibility(View.GONE);
                }
            }
            if(tvWeightSeats != null){
                // Rebuilds from the task only when setEwData never ran or left the string empty
                // because weight and seats were both zero. A non-empty value from setEwData is
                // kept as it is.
                if(TextUtils.isEmpty(mSeatsAndWeight) && mTask != null){
                    DecimalFormat dataValueFormatFR = new DecimalFormat("#.##");
                    DecimalFormat dataValueFormatXX = new DecimalFormat("#");

                    float weight = mTask.getCheckWeight() > 0 ? mTask.getCheckWeight() : mTask.getWeight();

                    if(((TaskDetailsActivity)getActivity()).getCountId() > 0){
                        mSeatsAndWeight = getResources().getString(R.string.weight_and_seats_and_count, dataValueFormatFR.format(weight)
                                , dataValueFormatXX.format(mTask.getPlacesAmount()), ((TaskDetailsActivity)getActivity()).getCountId());
                    }else{
                        mSeatsAndWeight = getResources().getString(R.string.weight_and_seats, dataValueFormatFR.format(weight)
                                , dataValueFormatXX.format(mTask.getPlacesAmount()));
                    }
                }
                tvWeightSeats.setText(mSeatsAndWeight);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the phone, document and type that callPhone stored through
        // CallsService.setOutNumberRef. unbind runs after super, and after it the bound fields are
        // null.
        CallsService.setOutNumberRef(getActivity(), "", "", "");
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity. mApp supplies isEwCreateEnable to setEwDataValues.
        mApp = (Application) getActivity().getApplication();
        if (getArguments() != null) {
            mTask = getArguments().getParcelable(TASK_KEY);
            mCost = getArguments().getParcelable(TASK_COST_KEY);
            // Assumes the arguments hold a task. Any type other than the DELIVERING id, including
            // picking, is handled as a pickup.
            mIsDelivery = mTask.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_task_details, container, false);
        // Must come before any use of the @BindView fields; everything from onViewCreated onward
        // relies on it.
        unbinder = ButterKnife.bind(this, mRoot);

        if (getContext() instanceof OnTaskDetailsFragmentInteraction) {
            mListener = (OnTaskDetailsFragmentInteraction) getContext();
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without both task and main cost nothing is filled in, and the layout keeps its inflated
        // defaults.
        if (mTask == null || mCost == null) {
            return;
        }

        mHasEd = mCost.isPaymentConfirmation();
        mHasByHand = mCost.getDeliveryByHand();

        // Order matters here. The main cost's service and payment rows are appended before
        // setAdditionalEw appends those of each additional cost. setAdditionalEw must also finish
        // its OR of mHasEd and mHasByHand before the child-count checks below decide which
        // sections to hide.
        setTaskBlock();

        setAdditionalBlock(mCost);

        setCostsBlock(mCost);

        setPhoneButton();

        setLinkedDocuments();

        setAllSumBlock();

        setAdditionalEw();

        setEwDataValues();

        setPostomatLog();

        // setOnlinePayInPreauth also fills the paid-sum labels and wires the pay and cancel
        // buttons.
        boolean isNeedToOnlinePay = getPresenter().isNeedToOnlinePay();
        setOnlinePayInPreauth(isNeedToOnlinePay);

        // Payments are hidden for ungrouped tasks and for finished or cancelled ones
        if (mTask.getGroupId() == -1
                || mTask.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId())
                || mTask.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId())) {
            getView().findViewById(R.id.tv_payment_title).setVisibility(View.GONE);
            getView().findViewById(R.id.additional_payments_layout).setVisibility(View.GONE);
        }

        // The section title stays visible while delivery confirmation, ED or by-hand is still
        // shown under it, since those are separate views outside this layout.
        if (mAdditionalServicesLayout.getChildCount() == 0) {
            mAdditionalServicesLayout.setVisibility(View.GONE);

            if (!getPresenter().isDeliveryConfirmation() && !mHasEd && !mHasByHand) {
                mAdditionalServiceTitle.setVisibility(View.GONE);
            }
        }

        if (mAdditionalPaymentsLayout.getChildCount() == 0) {
            mAdditionalPaymentsLayout.setVisibility(View.GONE);
        }

        if (getPresenter().isNovaPayMode()) {
            getView().findViewById(R.id.tvEdTitle).setVisibility(View.GONE);
        }

        // Reads as false when the fragment has no arguments.
        boolean isPostOffice = getArguments() != null && getArguments().getBoolean(POSTOMAT_ACTION, false);

        if (isPostOffice) {
            // Once only: the flag is cleared where it came from, so neither a rebuilt view or page
            // (the arguments are saved with the fragment) nor a new page from the intent opens again.
            getArguments().putBoolean(POSTOMAT_ACTION, false);
            getActivity().getIntent().removeExtra(TaskDetailsActivity.BUNDLE_POSTOMAT_ACTION);
            postOfficeOpen();
        }

    }

    /**
     * Hides the whole log container; newLogMessage still appends to the text view inside it.
     */
    private void setPostomatLog() {
        getView().findViewById(R.id.llPostomatLog).setVisibility(View.GONE);
    }



    /**
     * A message that does not end in a newline gets an "HH:mm:ss.SSS|" prefix and a trailing
     * newline, so "opened" becomes something like "14:03:07.125|opened\n". A message that already
     * ends in a newline is appended unchanged. The copy into msgP is needed because the lambda can
     * only capture an effectively final variable. runOnUiThread lets background threads call this
     * method, and the text keeps growing with each call.
     */
    void newLogMessage(String msg){
        if(!msg.endsWith("\n")) msg = (new SimpleDateFormat("HH:mm:ss.SSS")).format(new Date()) + "|" +  msg + "\n";
        final String msgP = msg;
        getActivity().runOnUiThread(() -> tvPostomatLog.setText(tvPostomatLog.getText() + msgP));
    }

    /**
     * Forwards to the activity's own log instead of this fragment's text view.
     */
    void logMessage(String msg){
        ((TaskDetailsActivity)getActivity()).newLog(msg);
    }

    /**
     * Rewrites both paid-sum labels from the presenter on every call. In pre-authorisation it
     * shows the block and replaces both click listeners. Confirming the pay dialog runs
     * doOnlinePay on the io scheduler and handles the result on the main thread. Success settles
     * the payment; a false result reveals the cancel button. Outside pre-authorisation the block
     * is simply hidden.
     */
    private void setOnlinePay(){
        tvPaymentForAfterPayment.setText("Сплачено на сайті: Контроль оплати: " + getPresenter().getOnlinePaySumForAfterPayment());
        tvPaymentForService.setText("Сплачено за послуги доставки: " + getPresenter().getOnlinePaySumForService());
        if(mIsOnlinePayInPreauth){
            mLlOnlinePay.setVisibility(View.VISIBLE);
            mBtnDoOnlinePay.setOnClickListener(view -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setPositiveButton(R.string.title_yes, (dialogInterface, i) -> getPresenter().doOnlinePay()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isSuccess -> {
                            if(isSuccess){
                                onOnlinePaymentSuccess();
                            }else{
                                mBtnCancelOnlinePay.setVisibility(View.VISIBLE);
                            }
                        }))
                        .setMessage(getString(R.string.title_dialog_online_pay))
                        .setNegativeButton(getString(R.string.title_back), (dialogInterface, i) -> dialogInterface.dismiss());
                alertDialog.show();
            });

            // Only a true result is acted on; a false result leaves the screen as it is.
            mBtnCancelOnlinePay.setOnClickListener(view -> getPresenter().cancelOnlinePay()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isSuccess -> {
                        if(isSuccess){
                            onOnlinePaymentCancelSuccess();
                        }
                    }));
        }else{
            mLlOnlinePay.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the main cost in place and hands it to the presenter, then leaves pre-authorisation
     * so the block hides. Unlike the cancel path, the rows are not rebuilt.
     */
    private void onOnlinePaymentSuccess(){
        mCost.afterOnlinePay();
        getPresenter().afterOnlinePay(mCost);
        setOnlinePayInPreauth(false);
    }

    /**
     * The cost changes on cancel, so every derived row is rebuilt. The three containers are
     * emptied first because the builders only append; without that, each cancel would duplicate
     * the rows. mHasEd and mHasByHand are not reset, so setAdditionalEw only ORs new values into
     * the old ones.
     */
    private void onOnlinePaymentCancelSuccess(){
        mCost.afterCancelOnlinePay();
        getPresenter().afterCancelOnlinePay(mCost);

        mAdditionalServicesLayout.removeAllViews();
        mAdditionalPaymentsLayout.removeAllViews();
        ((LinearLayout) mRoot.findViewById(R.id.additional_ew_layout)).removeAllViews();

        setTaskBlock();
        setAdditionalBlock(mCost);
        setCostsBlock(mCost);
        setAdditionalEw();
        setAllSumBlock();

        setOnlinePayInPreauth(false);
    }

    /**
     * The single entry point for the flag, so the stored value and the visible block always change
     * together.
     */
    private void setOnlinePayInPreauth(boolean isOnlinePayInPreauth){
        mIsOnlinePayInPreauth = isOnlinePayInPreauth;
        setOnlinePay();
    }

   /**
    * Lets the host read the current pre-authorisation state.
    */
   boolean isOnlinePayInPreauth(){
        return mIsOnlinePayInPreauth;
   }

    /**
     * A null or empty note hides the view. setAdditionalBlock also calls this for each cost whose
     * task has a courier note.
     */
    void updateNoteText(String noteCourier){
        if(TextUtils.isEmpty(noteCourier)){
            noteText.setVisibility(View.GONE);
        }else{
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(noteCourier);
        }
    }

    /**
     * Hidden for pickups and for post-office V3 tasks. Otherwise
     * PaymentSumCalculator.getFinalPrice totals the main cost together with the presenter's
     * additional costs, and the sum goes into the for_all_payment template. onViewCreated may hide
     * the same view again for ungrouped, completed or cancelled tasks.
     */
    private void setAllSumBlock() {
        TextView tvAllPayment = (TextView) mRoot.findViewById(R.id.tv_payment_title);

        if(!mIsDelivery || getPresenter().isPostomatV3(getPresenter().getTask())) {
            tvAllPayment.setVisibility(View.GONE);
        }else{
            double price = PaymentSumCalculator.getFinalPrice(mCost, getPresenter().getAdditionalTaskCost(), getContext());
            tvAllPayment.setText(getString(R.string.for_all_payment, price));
        }
    }

    /**
     * For each additional cost from the presenter, it ORs that cost's ED and by-hand flags,
     * inflates a row with its document type and number, and appends its service and payment rows
     * to the shared sections. The ED and by-hand views are set at the end even when there are no
     * additional costs, so this is also where the main cost's flags take effect.
     */
    private void setAdditionalEw() {
        if (getPresenter().isHaveAdditionalEw()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            LinearLayout additionalEWLayout = (LinearLayout) mRoot.findViewById(R.id.additional_ew_layout);

            for (TaskCost cost : getPresenter().getAdditionalTaskCost()) {

                if (!mHasEd) {
                    mHasEd = cost.isPaymentConfirmation();
                }

                if (!mHasByHand) {
                    mHasByHand = cost.getDeliveryByHand();
                }

                    View additionalLayout = inflater.inflate(R.layout.row_additional_layout, null);
                    TextView docType = (TextView) additionalLayout.findViewById(R.id.additional_ew_type);
                    // When the cost has no owner document type, the main cost's additional
                    // document type is shown; otherwise the cost's own is used.
                    docType.setText(TextUtils.isEmpty(cost.getOwnerDocumentType()) ? mCost.getAdditionalDocumentType()
                            : cost.getAdditionalDocumentType());
                    TextView ewNumber = (TextView) additionalLayout.findViewById(R.id.additional_ew_title);
                    ewNumber.setText(cost.getDocumentNumber());

                    additionalLayout.setOnClickListener(view -> {
                    });
                    additionalEWLayout.addView(additionalLayout);
                    // These go into the same layouts as the main cost's rows, so each section
                    // lists the main document first and then the additional ones in the
                    // presenter's order.
                    setAdditionalBlock(cost);

                    setCostsBlock(cost);
            }
        }

        edLayout.setVisibility(mHasEd ? View.VISIBLE : View.GONE);
        edByHand.setVisibility(mHasByHand ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one row of newline-separated service lines for a single cost, in the order checked
     * below. Delivery-confirmation visibility is set from the presenter on every call, so it is
     * the same for every cost.
     */
    private void setAdditionalBlock(TaskCost cost) {

        deliveryConfirmation.setVisibility(getPresenter().isDeliveryConfirmation() ? View.VISIBLE : View.GONE);

        StringBuilder builder = new StringBuilder();
        if (cost.getBackwardDeliveryCargoType1() != null && !cost.getBackwardDeliveryCargoType1().isEmpty()) {
            // A first backward-delivery cargo of the MONEY id on a payment-confirmed cost reads as
            // a money transfer. Any other type uses the generic template with the name looked up
            // by id.
            if (cost.isPaymentConfirmation() &&
                    cost.getBackwardDeliveryCargoType1().equals(PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getId())) {
                builder.append(getString(R.string.money_transfer));
            } else {
                builder.append(getString(R.string.title_backward_delivery_with
                        , getBackwardDeliveryCargoType(cost.getBackwardDeliveryCargoType1())));
            }

            builder.append("\n");
        }

        if (cost.getBackwardDeliveryCargoType2() != null && !cost.getBackwardDeliveryCargoType2().isEmpty()) {
            builder.append(getString(R.string.title_backward_delivery_with
                    , getBackwardDeliveryCargoType(cost.getBackwardDeliveryCargoType2())));
            builder.append("\n");
        }

        if (cost.getSaturdayDelivery()) {
            builder.append(getString(R.string.saturday_delivery));
            builder.append("\n");
        }

        if (cost.getSaturdayDelivery()) {
            builder.append(getString(R.string.pallets_amount, cost.getPalletsAmount().intValue()));
            builder.append("\n");
        }

        if (cost.getSaturdayDelivery()) {
            builder.append(getString(R.string.downtime, cost.getDowntime()));
            builder.append("\n");
        }

        if (cost.getCarCall()) {
            builder.append(getString(R.string.car_call, cost.getCarCallTime()));
            builder.append("\n");
        }

        if (cost.getNumberOfFloorsLifting() > 0) {
            // Adds the ", Ліфт" suffix only when an elevator is flagged. The descent line below
            // uses the sender-side elevator flag in the same way.
            builder.append(getString(R.string.number_of_floors_lifting, cost.getNumberOfFloorsLifting(), cost.getElevator() ? ", Ліфт" : ""));
            builder.append("\n");
        }

        if (cost.getNumberOfFloorsDescent() > 0) {
            builder.append(getString(R.string.number_of_floors_descent, cost.getNumberOfFloorsDescent(), cost.getElevatorSender() ? ", Ліфт" : ""));
            builder.append("\n");
        }

        if (cost.getPickAttorney()) {
            builder.append(getString(R.string.title_get_attorney));
            builder.append("\n");
        }

        if (cost.getAmountOfUnitsForwarding() > 0) {
            builder.append(getString(R.string.title_forwarding_quantity, cost.getAmountOfUnitsForwarding()));
            builder.append("\n");
        }

        if (cost.getSameDayDelivery()) {
            builder.append(getString(R.string.same_day_delivery));
            builder.append("\n");
        }

        if (cost.getFillingWarranty()) {
            builder.append(getString(R.string.filling_warranty));
            builder.append("\n");
        }

        // The last possible line, so nothing is appended after it and no trailing newline is
        // added.
        if(cost.isInternationalDelivery()){
            builder.append(getString(R.string.title_international_delivery));
        }

        // Removing underscores maps the cost's task id onto a task id; for example "12_34" looks
        // up "1234". Because this runs for the main cost and then each additional one, the last
        // cost with a courier note decides the note shown.
        Task costTask = getPresenter().getTaskById(cost.getTaskID().replaceAll("_", ""));
        if (costTask != null && !TextUtils.isEmpty(costTask.getCourierNote())){
            updateNoteText(costTask.getCourierNote());
        }

        String text = builder.toString();

        // Returns early when there are no lines and no ED or by-hand flag. The note update above
        // has already happened by then.
        if (TextUtils.isEmpty(text) && !cost.isPaymentConfirmation() && !cost.getDeliveryByHand()) {
            return;
        }

        // Removes one trailing separator, so "A\nB\n" becomes "A\nB".
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }

        // A cost with only ED or by-hand set adds no row here; those flags show through edLayout
        // and edByHand instead.
        if (!TextUtils.isEmpty(text)) {
            View additionalLayout = getActivity().getLayoutInflater().inflate(R.layout.row_additional_services_layout, null);
            TextView tv = (TextView) additionalLayout.findViewById(R.id.additional_services);
            tv.setText(text);

            mAdditionalServicesLayout.addView(additionalLayout);
        }
    }

    /**
     * Lets the host reveal the photos entry when photos appear after setTaskBlock has hidden it.
     */
    void setAttachedPhotoLayoutVisible(){
        attachedPhotosLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the linked costs from the database on the calling thread and hides both the title and
     * the card, then still attaches a fresh adapter for the list. The add button passes the same
     * loaded list to the listener. refreshLinkedDocuments repeats all of this.
     */
    private void setLinkedDocuments() {
        DataBaseRepository repository = new DataBaseRepository(getActivity());
        List<TaskCost> costList = repository.getCostsByTask(mTask);

        View tvTitle = mRoot.findViewById(R.id.tv_linked_documents);
        View layout = mRoot.findViewById(R.id.cv_linked_documents);
        tvTitle.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);

        CostAdapter adapter = new CostAdapter(getActivity(), costList);

        mRvLinkedDocuments.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvLinkedDocuments.setAdapter(adapter);

        mBtnAddLinkedDocument.setOnClickListener(view -> mListener.onAddNewLinkedDocument(costList));
    }

    /**
     * Resolves the id through PredefinedValues and returns its display name.
     */
    private String getBackwardDeliveryCargoType(String id) {
        return PredefinedValues.BackwardDeliveryCargoTypes.getRefById(id).getName();
    }

    /**
     * Starts the button 150 pixels below its resting place; onActivityCreated later slides it back
     * to 0.
     */
    private void setPhoneButton() {
        mImgBtnPhone.setOnClickListener(view -> callPhone());
        mImgBtnPhone.setTranslationY(150f);
    }

    /**
     * Stores the task's phone, document ref and type with CallsService first, then dials the
     * number parsed by the presenter. With the gateway enabled, the dial string becomes the
     * gateway number, a comma and the target number, as in "G,N"; the comma is the standard
     * dial-string pause. Last, it starts AlertTasksService with the raw, unparsed task phone.
     */
    private void callPhone() {
        CallsService.setOutNumberRef(getActivity(), mTask.getPhone(), mTask.getDocumentRef(), mTask.getType());
        String callingNumber = getPresenter().getParsedPhoneNumber(mTask.getPhone());
        if (getPresenter().isGatewayPhoneEnable()) {
            callingNumber = getPresenter().getGatewayPhone() + "," + callingNumber;
        }
        ViewUtils.callToPhone(getActivity(), callingNumber);

        Intent intent = new Intent(getActivity(), AlertTasksService.class);
        intent.putExtra("incoming_number", mTask.getPhone());
        getActivity().startService(intent);
    }

    /**
     * The other price counts only for payment-confirmed costs. A row is added only when either
     * price is positive, so a cost with zero service price and no confirmation adds nothing.
     */
    private void setCostsBlock(TaskCost cost) {
        float servicesPrice = PaymentSumCalculator.getFinalServicesPriceWithPayment(cost, getActivity());
        float otherPrice = cost.isPaymentConfirmation() ? PaymentSumCalculator.getFinalOtherPriceWithPayment(cost, getActivity())
                : 0;

        if (servicesPrice > 0 || otherPrice > 0) {
            View additionalLayout = getActivity().getLayoutInflater().inflate(R.layout.row_additional_payment_layout, null);
            TextView tvfrRegPrices = (TextView) additionalLayout.findViewById(R.id.additional_payment);
            // The text may be empty when getPaymentString hides cost info, but the row and its
            // document number are still added.
            tvfrRegPrices.setText(getPaymentString(cost));

            TextView numberEw = (TextView) additionalLayout.findViewById(R.id.additional_ew_payment);
            numberEw.setText(String.format(getString(R.string.ew_pattern_s), cost.getDocumentNumber()));

            mAdditionalPaymentsLayout.addView(additionalLayout);
        }
    }

    /**
     * Cost info is hidden for a post-office V3 delivery, or when the cost's task is a post-office
     * delivery and the cost is its own primary EW, because && binds before ||. Otherwise it shows
     * the services line. For payment-confirmed costs with a positive other payment, it adds a
     * second line labelled as control payment or money transfer according to isPaymentControl.
     */
    private String getPaymentString(TaskCost cost) {
        StringBuilder builder = new StringBuilder();
        Task costTask = getPresenter().getTaskById(cost.getTaskID().replaceAll("_", ""));
        boolean isPostomatDelivery = costTask != null && costTask.isDeliveryPostOffice();

        boolean isPostomatDeliveryNationV3 = getPresenter().isPostomatV3AndDelivery();
        boolean hideCostInfo = isPostomatDeliveryNationV3 || isPostomatDelivery && cost.getPrimaryEwRefId().equals(cost.getDocumentRefId());

        if (!hideCostInfo) {
            builder.append(String.format(getString(R.string.for_services)
                    , PaymentSumCalculator.getFinalServicesPriceWithPayment(cost, getActivity())));

            if (cost.isPaymentConfirmation()) {
                float otherPayment = PaymentSumCalculator.getFinalOtherPriceWithPayment(cost, getActivity());
                if (otherPayment > 0) {
                    builder.append("\n");
                    builder.append(String.format(getString(cost.isPaymentControl() ? R.string.for_control_payment : R.string.for_money_transfer)
                            , otherPayment));
                }
            }
        }

        return builder.toString();
    }

    /**
     * Fills the header views straight from mTask and sets the visibility of the photo, post-office
     * and rental-packaging controls. The open button shows only for a post-office V3 task whose
     * flow step is not finished.
     */
    private void setTaskBlock() {
        TextView tvNumber = (TextView) mRoot.findViewById(R.id.tv_number);
        TextView tvTypeDelivery = (TextView) mRoot.findViewById(R.id.tv_type_delivery);
        TextView tvAddress = (TextView) mRoot.findViewById(R.id.tv_address);
        TextView tvCounterParty = (TextView) mRoot.findViewById(R.id.tv_counter_party);
        TextView tvTimePeriod = (TextView) mRoot.findViewById(R.id.tv_time_period);
        TextView tvContactPerson = (TextView) mRoot.findViewById(R.id.tv_contact_person);
        TextView tvPhone = (TextView) mRoot.findViewById(R.id.tv_phone);
        TextView tvShelfCompartments = (TextView) mRoot.findViewById(R.id.tv_shelf_compartments);
        TextView tvNote = (TextView) mRoot.findViewById(R.id.tv_note);
        TextView tvRentalPackaging = (TextView) mRoot.findViewById(R.id.tv_rental_packaging);


        String ewNumber;

        if (mIsDelivery) {
            ewNumber = SolutionUtils.getPresentationEWNumber(mTask.getDocumentNumber());
        } else {
            // A pickup number is split after eight characters, so "123456789012" shows as
            // "12345678 9012". A shorter number throws inside substring, and the raw number is
            // shown instead.
            try {
                ewNumber = String.format("%1$s %2$s", mTask.getDocumentNumber().substring(0, 8),
                        mTask.getDocumentNumber().substring(8, 12));
            } catch (Exception e) {
                ewNumber = mTask.getDocumentNumber();
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(mTask.getShelfCompartments())) {
            tvShelfCompartments.setText(mTask.getShelfCompartments());
            tvShelfCompartments.setVisibility(View.VISIBLE);
        } else {
            tvShelfCompartments.setVisibility(View.GONE);
        }

        tvNumber.setText(ewNumber);
        tvTypeDelivery.setText(mIsDelivery ? PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getName()
                : PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getName());
        tvAddress.setText(mTask.getFullAddress());
        tvCounterParty.setText(mTask.getCounterParty());

        String timePeriod = SolutionUtils.getPresentationTimeInterval(mTask.getIntervalStart(),
                mTask.getIntervalEnd());
        // An empty interval hides the line instead of leaving a blank row.
        tvTimePeriod.setVisibility(TextUtils.isEmpty(timePeriod) ? View.GONE : View.VISIBLE);
        tvTimePeriod.setText(timePeriod);

        tvContactPerson.setText(mTask.getContactName());
        tvPhone.setText(mTask.getPhone());


        // Tapping the phone text dials the same way as the floating button.
        tvPhone.setOnClickListener(v -> callPhone());

        tvNote.setVisibility(TextUtils.isEmpty(mTask.getNote()) ? View.GONE : View.VISIBLE);
        // Line breaks are removed, not replaced with spaces, so "a\nb" shows as "ab".
        tvNote.setText(mTask.getNote().replaceAll("\n", "").trim());

        // Visible only when the presenter returns a non-null, non-empty photo list for this task.
        attachedPhotosLayout.setVisibility(getPresenter() != null
                && getPresenter().getAttachedPhotoList(mTask.getTaskId()) != null
                && getPresenter().getAttachedPhotoList(mTask.getTaskId()).size() != 0
                ? View.VISIBLE : View.GONE);

        boolean problemBtnVisible = false;
        boolean postomatBtnVisible = false;
        boolean rentalPackagingTextVisible = false;

        // The problem button is offered only for post-office tasks that are not post-office V3.
        if(getPresenter().isPostOffice() && !getPresenter().isPostomatV3(getPresenter().getTask())) problemBtnVisible = true;

        postOfficeProblemBtn.setVisibility(problemBtnVisible ? View.VISIBLE : View.GONE);

        boolean needToPostOffice = false;

        // A null or empty flow step counts as unfinished, so only the exact finish constant keeps
        // the open button hidden.
        if (TextUtils.isEmpty(mTask.getPostomatV3OrderFlowStep())
                || !mTask.getPostomatV3OrderFlowStep().equals(Task.POSTOMAT_FLOW_STEP_FINISH)) {
            needToPostOffice = true;
        }

        if(getPresenter().isPostomatV3(getPresenter().getTask()))  postomatBtnVisible = true;
        if(getPresenter().isRentalPackaging()) rentalPackagingTextVisible = true;

        postomatBtnVisible = postomatBtnVisible && needToPostOffice;

        postOfficeOpenBtn.setVisibility(postomatBtnVisible ? View.VISIBLE : View.GONE);
        tvRentalPackaging.setVisibility(rentalPackagingTextVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the open button from outside. A later setTaskBlock, such as after an online-payment
     * cancel, recomputes its visibility.
     */
    void hidePostomatButton(){
        postOfficeOpenBtn.setVisibility(View.GONE);
    }

    /**
     * Prefers the presenter's post-office phone; when that is empty, it dials the formatted
     * dispatcher constant.
     */
    @OnClick(R.id.post_office_problem)
    void onPostOfficeProblem(){

        String phoneNumber = TextUtils.isEmpty(getPresenter().getPostomatPhone())
                ? SolutionUtils.getPhonePresentation(POST_OFFICE_DISPATCHER_PHONE)
                    : getPresenter().getPostomatPhone();
        ViewUtils.callToPhone(getActivity(), phoneNumber);
    }

    @OnClick(R.id.post_office_open)
    void onPostOfficeOpen(){
        postOfficeOpen();
    }

    /**
     * Shared by the button and by the one-shot flag in onViewCreated. It writes the device model
     * and OS version, then the click, to the activity log before the activity performs the open.
     */
    private void postOfficeOpen(){
        logMessage("Модель - " + UtilsKt.INSTANCE.getDeviceName()
                + " | Версия Android - " + UtilsKt.INSTANCE.getOperatingSystem());
        logMessage("Клик на кнопку “Открыть”");

        ((TaskDetailsActivity)getActivity()).onPostOfficeOpen();
    }

    /**
     * Asks the presenter to refresh the photo list before reading it, so the dialog reflects the
     * latest upload state. The positive button appears only when failed uploads exist; it restarts
     * their upload for this task. Cancel has no listener and just closes the dialog.
     */
    @OnClick(R.id.attached_photos_layout)
    void onAttachedPhotosLayoutClick() {
        getPresenter().updateAttachedPhotoList(mTask.getTaskId());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_attached_photos, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        PhotoAdapter adapter = new PhotoAdapter(getResources());
        adapter.setAttachedDocumentsList(
                getPresenter().getAttachedPhotoList(mTask.getTaskId()));
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.attached_photos);
        builder.setView(view)
                .setNegativeButton(R.string.cancel, null);
        if (getPresenter().getFailedAttachedPhotoList(mTask.getTaskId()).size() > 0)  {
            builder.setPositiveButton(R.string.update, (dialogInterface, i) ->
            getPresenter().startUploadFailed(getActivity(), mTask));
        }
        builder.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Waits 500 ms, then eases the phone button from 150 to 0 with a decelerate factor of 2.
        // The null check covers a view that was unbound before the delay ran out.
        handler.postDelayed(() -> {
            if(mImgBtnPhone != null) {
                mImgBtnPhone.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2.f))
                        .start();
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(TASK_KEY, mTask);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets the host reload the list from the database after a linked document is added or removed.
     */
    public void refreshLinkedDocuments() {
        setLinkedDocuments();
    }

    /**
     * Add receives the list shown at load time; remove receives the cost of the row whose delete
     * button was tapped.
     */
    interface OnTaskDetailsFragmentInteraction {
        void onAddNewLinkedDocument(List<TaskCost> linkedDocumentsList);

        void onRemoveLinkedDocument(TaskCost cost);
    }

    /**
     * An inner class so it can reach mListener. It keeps the given list without copying it.
     */
    private class CostAdapter extends RecyclerView.Adapter<CostsViewHolder> {

        private final Context mContext;
        private final List<TaskCost> mDataSet;

        CostAdapter(Context context, List<TaskCost> dataSet) {
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public CostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_cost, parent, false);
            return new CostsViewHolder(root);
        }

        @Override
        public void onBindViewHolder(CostsViewHolder holder, int position) {
            TaskCost cost = mDataSet.get(position);

            holder.mTvNumberEw.setText(cost.getDocumentNumber());
            holder.mTvCost.setText(Formatter.formatCost(cost.getDocumentCost()));

            // The listener is set again on every bind, so a recycled holder always deletes the
            // cost it currently shows.
            holder.mBtnDel.setOnClickListener(view ->
                    mListener.onRemoveLinkedDocument(cost));
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets text and listeners.
     */
    private static class CostsViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTvNumberEw;

        private final TextView mTvCost;

        private final ImageButton mBtnDel;

        CostsViewHolder(View root) {
            super(root);

            mTvNumberEw = (TextView) root.findViewById(R.id.tv_title);
            mTvCost = (TextView) root.findViewById(R.id.tv_cost);
            mBtnDel = (ImageButton) root.findViewById(R.id.btn_delete);
        }
    }
}
