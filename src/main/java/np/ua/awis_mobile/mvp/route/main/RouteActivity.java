/*
 * Runs the main route screen: one container shows a fragment picked from the navigation drawer,
 * and the toolbar menu and drawer open other screens. The fragment now shown is kept in
 * mLinkedViewInteraction and is also handed to RoutePresenter, which does the work and reports
 * back through the RouteView callbacks (the on...Success and on...Error methods). onCreate builds
 * the toolbar, drawer and presenter, and starts the login-dependent work only when a user and
 * session exist. onResume checks login, time intervals and menu state again. Results from launched
 * screens come back through onActivityResult and are told apart by request code.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;
import com.notbytes.barcode_reader.BarcodeReaderActivity;

import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.cash_stats.StatsActivity;
import np.ua.awis_mobile.mvp.ew_based_request.EwBasedFragment;
import np.ua.awis_mobile.mvp.intro.IntroActivity;
import np.ua.awis_mobile.mvp.list_created_en.ListCreatedActivity;
import np.ua.awis_mobile.mvp.lms.LmsActivity;
import np.ua.awis_mobile.mvp.map.TaskMapActivity;
import np.ua.awis_mobile.mvp.np_validate.config.VdPhotoConfigs;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity;
import np.ua.awis_mobile.mvp.rating.RatingFragment;
import np.ua.awis_mobile.mvp.route.RouteViewState;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.mvp.route.problem_task.ProblemTaskFragment;
import np.ua.awis_mobile.mvp.settings.SettingsActivity;
import np.ua.awis_mobile.mvp.signature.SignatureActivity;
import np.ua.awis_mobile.mvp.simple_ew.SimpleEwActivity;
import np.ua.awis_mobile.mvp.tms_history.TmsHistoryFragment;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.sync.RepeatedTasksReceiver;
import np.ua.awis_mobile.sync.UpdateReasonsService;
import np.ua.awis_mobile.sync.UpdateTaskPatternsService;
import np.ua.awis_mobile.ui.activity.AboutActivity;
import np.ua.awis_mobile.ui.activity.ReferenceActivity;
import np.ua.awis_mobile.ui.activity.TechnicalSupportActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;
import np.ua.awis_mobile.ui.dialog.ColorGroupDialog;
import np.ua.awis_mobile.ui.dialog.login.LoginDialog;
import np.ua.awis_mobile.ui.fragment.CalculateDeliveryFragment;
import np.ua.awis_mobile.ui.fragment.CalculatorFragment;
import np.ua.awis_mobile.ui.fragment.MapsFragment;
import np.ua.awis_mobile.ui.fragment.ReferenceWarehouseFragment;
import np.ua.awis_mobile.ui.settlement.SettlementDialog;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * Besides RouteView, it takes callbacks from the route fragment, the color group dialog,
 * done/cancel actions and the drawer adapter. Each of these ends up in presenter calls.
 */
