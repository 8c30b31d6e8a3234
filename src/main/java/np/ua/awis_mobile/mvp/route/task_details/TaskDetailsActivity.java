/*
 * Shows one route task, either a delivery or a picking, as a tabbed screen and drives the actions
 * a courier can take on it: closing or cancelling, paying, creating and printing waybills,
 * printing stickers and markings, changing the counterparty and working a postomat. The activity
 * is a thin view over TaskDetailsPresenter. Button handlers call presenter methods, and the
 * presenter answers through the TaskDetailsView callbacks, which refresh the pager fragments and
 * restyle the bottom buttons. For picking tasks, request documents are read from the local
 * database first and loaded from the network only when none are cached, and missing waybills are
 * loaded after that. Two ViewModels, one for the postomat and one for payment, push dialogs,
 * toasts and log lines through LiveData observers registered in onCreate, and child screens report
 * back through onActivityResult by request code.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.mvp.map.TaskMapActivity;
import np.ua.awis_mobile.mvp.marking.LoadMarkingActivity;
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm;
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs;
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType;
import np.ua.awis_mobile.mvp.np_validate.validate.SelectDocumentActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity;
import np.ua.awis_mobile.mvp.postomat.PostomatUiHelper;
import np.ua.awis_mobile.mvp.postomat.PostomatVm;
import np.ua.awis_mobile.mvp.postomat.utils.PostomatBtHelper;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.mvp.route.task_details.backward_delivery.BackwardDeliveryInfoFragment;
import np.ua.awis_mobile.mvp.signature.SignatureActivity;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.create_ew.CreatedEw;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.barcodes.Barcode;
import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.model_util.RecipientCounterParty;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest;
import np.ua.awis_mobile.storage.model.ComplianceConditionsResp;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.activity.MapActivity;
import np.ua.awis_mobile.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskDetailsActivity extends RouteBaseActivity<TaskDetailsView, TaskDetailsPresenter> implements TaskDetailsView
        , TaskDetailsFragment.OnTaskDetailsFragmentInteraction,
        BackwardDeliveryInfoFragment.OnBackwardDeliveryInfoFragmentListener {

    /**
     * Result code set by onActivityResult when a request-code-91 result ends the task without an
     * undelivery reason; the activity then finishes.
     */
    public static final int FINISH = 666;
    /**
     * Result code that finishActivity sets before finishing, so the calling screen can tell it
     * should refresh its task list.
     */
    public static final int UPDATE_TASKS = 555;
    /**
     * Intent extra holding the Task parcelable; createPresenter reads it together with
     * BUNDLE_TASK_COST_KEY and the linked-documents list.
     */
    public static final String BUNDLE_TASK_KEY = "task_key";
    /**
     * Boolean intent extra; when true, onCreate hides the close and cancel buttons, giving a view
     * without status changes.
     */
    public static final String BUNDLE_HIDE_BUTTONS = "hide_buttons";
    /**
     * Key for the waybill chosen for payment. onSaveInstanceState and onCreate use the literal
     * string, which has the same value.
     */
    public static final String EW_TO_PAY = "EW_TO_PAY";
    /**
     * Key for the request document chosen for payment, saved and restored next to EW_TO_PAY under
     * the same literal value.
     */
    public static final String RFT_ID = "RFT_ID";

    /**
     * Boolean intent extra that showData passes to TaskDetailsFragment.newInstance; it is false
     * when the extra is absent.
     */
    public static final String BUNDLE_POSTOMAT_ACTION = "BUNDLE_POSTOMAT_ACTION";
    public static final String BUNDLE_TASK_COST_KEY = "task_cost_key";
    /**
     * Key of the linked task-cost list that createPresenter reads from the intent extras.
     */
    private static final String BUNDLE_LINKED_DOCUMENTS_KEY = "bundle_db_cost";
    private final String TAG = "TaskDetailsActivity";
    /**
     * Application instance assigned at the start of onCreate. It supplies the waybill-creation
     * switch, the payment mode, the MRRO/MPOS setting, the user name and the app component for
     * injection.
     */
    private Application mApp;
    @BindView(R.id.btn_close)
    ImageView mBtnClose;
    @BindView(R.id.btn_cancel)
    ImageView mBtnCancel;
    @BindView(R.id.vp_tabs)
    ViewPager mViewPager;
    @BindView(R.id.tl_stats)
    TabLayout mTabs;
    @BindView(R.id.ew_create)
    TextView mBtnEwCreate;
    @BindView(R.id.ew_print)
    TextView mBtnEwPrint;
    @BindView(R.id.ew_print_sticker)
    TextView mBtnEwPrintSticker;
    @BindView(R.id.ew_pay)
    TextView mBtnEwPay;
    @BindView(R.id.btn_add_document)
    View mBtnAddDocument;
    @BindView(R.id.btn_scan)
    View mBtnScan;
    @BindView(R.id.tabs_layout)
    View tabs;

    /**
     * Postomat ViewModel, created by initUploadVm. mPostomatUiHelper is built around the same
     * instance, so both act on one postomat session.
     */
    private PostomatVm mUploadVm;
    private PostomatUiHelper mPostomatUiHelper;
    /**
     * Dagger component built once, by setupActivityComponent or initUploadVm, whichever runs
     * first. The presenter and the postomat ViewModel are both injected from it.
     */
    private EventsComponent mInjector;
    /**
     * Page fragments that showData creates again on every call. Other methods check for null and
     * isAdded before touching them, because a fragment may not be attached yet.
     */
    private TaskDetailsFragment mTaskDetailsFragment;
    private RecipientDataFragment mPageDetalizationFragment;
    private RecipientDataFragment mPageEwFragment;
    /**
     * Adapter from the latest showData. updateRecipientDetails retitles tabs only once it is
     * non-null.
     */
    private MyPagerAdapter mViewPagerAdapter;
    private PaymentNovaPayVm mPaymentNovaPayVm;




    /**
     * Pager adapter over two parallel arrays given at construction, indexed by page position. The
     * titles array must be at least as long as the fragments array.
     */
    public static class MyPagerAdapter extends FragmentStatePagerAdapter {
        private final Fragment[] mFragments;
        private final String[] mTitles;

        public MyPagerAdapter(FragmentManager fragmentManager, String[] titles, Fragment[] fragments) {
            super(fragmentManager);
            mTitles = titles;
            mFragments = fragments;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return mFragments.length;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        /**
         * Returning POSITION_NONE marks every page as changed, so after notifyDataSetChanged the
         * ViewPager drops and re-requests each page instead of keeping old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * True until the first showData finishes. It gates the one-time toolbar menu setup, and once
     * false it makes later showData calls for picking tasks open the detail tab.
     */
    private boolean once = true;


    /**
     * Delivery tasks never show the create, sticker and pay buttons; print stays available.
     * onCreate calls this after updateButtons, so styling already applied to these buttons does
     * not matter.
     */
    private void setVisibilityBottomLayout(){
        if (getPresenter().isDelivery()){
            mBtnEwCreate.setVisibility(View.GONE);
            mBtnEwPrintSticker.setVisibility(View.GONE);
            mBtnEwPay.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here. getPresenter() is used right after super.onCreate, so the superclass
     * must have created the presenter through createPresenter by then, and createPresenter needs
     * mInjector from setupActivityComponent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mApp = ((Application) getApplication());
        setContentView(R.layout.activity_details);
        super.onCreate(savedInstanceState);

        // The inherited flag is set only for delivery tasks, so MRRO/MPOS icon checks in the base
        // class apply only to them.
        mNeedToCheckMposMrroIcons = getPresenter().isDelivery();

        // Binding must come before the first use of any @BindView field, starting with the tab
        // setup just below.
        ButterKnife.bind(this);
        // Links the tab strip to the pager, so tab titles come from the adapter's getPageTitle
        // each time showData installs a new adapter.
        mTabs.setupWithViewPager(mViewPager);
        presenter.initialize();
        // With waybill creation switched off, picking tasks lose the whole bottom bar while
        // deliveries keep it for printing. The add-document button is hidden in both cases.
        if(!mApp.isEwCreateEnable()) {
            if (!getPresenter().isDelivery()) {
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            }
            mBtnAddDocument.setVisibility(View.GONE);
        }
        // Post office deliveries and postomat V3 tasks hide create, print and pay here.
        // onCheckBottomButtonsByPostomatV3 can show them again later.
        if (getTask().isDeliveryPostOffice() || getPresenter().isPostomatV3(getPresenter().getTask())){
            mBtnEwCreate.setVisibility(View.GONE);
            mBtnEwPrint.setVisibility(View.GONE);
            mBtnEwPay.setVisibility(View.GONE);
        }
        // Deliveries have no tabs. Picking tasks start loading their request data, from the
        // database or the network.
        if(getPresenter().isDelivery()){
            tabs.setVisibility(View.GONE);
        } else {
            checkSavedRfTData();
        }
        updateButtons();
        setVisibilityBottomLayout();

        // A caller can open the screen without status changes; the extra defaults to false, which
        // keeps close and cancel visible.
        if (getIntent().getBooleanExtra(BUNDLE_HIDE_BUTTONS, false)) {
            setVisibleChangeStatus(false);
        }
        // After the activity is recreated, restores the waybill and request document chosen for
        // payment. A value that was null at save time was not written, so it comes back as null.
        if (savedInstanceState != null) {
            ExpressWaybillModel expressWaybillModel = savedInstanceState.getParcelable("EW_TO_PAY");
            RfTInternetDocument rfTInternetDocument = (RfTInternetDocument) savedInstanceState.getSerializable("RFT_ID");
            getPresenter().setInfoToPay(expressWaybillModel, rfTInternetDocument);
        }
        // The helper is built from the ViewModel, so it must follow initUploadVm. The observers
        // that call the helper fire only once the activity is started, since LiveData delivers
        // only to started owners, and by then the helper is set.
        initUploadVm();
        mPostomatUiHelper = new PostomatUiHelper(this,mUploadVm);
        initPaymentNovaPayVm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only postomat V3 tasks unsubscribe the postomat ViewModel when the activity is
        // destroyed.
        if (getPresenter().isPostomatV3(getPresenter().getTask())) {
            mUploadVm.unsubscribe();
        }
    }

    /**
     * Sets up the payment ViewModel. A successful payment reloads the screen from the database, an
     * error text shows a dialog, and three specific error codes restart photo validation.
     * ViewModelProviders returns the same instance across configuration changes, and it is
     * injected again on each call.
     */
    private void initPaymentNovaPayVm() {
        mPaymentNovaPayVm = ViewModelProviders.of(this).get(PaymentNovaPayVm.class);
        DaggerEventsComponent.builder()
                .appComponent(mApp.getAppComponent())
                .dbModule(new DbModule())
                .build().inject(mPaymentNovaPayVm);

        // Only a true result refreshes the view and dismisses progress; a false value is ignored.
        mPaymentNovaPayVm.isPaymentSuccessful().observe(this, result -> {
            if (result) {
                onUpdateView();
                dismissProgressDialog();
            }
        });
        mPaymentNovaPayVm.getErrorText().observe(this, s -> {
            dismissProgressDialog();
            showErrorDialog(s);
        });
        mPaymentNovaPayVm.getErrorCode().observe(this, errorCode -> {
            dismissProgressDialog();
            // For codes 9, 21 and 23, the stored payment request is marked as having scans and
            // sent to photo validation. This needs a document chosen earlier through setInfoToPay,
            // as onActionButtonClick and onEwPayClick do.
            if (errorCode == 9 || errorCode == 21 || errorCode == 23) {
                Gson mGson = new Gson();
                RfTInternetDocument rft = getPresenter().getRfTInternetDocumentToPay();
                ExpressWaybillModel expressWaybillModelByRefId =
                        getPresenter().getExpressWaybillModelByRefId(rft.getDocumentEwRefId());
                // The request and document types are rebuilt from JSON saved on the request
                // document, not from the waybill now in memory.
                PaymentNovaPayRequest paymentNovaPayRequest = mGson.fromJson(rft.getNovaPayRequestJson(), PaymentNovaPayRequest.class);
                paymentNovaPayRequest.setScansTaken(true);
                ArrayList<VdDescriptionType> vdDescriptionTypeList = new ArrayList<>();
                String vdDescriptionTypesForPaymentJson = rft.getVdDescriptionTypeListJson();
                // Each array element is turned back into JSON text and parsed with Gson. A
                // JSONException stops the loop and keeps the entries already read, which may be
                // none.
                try {
                    JSONArray jsonArray = new JSONArray(vdDescriptionTypesForPaymentJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        vdDescriptionTypeList.add(mGson.fromJson(jsonArray.getJSONObject(i).toString(), VdDescriptionType.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The value named phone is the sender's getName(). It is an empty string when
                // there is no sender or the name is empty.
                String phone = (expressWaybillModelByRefId.getSender() != null && !TextUtils.isEmpty(expressWaybillModelByRefId.getSender().getName()))
                        ? expressWaybillModelByRefId.getSender().getName() : "";
                // Photo validation needs at least one document type; with none, the case is only
                // logged.
                if (vdDescriptionTypeList.size() > 0) {
                    ValidatePhotosActivity.startActivityForResult(this,
                            vdDescriptionTypeList, mApp.getUser_2().getUserName(),
                            phone, expressWaybillModelByRefId.getRef().getId(),
                            paymentNovaPayRequest, false,
                            rft.getDocumentNumber(), rft.getTransactionId(), rft.getTransactionSn(), rft.getUniqueId());
                } else {
                    Log.e(TAG,"initPaymentNovaPayVm-errorCode|vdDescriptionTypeList.size == 0");
                }
            }
        });
    }

    /**
     * Creates and injects the postomat ViewModel and maps each of its LiveData streams to a
     * progress change, dialog, toast or fragment log entry. It then initialises the ViewModel with
     * the task kind and a new Bluetooth helper, and sets the waybill number it works with.
     */
    private void initUploadVm() {
        mUploadVm = ViewModelProviders.of(this).get(PostomatVm.class);
        // Builds the component here as well, in case setupActivityComponent has not run yet; later
        // calls reuse it.
        if (mInjector == null) {
            mInjector = DaggerEventsComponent.builder()
                    .appComponent(mApp.getAppComponent())
                    .dbModule(new DbModule())
                    .build();
        }
        mInjector.inject(mUploadVm);

        // A single stream both shows and dismisses the progress dialog.
        mUploadVm.getShowProgressDialog().observe(this, result -> {
            if (result) {
                showProgressDialog(false);
            } else {
                dismissProgressDialog();
            }
        });

        // Errors always dismiss progress before the dialog opens, so the two never overlap.
        mUploadVm.getErrorMessage().observe(this, message -> {
            dismissProgressDialog();
            showErrorDialog(message);
        });

        // Streams that open postomat dialogs dismiss progress first and do nothing for false
        // values.
        mUploadVm.getShowPostomatActionDialog().observe(this, show -> {
            if (show) {
                dismissProgressDialog();
                mPostomatUiHelper.showPostomatActionDialog();
            }
        });

        mUploadVm.getShowPostomatCloseDialog().observe(this, show -> {
            if (show) {
                dismissProgressDialog();
                mPostomatUiHelper.showCloseDialog();
            }
        });

        mUploadVm.getToastMessage().observe(this, message ->
        {
            Toast.makeText(TaskDetailsActivity.this, message, Toast.LENGTH_LONG).show();
        });

        // Both outcomes of order cancellation get their own dialog from the helper.
        mUploadVm.getCancelOrderResult().observe(this, result -> {
            if (result) {
                mPostomatUiHelper.showCancelOrderSuccessDialog();
            } else {
                mPostomatUiHelper.showCancelOrderFailDialog();
            }
        });

        // Only a failed order creation is shown here; success has no UI in this activity.
        mUploadVm.getCreateOrderResult().observe(this, result -> {
            if (!result) {
                mPostomatUiHelper.showCreateOrderFailDialog();
            }
        });
        mUploadVm.getCreateOrderAttemptLimitResult().observe(this, result -> {
            if (result) {
                mPostomatUiHelper.showCreatePostomatOrderAttemptLimitDialog();
            }
        });

        // When the upload is confirmed, the presenter is told first, then the postomat connection
        // is dropped and success is shown. A failure keeps the connection.
        mUploadVm.getUploadConfirmationResult().observe(this, result -> {
            if(result) {
                getPresenter().onUploadConfirmationSent();
                mUploadVm.disconnectFromPostomat();
                mPostomatUiHelper.showConfirmationSuccessDialog();
            } else {
                mPostomatUiHelper.showConfirmationFailDialog();
            }
        });

        // Saves the task's postomat flow step before hiding the open button. The fragment is
        // touched only while attached.
        mUploadVm.getOnHideOpenButton().observe(this, result -> {
            if (result) {
                getPresenter().saveTaskPostomatFlowStep();
                if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
                    mTaskDetailsFragment.hidePostomatButton();
                }
            }
        });
        // The attempt number is formatted over a fixed total of 3; for example, 2 gives ".../3"
        // with 2/3 at the end. The line goes to the fragment's log when the fragment is attached
        // and is always shown as a toast.
        mUploadVm.getSearchAttempt().observe(this, result -> {
            String msg = String.format("Не вдалося знайти поштомат. Спроба %1$d/3", result);
            if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
                mTaskDetailsFragment.logMessage(msg);
            }
            Toast.makeText(TaskDetailsActivity.this,msg, Toast.LENGTH_LONG).show();
        });

        // Same handling as search attempts, for failed connection attempts.
        mUploadVm.getConnectionAttempt().observe(this, result -> {
            String msg = String.format("Не вдалося з'єднатися. Спроба %1$d/3", result);
            if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
                mTaskDetailsFragment.logMessage(msg);
            }
            Toast.makeText(TaskDetailsActivity.this,msg, Toast.LENGTH_LONG).show();
        });

        // Raw log lines always go to logcat, and to the fragment only while it is attached.
        mUploadVm.getLogMessage().observe(this, result -> {
            Log.e("getLogMessage", "message:" + result);
            if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
                mTaskDetailsFragment.newLogMessage(result);
            }
        });

        // Deliveries use the task's own document number. Picking tasks use the presenter's
        // postomat V3 waybill number, which onLoadRfTSuccess and onLoadAllEwSuccess set again
        // after request data loads.
        mUploadVm.init(getPresenter().isDelivery(), new PostomatBtHelper());
        if (getPresenter().isDelivery()) {
            mUploadVm.setEwNumber(getPresenter().getTask().getDocumentNumber());
        } else {
            String ewNumberForPostomatV3 = getPresenter().getEwNumberForPostomatV3();
            mUploadVm.setEwNumber(ewNumberForPostomatV3);
        }
    }


    /**
     * Forwards a log line from the fragment to the postomat ViewModel.
     */
    void newLog(String logEntity) {
        mUploadVm.onNewLog(logEntity);
    }

    /**
     * Starts a postomat session. For picking tasks, the flow type comes from the task and falls
     * back to Task.POSTOMAT_FLOW_TYPE_EW when empty; it must be set before initStart.
     */
    void onPostOfficeOpen() {
        if (getPresenter().isDelivery()) {
            mUploadVm.initStart(this);
        } else {
            String step = getTask().getPostomatV3OrderFlowType();
            if (TextUtils.isEmpty(step)) {
                step = Task.POSTOMAT_FLOW_TYPE_EW;
            }
            mUploadVm.setFlowType(step);
            mUploadVm.initStart(this);
        }
    }

    /**
     * Shows create, print and pay whatever postomatV3Result holds, which undoes the hiding done in
     * onCreate.
     */
    @Override
    public void onCheckBottomButtonsByPostomatV3(boolean postomatV3Result) {
        mBtnEwCreate.setVisibility(View.VISIBLE);
        mBtnEwPrint.setVisibility(View.VISIBLE);
        mBtnEwPay.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the payment targets so onCreate can restore them. Null values are skipped rather than
     * written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getPresenter().getEwToPay() != null) {
            outState.putParcelable("EW_TO_PAY", getPresenter().getEwToPay());
        }
        if (getPresenter().getRfTInternetDocumentToPay() != null) {
            outState.putSerializable("RFT_ID", getPresenter().getRfTInternetDocumentToPay());
        }
    }

    /**
     * Restyles the four bottom buttons from the current selection in the presenter. The buttons
     * stay clickable; gray text and background only mark state, and the click handlers test the
     * selection again.
     */
    void updateButtons() {
        List<RfTInternetDocument> selectedRfTInternetDocumentList = getPresenter().getSelectedRfTInternetDocumentList();
        List<ExpressWaybillModel> selectedEwList = getPresenter().getSelectedEwList();
        List<String> selectedRfTInternetDocumentsNumbersWithoutEw = getPresenter().getSelectedRfTInternetDocumentsNumbersWithoutEw();
        List<String> selectedRfTInternetDocumentsNumbersWithEwForPrinting = getPresenter().getSelectedRfTInternetDocumentsNumbersWithEwForPrinting();
        boolean isAllInternetDocumentsNumbersWithEw = selectedRfTInternetDocumentList.size() == 0 || selectedEwList.size() == 0;
        // "Already created" applies only when at least one request document is selected and none
        // of them lacks a waybill. With nothing selected, the plain create label shows.
        boolean isAllInternetDocumentsNumbersWithEwAlready = selectedRfTInternetDocumentList.size() > 0 && selectedRfTInternetDocumentsNumbersWithoutEw.size() == 0;
        boolean isSomeInternetDocumentsNumbersWithoutEw = selectedRfTInternetDocumentsNumbersWithoutEw.size() > 0;
        boolean isSomeInternetDocumentsNumbersWithEwForPrinting = selectedRfTInternetDocumentsNumbersWithEwForPrinting.size() > 0;
        String ewCreateText = getString(isAllInternetDocumentsNumbersWithEwAlready ? R.string.title_ew_create_already : R.string.title_ew_create).toUpperCase();
        mBtnEwCreate.setText(ewCreateText);
        // Create turns gray when the task's waybill is canceled or completed, or when no selected
        // document lacks a waybill. For example, two selected documents with one still missing a
        // waybill give red, unless the waybill is finished.
        mBtnEwCreate.setTextColor(getResources().getColor(getPresenter().isEwCanceledOrCompleted() || !isSomeInternetDocumentsNumbersWithoutEw ?
                R.color.ew_create_text_gray : R.color.white));
        mBtnEwCreate.setBackgroundResource(getPresenter().isEwCanceledOrCompleted() || !isSomeInternetDocumentsNumbersWithoutEw ?
                R.drawable.ew_rounded_gray : R.drawable.ew_rounded_red);
        String ewPrintText = getString(R.string.print_ew).toUpperCase();
        mBtnEwPrint.setText(ewPrintText);
        // For deliveries, print is always red because it prints the task's own waybill. For
        // picking, it follows whether any selected document has a waybill to print.
        if (getPresenter().isDelivery()) {
            mBtnEwPrint.setTextColor(getResources().getColor(R.color.white));
            mBtnEwPrint.setBackgroundResource(R.drawable.ew_rounded_red);
        } else {
            mBtnEwPrint.setTextColor(getResources().getColor(isSomeInternetDocumentsNumbersWithEwForPrinting ?
                    R.color.white : R.color.ew_create_text_gray));
            mBtnEwPrint.setBackgroundResource(isSomeInternetDocumentsNumbersWithEwForPrinting ?
                    R.drawable.ew_rounded_red : R.drawable.ew_rounded_gray);
        }
        String printStickerText = getString(R.string.print_sticker).toUpperCase();
        mBtnEwPrintSticker.setText(printStickerText);
        // Sticker styling uses the same printable-selection test as picking print.
        mBtnEwPrintSticker.setTextColor(getResources().getColor(isSomeInternetDocumentsNumbersWithEwForPrinting ?
                R.color.white : R.color.ew_create_text_gray));
        mBtnEwPrintSticker.setBackgroundResource(isSomeInternetDocumentsNumbersWithEwForPrinting ?
                R.drawable.ew_rounded_red : R.drawable.ew_rounded_gray);
        // Pay turns red as soon as one selected document has a loaded waybill that needs payment
        // and is not yet paid. Documents whose waybill is not loaded are skipped, and the loop
        // stops at the first match.
        boolean payVisible = false;
        for (RfTInternetDocument rfTInternetDocument : selectedRfTInternetDocumentList) {
            ExpressWaybillModel expressWaybillModel = getPresenter().getExpressWaybillModelByRefId(rfTInternetDocument.getDocumentEwRefId());
            if (expressWaybillModel != null &&
                    !rfTInternetDocument.isPayed() &&
                    expressWaybillModel.isNeedToPay()) {
                payVisible = true;
                break;
            }
        }
        String ewPayText = getString(R.string.pay).toUpperCase();
        mBtnEwPay.setText(ewPayText);
        mBtnEwPay.setTextColor(getResources().getColor(payVisible ? R.color.white : R.color.ew_create_text_gray));
        mBtnEwPay.setBackgroundResource(payVisible ? R.drawable.ew_rounded_red : R.drawable.ew_rounded_gray);

    }

    /**
     * Shows progress, then asks the presenter for request data from the network. With isUpdate
     * true a failure is a toast; with false it is a blocking retry dialog (see onLoadRfTError).
     */
    private void loadRfT(boolean isUpdate) {
        showProgressDialog(false);
        getPresenter().loadRft(this, isUpdate);
    }

    /**
     * Load path for picking tasks: read cached request documents from the database, go to the
     * network only when none exist, and otherwise load just the waybills still missing. When
     * documents are cached and no waybill is missing, no progress shows and nothing else is
     * requested.
     */
    private void checkSavedRfTData() {
        boolean isDelivery = getPresenter().isDelivery();
        if (isDelivery) return;
        //проверяем, если мы уже загружали rft, и загрузили ее во внутреннюю бд
        getPresenter().loadRftDocumentsFromDb(this);
        if (!getPresenter().isSomeRfTDocumentsExist()) {
            loadRfT(false);
        } else {
            if (getPresenter().isNeedToLoadSomeEw()) {
                showProgressDialog(false);
                getPresenter().startEwLoad(this);
            }
        }

    }

    /**
     * Continues the load chain. If waybills are still missing they are loaded next, ending in
     * onLoadAllEwSuccess or onLoadAllEwError. Otherwise the postomat number is updated, both views
     * are refreshed, and picking tasks fetch their picking configuration.
     */
    @Override
    public void onLoadRfTSuccess() {
        if (getPresenter().isNeedToLoadSomeEw()) {
            getPresenter().startEwLoad(this);
        } else {
            String ewNumberForPostomatV3 = getPresenter().getEwNumberForPostomatV3();
            mUploadVm.setEwNumber(ewNumberForPostomatV3);
            updateRecipientDetails();
            updateEwInfo();
            if (!getPresenter().isDelivery()) {
                getPresenter().getPickingConfig(this, true, false);
            }
        }
    }

    /**
     * Update loads fail quietly with a toast. First loads block with a dialog that cannot be
     * cancelled: retry goes through checkSavedRfTData, so the database is checked again first, and
     * exit finishes the activity.
     */
    @Override
    public void onLoadRfTError(boolean isUpdate) {
        dismissProgressDialog();
        if (isUpdate) {
            Toast.makeText(this, R.string.update_rft_fail, Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.load_rft_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.rft_update, (dialog, which) -> {
                        //загрузка рфт
                        checkSavedRfTData();
                    })
                    .setNegativeButton(R.string.title_exit, (dialog, which) -> finish());
            builder.show();
        }
    }

    /**
     * Runs the same refresh as the branch of onLoadRfTSuccess with no waybills missing, now that
     * every waybill is loaded.
     */
    @Override
    public void onLoadAllEwSuccess() {
        String ewNumberForPostomatV3 = getPresenter().getEwNumberForPostomatV3();
        mUploadVm.setEwNumber(ewNumberForPostomatV3);
        updateEwInfo();
        updateRecipientDetails();
        if (!getPresenter().isDelivery()) {
            getPresenter().getPickingConfig(this, true, false);
        }
    }

    /**
     * A waybill load failure offers to retry only the waybill load, or to leave the screen. The
     * dialog cannot be dismissed any other way.
     */
    @Override
    public void onLoadAllEwError() {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.load_ew_error)
                .setCancelable(false)
                .setPositiveButton(R.string.load_ew_retry, (dialog, which) -> {
                    showProgressDialog(false);
                    getPresenter().startEwLoad(this);
                })
                .setNegativeButton(R.string.title_exit, (dialog, which) -> finish());
        builder.show();
    }

    /**
     * Ends the loyalty card lookup started by requestLoyaltyCard by dismissing progress and
     * confirming with a toast.
     */
    @Override
    public void onLoadLoyaltyCardSuccess() {
        dismissProgressDialog();
        Toast.makeText(this, R.string.loyalty_card_load_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Skips both the button refresh and the data update until the main fragment is attached.
     */
    private void updateEwInfo() {
        if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
            updateButtons();
            mTaskDetailsFragment.setEwData(getResources(), getPresenter().getRemainEwToCreate(), getPresenter().getSumToPay(),
                    getPresenter().getRfTWeightSum(), getPresenter().getRfTSeatsAmountSum(), getPresenter().getCountId());
        }
    }

    //обновляем списки детализации и заявок
    private void updateRecipientDetails() {
        // Each list fragment gets new data only while attached, so a call made before the pager
        // attaches them does nothing for that list.
        if (mPageDetalizationFragment != null && mPageDetalizationFragment.isAdded()) {
            updateButtons();
            mPageDetalizationFragment.setData(getPresenter().getRfTInternetDocumentListForDetalizationFragment(),
                    getPresenter().getRfTExpressWaybillListForDetalizationFragment());
        }
        if (mPageEwFragment != null && mPageEwFragment.isAdded()) {
            updateButtons();
            mPageEwFragment.setData(getPresenter().getRfTInternetDocumentListForEwFragment(),
                    getPresenter().getRfTExpressWaybillListForEwFragment());
        }
        // Tab titles carry counts, filled with internet documents plus waybills; for example, 2
        // documents and 3 waybills give 5. getTabAt returns null for a tab that does not exist, so
        // a pager with fewer tabs skips the missing ones.
        if (mViewPagerAdapter != null && mTabs != null && mTabs.getTabAt(1) != null) {
            mTabs.getTabAt(1).setText(getString(R.string.detalization_pattern,
                    getPresenter().getRfTInternetDocumentListForDetalizationFragment().size() +
                            getPresenter().getRfTExpressWaybillListForDetalizationFragment().size()));
        }
        if (mViewPagerAdapter != null && mTabs != null && mTabs.getTabAt(2) != null) {
            mTabs.getTabAt(2).setText(getString(R.string.ew_pattern,
                    getPresenter().getRfTInternetDocumentListForEwFragment().size() +
                            getPresenter().getRfTExpressWaybillListForEwFragment().size()));
        }
    }

    /**
     * Calibration uses the saved printer's initial settings. With no saved printer, discovery
     * starts instead.
     */
    @OnClick(R.id.btn_calibrate)
    void onPrinterCalibrateClick() {
        if (getPresenter().isPrinterSaved()) {
            getPresenter().initialZebraSettings();
        } else {
            getPresenter().startZebraDiscovery();
        }
    }

    /**
     * Each return to the foreground refreshes the base class's MRRO/MPOS state for this activity
     * and restyles the bottom buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateMrroMposCurrentActivity();
        updateButtons();
    }

    /**
     * Fills the note dialog with the current note and puts the cursor at the end. Save sends the
     * text to both the main fragment and the presenter, so mTaskDetailsFragment must already
     * exist.
     */
    private void launchNotesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_note, null);
        EditText noteEditText = ((EditText) layout.findViewById(R.id.dialog_note_et));
        noteEditText.setText(getPresenter().getTaskNote());
        noteEditText.setSelection(noteEditText.getText().toString().length());
        builder.setView(layout);
        builder.setPositiveButton(R.string.title_save, (dialog, which) -> {
            String text = noteEditText.getText().toString();
            mTaskDetailsFragment.updateNoteText(text);
            getPresenter().setTaskNote(text);
        });
        builder.show();
    }

    /**
     * Builds the presenter from the intent extras: task, task cost and linked-document list. The
     * intent must carry extras, and mInjector must already be built, since both are dereferenced
     * here.
     */
    @Override
    public TaskDetailsPresenter createPresenter() {
        TaskDetailsPresenter taskDetailsPresenter = new TaskDetailsPresenter((Task) getIntent().getExtras().getParcelable(BUNDLE_TASK_KEY),
                (TaskCost) getIntent().getExtras().getParcelable(BUNDLE_TASK_COST_KEY),
                getIntent().getExtras().getParcelableArrayList(BUNDLE_LINKED_DOCUMENTS_KEY), this, ((Application) getApplication()));
        mInjector.inject(taskDetailsPresenter);
        return taskDetailsPresenter;
    }

    /**
     * Builds the component only if initUploadVm has not already done so; both paths produce the
     * same kind of component.
     */
    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        if (mInjector == null) {
            mInjector = DaggerEventsComponent.builder()
                    .appComponent(appComponent)
                    .dbModule(new DbModule())
                    .build();
        }
    }

    /**
     * Close runs a chain of gates in order, and the first one that fails stops with a message. A
     * task in the problem list cannot be closed, and an online payment still in preauthorisation
     * blocks closing too.
     */
    @OnClick(R.id.btn_close)
    void onCloseClick() {
        if (!presenter.isTaskExistInProblem(getPresenter().getTask().getTaskId())) {
            if (mTaskDetailsFragment != null && mTaskDetailsFragment.isOnlinePayInPreauth()) {
                Toast.makeText(this, R.string.do_online_pay_first, Toast.LENGTH_LONG).show();
            } else {
                //проверяем полноту документов для обратной доставки
                if (!getPresenter().checkTaskCanBeCompleteByBackwardDelivery()) {
                    showErrorDialog("Необхідно створити ЕН Зворотньої доставки підтипів документів");
                    return;
                }
                // checkTaskCanBeComplete is passed this activity. A true
                // isNeedToShowDeliveryConfirmationPhotoDialog ends the click here without closing.
                if (getPresenter().checkTaskCanBeComplete(this)) {
                    if (getPresenter().isNeedToShowDeliveryConfirmationPhotoDialog(getPresenter().getTask())) return;
                    //напоминаем забрать оборотную тару
                    if (getPresenter().isNeedToShowRentalPackagingDialog()) {
                        // The rental-packaging reminder has only OK, and closing continues from
                        // there.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Забери орендну тару")
                                .setPositiveButton("OK",
                                        (dialog, id) -> {
                                            doClose();
                                        });
                        builder.show();

                    } else if (getPresenter().isPostomatV3AndDelivery() && !getPresenter().getTask().isUploadConfirmationSent()) {
                        // A postomat V3 delivery whose upload was not confirmed needs an explicit
                        // yes before closing; no leaves the task open.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Відправлення завантажено в поштомат?")
                                .setPositiveButton(R.string.yes_ukr,
                                        (dialog, id) -> {
                                            doClose();
                                        })
                                .setNegativeButton(R.string.no_ukr, null);
                        builder.show();
                    } else {
                        // Picking tasks first load their picking configuration behind a progress
                        // dialog, and the presenter continues through its callbacks. Deliveries
                        // close at once.
                        if (!getPresenter().isDelivery()) {
                            showProgressDialog(false);
                            getPresenter().getPickingConfig(this, true, true);
                        } else {
                            doClose();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.task_in_problem, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picking configuration loaded for closing, so the close continues.
     */
    @Override
    public void onDoCloseAfterPickingConfigSuccess() {
        doClose();
    }

    /**
     * If the configuration fails, request data is reloaded as an update, so errors show only as a
     * toast.
     */
    @Override
    public void onDoCloseAfterPickingConfigFail() {
        loadRfT(true);
    }

    /**
     * Deliveries in payment mode that are not at a post office go through payment first;
     * everything else moves from processed to completed. With the MRRO/MPOS setting at 2 and a sum
     * above zero, the courier picks cash or card. Otherwise, including a zero sum, the cash path
     * (isMpos false) opens directly.
     */
    private void doClose() {
        if (getPresenter().isDelivery() && getPresenter().isNovaPayMode() && !getPresenter().isPostOffice()) {
            int mrroMode = mApp.getSettingMrroMpos();
            if (mrroMode == 2 && getPresenter().getSum(this) > 0) {
                showSelectPaymentMethodDialogForDelivery();
            } else{
                openNovaPayForDelivery(false);
            }
        } else {
            presenter.initProcessedToCompleted();
        }
    }

    /**
     * Opens document validation for every waybill of the request. It needs at least one waybill
     * number; needToCheckDocument is passed on unchanged.
     */
    @Override
    public void onPickingConfigResult(boolean needToCheckDocument) {
        dismissProgressDialog();
        List<String> rftEwNumbersNew = getPresenter().getRfTExpressWaybillListEwNumbers();
        if (rftEwNumbersNew.size() != 0) {
            ValidateDocumentActivity.startActivityForResultForPickingTask(this,
                    mApp.getUser_2().getUserName(),
                    getTask().getContactName(),
                    getTask().getPhone(),
                    getPresenter().getTask().getDocumentRef(),
                    getPresenter().getRfTExpressWaybillListEwRefIds(),
                    getPresenter().getRfTExpressWaybillListEwNumbers(),
                    getTask().getDocumentNumber(),
                    needToCheckDocument);
        } else {
            showErrorDialog("Пустий список ЕН");
        }
    }

    /**
     * Cash opens payment at once. Card opens only when checkIfMposConnected is true, and the
     * dialog stays open otherwise so the courier can try again or choose cash.
     */
    private void showSelectPaymentMethodDialogForDelivery() {
        View v = getLayoutInflater().inflate(R.layout.dialog_select_payment_type, null);
        AlertDialog dialogManual = new AlertDialog.Builder(this)
                .setView(v)
                .setNegativeButton(R.string.title_cancel, null)
                .show();
        v.findViewById(R.id.cash_layout).setOnClickListener(v1 -> {
            openNovaPayForDelivery(false);
            dialogManual.dismiss();
        });
        v.findViewById(R.id.card_layout).setOnClickListener(v1 -> {
            if (getPresenter().checkIfMposConnected()) {
                openNovaPayForDelivery(true);
                dialogManual.dismiss();
            }
        });
    }

    /**
     * Picking version of the payment choice. Unlike the delivery one, a card tap dismisses the
     * dialog even when no MPOS is connected, and then nothing opens.
     */
    private void showSelectPaymentMethodDialogForPicking(ExpressWaybillModel expressWaybillModel) {
        View v = getLayoutInflater().inflate(R.layout.dialog_select_payment_type, null);
        AlertDialog dialogManual = new AlertDialog.Builder(this)
                .setView(v)
                .setNegativeButton(R.string.title_cancel, null)
                .show();
        v.findViewById(R.id.cash_layout).setOnClickListener(v1 -> {
            openNovaPayForPicking(expressWaybillModel, false);
            dialogManual.dismiss();
        });
        v.findViewById(R.id.card_layout).setOnClickListener(v1 -> {
            if (getPresenter().checkIfMposConnected()) {
                openNovaPayForPicking(expressWaybillModel, true);
            }
            dialogManual.dismiss();
        });
    }

    /**
     * When an identity document is needed, or mass closing requires a check, the courier first
     * picks a document type. Otherwise validation opens directly with vdTypeWithoutDocument and
     * both document flags false.
     */
    private void openNovaPayForDelivery(boolean isMpos) {
        if (getPresenter().isDocumentNeededForDelivery(this, isMpos) || getPresenter().isNeedToCheckDocumentToMassClosing()) {
            SelectDocumentActivity.startActivityForResultForDelivery(
                    this,
                    getPresenter().isNeedNovaPay(this),
                    getPresenter().isNeedToCheckDocumentToMassClosing(),
                    getPresenter().isDocumentNeededForDelivery(this, isMpos),
                    mApp.getUser_2().getUserName(),
                    getTask().getContactName(),
                    getTask().getPhone(),
                    getTaskCost().getPayerType(),
                    getPresenter().getTask().getDocumentRef(),
                    getPresenter().getSum(this),
                    getTask().getDocumentNumber(),
                    isMpos);
        } else {
            ValidateDocumentActivity.startActivityForResultForDelivery(this,
                    getPresenter().isNeedNovaPay(this),
                    false,
                    false,
                    VdConfigs.vdTypeWithoutDocument,
                    mApp.getUser_2().getUserName(),
                    getTask().getContactName(),
                    getTask().getPhone(),
                    getTaskCost().getPayerType(),
                    getPresenter().getTask().getDocumentRef(),
                    getPresenter().getSum(this),
                    getTask().getDocumentNumber(),
                    isMpos);
        }
    }

    /**
     * Same choice for one picking waybill, with the threshold tested on the waybill total as a
     * float. requestId is built with + from the task id and the waybill number.
     */
    private void openNovaPayForPicking(ExpressWaybillModel expressWaybillModel, boolean isMpos) {
        String requestId = this.getPresenter().getTask().getTaskId() + expressWaybillModel.getNumber();
        // phone holds the sender's name and recipientTitle holds the sender's phone. Each is empty
        // when there is no sender or the field is empty.
        String phone = (expressWaybillModel.getSender() != null && !TextUtils.isEmpty(expressWaybillModel.getSender().getName()))
                ? expressWaybillModel.getSender().getName() : "";
        String recipientTitle = (expressWaybillModel.getSender() != null && !TextUtils.isEmpty(expressWaybillModel.getSender().getPhone()))
                ? expressWaybillModel.getSender().getPhone() : "";
        // The total goes as a double to SelectDocumentActivity and as a float to
        // ValidateDocumentActivity.
        if (getPresenter().isDocumentNeededForPicking(expressWaybillModel.getPaymentDetails().getTotalCost().floatValue(), isMpos)) {
            SelectDocumentActivity.startActivityForResultForPicking(this,
                    mApp.getUser_2().getUserName(),
                    phone,
                    recipientTitle,
                    expressWaybillModel.getPaymentDetails().getPayerType().getId(),
                    expressWaybillModel.getRef().getId(),
                    expressWaybillModel.getPaymentDetails().getTotalCost().doubleValue(),
                    expressWaybillModel.getNumber(),
                    isMpos, requestId);
        } else {
            ValidateDocumentActivity.startActivityForResultForPicking(this,
                    false,
                    VdConfigs.vdTypeWithoutDocument,
                    mApp.getUser_2().getUserName(),
                    phone,
                    recipientTitle,
                    expressWaybillModel.getPaymentDetails().getPayerType().getId(),
                    expressWaybillModel.getRef().getId(),
                    expressWaybillModel.getPaymentDetails().getTotalCost().floatValue(),
                    expressWaybillModel.getNumber(),
                    isMpos, requestId);
        }
    }

    /**
     * Cancel has the same problem-list guard as close. The presenter's checkTaskCanBeCanceled
     * decides whether cancellation starts.
     */
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        if (!presenter.isTaskExistInProblem(getPresenter().getTask().getTaskId())) {
            if (getPresenter().checkTaskCanBeCanceled(this)) {
                presenter.initToCancel();
            }
        } else {
            Toast.makeText(this, R.string.task_in_problem, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_mrro_mpos)
    void onMrroMposClick() {
        deviceSearch();
    }

    /**
     * Inflates the task menu and sets item visibility by task kind. It also hides close and cancel
     * for non-primary waybills and installs the navigation and menu handlers. showData calls it
     * only on its first run, so the menu is inflated once.
     */
    @Override
    public void setToolBarMenu(boolean isDelivery) {
        if (mToolbar == null) return;
        {
            Menu menu = mToolbar.getMenu();
            mToolbar.inflateMenu(R.menu.menu_tms_details);
            mToolbar.getMenu().findItem(R.id.menu_action_open_ew).setVisible(isDelivery);
            mToolbar.getMenu().findItem(R.id.menu_attach_document).setVisible(getPresenter().isDelivery());
            mToolbar.getMenu().findItem(R.id.menu_identify_client).setVisible(!getPresenter().isDelivery());
            Task task = getTask();
            // A task counts as unlocked only when it belongs to a group (groupId is not -1) and is
            // neither completed nor cancelled. For example, groupId -1 locks it whatever its
            // status, and changing the counterparty needs an unlocked delivery.
            boolean isLocked = !(task.getGroupId() != -1 && !task.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId()) &&
                    !task.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId()));
            mToolbar.getMenu().findItem(R.id.menu_set_contragent).setVisible(getPresenter().isDelivery() && !isLocked);
            boolean isEwCreateDelivery = mApp.isEwCreateEnable() && getPresenter().isDelivery();
            mToolbar.getMenu().findItem(R.id.menu_add_signature).setVisible(getPresenter().isDelivery());

            // Non-primary waybill screens lose close and cancel, and their back arrow acts as
            // back; primary ones navigate up to the parent.
            if (!getPresenter().isPrimaryEw()) {
                mBtnClose.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);
            }
            if (getPresenter().isDelivery()) {
                menu.findItem(R.id.menu_update).setVisible(false);
            }

            mToolbar.setNavigationIcon(R.drawable.ic_action_back);
            mToolbar.setNavigationOnClickListener(view -> {
                if (!getPresenter().isPrimaryEw()) {
                    onBackPressed();
                } else {
                    navigateToParent();
                }
            });
            // Items handled here return true or false as shown; the change-time-interval item is
            // consumed without doing anything.
            mToolbar.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_action_show_on_map:
                        TaskMapActivity.startActivityWithTask(this, getPresenter().getTask());
                        return false;
                    case R.id.menu_action_open_ew:
                        AwisWebActivity.openEw(getTask().getDocumentRef(), this);
                        return false;
                    case R.id.menu_update:
                        // A manual refresh is an update load, so a failure is only a toast.
                        loadRfT(true);
                        return true;
                    case R.id.menu_identify_client:
                        identifyClient();
                        return false;
                    case R.id.menu_set_contragent:
                        changeCounterPartyDialog();
                        return false;
                    case R.id.menu_attach_document:
                        attachDocumentDialog(getPresenter().getTask(), false, true);
                        return true;
                    case R.id.menu_add_signature:
                        SignatureActivity.startActivity(this, getTask().getDocumentRef(), getTask().getContactName());
                        return false;
                    case R.id.menu_call_dispatcher:
                        ViewUtils.callDispatcher(this);
                        return false;
                    case R.id.menu_write_note:
                        launchNotesDialog();
                        return true;
                    case R.id.menu_print_stickers:
                        printStickersAction();
                        return true;
                    case R.id.menu_connect_zebra_printer:
                        getPresenter().startZebraDiscovery();
                        return false;
                    case R.id.menu_change_time_interval:
                        return true;
                    case android.R.id.home:
                        onBackPressed();
                        return true;
                }
                return false;
            });
        }
    }

    /**
     * For postomat V3 tasks, the connection is dropped after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getPresenter().isPostomatV3(getPresenter().getTask())) {
            mUploadVm.disconnectFromPostomat();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The counterparty can be changed in two ways: by scanning a loyalty card or by choosing a
     * recipient counterparty and confirming by SMS. Both start with a possibility check in the
     * presenter.
     */
    private void changeCounterPartyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_select_counter_party_type, null);
        builder.setMessage(R.string.title_set_counterparty)
                .setView(v)
                .setNegativeButton(R.string.cancel, null);
        AlertDialog dialogManual = builder.show();
        v.findViewById(R.id.card_layout).setOnClickListener(v1 -> {
            setCounterPartyByCard();
            dialogManual.dismiss();
        });
        v.findViewById(R.id.sms_layout).setOnClickListener(v1 -> {
            setCounterPartyBySms();
            dialogManual.dismiss();
        });
    }

    /**
     * Checks with the SMS flag false; success arrives in
     * onCheckPossibilityToChangeCounterPartySuccess, which opens the card scanner.
     */
    private void setCounterPartyByCard() {
        showProgressDialog(false);
        getPresenter().checkPossibilityToChangeCounterParty(false);
    }

    @Override
    public void onCheckPossibilityToChangeCounterPartySuccess() {
        dismissProgressDialog();
        // Request code 16 brings the scanned card number back to onActivityResult, which fetches
        // the compliance conditions for it.
        SimpleScanActivity.startActivityForResult(this, getString(R.string.loyalty_card_title), 16, 0);
    }

    private void setCounterPartyBySms() {
        showProgressDialog(false);
        getPresenter().checkPossibilityToChangeCounterParty(true);
    }


    /**
     * Builds one row per counterparty showing contact name, full name and EDRPOU, and tapping a
     * row sends the SMS for that counterparty. An empty list gives a dialog with only cancel.
     */
    @Override
    public void onShowSelectRecipientCounterPartyDialog(List<RecipientCounterParty> recipientCounterPartyList) {
        dismissProgressDialog();
        View v = getLayoutInflater().inflate(R.layout.dialog_select_recipient_counter_party, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ewc_empty_counter_party)
                .setView(v)
                .setNegativeButton(R.string.cancel, null);
        AlertDialog dialogManual = builder.show();
        LinearLayout contentLayout = v.findViewById(R.id.content_layout);
        for (RecipientCounterParty recipientCounterParty : recipientCounterPartyList) {
            View rowV = getLayoutInflater().inflate(R.layout.row_recipient_counter_party, null);
            TextView fio = rowV.findViewById(R.id.fio);
            TextView fullName = rowV.findViewById(R.id.full_name);
            TextView edtpou = rowV.findViewById(R.id.edrpou);
            fio.setText(recipientCounterParty.getContactName());
            fullName.setText(recipientCounterParty.getFullName());
            edtpou.setText(recipientCounterParty.getEDRPOU());
            contentLayout.addView(rowV);
            rowV.setOnClickListener(v1 -> {
                sendSmsToChangeRecipientCounterParty(recipientCounterParty);
                dialogManual.dismiss();
            });
        }
    }

    private void sendSmsToChangeRecipientCounterParty(RecipientCounterParty recipientCounterParty) {
        showProgressDialog(false);
        getPresenter().sendSmsToChangeRecipientCounterParty(recipientCounterParty);
    }

    /**
     * Asks for the SMS code in a dialog that cannot be cancelled by touching outside. An empty
     * code opens the dialog again by calling this method.
     */
    @Override
    public void onChangeCounterPartySendSmsSuccess(RecipientCounterParty recipientCounterParty) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_sms_code, null);
        EditText smsCodeEdit = v.findViewById(R.id.edit_text);
        builder.setMessage(R.string.sms_code)
                .setView(v)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String code = smsCodeEdit.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        //код не введен - показываем диалог повторно
                        onChangeCounterPartySendSmsSuccess(recipientCounterParty);
                    } else {
                        sendCode(code, recipientCounterParty);
                    }
                });
        builder.show();
    }

    private void sendCode(String code, RecipientCounterParty recipientCounterParty) {
        showProgressDialog(false);
        getPresenter().sendCode(code, recipientCounterParty);
    }

    /**
     * Uses a generic message when the server text is empty or null.
     */
    @Override
    public void onChangeCounterPartyError(String errorMessage) {
        showErrorDialog(TextUtils.isEmpty(errorMessage)
                ? getString(R.string.set_contragent_impos)
                : errorMessage
        );
        dismissProgressDialog();
    }

    /**
     * Shows the compliance conditions; confirming starts the counterparty change behind a progress
     * dialog.
     */
    @Override
    public void showDialogSetContrAgent(ComplianceConditionsResp complianceConditions) {
        dismissProgressDialog();
        ShowContragentDialogFragment.newInstance(getSupportFragmentManager(), complianceConditions, () -> {
            showProgressDialog(true);
            getPresenter().getChangeCounterparty(complianceConditions);
        });
    }

    /**
     * Returns to the route list and asks it to refresh. CLEAR_TOP removes activities above an
     * existing RouteActivity instance, and this one finishes as well.
     */
    @Override
    public void toMainActivityAfterSetCounterParty() {
        Intent intent = new Intent(this, RouteActivity.class);
        intent.putExtra(RouteActivity.NEED_UPDATE, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Request code 15 brings the scanned card back to requestLoyaltyCard.
     */
    private void identifyClient() {
        SimpleScanActivity.startActivityForResult(this, getString(R.string.loyalty_card_title), 15, 0);
    }

    /**
     * An empty or missing scan result is ignored, with no progress shown.
     */
    private void requestLoyaltyCard(String cardNumber) {
        if (!TextUtils.isEmpty(cardNumber)) {
            showProgressDialog(false);
            getPresenter().loadEncryptedLoyaltyCard(cardNumber, getResources());
        }
    }

    @Override
    public void openExpressWayBill(ExpressWaybillModel expressWaybillModel) {
        Intent intent = new Intent(this, ExpressWaybillActivity.class);
        intent.putExtra("FULL_TABS", true);
        intent.putExtra("bundle_ew", expressWaybillModel);
        startActivity(intent);
    }

    @Override
    public void openOnMap(String address) {
        Intent i = new Intent(this, MapActivity.class);
        i.putExtra("map_address", address);
        startActivity(i);
    }

    /**
     * Reports UPDATE_TASKS to the calling screen before finishing.
     */
    @Override
    public void finishActivity() {
        this.setResult(UPDATE_TASKS);
        finish();
    }

    @Override
    public void navigateToParent() {
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void setVisibleChangeStatus(boolean visible) {
        mBtnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBtnCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the main fragment by TaskDetailsFragment.TAG and replaces the cached field with the
     * result, which can be null, then refreshes linked documents if it is attached.
     */
    @Override
    public void refreshLinkedDocuments() {
        mTaskDetailsFragment = (TaskDetailsFragment) getSupportFragmentManager().findFragmentByTag(TaskDetailsFragment.TAG);
        if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
            mTaskDetailsFragment.refreshLinkedDocuments();
        }
    }

    /**
     * Opens recipient details read-only with request code 5. The returned row index and document
     * number are applied in onActivityResult.
     */
    @Override
    public void showRecipientDataDetails(Task task, RequestForTransportation requestForTransportation, int rowNumberForRecipientData) {
        Intent intent = new Intent(this, RecipientDataDetailsActivity.class);
        intent.putExtra("bundle_task", task);
        intent.putExtra("bundle_request_for_transportation", requestForTransportation);
        intent.putExtra("bundle_recipient_index", rowNumberForRecipientData);
        intent.putExtra("view_only", true);
        startActivityForResult(intent, 5);
    }

    /**
     * Runs the presenter's initialize again to reload the recipient list.
     */
    @Override
    public void notifyListRecipient() {
        presenter.initialize();
    }

    /**
     * Handles a payment screen result. Picking results complete the task at once. Otherwise
     * picking tasks reload their configuration, then the cache directory is checked, a problem
     * task may be saved and the payment is processed. data may be null, and then isPickingTask is
     * false.
     */
    private void afterNovapayResult(Intent data) {
        boolean isPickingTask = data != null && data.getBooleanExtra("IS_PICKING_TASK", false);
        if (isPickingTask) {
            presenter.initProcessedToCompleted();
        } else {
            if (!getPresenter().isDelivery()) {
                showProgressDialog(false);
                getPresenter().getPickingConfig(this, true, false);
            }
            getPresenter().checkSavedCacheDirectory(this);
            getPresenter().saveProblemTaskAfterNovaPay(data);
            getPresenter().afterNovaPayPayment(this, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment (request 43) on a picking task still reloads the picking
        // configuration.
        if (resultCode == RESULT_CANCELED && requestCode == 43) {
            if (!getPresenter().isDelivery()) {
                showProgressDialog(false);
                getPresenter().getPickingConfig(this, true, false);
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // Applies the document number entered in the details screen to the recipient
                    // row it came from; the index is -1 when missing.
                    int rowNumberForRecipientData = data.getIntExtra("bundle_recipient_index", -1);
                    String documentNumber = data.getStringExtra("bundle_document_number");
                    boolean isImsSuccess = data.getBooleanExtra("add_number_success", false);
                    presenter.changeDocumentNumberForRecipientData(rowNumberForRecipientData, documentNumber);
                    break;
                case 43:
                    afterNovapayResult(data);
                    break;
                // These four request codes share one outcome: request data is reloaded as an
                // update.
                case 8:
                case 21:
                case 22:
                case 23:
                    loadRfT(true);
                    break;
                case 91:
                    // Result 91 either opens web creation of a redelivery, with reference and type
                    // set to empty when missing, and returns early, or forces a sync and ends the
                    // task.
                    String uid = "";
                    String formType = "";
                    boolean isUndeliveryReason = false, isCreateEwRedelivery = false;
                    if (data != null) {
                        isUndeliveryReason = data.getBooleanExtra("IS_SET_UNDELIVERY_REASON", false);
                        isCreateEwRedelivery = data.getBooleanExtra("CREATE_EW_REDELIVERY", false);
                        if(isCreateEwRedelivery){
                            uid = data.getStringExtra("BD_REF_ID") == null ? "" : data.getStringExtra("BD_REF_ID");
                            formType = data.getStringExtra("BD_TYPE_ID") != null
                                    ? data.getStringExtra("BD_TYPE_ID") : "";
                            AwisWebActivity.createBackwardDelivery(uid,formType,this);
                            return;
                        }
                    }
                    // Clearing the last update time before starting the update service makes the
                    // next sync treat data as stale.
                    getPresenter().clearLastUpdateTime();
                    ((Application) getApplication()).startUpdateService();
                    // With an undelivery reason, the task moves to cancel with a fixed status and
                    // reason; otherwise the screen finishes with FINISH.
                    if (isUndeliveryReason) {
                        getPresenter().moveToCancel("Delivering","Проблема з додатковими послугами-Підтип документів");
                    } else {
                        setResult(FINISH);
                        finish();
                    }
                    break;
                case 15:
                    // Result of the loyalty card scan started by identifyClient.
                    requestLoyaltyCard(data.getStringExtra("ARG_RESULT"));
                    break;
                case 16:
                    // Card scanned in the change-counterparty flow; the compliance conditions are
                    // fetched only for a non-empty number.
                    String cardNumber = data.getStringExtra("ARG_RESULT");
                    if (!TextUtils.isEmpty(cardNumber)) {
                        showProgressDialog(false);
                        getPresenter().getComplianceConditions(cardNumber, true);
                    }
                    break;
                case 14:
                    // After markings load, the detail list is refreshed if attached, and any
                    // returned marking files are sent to the printer.
                    if (data != null) {
                        if (mPageDetalizationFragment != null && mPageDetalizationFragment.isAdded()) {
                            getPresenter().updateInternetDocuments(this);
                            updateRecipientDetails();
                        }
                        //печатаем файлик
                        ArrayList<String> filePathList = (ArrayList<String>) data.getSerializableExtra("MARKING_FILES_PATH");
                        if (filePathList != null && filePathList.size() > 0) {
                            getPresenter().printStickersWithFiles(filePathList);
                        }
                    }
                    break;
                case 13:
                    // Scan started by onAddDocumentClick: extra result code 3 means a scan sheet
                    // and 2 an internet document id. Any other code, or an empty number, does
                    // nothing.
                    String ewNumber = data.getStringExtra("ARG_RESULT");
                    if(!TextUtils.isEmpty(ewNumber)){
                        int resultCode3 = data.getIntExtra("ARG_RESULT_CODE", -1);
                        if(resultCode3 == 3){
                            addScanSheet(ewNumber);
                        } else if(resultCode3 == 2){
                            addDocument(ewNumber);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tms_details, menu);
        return true;
    }


    /**
     * Builds the pager again on every call, with new fragments and a new adapter replacing the old
     * ones. The page count is 3 for picking with waybill creation on and 2 with it off; for
     * deliveries it is 2 with backward delivery and 1 without.
     */
    @Override
    public void showData(Task task, TaskCost taskCost, List<RecipientData> recipientDataList) {
        if (once) {
            setToolBarMenu(task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId()));
        }
        // The empty branch keeps close and cancel. A task outside any group, completed or
        // cancelled loses them, which matches isLocked in setToolBarMenu.
        if (task.getGroupId() != -1 && !task.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId()) &&
                !task.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId())) {
        } else {
            setVisibleChangeStatus(false);
        }
        boolean isPickingTask = !getPresenter().isDelivery();
        ((TaskDetailsViewState) viewState).showViewPager(task, taskCost, recipientDataList);

        boolean isBackwardDelivery = getPresenter().isHasBackwardDelivery();
        // For example, a picking task with creation off gets 2 pages (main and detail), and a
        // plain delivery gets only main.
        int size = isPickingTask ? mApp.isEwCreateEnable() ? 3 : 2 : isBackwardDelivery ? 2 : 1;
        Fragment[] fragments = new Fragment[size];
        String[] titles = new String[size];
        titles[0] = getString(R.string.main).toUpperCase();
        if (isPickingTask) {
            tabs.setVisibility(View.VISIBLE);
            //три таба - загального, детализации, ЕИ
            titles[1] = getString(R.string.detalization_pattern,
                    getPresenter().getRfTInternetDocumentListForDetalizationFragment().size() +
                            getPresenter().getRfTExpressWaybillListForDetalizationFragment().size());
            if(mApp.isEwCreateEnable()) {
                titles[2] = getString(R.string.ew_pattern,
                        getPresenter().getRfTInternetDocumentListForEwFragment().size() +
                                getPresenter().getRfTExpressWaybillListForEwFragment().size());
            }

        } else if(isBackwardDelivery){
            tabs.setVisibility(View.VISIBLE);
            // The listener returns false, so touches on the tab strip still reach the tabs.
            tabs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            titles[1] = getString(R.string.ew_by);
        }
        // The postomat-action extra goes to the main fragment, and waybill totals are set before
        // the fragment is attached.
        mTaskDetailsFragment = TaskDetailsFragment.newInstance(task, taskCost,
                getIntent() != null && getIntent().getBooleanExtra(BUNDLE_POSTOMAT_ACTION, false));
        mTaskDetailsFragment.setEwData(getResources(), getPresenter().getRemainEwToCreate(), getPresenter().getSumToPay(),
                getPresenter().getRfTWeightSum(), getPresenter().getRfTSeatsAmountSum(), getPresenter().getCountId());
        fragments[0] = mTaskDetailsFragment;
        if (isPickingTask) {
            mPageDetalizationFragment = (RecipientDataFragment) RecipientDataFragment.newInstance(task.getTaskId(), false);
            mPageDetalizationFragment.setData(getPresenter().getRfTInternetDocumentListForDetalizationFragment(),
                    getPresenter().getRfTExpressWaybillListForDetalizationFragment());
            fragments[1] = mPageDetalizationFragment;

            if (mApp.isEwCreateEnable()) {

                mPageEwFragment = (RecipientDataFragment) RecipientDataFragment.newInstance(task.getTaskId(), true);
                mPageEwFragment.setData(getPresenter().getRfTInternetDocumentListForEwFragment(),
                        getPresenter().getRfTExpressWaybillListForEwFragment());
                fragments[2] = mPageEwFragment;
            }
        } else if (isBackwardDelivery && getPresenter().getBackwardDeliveryInfoList().size() > 0) {

            if (mTabs != null && mTabs.getTabAt(1) != null) {
                mTabs.getTabAt(1).setText(getString(R.string.ew_by));
            }
            // The backward-delivery page needs a non-empty info list and is keyed to this task's
            // id.
            fragments[1] = BackwardDeliveryInfoFragment.newInstance(getPresenter().getBackwardDeliveryInfoList(), getPresenter().getTask().getTaskId());
        }


        mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), titles, fragments);
        // A limit of 3 keeps every page attached, since there are at most three, so later isAdded
        // checks on them succeed.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Switching tabs clears the selections in both lists, so the bottom buttons are
            // restyled for an empty selection.
            @Override
            public void onPageSelected(int position) {
                boolean isEwCreateMode = mApp.isEwCreateEnable();
                //сбрасываем выбор в списке детализации при смене вкладки
                if (mPageDetalizationFragment != null && mPageDetalizationFragment.isAdded()) {
                    mPageDetalizationFragment.deselectAll();
                }
                //сбрасываем выбор в списке созданных ЕН при смене вкладки
                if (mPageEwFragment != null && mPageEwFragment.isAdded()) {
                    mPageEwFragment.deselectAll();
                }
                updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Later calls for picking tasks open the detail tab at index 1; the first call stays on
        // the main tab.
        if(!once) {
            if (isPickingTask) {
                mViewPager.setCurrentItem(1);
            }
        }
        once = false;
    }

    public void onCopyClick(RfTInternetDocument item) {

    }

    /**
     * A name equal to the document-subtypes label opens the subtype form; any other name opens the
     * general backward-delivery form.
     */
    @Override
    public void onCreateClick(String id, String refId, String name) {
        if(name.equals("Підтипи документів")){
            AwisWebActivity.createBackwardDeliveryDocuments(refId,id,this);
        } else {
            AwisWebActivity.createBackwardDelivery(refId,id,this);
        }
    }

    @Override
    public void onPrintMarkingClick(String ewNumber, ArrayList<Barcode> markingList) {
        printMarkingDelivery(ewNumber, markingList);
    }

    /**
     * Prints one specific delivery waybill. Its second argument is true, while the bottom print
     * button passes false for the task's own waybill.
     */
    @Override
    public void onPrintEwClick(String ewRef) {
        showProgressDialog(false);
        getPresenter().requestPrintDeliveryEwData(ewRef, true);
    }

    /**
     * Prints markings for one delivery waybill through LoadMarkingActivity, and starts printer
     * discovery when no printer is saved. With several barcodes, a checkbox dialog with select-all
     * picks which ones to print; markingList needs at least one entry.
     */
    private void printMarkingDelivery(String ewNumber, List<Barcode> markingList) {
        //проверяем, сохранен ли принтер
        if (getPresenter().isPrinterSaved()) {
            HashMap<String, ArrayList<String>> markingMap = new HashMap<>();
            ArrayList<String> markingListToDB = new ArrayList<>();
            if (markingList.size() > 1) {
                View v = getLayoutInflater().inflate(R.layout.row_marking_content_layout, null);
                List<CheckBox> checkBoxList = new ArrayList<>();
                CheckBox allChecksCheckBox = v.findViewById(R.id.all_marking);
                LinearLayout contentLayout = v.findViewById(R.id.content_layout);
                for (Barcode barcode : markingList) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(barcode.getBarcode());
                    contentLayout.addView(checkBox);
                    checkBoxList.add(checkBox);
                }
                allChecksCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    for (CheckBox checkBox : checkBoxList) {
                        checkBox.setChecked(isChecked);
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.pick_marking_to_print)
                        .setView(v)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            for (CheckBox checkBox : checkBoxList) {
                                if (checkBox.isChecked()) {
                                    markingListToDB.add(checkBox.getText().toString());
                                }
                            }
                            // Nothing starts when no box is checked. The map then has one key, the
                            // waybill number, mapped to the checked barcodes.
                            if (markingListToDB.size() > 0) {
                                if (markingListToDB.size() > 0) {
                                    markingMap.put(ewNumber, markingListToDB);
                                }
                                LoadMarkingActivity.startActivity(this, markingMap);
                            }
                        });
                builder.show();
            } else {
                // A single barcode is printed without asking.
                markingListToDB.add(markingList.get(0).getBarcode());
                markingMap.put(ewNumber, markingListToDB);
                LoadMarkingActivity.startActivity(this, markingMap);
            }
        } else {
            getPresenter().startZebraDiscovery();
        }
    }

    @Override
    public ViewState<TaskDetailsView> createViewState() {
        return new TaskDetailsViewState<>();
    }

    /**
     * A new view-state instance starts in form mode.
     */
    @Override
    public void onNewViewStateInstance() {
        ((TaskDetailsViewState) viewState).setShowForm();
    }

    @Override
    public void onCalculationCancel() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onRemoveLinkedDocument(TaskCost costToRemove) {
        presenter.removeLinkedDocument(costToRemove);
    }

    @Override
    public void onAddNewLinkedDocument(List<TaskCost> linkedTaskCosts) {

        presenter.addNewLinkedDocument(linkedTaskCosts);
    }

    /**
     * Only documents that have a number can be deleted, and only after confirmation.
     */
    public void onRecipientDataSwipeLeft(RfTInternetDocument rfTInternetDocument) {
        if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentNumber())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.delete_rtf_document_title, rfTInternetDocument.getDocumentNumber()))
                    .setPositiveButton(R.string.delete_rtf_document, (dialog, which) -> {
                        showProgressDialog(false);
                        getPresenter().deleteInternetDocument(rfTInternetDocument, this);
                    })
                    .setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            Toast.makeText(this, R.string.cant_delete_rft_document, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a problem-action dialog for one request document and first records it as the payment
     * target. The buttons depend on paid status: card-paid offers finishing the payment or
     * reversing it, rejected offers only reversal, and any other status offers reprinting the MRRO
     * cheque.
     */
    public void onActionButtonClick(RfTInternetDocument rfTInternetDocument) {
        ExpressWaybillModel expressWaybillModel = getPresenter().getExpressWaybillModelByRefId(rfTInternetDocument.getDocumentEwRefId());
        getPresenter().setInfoToPay(expressWaybillModel, rfTInternetDocument);
        View view = getLayoutInflater().inflate(R.layout.dialog_problem_action, null);
        TextView title = view.findViewById(R.id.action_title);
        TextView button2Title = view.findViewById(R.id.title_1);
        View button2 = view.findViewById(R.id.action_1_button);
        View layout2 = view.findViewById(R.id.action_1_layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setNeutralButton(R.string.title_back, null);
        AlertDialog alertDialog = builder.show();

        if (rfTInternetDocument.getPaidStatus() == RfTInternetDocument.PAID_STATUS_CARD_PAID) {
            title.setText(R.string.problem_close_ew);
            button2.setOnClickListener(v -> {
                // In payment mode the stored request is replayed through the payment ViewModel,
                // and its result comes back through the observers set in initPaymentNovaPayVm.
                // Otherwise the MRRO e-wallet path runs, which needs a connected MRRO.
                if (mApp.isNovaPayMode()) {
                    showProgressDialog(false);
                    String paymentNovaPayRequestJson = rfTInternetDocument.getNovaPayRequestJson();
                    Gson gson = new Gson();
                    PaymentNovaPayRequest paymentNovaPayRequest = gson.fromJson(paymentNovaPayRequestJson, PaymentNovaPayRequest.class);
                    mPaymentNovaPayVm.initFromProblemForPicking(this,  rfTInternetDocument.getDocumentNumber(), paymentNovaPayRequest, rfTInternetDocument.getUniqueId());
                    mPaymentNovaPayVm.makePayment();
                    alertDialog.dismiss();
                } else {
                    if (mApp.getMrroHelper().isMrroConnected()) {
                        showProgressDialog(false);
                        onRfTMrroAction(true);
                        alertDialog.dismiss();
                    } else {
                        onMrroUserAndNotConnected();
                    }
                }
            });
            button2Title.setText(R.string.problem_reverse);
            layout2.setOnClickListener(v -> {
                showProgressDialog(false);
                getPresenter().reverseRfTTransaction(this);
                alertDialog.dismiss();
            });
        } else if (rfTInternetDocument.getPaidStatus() == RfTInternetDocument.PAID_STATUS_REJECTED) {
            title.setText(R.string.problem_reverse);
            button2.setOnClickListener(v -> {
                showProgressDialog(false);
                getPresenter().reverseRfTTransaction(this);
                alertDialog.dismiss();
            });
            // Rejected payments have only one action, so the second row is hidden.
            layout2.setVisibility(View.GONE);

        } else {
            title.setText(R.string.problem_print_mrro_cheque);
            button2.setOnClickListener(v -> {
                if (mApp.getMrroHelper().isMrroConnected()) {
                    showProgressDialog(false);
                    // The second argument is true only when the document has a non-empty cheque
                    // map.
                    getPresenter().printRfTMrroCheque(this, rfTInternetDocument.getChequeMap() != null && rfTInternetDocument.getChequeMap().size() > 0);
                    alertDialog.dismiss();
                } else {
                    onMrroUserAndNotConnected();
                }

            });
            layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web form for one recipient row of the request, found by the task's document number
     * and the row number.
     */
    public void onRecipientDataClick(RfTExpressWaybill rfTExpressWaybill) {
        AwisWebActivity.createFromRecipientDataInRfT(getPresenter().getTask().getDocumentNumber(), rfTExpressWaybill.getRowNumber(), this);
    }

    @Override
    public void doAction(RouteBaseView.Action action) {
        // Document-link actions refresh the main fragment's linked documents; cancel and complete
        // finish the screen and navigate to its parent.
        if (action == RouteBaseView.Action.DocumentLink) {
            if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
                mTaskDetailsFragment.refreshLinkedDocuments();
            }
        } else if (action == RouteBaseView.Action.Cancel || action == RouteBaseView.Action.Complete) {
            finish();
            navigateToParent();
        }
    }

    @Override
    public void onStartUploadPhotos() {
        if (mTaskDetailsFragment != null && mTaskDetailsFragment.isAdded()) {
            mTaskDetailsFragment.setAttachedPhotoLayoutVisible();
        }
    }

    /**
     * Reloads request documents from the database, refreshes both views and dismisses any
     * progress.
     */
    @Override
    public void onUpdateView() {
        getPresenter().loadRftDocumentsFromDb(this);
        updateRecipientDetails();
        updateEwInfo();
        dismissProgressDialog();
    }

    /**
     * Create does nothing for a canceled or completed waybill. One selected document without a
     * waybill opens web creation; several are created in a batch by the presenter.
     */
    @OnClick(R.id.ew_create)
    void onEwCreateClick() {
        if (!getPresenter().isEwCanceledOrCompleted()) {
            List<String> selectedIds = getPresenter().getSelectedRfTInternetDocumentsNumbersWithoutEw();
            if (selectedIds.size() > 0) {
                if (selectedIds.size() == 1) {
                    AwisWebActivity.createEwFromIdInRfT(selectedIds.get(0), getPresenter().getTask().getDocumentNumber(), this);
                } else {
                    showProgressDialog(false);
                    getPresenter().createEwFromIdList(selectedIds, this);
                }
            } else {
                Toast.makeText(this, R.string.no_ew_for_creation, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the first created reference is added to the request. When nothing was created, the
     * first failed id opens manual web creation.
     */
    @Override
    public void onAutoCreateEwResult(List<String> refs, List<Pair<String, String>> idsWithError) {
        dismissProgressDialog();
        if (refs.size() > 0) {
            showProgressDialog(false);
            String ewRef = refs.get(0);
            getPresenter().addExpressWaybillToRfT(ewRef, getResources());
        } else if (idsWithError.size() > 0) {
            AwisWebActivity.createEwFromIdInRfT(idsWithError.get(0).first, getPresenter().getTask().getDocumentNumber(), this);
        } else {
            Log.e(TAG, "onAutoCreateEwResult; Error");
        }
    }

    /**
     * Picking printing needs at least one waybill in the request, a selection and a connected
     * MRRO; without MRRO, mrroAction runs instead. Deliveries print the task's own waybill.
     */
    @OnClick(R.id.ew_print)
    void onEwPrintClick() {
        if (!getPresenter().isDelivery()) {
            if (getPresenter().isSomeEwInRfTExist()) {
                List<ExpressWaybillModel> selectedEwForPrintingList = getPresenter().getSelectedEwListForPrinting();
                if (selectedEwForPrintingList.size() > 0) {
                    if (mApp.getMrroHelper().isMrroConnected()) {
                        startEwPrinting(selectedEwForPrintingList);
                    } else {
                        mrroAction();
                    }
                } else {
                    Toast.makeText(this, R.string.no_selected_ew_to_print, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_selected_ew_to_print, Toast.LENGTH_LONG).show();
            }
        } else {
            showProgressDialog(false);
            getPresenter().requestPrintDeliveryEwData(getTask().getDocumentRef(), false);
        }

    }

    /**
     * Collects each selected waybill's reference id and passes the whole list to the presenter for
     * printing.
     */
    private void startEwPrinting(List<ExpressWaybillModel> ewList) {
        List<String> refIds = new ArrayList<>();
        for (ExpressWaybillModel ew : ewList) {
            refIds.add(ew.getRef().getId());
        }
        showProgressDialog(false);
        getPresenter().startEwPrinting(refIds);
    }

    @OnClick(R.id.ew_print_sticker)
    void onPrintStickerClick() {
        //проверка, сохранен ли принтер
        if (getPresenter().isPrinterSaved()) {

            //включаем блютуз, если нужно
            getPresenter().enableBluetoothIfNeeded();

            List<RfTInternetDocument> selectedRfTInternetDocumentList = getPresenter().getSelectedRfTInternetDocumentList();
            // With exactly one selected document whose stored waybill has several barcodes, the
            // courier picks markings first, and return skips the general path below.
            if (selectedRfTInternetDocumentList.size() == 1) {
                ExpressWaybillModel expressWaybillModel = new Gson().fromJson(selectedRfTInternetDocumentList.get(0).getDocumentEwJson(), ExpressWaybillModel.class);
                if (expressWaybillModel.getBarcodes().size() > 1) {
                    View v = getLayoutInflater().inflate(R.layout.row_marking_content_layout, null);
                    List<CheckBox> checkBoxList = new ArrayList<>();
                    CheckBox allChechsCheckBox = v.findViewById(R.id.all_marking);
                    LinearLayout contentLayout = v.findViewById(R.id.content_layout);
                    for (Barcode barcode : expressWaybillModel.getBarcodes()) {
                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setText(barcode.getBarcode());
                        contentLayout.addView(checkBox);
                        checkBoxList.add(checkBox);
                    }
                    allChechsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        for (CheckBox checkBox : checkBoxList) {
                            checkBox.setChecked(isChecked);
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.pick_marking_to_print)
                            .setView(v)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                HashMap<String, ArrayList<String>> markingMap = new HashMap<>();
                                ArrayList<String> markingFileNamesListToDB = new ArrayList<>();
                                for (CheckBox checkBox : checkBoxList) {
                                    if (checkBox.isChecked()) {
                                        markingFileNamesListToDB.add(checkBox.getText().toString());
                                    }
                                }
                                // Nothing starts when no box is checked. Otherwise the map's
                                // single key is the selected document's number.
                                if (markingFileNamesListToDB.size() > 0) {
                                    if (markingFileNamesListToDB.size() > 0) {
                                        markingMap.put(selectedRfTInternetDocumentList.get(0).getDocumentNumber(), markingFileNamesListToDB);
                                    }
                                    LoadMarkingActivity.startActivity(this, getPresenter().getTask().getTaskId(), markingMap);
                                }
                            });
                    builder.show();
                    return;
                }
            }

            // When markings still need loading and storage permission is granted, the documents
            // without markings are listed with an offer to load them. Without permission, the
            // request is made with code 42 and this click ends there.
            if (getPresenter().isNeedToLoadMarking()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ArrayList<RfTInternetDocument> selectedDocumentsWithoutMarkingList = getPresenter().getSelectedDocumentsWithoutMarkingList();
                    StringBuilder message = new StringBuilder();
                    for (RfTInternetDocument rft : selectedDocumentsWithoutMarkingList) {
                        message.append(rft.getDocumentNumber());
                        message.append("\n");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.not_all_marking_loaded)
                            .setMessage(message.toString())
                            .setPositiveButton(R.string.title_load, (dialog, which) -> startLoadMarking(selectedDocumentsWithoutMarkingList))
                            .setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
                }
            } else {
                // With every marking loaded, stickers print for the printable selection; an empty
                // selection only shows a toast.
                List<RfTInternetDocument> selectedRfTInternetDocumentListForPrinting = getPresenter().getSelectedRfTInternetDocumentListForPrinting();
                if (selectedRfTInternetDocumentListForPrinting.size() > 0) {
                    if (getPresenter().isPrinterSaved()) {
                        getPresenter().printStickers(selectedRfTInternetDocumentListForPrinting);
                    } else {
                        getPresenter().startZebraDiscovery();
                    }
                } else {
                    Toast.makeText(this, R.string.pick_ew_to_print_sticker, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            getPresenter().startZebraDiscovery();
        }
    }

    /**
     * Maps each document number to all barcodes of its stored waybill. A document whose waybill
     * JSON gives null is logged and skipped, and the activity starts even if the map ends up
     * empty.
     */
    private void startLoadMarking(ArrayList<RfTInternetDocument> rftList) {
        HashMap<String, ArrayList<String>> markingMap = new HashMap<>();
        for (RfTInternetDocument rft : rftList) {
            Gson gson = new Gson();
            ExpressWaybillModel expressWaybillModel = gson.fromJson(rft.getDocumentEwJson(), ExpressWaybillModel.class);
            if (expressWaybillModel != null) {
                List<Barcode> barcodes = expressWaybillModel.getBarcodes();
                ArrayList<String> markingFileNamesListToDB = new ArrayList<>();
                for (Barcode barcode : barcodes) {
                    markingFileNamesListToDB.add(barcode.getBarcode());
                }
                markingMap.put(rft.getDocumentNumber(), markingFileNamesListToDB);
            } else {
                Log.e("startLoadMarking", "expressWaybillModel == null;ewNumber:" + rft.getDocumentNumber());
            }
        }
        LoadMarkingActivity.startActivity(this, getPresenter().getTask().getTaskId(), markingMap);
    }

    /**
     * Pay needs exactly one selected document whose waybill is loaded, unpaid and in need of
     * payment. It then routes by payment mode and MRRO/MPOS setting, where the setting value 2
     * lets the courier choose the payment type.
     */
    @OnClick(R.id.ew_pay)
    void onEwPayClick() {
        List<RfTInternetDocument> selectedRfTInternetDocumentList = getPresenter().getSelectedRfTInternetDocumentList();
        if (selectedRfTInternetDocumentList.size() == 1) {
            RfTInternetDocument rfTInternetDocument = selectedRfTInternetDocumentList.get(0);
            ExpressWaybillModel expressWaybillModel = getPresenter().getExpressWaybillModelByRefId(rfTInternetDocument.getDocumentEwRefId());
            if (expressWaybillModel != null) {
                if (!rfTInternetDocument.isPayed() && expressWaybillModel.isNeedToPay()) {
                    getPresenter().setInfoToPay(expressWaybillModel, rfTInternetDocument);
                    if (getPresenter().isNovaPayMode()) {
                        int mrroMode = mApp.getSettingMrroMpos();
                        if (mrroMode == 2) {
                            showSelectPaymentMethodDialogForPicking(expressWaybillModel);
                        } else {
                            openNovaPayForPicking(expressWaybillModel, false);
                        }
                    } else if (mApp.getSettingMrroMpos() == 2) {
                        showSelectPaymentTypeDialog(true, expressWaybillModel.getNumber(), expressWaybillModel.getPaymentDetails().getTotalCost().floatValue());
                    } else {
                        if (mApp.getMrroHelper().isMrroConnected()) {
                            onRfTMrroAction(false);
                        } else {
                            onMrroUserAndNotConnected();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.pick_one_ew_to_pay, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.pick_one_ew_to_pay_is_null, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.pick_one_ew, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled while the MPOS transaction runs;
     * onRfTMposTransactionSuccess dismisses it and clears the field.
     */
    @Override
    protected void onRfTMposAction(String ewNumber, float totalCost) {
        mMposProgressDialog = new ProgressDialog(this);
        mMposProgressDialog.setMessage(getString(R.string.mpos_loading));
        mMposProgressDialog.setCancelable(false);
        mMposProgressDialog.show();
        getPresenter().startRfTMposTransaction(ewNumber, totalCost, this);
    }

    @Override
    public void onRfTMposTransactionSuccess() {
        if (mMposProgressDialog != null) {
            mMposProgressDialog.dismiss();
            mMposProgressDialog = null;
        }
        showRftConfirmOrDismissTransactionDialog();
    }

    /**
     * A dialog that cannot be cancelled: the courier must either complete the payment, which needs
     * a connected MRRO, or reverse the transaction.
     */
    private void showRftConfirmOrDismissTransactionDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_confirm_or_dismiss_payment, null);
        AlertDialog dialogManual = new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .show();
        v.findViewById(R.id.complete_button).setOnClickListener(v12 -> {
            if (mApp.getMrroHelper().isMrroConnected()) {
                onRfTMrroAction(true);
                dialogManual.dismiss();
            } else {
                onMrroUserAndNotConnected();
            }
        });
        v.findViewById(R.id.dismiss_button).setOnClickListener(v1 -> {
            showProgressDialog(false);
            getPresenter().reverseRfTTransaction(this);
            dialogManual.dismiss();
        });
    }

    /**
     * Does nothing when no waybill has been chosen for payment.
     */
    @Override
    protected void onRfTMrroAction(boolean isElectronWallet) {
        if (getPresenter().getEwToPay() != null) {
            showProgressDialog(false);
            getPresenter().rfTPaymentEWallet(this, isElectronWallet);
        }
    }

    /**
     * Offers three ways to add a document: scanning a scan sheet (request 13, code 3), scanning an
     * id (request 13, code 2), or opening web waybill creation.
     */
    public void onAddDocumentClick(boolean isAdded) {
        View view = getLayoutInflater().inflate(R.layout.dialog_rft_add_document, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_rft_add_document).setNegativeButton(R.string.cancel, null)
                .setView(view);
        AlertDialog dialog = builder.show();
        view.findViewById(R.id.scan_sheet_layout).setOnClickListener(v -> {
            SimpleScanActivity.startActivityForResult(this, getString(R.string.scan_rft_scan_sheet), 13, 3);
            dialog.dismiss();
        });
        view.findViewById(R.id.id_layout).setOnClickListener(v -> {
            SimpleScanActivity.startActivityForResult(this, getString(R.string.scan_rft_id), 13, 2);
            dialog.dismiss();
        });
        view.findViewById(R.id.ew_layout).setOnClickListener(v -> {
            AwisWebActivity.createEwFromRfT(getPresenter().getTask().getDocumentNumber(), this);
            dialog.dismiss();
        });
    }

    //id
    private void addDocument(String id) {
        showProgressDialog(false);
        getPresenter().createEwFromOneId(id);
    }

    /**
     * The created waybill is attached, then request data is reloaded as a first load, so a failure
     * shows the blocking retry dialog.
     */
    @Override
    public void onAutoCreateSuccess(String ewRef) {
        dismissProgressDialog();
        getPresenter().addExpressWaybillToRfT(ewRef, getResources());
        loadRfT(false);
    }

    /**
     * A failed automatic creation falls back to manual web creation for that id.
     */
    @Override
    public void onAutoCreateError(String id) {
        dismissProgressDialog();
        AwisWebActivity.createEwFromIdInRfT(id, getPresenter().getTask().getDocumentNumber(), this);
    }

    /**
     * Builds a summary of a batch creation: each invalid id on its own line, then three line
     * breaks, then the success count. For example, invalid A and B with 3 successes gives both ids
     * in the error text followed by a count of 3.
     */
    @Override
    public void onCreateEwResult(CreatedEw createdEw) {
        StringBuilder message = new StringBuilder();
        StringBuilder invalidIds = new StringBuilder();
        if (createdEw.getInvalid().size() > 0) {
            for (String id : createdEw.getInvalid()) {
                invalidIds.append(id);
                invalidIds.append("\n");
            }
            message.append(getString(R.string.create_ew_from_id_error, invalidIds.toString()));
            message.append("\n\n\n");
        }
        if (createdEw.getSuccess().size() > 0) {
            message.append(getString(R.string.ew_created_count_pattern, createdEw.getSuccess().size()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.after_ew_create_result)
                .setMessage(message.toString())
                .setPositiveButton(R.string.ok, null);
        builder.show();

    }

    //справка
    private void addScanSheet(String number) {
        getPresenter().addInternetDocumentScanSheet(number, this);
    }

    /**
     * Shortcut to the presenter's task, used widely here and by the fragments.
     */
    public Task getTask() {
        return getPresenter().getTask();
    }



    public TaskCost getTaskCost() {
        return getPresenter().getTaskCost();
    }

    public int getCountId() {
        return getPresenter().getCountId();
    }
}
