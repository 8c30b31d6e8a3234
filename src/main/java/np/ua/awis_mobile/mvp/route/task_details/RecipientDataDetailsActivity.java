/*
 * Shows one recipient of a transport request as an express waybill form and lets the user attach a
 * scanned waybill number and cost to it. The presenter is built from intent extras and filled by
 * the component that setupActivityComponent creates, which createPresenter relies on. On a fresh
 * view state the presenter maps the recipient to a waybill model, and showExpressWayBill puts that
 * model in a fragment. The add button opens ScanWithCostActivity with request code 3, and its
 * result goes to presenter.numberEntered. The outcome returns through showDocumentNumber and
 * setResult, which closes the screen.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.scan_ew_cost.ScanWithCostActivity;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpActivity;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.ui.expresswaybill.ExpressWayBillFragment;

public class RecipientDataDetailsActivity extends BaseViewStateMvpActivity<RecipientDataDetailsView, RecipientDataDetailsPresenter> implements ExpressWayBillFragment.OnExpressWaybillFragmentInteraction, RecipientDataDetailsView {

    /**
     * Intent extra keys: TASK, REQUEST_FOR_TRANSPORTATION and RECIPIENT_INDEX are read in
     * createPresenter and VIEW_ONLY in onCreate; RECIPIENT_INDEX, DOCUMENT_NUMBER and
     * ADD_NUMBER_SUCCESS are written into the result intent by setResult.
     */
    public static final String BUNDLE_TASK = "bundle_task";
    public static final String BUNDLE_REQUEST_FOR_TRANSPORTATION = "bundle_request_for_transportation";
    public static final String BUNDLE_RECIPIENT_INDEX = "bundle_recipient_index";
    public static final String BUNDLE_DOCUMENT_NUMBER = "bundle_document_number";
    public static final String BUNDLE_ADD_NUMBER_SUCCESS = "add_number_success";
    public static final String BUNDLE_VIEW_ONLY = "view_only";

    @BindView(R.id.toolbar_title) Toolbar mToolbar;

    /**
     * The waybill fragment once shown; it stays null until showExpressWayBill runs.
     */
    private ExpressWayBillFragment mFragment;
    /**
     * Set in setupActivityComponent and used by createPresenter to fill the presenter's injected
     * fields.
     */
    private EventsComponent mInjector;
    private LightProgressDialog mProgressDialog;

    public static final int REQUEST_DOCUMENT_NUMBER = 5;

    private boolean viewOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_recipient_details);
        ButterKnife.bind(this);
        mToolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The back arrow removes the waybill fragment, if one was shown, before closing the
        // screen; the null check covers pressing back before showExpressWayBill has run.
        mToolbar.setNavigationOnClickListener(v -> {
            if(mFragment != null) getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
            finish();
        });
        mToolbar.setTitle(R.string.title_recipient_detail);
        // A missing extra gives false.
        viewOnly = getIntent().getBooleanExtra(BUNDLE_VIEW_ONLY, false);
    }

    @Override
    public RecipientDataDetailsPresenter createPresenter() {
        // A missing recipient index becomes -1. The inject call that follows must come before the
        // presenter is used, because its repositories are only set by injection.
        RecipientDataDetailsPresenter presenter = new RecipientDataDetailsPresenter(
                (Task) getIntent().getParcelableExtra(BUNDLE_TASK),
                (RequestForTransportation) getIntent().getParcelableExtra(BUNDLE_REQUEST_FOR_TRANSPORTATION),
                getIntent().getIntExtra(BUNDLE_RECIPIENT_INDEX, -1),
                this
        );
        mInjector.inject(presenter);
        return presenter;
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        mInjector = DaggerEventsComponent.builder().appComponent(appComponent).dbModule(new DbModule()).build();
    }

    @OnClick(R.id.btn_add_ew_number) void addDocumentNumber(){
        // The scanner is started with request code 3, which is also passed as the REQUEST_CODE
        // extra; onActivityResult matches the same literal 3.
        Intent addIntent = new Intent(this, ScanWithCostActivity.class);
        addIntent.putExtra("REQUEST_CODE", 3);
        startActivityForResult(addIntent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for code 3 is handled: the scanned number and cost come back as
        // strings under BUNDLE_SENT_OBJECT and BUNDLE_SENT_SUM, and the presenter sends and stores
        // them.
        if(requestCode == 3 && resultCode == RESULT_OK) {
            String mDocumentNumber = data.getStringExtra("BUNDLE_SENT_OBJECT");
            String mEWCost = data.getStringExtra("BUNDLE_SENT_SUM");
            presenter.numberEntered(mDocumentNumber, mEWCost);
        }
    }

    @Override
    public ViewState<RecipientDataDetailsView> createViewState() {
        return new RecipientDataViewState<>();
    }

    /**
     * Mosby calls this only when no earlier view state exists, so the waybill is mapped once
     * rather than on every recreation.
     */
    @Override
    public void onNewViewStateInstance() {
        presenter.mapExpressWayBill();
    }

    /**
     * Stores the model in the view state so it can be restored, then adds the fragment only if
     * none with this tag exists, so a fragment kept by the fragment manager after recreation is
     * reused instead of being added twice.
     */
    @Override
    public void showExpressWayBill(ExpressWaybillModel model) {
        ((RecipientDataViewState)viewState).setShowExpressWayBill(model);

        mFragment = (ExpressWayBillFragment) getSupportFragmentManager().findFragmentByTag(ExpressWayBillFragment.TAG);

        if(mFragment == null) {
            mFragment = ExpressWayBillFragment.newInstance(model, true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, mFragment, ExpressWayBillFragment.TAG)
                    .commit();
        }
    }

    /**
     * Required by the fragment callback interface; this screen takes no action here.
     */
    @Override
    public void expressWayBillCreated(ExpressWaybillModel model) {
    }

    @Override
    public void onFragmentFilled() {

    }

    /**
     * Shows a success or failure message, and in both cases puts the number in the toolbar title.
     */
    @Override
    public void showDocumentNumber(String mDocumentNumber, boolean isSuccess) {
        if (isSuccess) {
            showSuccessMessage(R.string.msg_express_waybill_added);
        } else {
            showError(R.string.msg_express_waybill_bc_add_fail);
        }
        mToolbar.setTitle(mDocumentNumber);
    }

    /**
     * Overloads Activity.setResult; the two-argument call below is the framework one. The result
     * is always RESULT_OK, so callers learn the outcome from ADD_NUMBER_SUCCESS. Finishing here
     * means the presenter's later steps run while the activity is finishing.
     */
    @Override
    public void setResult(int mRecipientIndex, String mEWNumber, boolean isSuccess) {
        Intent data = new Intent();
        data.putExtra(BUNDLE_RECIPIENT_INDEX, mRecipientIndex);
        data.putExtra(BUNDLE_DOCUMENT_NUMBER, mEWNumber);
        data.putExtra(BUNDLE_ADD_NUMBER_SUCCESS, isSuccess);
        this.setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showLocalProgressDialog() {
        // Skips the dialog when a late network callback reaches an activity that is already
        // destroyed.
        if(!isDestroyed()) {
            mProgressDialog = new LightProgressDialog(this);
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissLocalProgressDialog() {
        if(!isDestroyed()) {
            mProgressDialog.dismiss();
            // Clearing the reference lets the next showLocalProgressDialog create a new dialog.
            mProgressDialog = null;
        }
    }

}