public class RouteActivity extends RouteBaseActivity<RouteView, RoutePresenter> implements RouteView,
        RouteFragment.OnFragmentInteraction, ColorGroupDialog.OnColorGroupInteraction, OnDoneCancelInteraction,
        NavigationDrawerAdapter.NavigationDrawerInteraction {

    /**
     * Log tag used when a fragment cannot be created by reflection or the test database wipe
     * fails.
     */
    private static final String TAG = RouteActivity.class.getSimpleName();

    /**
     * Intent extra keys read by checkOpenHistory. PAID_TASK only counts when SHOW_HISTORY is also
     * true.
     */
    public static String SHOW_HISTORY = "SHOW_HISTORY";
    public static String NEED_UPDATE = "NEED_UPDATE";
    public static String PAID_TASK = "PAID_TASK";

    private final int BARCODE_READER_ACTIVITY_REQUEST = 110;

    private DrawerLayout mDrawer;
    /**
     * Fragment now in R.id.container. Every place that replaces the container updates this field
     * and, except the first placement, also calls presenter.setLinkedView so both sides point at
     * the same fragment. It is cleared in onDestroy.
     */
    private OnLinkedViewInteraction mLinkedViewInteraction;

    /**
     * Consumed and reset by a request-code-0 activity result, which then looks up the recipient
     * phone instead of opening the waybill screen.
     */
    private boolean isCallToRecipient;
    /**
     * Created only after a successful session check in onCreate, so it may be null; every use
     * checks for that.
     */
    private RepeatedTasksReceiver mReceiver;
    private Application mApp;

    private AlertDialog mPaidEwsDialog;

    /**
     * Set by the first back press on the main page and cleared again 5 seconds later by a posted
     * task.
     */
    private boolean mDoubleBackToExitPressedOnce;
    private MenuItem mCallsMenuItem;
    /**
     * Result label of the debtor search dialog. It is kept as a field so the asynchronous
     * presenter result can update it after the dialog was built.
     */
    private TextView mTvClientDebtor;

    private NavigationDrawerAdapter mNavigationDrawerAdapter;

    private final Handler mHandler = new Handler();

    private EventsComponent injector;


    /**
     * A relaunch that reaches this existing instance can also carry the history and update extras,
     * so they are checked the same way as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkOpenHistory(intent);
    }

    /**
     * setContentView runs before super.onCreate, so the layout exists when the base class sets up
     * its views; mToolbar, used right after, is a base-class field. The calls to startRepeatAlarm
     * and onLoginSuccess are skipped when there is no user or the session is empty. In that case
     * onResume can still offer the login dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mApp = (Application) getApplication();
        mApp.setBlockRouteCursorUpdate(false);
        setContentView(R.layout.activity_tms_main);
        super.onCreate(savedInstanceState);

        mToolbar.inflateMenu(R.menu.menu_tms_main);
        mToolbar.setOnMenuItemClickListener(menuItemClick());
        mToolbar.getMenu().findItem(R.id.testPostomat);
        mCallsMenuItem = mToolbar.getMenu().findItem(R.id.menu_calls);

        MenuItem testPhotoMI = mToolbar.getMenu().findItem(R.id.menu_test_photo);
        // The test photo entry is hidden, so its case in menuItemClick is not reachable from the
        // toolbar.
        testPhotoMI.setVisible(false);
        setNavigationDrawer();
        setColorGroups();

        setTitle();
        if (getPresenter() != null) {
            getPresenter().addObservers();
        }
        checkOpenHistory(getIntent());
        checkStartContinueButton();
        getPresenter().requestRemoteConfig(this, false);
        getPresenter().checkSavedCacheDirectory(this);
        checkProblemTasks();
        if (mApp.getUser_2() == null || mApp.getSessionManager().isSessionEmpty()) {
            return;
        }

        startRepeatAlarm();
        onLoginSuccess();
    }


    /**
     * Sends the planned time intervals. The answer arrives in onSendTimeIntervalSuccess or
     * onSendTimeIntervalError.
     */
    void onStartContinueShiftClick() {
        sendTaskTimeIntervals();
    }


    /**
     * The adapter may be null when the drawer list view was not found, so the counter update is
     * then dropped.
     */
    @Override
    public void onRedirectionCounterUpdate(int counter) {
        if (mNavigationDrawerAdapter != null) {
            mNavigationDrawerAdapter.setRedirectionCounter(counter);
        }
    }

    /**
     * Shows a progress dialog before the request. Both result callbacks dismiss it.
     */
    private void sendTaskTimeIntervals() {
        showProgressDialog(false);
        getPresenter().sendTaskTimeIntervals();
    }

    /**
     * Only a RouteFragment has this button. The isAdded check avoids touching a fragment whose
     * transaction has not been applied yet or that was removed.
     */
    private void checkStartContinueButton() {
        if (mLinkedViewInteraction instanceof RouteFragment) {
            RouteFragment routeFragment = (RouteFragment) mLinkedViewInteraction;
            if (!routeFragment.isAdded()) {
                return;
            }
            routeFragment.checkStartContinueButton();
        }
    }

    /**
     * On success the route list is reloaded with all groups as planned, and then the
     * start/continue button state is rechecked.
     */
    @Override
    public void onSendTimeIntervalSuccess() {
        dismissProgressDialog();
        if (mLinkedViewInteraction instanceof RouteFragment) {
            RouteFragment routeFragment = (RouteFragment) mLinkedViewInteraction;
            if (routeFragment.isAdded()) {
                routeFragment.setAdapterAllPlanned();
            }
        }
        checkStartContinueButton();
    }

    /**
     * An empty or null server message is replaced by a generic string resource, so the dialog
     * never shows a blank text.
     */
    @Override
    public void onSendTimeIntervalError(String error) {
        dismissProgressDialog();
        if (TextUtils.isEmpty(error)) {
            error = getString(R.string.send_time_interval_error);
        }
        showErrorDialog(error);
    }

    @Override
    public void onTaskGroupChanged() {
        checkStartContinueButton();
    }

    private void checkTimeIntervals() {
        // Loaded once a day, and again when the list is not at hand.
        if (getPresenter().isNeedToUpdateTimeIntervals() || !getPresenter().isTimeIntervalsSaved()) {
            showProgressDialog(false);
            getPresenter().loadTimeIntervals();
        }
    }

    /**
     * Only the progress dialog needs closing; the intervals themselves are stored by the
     * presenter.
     */
    @Override
    public void onLoadTimeIntervalsSuccess() {
        dismissProgressDialog();
    }

    /**
     * True between onResume and onPause. checkLoginDialog uses it so the login dialog is only
     * shown while this activity is in front.
     */
    private boolean mResumed = false;

    /**
     * The dialog cannot be cancelled, so the user must either retry or log out. Retry goes back
     * through checkTimeIntervals, which loads again only if the presenter still reports the
     * intervals as stale or missing.
     */
    @Override
    public void onLoadTimeIntervalsError(boolean isEmpty) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int messageRes = isEmpty ? R.string.time_intervals_load_error_empty : R.string.time_intervals_load_error;
        builder.setMessage(messageRes)
                .setPositiveButton(R.string.again, (dialog1, which) -> checkTimeIntervals())
                .setNegativeButton(R.string.title_exit, (dialog1, which) -> exit())
                .setCancelable(false);
        builder.show();

    }

    /**
     * Runs on every return to the screen. The login check comes first, and time intervals are
     * loaded only once a user exists. The problem-sync flag is cleared after opening the problem
     * tasks, so they open once per request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        checkLoginDialog();

        showPaidEwsDialogIfNeeded();
        updateMrroMposCurrentActivity();
        checkPredictModeAndButtonState();
        checkCallsMenuItemVisibility();
        if (mApp.getUser_2() != null) {
            checkTimeIntervals();
        }
        if (mApp.isOpenProblemSync()) {
            openProblemTasks();
            mApp.setOpenProblemSync(false);
        }
    }

    /**
     * The calls toolbar item follows the gateway phone setting and is refreshed on each resume,
     * since settings may change on other screens.
     */
    private void checkCallsMenuItemVisibility() {
        mCallsMenuItem.setVisible(getPresenter().isGatewayPhoneEnable());
    }

    @Override
    public void onShowCourierSignature() {
        SignatureActivity.startActivityWithCourierSignature(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    /**
     * Example: a cancel at time T followed by a resume at T+3000 ms gives 3000 < 4000, so nothing
     * is shown. At T+4500 ms the session is checked. The dialog needs an expired or empty session,
     * no existing LoginDialog (static flag) and a resumed activity.
     */
    void checkLoginDialog() {
        long lastLoginCancelTime = getPresenter().getLastLoginCancelTime();
        // Don't offer the login dialog again right after the user cancelled it
        boolean isBanTime = System.currentTimeMillis() - lastLoginCancelTime < 4000;
        if (isBanTime) {
            return;
        }
        boolean sessionEmpty = (mApp.isSessionExpired() || TextUtils.isEmpty(mApp.getSessionManager().getAwisSession()));
        if (sessionEmpty && !LoginDialog.isExist && mResumed) {
            showLoginDialog();
        }
    }

    void checkRemoteConfig() {
        getPresenter().checkNeedUpdateRemoteConfig(this);
    }

    /**
     * Nothing happens unless the shown fragment is a RouteFragment; the fragment decides
     * visibility itself. The enable flag is not passed on.
     */
    @Override
    public void onCreateEwEnableEnable(boolean enable) {
        if (mLinkedViewInteraction == null || !(mLinkedViewInteraction instanceof RouteFragment)) {
            return;
        }
        RouteFragment routeFragment = (RouteFragment) mLinkedViewInteraction;
        routeFragment.checkCreateRfTVisibility();
    }


    /**
     * Only a RouteCompletedFragment lists printed cheques, so other fragments ignore this result.
     */
    @Override
    public void onPrintChequeFromProblemSuccess() {
        if (!(mLinkedViewInteraction instanceof RouteCompletedFragment)) {
            return;
        }
        RouteCompletedFragment completedFragment = (RouteCompletedFragment) mLinkedViewInteraction;
        completedFragment.updateAdapter();
    }

    /**
     * The alarm is cancelled before unregistering. unregisterReceiver throws for a receiver that
     * was never registered, which is why the call sits in a try block that ignores the failure.
     */
    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            mReceiver.cancelAlarm();
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }
        }
        mLinkedViewInteraction = null;
        super.onDestroy();
    }

    /**
     * SHOW_HISTORY takes priority over NEED_UPDATE. With SHOW_HISTORY and PAID_TASK both set, paid
     * statuses are sent first and then the history fragment is shown, unless it is already shown.
     * NEED_UPDATE alone runs the same refresh as update(), except that it neither clears the last
     * update time nor requests remote config.
     */
    private void checkOpenHistory(Intent intent) {
        if (intent != null && intent.getBooleanExtra(SHOW_HISTORY, false)) {
            if (intent.getBooleanExtra(PAID_TASK, false)) {
                getPresenter().updateEwsWithPaidStatusAndSend();
            }

            if (mLinkedViewInteraction == null || !(mLinkedViewInteraction instanceof TmsHistoryFragment)) {
                changeView(TmsHistoryFragment.class);
                setTitle();
            }
        } else if (intent != null && intent.getBooleanExtra(NEED_UPDATE, false)) {
            updateReasons();
            ((Application) getApplication()).startUpdateService();
            Intent patternsIntent = new Intent(getApplicationContext(), UpdateTaskPatternsService.class);
            patternsIntent.putExtra("is_force_fetch", true);
            startService(patternsIntent);
        }
    }

    private void checkProblemTasks() {
    }

    /**
     * Titles follow the type of the current fragment. A fragment with no branch, such as
     * ProblemTaskFragment or EwBased when not matched, falls to the default route title. The route
     * page itself gets the empty string title.
     */
    private void setTitle() {
        int title;
        if (mLinkedViewInteraction instanceof RouteFragment) {
            title = R.string.empty_string;
        } else if (mLinkedViewInteraction instanceof RouteCompletedFragment) {
            title = R.string.title_done;
        } else if (mLinkedViewInteraction instanceof EwBasedFragment) {
            title = R.string.title_ew_based_request;
        } else if (mLinkedViewInteraction instanceof TmsHistoryFragment) {
            title = R.string.title_tms_history;
        } else if (mLinkedViewInteraction instanceof RouteCanceledFragment) {
            title = R.string.title_tray;
        } else if (mLinkedViewInteraction instanceof MapsFragment) {
            title = R.string.title_map;
        } else if (mLinkedViewInteraction instanceof CalculateDeliveryFragment) {
            title = R.string.title_calculate_cost;
        } else if (mLinkedViewInteraction instanceof CalculatorFragment) {
            title = R.string.title_calc;
        } else if (mLinkedViewInteraction instanceof ReferenceWarehouseFragment) {
            title = R.string.title_reference_warehouse;
        } else if (mLinkedViewInteraction instanceof RatingFragment) {
            title = R.string.title_rating;
        } else {
            title = R.string.title_my_route;
        }
        mToolbar.setTitle(title);
    }

    /**
     * Also called from onCreate when a stored session exists. The presenter is told first, then
     * intervals and button state are checked, then waybill creation and the cache directory.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        getPresenter().onLoginSuccess(this);
        checkTimeIntervals();
        checkStartContinueButton();
        getPresenter().checkEwCreateEnable((Application) getApplication());
        getPresenter().checkSavedCacheDirectory(this);
    }


    @Override
    public void onGettingEwsPaidList(List<Task> paidTasks) {
    }

    @Override
    public RoutePresenter createPresenter() {

        final String[] TAGS = new String[]{
                RouteFragment.class.getSimpleName(),
                RouteCompletedFragment.class.getSimpleName(),
                RouteCanceledFragment.class.getSimpleName(),
                MapsFragment.class.getSimpleName(),
                CalculateDeliveryFragment.class.getSimpleName(),
                CalculatorFragment.class.getSimpleName(),
                ReferenceWarehouseFragment.class.getSimpleName()
        };

        for (String tag : TAGS) {
            mLinkedViewInteraction = (OnLinkedViewInteraction) getSupportFragmentManager().findFragmentByTag(tag);
            if (mLinkedViewInteraction != null) {
                break;
            }
        }

        if (mLinkedViewInteraction == null) {
            mLinkedViewInteraction = RouteFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ((RouteFragment) mLinkedViewInteraction), RouteFragment.class.getSimpleName()).commit();
        }
        RoutePresenter presenter = new RoutePresenter(mLinkedViewInteraction, this, (Application) getApplication());
        injector.inject(presenter);
        return presenter;
    }

    /**
     * A group with a processed online payment is refused and the view is redrawn. Otherwise, an
     * uncheck of a PENDING group starts the pending-to-processed flow and an uncheck of a
     * PROCESSED group starts completion. An uncheck with any other status does nothing. A check
     * always starts cancelling.
     */
    @Override
    public void onPinnedTaskGroup(TaskGroup taskGroup, boolean isUnCheck, PredefinedValues.TMSTaskStatuses statuses) {
        if (getPresenter().isGroupContainsOnlinePayAndProcessed(taskGroup)) {
            showErrorDialog(getString(R.string.do_online_pay_first));
            onCalculationCancel();
            return;
        }

        if (isUnCheck) {
            if (statuses == PredefinedValues.TMSTaskStatuses.PENDING) {
                getPresenter().setTasksToOperate(taskGroup, false);
                getPresenter().initPendingToProcessed(false);
            } else if (statuses == PredefinedValues.TMSTaskStatuses.PROCESSED) {
                getPresenter().setTasksToOperate(taskGroup, true);
                getPresenter().initProcessedToCompleted();
            }
        } else {
            getPresenter().setTasksToOperate(taskGroup, true);
            getPresenter().initToCancel();
        }
    }

    /**
     * The whole TaskGroup travels in the intent under "group_key", so it has to be Parcelable or
     * Serializable.
     */
    @Override
    public void onDetailGroup(TaskGroup taskGroup) {
        Intent intent = new Intent(this, DetailToAddressActivity.class);
        intent.putExtra("group_key", taskGroup);
        startActivity(intent);
    }

    @Override
    public void onChangeSequence(TaskGroup group, int toSequence) {
        getPresenter().changeSequence(group, toSequence);
    }

    /**
     * Only an uncheck moves the groups to processed; otherwise the view is just redrawn, leaving
     * the groups unchanged.
     */
    @Override
    public void onColorGroupSelected(boolean unCheck, List<TaskGroup> taskGroups, boolean isAfterCompleted) {
        if (unCheck) {
            getPresenter().moveToProcessed(taskGroups, isAfterCompleted);
        } else {
            getPresenter().updateView();
        }
    }

    /**
     * The interval is written to the groups before they move, so the move already carries it.
     */
    @Override
    public void onColorGroupSelectedWithTimeInterval(List<TaskGroup> taskGroups, boolean isAfterCompleted, PredictTimeInterval interval) {
        getPresenter().updateGroupsTaskInterval(taskGroups, interval);
        getPresenter().moveToProcessed(taskGroups, isAfterCompleted);
    }

    /**
     * The task is selected first because moveToInbox works on the tasks set to operate.
     */
    @Override
    public void onRestoreToMainList(Task task) {
        getPresenter().setTasksToOperate(task);
        getPresenter().moveToInbox(true);
    }

    @Override
    public void onItemCancelCompletedTaskFromOperator(Task task) {
        getPresenter().returnToInboxFromOperator(task);
    }

    @Override
    public void onCancelTaskToMainList(Task task, boolean isLast) {
        getPresenter().cancelTask(task, isLast);
    }

    @Override
    public void onCancelTaskToMainError() {
        Toast.makeText(this, R.string.cant_cancel_en_no_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only RESULT_OK results are handled. Codes 92, 20 and 40 are handled before the extras check
     * because they need little or no data; all later codes need extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The gateway phone and the chosen number are joined with a comma, which dialers treat
            // as a pause. Example: gateway "0800" and phone "0501" dial "0800,0501".
            if (requestCode == 92) {
                if (data != null) {
                    String phone = data.getStringExtra("PHONE_TO_CALL");
                    String additionalPhone = getPresenter().getGatewayPhone();
                    additionalPhone = additionalPhone + ",";
                    ViewUtils.callToPhone(this, additionalPhone + phone);
                }
                return;
            } else if (requestCode == 20) {
                onRftCreated();
                return;
            } else if (requestCode == 40) {
                update();
                return;
            }
            if (data == null || data.getExtras() == null) {
                return;
            }

            // A missing waybill parcel is thrown as a RuntimeException rather than ignored.
            if (requestCode == 0) {
                Bundle bundle = data.getExtras();
                ExpressWaybillModel expressWaybill = bundle.getParcelable("BUNDLE_SENT_OBJECT");
                if (expressWaybill == null) {
                    throw new RuntimeException("Error get express waybill from extras");
                }
                if (isCallToRecipient) {
                    isCallToRecipient = false;
                    callToRecipient(expressWaybill.getRef());
                    return;
                }
                SimpleEwActivity.startActivity(this, expressWaybill);
            } else if (requestCode == 13) {
                String barcode = data.getStringExtra("ARG_RESULT");
                int barcode_result_code = data.getIntExtra("ARG_RESULT_CODE", -1);
                if (!TextUtils.isEmpty(barcode) && barcode_result_code == 1) {
                    if (barcode.replaceAll(" ", "").length() == 14 && barcode.replaceAll(" ", "").substring(0, 1).equals("2"))
                        AwisWebActivity.createFromId(barcode.replaceAll(" ", ""), this);
                    else
                        Toast.makeText(this, "Не вірний формат Інтернет Документа", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Logs out through the presenter, then hides the start/continue button if the route fragment
     * is shown, and refreshes the status icon for the ended session.
     */
    private void exit() {
        getPresenter().initLogOut((Application) getApplication());
        if (mLinkedViewInteraction instanceof RouteFragment) {
            RouteFragment routeFragment = (RouteFragment) mLinkedViewInteraction;
            if (routeFragment.isAdded()) {
                routeFragment.setStartContinueButtonGone();
            }
        }
        changeMrroMposStatusIcon();
    }

    /**
     * The version checker is asked on every menu click, before the item is handled. Handled cases
     * return true. The settlements and test photo cases end with break, so the listener returns
     * false after acting, as it does for unknown ids.
     */
    private Toolbar.OnMenuItemClickListener menuItemClick() {
        return item -> {
            mVersionChecker.request();
            switch (item.getItemId()) {
                case R.id.menu_route:
                    return true;
                case R.id.menu_action_settings:
                    Intent serviceIntent = new Intent(RouteActivity.this, SettingsActivity.class);
                    startActivity(serviceIntent);
                    return true;
                case R.id.menu_about_app:
                    Intent aboutAppIntent = new Intent(RouteActivity.this, AboutActivity.class);
                    startActivity(aboutAppIntent);
                    return true;
                case R.id.menu_reference:
                    Intent refIntent = new Intent(RouteActivity.this, ReferenceActivity.class);
                    startActivity(refIntent);
                    return true;
                case R.id.menu_call_dispatcher:
                    ViewUtils.callDispatcher(this);
                    return true;
                case R.id.menu_innovations:
                    Intent innovIntent = new Intent(this, IntroActivity.class);
                    startActivity(innovIntent);
                    return true;
                case R.id.menu_map:
                    TaskMapActivity.startActivityWithTaskList(this, getPresenter().getAllPendingTasks());
                    return true;
                case R.id.menu_technical_support:
                    Intent technicalIntent = new Intent(this, TechnicalSupportActivity.class);
                    startActivity(technicalIntent);
                    return true;
                case R.id.menu_history_operation:
                    return true;
                case R.id.menu_courier_signature:
                    SignatureActivity.startActivityWithCourierSignature(this);
                    return true;
                case R.id.menu_action_exit:
                    exit();
                    return true;
                case R.id.menu_settlements:
                    SettlementDialog settlementDialog = new SettlementDialog();
                    settlementDialog.setCommonRepository(getPresenter().mCommonRepository);
                    settlementDialog.show(getSupportFragmentManager(), "SettlementDialog");
                    break;
                case R.id.menu_test_change:
                    return true;
                case R.id.menu_test_get_reasons:
                    return true;
                case R.id.menu_refresh:
                    update();
                    return true;
                case R.id.menu_service_issuing:
                    return true;
                case R.id.menu_mrro_mpos:
                    deviceSearch();
                    return true;
                case R.id.menu_test_photo:
                    ValidatePhotosActivity.startActivityForResult(this,
                            VdPhotoConfigs.getUkrainianPassportPhotoConfig("15-08-1960", "12-03-1985"),
                            "Петров Иван Иванович", "Сидоров Петр Петрович",
                            "ewRefId", new PaymentNovaPayRequest("signature", false, false, "", "", "", "",
                                    "", "", "", "", "","", "", "", "", null), true, "123456789", "", "", "");
                    break;
                case R.id.menu_test_delete_db:
                    try {
                        DataBaseRepository dbRep = new DataBaseRepository(this);
                        dbRep.removeTables();
                    } catch (Exception e) {
                        Log.e(TAG, "menuItemClick: ", e);
                    }
                    return true;
                case R.id.menu_test_start_repeat:
                    if (mReceiver != null) {
                        mReceiver.startAlarm();
                    }
                    return true;
                case R.id.menu_test_stop_repeat:
                    if (mReceiver != null) {
                        mReceiver.cancelAlarm();
                    }
                    return true;
                case R.id.menu_print_z_report:
                    return true;
                case R.id.menu_print_stickers:
                    printStickersAction();
                    return true;
                case R.id.menu_nullify_bill:
                    return true;
                case R.id.menu_calls:
                    AwisWebActivity.callsForResult(this);
                    return true;
                case android.R.id.home:
                    return true;
                case R.id.menu_ereceipt:
                    getPresenter().startEReceiptQueue(this);
                    return true;
            }
            return false;
        };

    }

    private void openScanIdForCreateEn() {
        Intent intent = BarcodeReaderActivity.getLaunchIntent(this, true, false);
        startActivityForResult(intent, BARCODE_READER_ACTIVITY_REQUEST);
    }

    /**
     * The last update time is cleared first so the following refreshes are not skipped as recent.
     * Remote config, reasons, the update service and a forced task-pattern fetch follow.
     */
    private void update() {
        getPresenter().clearLastUpdateTime();
        getPresenter().requestRemoteConfig(this, false);
        updateReasons();
        ((Application) getApplication()).startUpdateService();
        Intent intent = new Intent(getApplicationContext(), UpdateTaskPatternsService.class);
        intent.putExtra("is_force_fetch", true);
        startService(intent);
    }


    /**
     * Status codes 1, 2 and 3 tint the icon dark red, yellow and green; any other value keeps
     * TRANSPARENT. With MULTIPLY a transparent color turns the icon fully transparent.
     */
    @Override
    public void showStatusIcon(int status) {
        if (mToolbar == null) {
            return;
        }
        ActionMenuItemView actionMenuItemView = mToolbar.findViewById(R.id.menu_status);

        int color = Color.TRANSPARENT;
        switch (status) {
            case 1:
                color = Color.argb(255, 172, 0, 0);
                break;
            case 2:
                color = Color.argb(255, 255, 255, 0);
                break;
            case 3:
                color = Color.argb(255, 0, 255, 0);
                break;
        }

        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_status, null);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        actionMenuItemView.setIcon(drawable);
    }

    /**
     * Builds the component whose injector fills the presenter in createPresenter; it must run
     * before that method.
     */
    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(new DbModule())
                .build();
    }

    /**
     * The adapter is created only if the drawer list exists, so later adapter uses check for null.
     */
    public void setNavigationDrawer() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = findViewById(R.id.rv_navigation_drawer);
        if (recyclerView != null) {
            mNavigationDrawerAdapter = new NavigationDrawerAdapter(this,
                    mApp.getSettingMrroMpos(), getPresenter().isGatewayPhoneEnable());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mNavigationDrawerAdapter);
        }

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.tms_open_drawer, R.string.tms_close_drawer) {

            // Gateway phone, device setting and user name may change while the drawer is closed,
            // so they are read again each time it opens before the list is redrawn.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mNavigationDrawerAdapter != null) {
                    mNavigationDrawerAdapter.checkCallsItem(getPresenter().isGatewayPhoneEnable());
                    mNavigationDrawerAdapter.setMrroMposSetting(mApp.getSettingMrroMpos());
                    mNavigationDrawerAdapter.setName(getPresenter().getUserName());
                    mNavigationDrawerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawer.addDrawerListener(drawerToggle);
        // syncState makes the toolbar navigation icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

    }

    /**
     * True only while the route page is shown; onBackPressed uses it to go back to the route
     * before leaving.
     */
    private boolean mainPageNow = true;

    /**
     * mainPageNow is cleared for every entry, including those that only start another activity;
     * only ROUTE sets it again. A later back press then runs the ROUTE case, where changeView does
     * nothing if RouteFragment is still shown.
     */
    @Override
    public void openArticle(NavigationDrawerAdapter.NavigationDrawerType driveOrder) {
        mainPageNow = false;
        switch (driveOrder) {
            // The completed fragment is built by hand because it needs a print callback. An empty
            // selection prints nothing; a non-empty one shows progress and starts printing.
            case COMPLETED:
                RouteCompletedFragment routeCompletedFragment = RouteCompletedFragment.newInstance(list -> {
                    if (list.size() > 0) {
                        showProgressDialog(false);
                        getPresenter().startEwPrinting(list);
                    }
                });
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, routeCompletedFragment, routeCompletedFragment.getClass().getSimpleName()).commit();
                mLinkedViewInteraction = routeCompletedFragment;
                getPresenter().setLinkedView(mLinkedViewInteraction);
                break;
            case CANCELED:
                changeView(RouteCanceledFragment.class);
                break;
            case PROBLEM_TASK:
                changeView(ProblemTaskFragment.class);
                break;
            case CALCULATOR:
                changeView(CalculatorFragment.class);
                break;
            case CALCULATE_COST:
                changeView(CalculateDeliveryFragment.class);
                break;
            case CREATED_EW:
                ListCreatedActivity.startActivityForResult(this);
                break;
            case CASH_REPORT:
                startActivity(new Intent(this, StatsActivity.class));
                break;
            case LMS:
                startActivity(new Intent(this, LmsActivity.class));
                break;
            case EW_BASED_REQUEST:
                changeView(EwBasedFragment.class);
                break;
            case ROUTE:
                mainPageNow = true;
                changeView(RouteFragment.class);
                break;
            case MAP:
                changeView(MapsFragment.class);
                break;
            case TMS_HISTORY:
                changeView(TmsHistoryFragment.class);
                break;
            case SEARCH:
                selectSearchFor();
                break;
            case REFERENCE_WAREHOUSE:
                changeView(ReferenceWarehouseFragment.class);
                break;
            case SEARCH_DEBTOR:
                searchDebtor();
                break;
            case DAMAGE_FREIGHT:
                AwisWebActivity.uploadFiles(this);
                break;
            case SCANNER:
                AwisWebActivity.openScanner(this);
                break;
            case CALLS:
                AwisWebActivity.callsForResult(this);
                break;
            case MRRO_MPOS:
                deviceSearch();
                break;
            case RATING:
                changeView(RatingFragment.class);
                mDrawer.closeDrawers();
                break;
        }
        setTitle();
        mDrawer.closeDrawers();
    }


    public void openProblemTasks() {
        changeView(ProblemTaskFragment.class);
    }

    /**
     * The dialog's only button closes it. A search runs from the keyboard done action or the
     * search icon. The editor listener returns false, so the keyboard's default handling still
     * runs.
     */
    private void searchDebtor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search_debtor, null);
        mTvClientDebtor = dialogView.findViewById(R.id.client_debtor);
        EditText phoneEt = dialogView.findViewById(R.id.phone_et);
        phoneEt.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkIsDebtor(phoneEt.getText().toString());
            }
            return false;
        });
        dialogView.findViewById(R.id.search_ic).setOnClickListener(view -> checkIsDebtor(phoneEt.getText().toString()));

        builder.setView(dialogView)
                .setPositiveButton(R.string.title_cancel, null);

        builder.show();

    }

    /**
     * Blank input sends nothing. Before the request, any earlier result is hidden so a stale
     * answer is not shown during the search.
     */
    private void checkIsDebtor(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            showProgressDialog(true);
            getPresenter().checkIsDebtor(phone);
            if (mTvClientDebtor != null) {
                mTvClientDebtor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Red text with the debtor message means the phone belongs to a debtor; green with the other
     * message means it does not.
     */
    @Override
    public void onSearchDebtorSuccess(boolean isDebtor) {
        dismissProgressDialog();
        if (mTvClientDebtor != null) {
            mTvClientDebtor.setVisibility(View.VISIBLE);
            mTvClientDebtor.setTextColor(getResources().getColor(isDebtor ? R.color.pc_red_text : R.color.pc_green_text));
            mTvClientDebtor.setText(isDebtor ? R.string.client_is_debtor : R.string.client_is_not_debtor);
        }
    }

    @Override
    public void onSearchDebtorFailure() {
        dismissProgressDialog();
        showError(R.string.debtor_phone_search_error);
    }

    public void selectSearchFor() {
        AwisWebActivity.searchEw(this);
    }

    /**
     * Nothing happens if a fragment of the same class is already shown. The class needs a public
     * no-argument constructor and must be a Fragment, because the new instance is cast for the
     * transaction. If creation fails, the error is logged and the current fragment stays.
     */
    private <T extends OnLinkedViewInteraction> void changeView(Class<T> viewClass) {
        if (!viewClass.isInstance(mLinkedViewInteraction)) {
            try {
                T linkedViewInteraction = viewClass.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, (Fragment) linkedViewInteraction, viewClass.getSimpleName()).commit();
                mLinkedViewInteraction = linkedViewInteraction;
                getPresenter().setLinkedView(mLinkedViewInteraction);
            } catch (InstantiationException e) {
                Log.e(TAG, "changeView: ", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "changeView: ", e);
            }
        }
    }

    private void callToRecipient(Ref ref) {
        getPresenter().checkEwPhoneNumber(ref.getId());
    }

    /**
     * The phone lookup is asynchronous, so a result that arrives after the activity is finishing
     * is dropped instead of starting a call.
     */
    @Override
    public void onRecipientPhoneFound(String phone) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        ViewUtils.callToPhone(this, phone);
    }

    @Override
    public void startAllServices() {
        update();
    }

    private void startCallsService() {
    }

    /**
     * Each call creates a new receiver and starts its alarm; onDestroy cancels the alarm of the
     * last one.
     */
    private void startRepeatAlarm() {
        mReceiver = new RepeatedTasksReceiver(this);
        mReceiver.startAlarm();
    }

    private void updateReasons() {
        UpdateReasonsService.start();
    }

    private void updateTaskPatterns() {
        Intent intent = new Intent(this, UpdateTaskPatternsService.class);
        intent.putExtra("is_force_fetch", false);
        startService(intent);
    }

    /**
     * OK merges taskGroup using the interval bounds of last. Cancel continues the
     * pending-to-processed flow with true instead of merging.
     */
    @Override
    public void showCombineGroupDialog(TaskGroup group, TaskGroup taskGroup, TaskGroup last, String firstGroupAddress, String lastGroupAddress) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.address_merge))
                .setMessage(getString(R.string.address_merger_message, taskGroup.getSequence(), firstGroupAddress, lastGroupAddress))
                .setPositiveButton(R.string.title_ok, (dialogInterface, i) -> getPresenter().mergeGroup(taskGroup, last.getIntervalStart(), last.getIntervalEnd()))
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> getPresenter().initPendingToProcessed(true))
                .show();
    }

    @Override
    public void showColorGroupDialog(List<TaskGroup> taskGroups) {
        ColorGroupDialog colorGroupDialog = ColorGroupDialog.newInstance(taskGroups, getPresenter().getPredictIntervalList());
        colorGroupDialog.show(getFragmentManager(), ColorGroupDialog.TAG);
    }

    @Override
    public ViewState<RouteView> createViewState() {
        return new RouteViewState();
    }

    /**
     * Called when no saved view state exists, so the screen starts in its form state.
     */
    @Override
    public void onNewViewStateInstance() {
        ((RouteViewState) viewState).setShowForm();
    }

    /**
     * A stored value of 0 counts as unset and is replaced by 6 groups; any other stored count is
     * kept.
     */
    private void setColorGroups() {
        if (SharedPreferencesManager.getIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS) == 0) {
            SharedPreferencesManager.setIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS, 6);
        }
    }

    /**
     * The checks run in order: an open drawer closes; a page other than the route returns to the
     * route; otherwise two presses within 5 seconds leave. Example: press at 0 s shows the toast,
     * press at 3 s exits. If the second press comes at 6 s, the flag was already reset, so the
     * toast is shown again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer != null && mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawers();
            return;
        }

        if (!mainPageNow) {
            openArticle(NavigationDrawerAdapter.NavigationDrawerType.ROUTE);
            return;
        }

        if (this.mDoubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.mDoubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.msg_click_back_again, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(() -> mDoubleBackToExitPressedOnce = false, 5*1000);

    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * setBackground exists only from API 16, so older versions use the older
     * setBackgroundDrawable.
     */
    public void setToolBarColor(int color) {
        if (Build.VERSION.SDK_INT < 16) {
            mToolbar.setBackgroundDrawable(new ColorDrawable(color));
        } else {
            mToolbar.setBackground(new ColorDrawable(color));
        }
    }

    /**
     * Only Complete and Cancel are handled. The selection is refreshed first. While tasks remain,
     * the matching flow starts again for the next one; when none remain, the view is redrawn.
     */
    @Override
    public void doAction(RouteBaseView.Action action) {
        if (action == RouteBaseView.Action.Complete || action == RouteBaseView.Action.Cancel) {
            getPresenter().UpdateSelectedTasks();
            if (getPresenter().isMoreTasksToDo()) {
                if (action == RouteBaseView.Action.Complete) {
                    getPresenter().initProcessedToCompleted();
                } else if (action == RouteBaseView.Action.Cancel) {
                    getPresenter().initToCancel();
                }
            } else {
                getPresenter().updateView();
            }
        }
    }

    @Override
    public void onCalculationCancel() {
        getPresenter().updateView();
    }

    private void refresh() {
        updateReasons();
        ((Application) getApplication()).startUpdateService();
        Intent intent = new Intent(getApplicationContext(), UpdateTaskPatternsService.class);
        intent.putExtra("is_force_fetch", true);
        startService(intent);
    }

    /**
     * The predict mode may change what the start/continue button shows, so the button is checked
     * after it.
     */
    public void checkPredictModeAndButtonState() {
        getPresenter().checkPredictMode();
        checkStartContinueButton();
    }


    /**
     * Scanning an ID uses request code 13, handled in onActivityResult. The other option opens the
     * web screen to create a waybill. Both dismiss the chooser after launching.
     */
    void openCreateRfTDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_create_rft, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_create_rft)
                .setNegativeButton(R.string.cancel, null)
                .setView(dialogLayout);
        AlertDialog dialog = builder.show();

        dialogLayout.findViewById(R.id.id_layout).setOnClickListener(view -> {
            SimpleScanActivity.startActivityForResult(this, getString(R.string.scan_rft_id), 13, 1);
            dialog.dismiss();
        });
        dialogLayout.findViewById(R.id.create_ew_layout).setOnClickListener(view -> {
            AwisWebActivity.createFromNothing(this);
            dialog.dismiss();
        });
    }

    @Override
    public void onRftCreated() {
        update();
    }

    private void createRfT(String rfTId) {
        showProgressDialog(false);
        getPresenter().createRfT(rfTId);
    }

    @Override
    public void onDismiss() {
        getPresenter().updateView();
    }

    void checkPaidEws() {
    }

    private void showPaidEwsDialogIfNeeded() {
    }
}
