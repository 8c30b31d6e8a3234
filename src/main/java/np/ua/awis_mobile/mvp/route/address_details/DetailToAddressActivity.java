/*
 * Shows the tasks of one task group at a single address and lets the courier select tasks to
 * close, cancel, print, sign for, pay or scan, or open the details of a task or a sub-group. The
 * presenter is built in createPresenter from the intent's group and kit extras and injected
 * through the component made in setupActivityComponent. Each onResume asks the presenter for
 * tasks, and the presenter answers through fillData, which builds a fresh adapter. The buttons
 * read the current selection from that adapter and hand it to the presenter. Child screens report
 * back through onActivityResult, which routes on request and result codes.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NavUtils;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import np.ua.awis_mobile.mvp.map.TaskMapActivity;
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs;
import np.ua.awis_mobile.mvp.np_validate.validate.SelectDocumentActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.route.address_details.adapter.DetailToAddressAdapter;
import np.ua.awis_mobile.mvp.route.address_details.adapter.ListItem;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.mvp.signature.SignatureActivity;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.sync.AlertTasksService;
import np.ua.awis_mobile.ui.activity.MapActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewStateRestoreAble;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.ViewUtils;
import np.ua.awis_mobile.util.calls.CallsService;

/**
 * Acts as both the MVP view for DetailToAddressPresenter and the adapter's interaction callback,
 * so rows and toolbar buttons drive the same presenter.
 */
public class DetailToAddressActivity extends RouteBaseActivity<DetailToAddressView, DetailToAddressPresenter> implements
        DetailToAddressView, DetailToAddressAdapter.OnAdapterInteraction {

    /**
     * Intent extra keys read by createPresenter. They are also reused by onClickToDetailGroup to
     * open a nested instance of this screen.
     */
    public static final String BUNDLE_GROUP = "group_key";
    public static final String BUNDLE_KIT = "bundle_key";
    private SwitchCompat mMenuSwitch;
    /**
     * Built in setupActivityComponent and used only in createPresenter to inject the presenter, so
     * it must exist before the presenter is created.
     */
    private EventsComponent injector;
    @BindView(R.id.rv_pending)
    RecyclerView mRvAddressTasks;
    /**
     * Replaced with a new instance on every fillData call, so the selection is lost whenever the
     * presenter refills the list.
     */
    private DetailToAddressAdapter mAdapter;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    /**
     * Passed to the scanner as its request code and read back in onActivityResult to recognise the
     * scan result.
     */
    private int SCAN_RC = 5;

    @BindView(R.id.tv_number_tms)
    TextView mTvNumberShift;
    private ImageView btnClose, btnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate already runs
        // against this layout and its toolbar.
        setContentView(R.layout.activity_address);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        mToolbar.inflateMenu(R.menu.menu_tms_address);

        btnClose = findViewById(R.id.btn_close);
        // Closing is refused while any selected task still needs an online payment; the presenter
        // returns that task's document number to show in the error. With no online-pay task, the
        // backward delivery check runs, and then a selection of at least one task is required.
        btnClose.setOnClickListener(v -> {
            String ref = getPresenter().getEwNumberWithOnlinePay(mAdapter.getSelectedTasks());
            if (TextUtils.isEmpty(ref)) {
                if (!getPresenter().checkTaskCanBeCompleteByBackwardDelivery(mAdapter.getSelectedTasks())) {
                    showErrorDialog("Необхідно створити ЕН Зворотньої доставки підтипів документів");
                    return;
                }

                List<ListItem> tasks = mAdapter.getSelectedTasks();
                if (tasks.size() > 0) {
                    presenter.setSelectedTasks(tasks);

                    ArrayList<String> refIdList = getPresenter().getSelectedTaskRefIdList(tasks);
                    ArrayList<String> ewNumberList = getPresenter().getSelectedTaskEwNumberList(tasks);

                    // Depending on the presenter's check, the selection goes either to the
                    // document chooser or straight to validation without a document. Both screens
                    // receive the client name, phone, payer type and the lists of refs and
                    // document numbers.
                    if (getPresenter().isNeedToCheckDocumentToMassClosing(tasks)) {
                        SelectDocumentActivity.startActivityForResultForDeliveryList(
                                this, true, mApp.getUser_2().getUserName(),
                                getPresenter().getSelectedClientFio(tasks),
                                getPresenter().getSelectedClientPhone(tasks),
                                getPresenter().getSelectedPayerType(tasks),
                                refIdList, ewNumberList);
                    } else {
                        ValidateDocumentActivity.startActivityForResultForDeliveryList(
                                this, false,
                                VdConfigs.vdTypeWithoutDocument,
                                mApp.getUser_2().getUserName(),
                                getPresenter().getSelectedClientFio(tasks),
                                getPresenter().getSelectedClientPhone(tasks),
                                getPresenter().getSelectedPayerType(tasks),
                                refIdList, ewNumberList);
                    }
                }
            } else {
                showErrorDialog(getString(R.string.do_online_pay_first_with_ew, ref));
            }

        });
        btnCancel = findViewById(R.id.btn_cancel);
        // Cancelling does nothing with an empty selection; otherwise the selection is stored on
        // the presenter before the cancel flow starts.
        btnCancel.setOnClickListener(v -> {
            if (mAdapter.getSelectedTasks().size() > 0) {
                presenter.setSelectedTasks(mAdapter.getSelectedTasks());
                presenter.initToCancel();
            }
        });
        mMenuSwitch = findViewById(R.id.action_switch);
        mMenuSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only while the user touches the switch, so setting it from code
            // does not re-sort the list.
            if (mMenuSwitch.isPressed()) {
                presenter.changedSortOrder(isChecked);
            }
        });

        mToolbar.setNavigationIcon(R.drawable.ic_action_back);
        mToolbar.setNavigationOnClickListener(v -> NavUtils.navigateUpFromSameTask(this));
        mToolbar.getMenu().findItem(R.id.menu_add_signature).setVisible(getPresenter().isDelivery());
        // Only the home item reports the event as consumed; the other handled items fall through
        // to return false.
        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
                case R.id.menu_call_dispatcher:
                    ViewUtils.callDispatcher(this);
                    break;
                case R.id.menu_action_show_on_map:
                    TaskMapActivity.startActivityWithTaskList(DetailToAddressActivity.this, getPresenter().getTaskList());
                    break;

                case R.id.menu_add_signature:
                    addSignature();
                    break;
            }
            return false;
        });
        // Close and Cancel start visible; fillData may hide them again once data arrives.
        mToolbar.setTitle(getString(R.string.group, presenter.getGroupNumber()));

        showToolbarButtons(true, true);
        mRvAddressTasks.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Collects the document ref of every non-null task inside the selected items. The signer name
     * ends up as the contact name of the last such task. The signature screen opens only if at
     * least one ref was found.
     */
    private void addSignature() {

        ArrayList<String> docRefs = new ArrayList<>();
        String name = "";

        for (ListItem item : mAdapter.getSelectedTasks()) {
            for (Pair<Task, TaskCost> pair : item.getData().getListTasks()) {
                Task task = pair.first;

                if (task != null) {
                    name = task.getContactName();
                    docRefs.add(task.getDocumentRef());
                }
            }
        }

        if (docRefs.size() > 0) {
            SignatureActivity.startActivity(this, docRefs, name);
        }
    }

    @OnClick(R.id.btn_mrro_mpos)
    void onMrroMposClick() {
        deviceSearch();
    }

    /**
     * Tasks are reloaded on every resume, so changes made on child screens appear on return. The
     * screen then closes if the application reports an open problem sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.getTasks();
        if (((Application) getApplication()).isOpenProblemSync()) {
            finish();
        }
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        injector = DaggerEventsComponent.builder().appComponent(appComponent).dbModule(new DbModule()).build();
    }

    @Override
    public void showAddressOnMap(String value) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("map_address", value);
        startActivity(intent);
    }

    @Override
    public DetailToAddressPresenter createPresenter() {
        // Expects the intent extras to carry the group under BUNDLE_GROUP and the kit key under
        // BUNDLE_KIT.
        DetailToAddressPresenter presenter = new DetailToAddressPresenter(
                (TaskGroup) getIntent().getExtras().getParcelable(BUNDLE_GROUP),
                getIntent().getExtras().getString(BUNDLE_KIT),
                (Application) getApplication(),
                this
        );
        injector.inject(presenter);
        return presenter;
    }

    @Override
    public void onCalculationDone(boolean isSuccess, float cost) {
        if (isSuccess) {
            getPresenter().moveToComplete(cost);
        } else {
            getPresenter().updateView();
        }
    }

    @Override
    public void onCalculationCancel() {
        getPresenter().updateView();
    }

    @Override
    public void onToInboxDone() {
        presenter.moveToInbox(false);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void switchSortOrder(boolean isDescendOrder) {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void fillData(HashMap<String, List<GroupHelper>> tasksGrouping) {
        // The menu is null-checked here because fillData can be called by the presenter at any
        // point, while onCreate assumes the toolbar menu is already inflated.
        MenuItem signatureItem = null;
        if (mToolbar != null && mToolbar.getMenu() != null) {
            signatureItem = mToolbar.getMenu().findItem(R.id.menu_add_signature);
        }
        if (signatureItem != null) {
            signatureItem.setVisible(getPresenter().isDelivery());
        }

        // The adapter is told whether the print button is shown, so the rows can match the
        // toolbar's print mode.
        boolean printButtonVisible = false;
        if (getPresenter().isPrintButtonVisible()) {
            printButtonVisible = true;
            View btnPrint = findViewById(R.id.btnPrint);
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener(v -> printEws());
        }

        if (getPresenter().isNeedToHideCloseCancelButtons()) {
            btnClose.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        mAdapter = new DetailToAddressAdapter(this, tasksGrouping, this,
                getContentResolver(),
                ((Application) getApplication()).isMrroSettingEnable(),
                ((Application) getApplication()).isEwCreateEnable(),
                printButtonVisible,
                ((Application) getApplication()).isNovaPayMode());
        mRvAddressTasks.setAdapter(mAdapter);
        try {
            // The first task of whichever entry the HashMap yields first decides the postomat and
            // post-office extras. An empty map or empty list throws, and the catch then skips both
            // extras.
            Task task = tasksGrouping.entrySet().iterator().next().getValue().get(0).getListTasks().get(0).first;

            boolean isPostomatV3 = getPresenter().isPostomatV3(task);

            // The scan button checks the task's own flag, while the shift-number label below uses
            // the presenter's isPostomatV3 result.
            if (task.isPostomatV3() && task.isDelivery()) {
                ImageView scanButton = findViewById(R.id.scanButton);
                scanButton.setVisibility(View.VISIBLE);
                scanButton.setOnClickListener(v -> SimpleScanActivity.startActivityForResult(
                        DetailToAddressActivity.this, "Відскануй ШК ЕН", SCAN_RC, SCAN_RC));
            }

            if (task.isDeliveryPostOffice() && !isPostomatV3) {
                String tMSNumber = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.TMS_NUMBER);
                mTvNumberShift.setVisibility(View.VISIBLE);
                mTvNumberShift.setText(getString(R.string.number_tms_shift, tMSNumber));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckScanPostomatSuccess(String ref) {
        Pair<Task, TaskCost> pair = getPresenter().getPairByScanPostomat(ref);
        if (pair != null) {
            Intent intent = new Intent(this, TaskDetailsActivity.class);
            intent.putExtra("task_key", pair.first);
            intent.putExtra("task_cost_key", pair.second);
            intent.putExtra("BUNDLE_POSTOMAT_ACTION", true);
            startActivityForResult(intent, 1);
        } else {
            Log.e("DetailToAddressActivity", "onCheckScanPostomatSuccess|pair==null");
        }
    }

    @Override
    public void onCheckScanPostomatFail() {
        showError("Відсканована ЕН до іншого поштомату");
    }

    /**
     * Printing requires a connected MRRO device and a non-empty selection. The progress dialog is
     * shown before the presenter starts printing the selected documents.
     */
    private void printEws() {
        if (mApp.getMrroHelper().isMrroConnected()) {
            List<ListItem> listTasks = mAdapter.getSelectedTasks();
            if (listTasks.size() > 0) {
                showProgressDialog(false);
                presenter.setSelectedTasksToPrint(mAdapter.getSelectedTasks());
                getPresenter().startEwPrinting();
            }
        } else {
            Toast.makeText(this, R.string.mrro_not_connected, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void showToolbarButtons(boolean showClose, boolean showCancel) {
        btnClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }


    @Override
    public ViewState<DetailToAddressView> createViewState() {
        return new CommonViewStateRestoreAble<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewStateRestoreAble) viewState).setShowForm();
        presenter.setGroupType(0);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClickToDetailGroup(String bundleKey) {
        Intent intent = new Intent(this, DetailToAddressActivity.class);
        intent.putExtra(DetailToAddressActivity.BUNDLE_GROUP, presenter.getGroup());
        intent.putExtra(DetailToAddressActivity.BUNDLE_KIT, bundleKey);
        startActivity(intent);
    }

    @Override
    public void onClickToDetailTask(Pair<Task, TaskCost> pair) {
        Intent intent = new Intent(DetailToAddressActivity.this, TaskDetailsActivity.class);
        intent.putExtra("task_key", pair.first);
        intent.putExtra("task_cost_key", pair.second);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked in order: request 43 with OK passes the payment result and current selection to
        // the presenter. A scan result carrying data has its ARG_RESULT ref checked against the
        // postomat. The result codes 555 and 666 are acted on whatever the request code was,
        // reloading tasks or closing the screen.
        if (resultCode == RESULT_OK && requestCode == 43) {
            showProgressDialog(false);
            getPresenter().afterNovaPayPayment(mAdapter.getSelectedTasks(), data);
        } else if (requestCode == SCAN_RC && resultCode == RESULT_OK && data != null) {
            String resultRef = data.getStringExtra("ARG_RESULT");
            showProgressDialog(false);
            getPresenter().checkScanPostomat(resultRef);
        } else if (resultCode == 555) {
            presenter.getTasks();
        } else if (resultCode == 666) {
            finish();
        }
    }

    @Override
    public void makeCall(String number) {
        // Finds the task whose phone equals the dialled number and stops at the second match. The
        // inner break leaves only the inner loop, and the hasDoubles check at the top of the outer
        // loop then ends the scan.
        boolean hasDoubles = false;
        Task task = null;
        for (List<GroupHelper> groupHelperList : getPresenter().getTasksGrouping().values()) {
            if (hasDoubles) {
                break;
            }
            if (groupHelperList != null) {
                for (GroupHelper groupHelper : groupHelperList) {
                    if (groupHelper.getViewPresentation() != null
                            && groupHelper.getViewPresentation().first != null) {
                        Task current = groupHelper.getViewPresentation().first;
                        if (current.getPhone().equals(number)) {
                            if (task != null) {
                                hasDoubles = true;
                                break;
                            } else {
                                task = current;
                            }
                        }
                    }
                }
            }
        }
        // The outgoing number is bound to a task only when exactly one task has this phone
        if (task != null && !hasDoubles) {
            CallsService.setOutNumberRef(this, task.getPhone(), task.getDocumentRef(), task.getType());
        }
        // With the gateway enabled, the dial string becomes gateway, comma, parsed number; for
        // example gateway 100 and number 0501234567 give 100,0501234567.
        String phoneNumber = getPresenter().getParsedPhoneNumber(number);
        if (getPresenter().isGatewayPhoneEnable()) {
            String gatewayPhone = getPresenter().getGatewayPhone() + ",";
            phoneNumber = gatewayPhone + phoneNumber;
        }
        ViewUtils.callToPhone(this, phoneNumber);
        // The alert service receives the raw number as passed in, not the parsed or
        // gateway-prefixed one.
        Intent intent = new Intent(this, AlertTasksService.class);
        intent.putExtra("incoming_number", number);
        startService(intent);
    }

    @Override
    public void doAction(RouteBaseView.Action action) {
        if (action == RouteBaseView.Action.Complete || action == RouteBaseView.Action.Cancel) {
            presenter.setIgnoreUpdateView();
            presenter.updateSelectedTasks();
            presenter.isMoreTasksToDo();
            presenter.updateView();

            if (action == RouteBaseView.Action.Complete) {
                if (mAdapter.getItemCount() == 0) {
                    finishActivity();
                }
            }
        }
    }
}
