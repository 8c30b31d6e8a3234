/*
 * Base screen for route work: it turns presenter callbacks into dialogs and turns user choices
 * back into presenter calls for closing, cancelling, costing and linking waybill tasks. Closing
 * can pass through a payment step. Cash needs a connected MRRO. Card runs an mPOS transaction
 * whose outcome the user then confirms, which closes the tasks, or dismisses, which reverses it.
 * The delivery confirmation and payment flag are stashed in fields between these asynchronous
 * steps. MRRO and mPOS connection, registration and toolbar status icons are driven through
 * helpers held by the Application, with results arriving through activity results and listener
 * callbacks. Tasks to operate and linked documents are written to the saved-state bundle and
 * handed back to the presenter on restore.
 */
package np.ua.awis_mobile.mvp.route.base;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mpos.MposHelper;
import np.ua.awis_mobile.external_devices.mrro.MrroHelper;
import np.ua.awis_mobile.mvp.route.photo.PhotoGridAdapter;
import np.ua.awis_mobile.mvp.scan_ew_cost.ScanWithCostActivity;
import np.ua.awis_mobile.mvp.signature.SignatureActivity;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillWithCost;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.remote_config.RcSticker;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpActivity;
import np.ua.awis_mobile.ui.close.CloseDialogFragment;
import np.ua.awis_mobile.ui.close.impl.AddressIdentityDocumentSet;
import np.ua.awis_mobile.ui.dialog.CalculationTaskDialog;
import np.ua.awis_mobile.ui.dialog.CancelTaskDialog;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.CollectionUtils;
import np.ua.awis_mobile.util.PaymentSumCalculator;
import np.ua.awis_mobile.util.VersionChecker;
import np.ua.awis_mobile.util.photo.PhotoGalleryHelper;

import rx.Single;

/**
 * Implements the listener interfaces of the calculation, cancel and close dialogs, the photo
 * helper and the version checker, so each of those reports straight back into methods of this
 * activity; presenter calls go through a RouteBasePresenter cast.
 */
public abstract class RouteBaseActivity<V extends RouteBaseView, P extends RouteBasePresenter<V>>
        extends BaseViewStateMvpActivity<V, P>
        implements RouteBaseView, CalculationTaskDialog.OnCalcDlgListener,
        CancelTaskDialog.OnCancelDlgListener, CloseDialogFragment.CloseDialogInteraction, PhotoGalleryHelper.OnGettingPhotoListener,
        VersionChecker.OnVersionRequestListener {
    private final String TAG = "RouteBaseActivity";

    /**
     * Saved-state keys: the task list to operate on, a bundle holding each task ref's cost list,
     * and the list of task refs that drives rebuilding that map on restore.
     */
    private static final String BUNDLE_TASKS_TO_OPERATE = "bundle_tasks_to_operate";
    private static final String BUNDLE_LINKED_DOCUMENTS = "bundle_linked_documents";
    private static final String BUNDLE_TASKS_LIST = "bundle_tasks_list";
    /**
     * Request code for the whole permission batch sent by setPermissions, not only phone state;
     * onRequestPermissionsResult matches on it.
     */
    public static final int REQUEST_READ_PHONE_STATE_PERMISSION = 225;

    private PhotoGridAdapter mPhotoAdapter;

    protected PhotoGalleryHelper mPhotoGalleryHelper;

    protected ProgressDialog mMposProgressDialog;
    private AlertDialog mDialog;
    private CloseDialogFragment mCloseDialogFragment;
    protected Application mApp;
    /**
     * Close parameters stashed by onContinueClosing and read later by onSumEqual0, the cash branch
     * of the payment dialog and startMposTransaction, which take no such arguments themselves.
     */
    private DeliveryConfirmation mDeliveryConfirmation;
    private boolean mIsPaymentConfirmation;
    protected Toolbar mToolbar;
    private List<Task> mTaskList;
    private BroadcastReceiver mReceiverUpdateApp;

    protected VersionChecker mVersionChecker;
    private ImageView mMrroMposMenuImage;
    private MenuItem mMrroMposMenuItem;
    /**
     * Keeps a second update dialog from stacking on the first when the version check answers
     * again, for example after another onResume; cleared when the dialog is cancelled or
     * dismissed.
     */
    private boolean mUpdateDialogShown = false;
    /**
     * When false, checkMrroIconVisibility leaves the toolbar item and the fallback button
     * untouched; subclasses can clear it.
     */
    protected boolean mNeedToCheckMposMrroIcons = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested before the rest of setup, but the answer comes later through
        // onRequestPermissionsResult and does not hold up onCreate.
        setPermissions();
        mApp = (Application) getApplication();
        mPhotoGalleryHelper = new PhotoGalleryHelper(this);
        mToolbar = findViewById(R.id.toolbar_title);
        // The checker gets the app's SharedPreferences and reports to onVersionRequestResult
        // through this activity.
        mVersionChecker = new VersionChecker(mApp.getSp(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is applied first, then the icon, on every resume, so the control reflects the
        // device state kept in the Application's helpers when this screen comes back to the front.
        checkMrroIconVisibility();
        changeMrroMposStatusIcon();
        // The version check runs on each resume; the mUpdateDialogShown flag keeps repeated
        // answers from opening a second dialog.
        mVersionChecker.request();
    }

    @Override
    public void onVersionRequestResult(boolean isOptionalUpdate) {
        if (!mUpdateDialogShown) {
            mUpdateDialogShown = true;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            // Optional update: the user can update or cancel, and cancelling clears the flag so a
            // later check can ask again.
            if (isOptionalUpdate) {
                alertBuilder.setMessage(R.string.new_version_available)
                        .setPositiveButton(R.string.new_version_update, (dialog, which) -> openAppPage())
                        .setNegativeButton(R.string.cancel, null);
            } else {
                // Forced update: there is no cancel button and the dialog is not cancelable, so
                // the only way out is the update button. After the user returns, the next onResume
                // runs the check again.
                alertBuilder.setMessage(R.string.new_version_available_forced)
                        .setPositiveButton(R.string.new_version_update, (dialog, which) -> openAppPage())
                        .setCancelable(false);
            }
            // Both listeners clear the flag so a later check can show the dialog again; dismiss
            // also fires after either button is pressed.
            alertBuilder.setOnCancelListener(dialog -> mUpdateDialogShown = false);
            alertBuilder.setOnDismissListener(dialog -> mUpdateDialogShown = false);
            alertBuilder.show();
        }
    }

    private void openAppPage() {
        try {
            // First tries the store app's details page for this package by pinning the intent to
            // the store's package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "np.ua.awis_mobile"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + "np.ua.awis_mobile")));
        }
    }

    @Override
    public void onMrroUserAndNotConnected() {
        // The helper's not-connected report is routed into the same connection flow the user would
        // start by hand.
        mrroAction();
    }

    @Override
    public void onMposNotConnected() {
        mposAction();
    }

    private void setPermissions() {
        if (!isPermissionGranted()) {
            String[] permissions;
            // Below JELLY_BEAN only READ_PHONE_STATE is requested; from JELLY_BEAN on, the full
            // list matching isPermissionGranted is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, (Manifest.permission.ACCESS_COARSE_LOCATION),
                        (Manifest.permission.ACCESS_FINE_LOCATION), (Manifest.permission.CALL_PHONE)};
            } else {
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            }
            ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_PHONE_STATE_PERMISSION);
            Log.e("setPermissions", "11111");
        }
    }

    private boolean isPermissionGranted() {
        // True only when every listed permission is granted, so a single denial makes
        // setPermissions send the full list again on the next onCreate.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCalculationDone(boolean isPaid, float amount) {
        // Not paid: the linked cost documents are dropped and the view is refreshed instead of
        // moving the task to complete with the amount.
        if(!isPaid) {
            ((RouteBasePresenter) presenter).removeFromLinkedDocuments();
            ((RouteBasePresenter) presenter).updateView();
            return;
        }

        ((RouteBasePresenter) presenter).moveToComplete(amount);
    }

    @Override
    public void onToInboxDone() {
        ((RouteBasePresenter) presenter).moveToInbox(false);
    }

    @Override
    public void onToCancelDone(boolean isOk, String code, String comment, boolean isCheck) {
        // A cancelled reason dialog only refreshes the view; the reason code and comment reach
        // moveToCancel only when the dialog reports OK.
        if (!isOk) {
            ((RouteBasePresenter) presenter).updateView();
            return;
        }
        ((RouteBasePresenter) presenter).moveToCancel(code, comment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is set, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mReceiverUpdateApp != null) {
            unregisterReceiver(mReceiverUpdateApp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE_PERMISSION) {
            // Only the first result is checked, and that is READ_PHONE_STATE in both request
            // arrays. An empty result array, as Android returns for an interrupted request, also
            // shows the toast.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AwisToast.makeText(this, getString(R.string.error_permissions_not_granted));
            }
        }
    }

    @Override
    public void showProposeScanCosts(String message) {
        // Non-cancelable prompt. Cancel tells the presenter the user does not want to scan these,
        // OK starts scanning costs for the task, and Back is caught by the key listener to refresh
        // the view.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_attention)
                .setMessage(getString(R.string.msg_scan_ew_explanations, message))
                .setNegativeButton(R.string.title_cancel,
                        (dialog, which) -> ((RouteBasePresenter) presenter).addNotWantScanThat()
                )
                .setPositiveButton(R.string.title_ok,
                        (dialogInterface, i) -> ((RouteBasePresenter) presenter).scanCostToTask()
                )
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Returning true consumes the Back key after refreshing; every other key falls
                    // through to the dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((RouteBasePresenter) presenter).updateView();
                        return true;
                    }
                    return false;
                }).setCancelable(false)
                .show();
    }

    @Override
    public void showSelectTaskForLinkDocuments(final List<Task> taskList) {
        // The select_dialog_item layout shows each Task through its toString().
        ArrayAdapter<Task> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, taskList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Picking a task opens the scanner in linking mode, with isFirst false, for that task.
        builder.setTitle(getString(R.string.title_select_task_to_attach_numbers))
                .setAdapter(adapter, (dialog, which) -> showScanner(taskList.get(which), false))
                .create().show();
    }

    @Override
    public void showScanner(Task task, boolean isFirst) {
        // Both modes reuse ScanWithCostActivity; the request code is also written into the extras
        // next to the mode-specific data.
        Intent newActivity = new Intent(this, ScanWithCostActivity.class);
        // Code 0 sets only the search flag; its result reaches just the photo helper call at the
        // end of onActivityResult.
        if (isFirst) {
            newActivity.putExtra("REQUEST_CODE", 0);
            newActivity.putExtra("BUNDLE_SEARCH_EW", true);
            startActivityForResult(newActivity, 0);
        } else {
            // Code 2 carries the task, which the scanner hands back with the cost map for
            // onActivityResult to turn into linked documents.
            newActivity.putExtra("REQUEST_CODE", 2);
            newActivity.putExtra("bundle_task", task);
            startActivityForResult(newActivity, 2);
        }
    }

    @Override
    public boolean isCloseDialogVisible() {
        // The tag must match the one used in showCloseDialog; every close-dialog method here finds
        // the fragment by that tag.
        Fragment dialogFragment =
                getSupportFragmentManager().findFragmentByTag("CloseDialogFragment");
        return dialogFragment != null && dialogFragment.isVisible();
    }

    @Override
    public void enableCloseButton(boolean isEnabled) {
        // The field is refreshed from the fragment manager, so it follows whatever instance is
        // attached under the tag; when none is, the call does nothing.
        mCloseDialogFragment = (CloseDialogFragment)
                getSupportFragmentManager().findFragmentByTag("CloseDialogFragment");
        if (mCloseDialogFragment != null) {
            mCloseDialogFragment.setCloseButtonEnable(isEnabled);
        }
    }

    @Override
    public void onEwPrintRequestError() {
        // Each print outcome ends the progress dialog; the two error outcomes show a message
        // first.
        showErrorDialog(getString(R.string.print_request_error));
        dismissProgressDialog();
    }

    @Override
    public void onEwPrintSuccess() {
        dismissProgressDialog();
    }

    @Override
    public void onEwPrintPrinterError() {
        showErrorDialog(getString(R.string.print_printer_error));
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled by request code; every result, including cancelled
        // ones, still goes to the photo helper at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                // Code 2: the scanner returns a Bundle-encoded map of waybill-with-cost entries,
                // plus the task it was opened for, which must be present or requireNonNull throws.
                Bundle mapExpressWaybillCost = data.getExtras().getParcelable("BUNDLE_SENT_OBJECT");
                Map<String, ExpressWaybillWithCost> ewCostMap = CollectionUtils.mapFromBundle(mapExpressWaybillCost, ExpressWaybillWithCost.class);

                Task task = data.getExtras().getParcelable("bundle_task");
                Objects.requireNonNull(task, "Task cannot be null");

                // Builds one TaskCost per scanned waybill, all under this task's id, holding the
                // waybill number and its calculated amount; two scanned waybills give two TaskCost
                // entries for one task.
                List<TaskCost> taskCosts = new ArrayList<>();
                for (Map.Entry<String, ExpressWaybillWithCost> entry : ewCostMap.entrySet()) {
                    TaskCost taskCost = new TaskCost(task.getTaskId(), entry.getValue().getExpressWaybillModel().getNumber(),
                            entry.getValue().getCalculation().getAmount());
                    taskCosts.add(taskCost);
                }

                ((RouteBasePresenter) presenter).linkDocuments(task, taskCosts, true);

            } else if (requestCode == 3) {
                // Code 3: loyalty-card holder data, applied only while the close dialog is still
                // attached and dropped otherwise.
                String name = data.getExtras().getString("bundle_person");
                String phone = data.getExtras().getString("bundle_phone");
                String id = data.getExtras().getString("bundle_identification");
                if (mCloseDialogFragment != null && mCloseDialogFragment.isAdded()) {
                    mCloseDialogFragment.setLoyaltyCardData(name, phone, id);
                }

            } else if (requestCode == 4) {
                // Code 4 is the result of launchMrroSearch; the MAC address defaults to an empty
                // string when the extra is absent.
                if (data != null && data.getExtras() != null) {
                    String macAddress = data.getExtras().getString("BUNDLE_SENT_OBJECT", "");
                    connectToMrro(macAddress);
                }
            }else if (requestCode == MposHelper.REQUEST_ENABLE_BT) {
                // After the Bluetooth enable request made with the mPOS helper's code succeeds,
                // the mPOS connection is started again.
                mApp.getMposHelper().connectToDevice(this);
            }
        }
        // The photo helper receives every request code and result code, including those handled
        // above and non-OK results.
        mPhotoGalleryHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void showCalculation(List<Pair<Task, TaskCost>> resultList, boolean isGroup, ArrayList<String> taskRefsWithCosts) {
        // Skips any calculation dialog and completes directly as paid. The amount is the group
        // price of the first pair's cost, or 0 when the list is empty or that cost is null.
        onCalculationDone(true,
                resultList.size() > 0 && resultList.get(0).second != null ?
                        (PaymentSumCalculator.getFinalPriceForGroup(resultList.get(0).second, this)) : 0.f
        );
    }

    @Override
    public void showChooseReasonCancel(List<Task> tasks, boolean isGroup, String reasonCode, String reason) {
        // Uses the framework FragmentManager rather than the support manager that holds the close
        // dialog, so this tag lives in a separate manager.
        FragmentManager fragmentManager = getFragmentManager();
        CancelTaskDialog dialog = CancelTaskDialog.newInstance(reasonCode, reason, isGroup);
        // Not cancelable by Back or an outside touch.
        dialog.setCancelable(false);
        dialog.show(fragmentManager, CancelTaskDialog.TAG);
    }

    @Override
    public void showCloseDialog(String personName, String personPhone, String loyaltyCard, String[] taskRef, boolean isRequiredAddress, boolean isRequiredIdentity, boolean isRequiredSignature, String documentNumber) {
        // A new fragment replaces the field each time; the tag given here is what the lookup
        // methods search for.
        mCloseDialogFragment = CloseDialogFragment.newInstance(true, personName, personPhone, loyaltyCard, taskRef, new AddressIdentityDocumentSet(), isRequiredAddress, isRequiredIdentity, isRequiredSignature, documentNumber);
        mCloseDialogFragment.show(getSupportFragmentManager(), "CloseDialogFragment");
    }

    /**
     * The close dialog's result is passed to the presenter, which checks the delivery confirmation
     * before closing goes on.
     */
    @Override
    public void onCloseMassEw(DeliveryConfirmation deliveryConfirmation, boolean isPaymentConfirmation, String credPassword) {
        ((RouteBasePresenter) presenter).checkDeliveryConfirmation(deliveryConfirmation, isPaymentConfirmation, credPassword);
    }

    @Override
    public void onShowDeliveryConfirmationDialog(Task task) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Next opens the attach-document dialog with earlier images cleared (isOpen true) and full
        // payment assumed.
        alertBuilder.setMessage(R.string.title_delivery_confirmation_dialog)
                .setPositiveButton(R.string.title_next, (dialog, which) -> attachDocumentDialog(task, true, true))
                .setNegativeButton(R.string.title_cancel, null);
        alertBuilder.show();
    }

    @Override
    public void onContinueClosing(DeliveryConfirmation deliveryConfirmation, boolean isPaymentConfirmation) {
        // A setting value of 2 inserts a payment step: the parameters are stashed and the
        // presenter answers through onSumBiggerThan0 or onSumEqual0. Any other value closes at
        // once, with false as the third argument.
        if (mApp.getSettingMrroMpos() == 2)  {
            mDeliveryConfirmation = deliveryConfirmation;
            mIsPaymentConfirmation = isPaymentConfirmation;
            ((RouteBasePresenter)getPresenter()).checkSumBiggerThan0();
        } else {
            ((RouteBasePresenter) presenter).initCloseExpressWaybills(deliveryConfirmation, isPaymentConfirmation, false);
        }

    }

    @Override
    public void onSumBiggerThan0() {
        // A positive sum opens the payment choice for a regular close, not a route close, so the
        // empty bundle code and zero sum reach no hook.
        showSelectPaymentTypeDialog(false, "", 0f);
    }

    /**
     * Nothing to pay, so closing continues with the parameters stashed in onContinueClosing.
     */
    @Override
    public void onSumEqual0() {
        ((RouteBasePresenter) presenter).initCloseExpressWaybills(mDeliveryConfirmation, mIsPaymentConfirmation, false);
    }

    @Override
    public void onPaymentEWalletFail(String message, Task task) {
        dismissProgressDialog();
        // With a message, the error dialog leads on to signature capture for the task; without
        // one, only a no-connection toast is shown.
        if (!TextUtils.isEmpty(message)) {
            showErrorDialog(message, task);
        } else {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tasks are written inside the Single's success callback as an ArrayList copy, because
        // the bundle needs an ArrayList of Parcelables.
        super.onSaveInstanceState(outState);

        //tasks to operate
        presenter.getTasksToOperate().subscribe(
                tasks -> outState.putParcelableArrayList(BUNDLE_TASKS_TO_OPERATE, new ArrayList<>(tasks)));

        //linked documents
        List<String> taskRefs = new ArrayList<>();
        // Copies each task ref's cost list into an ArrayList for the bundle helper and records the
        // refs in the map's iteration order for restore.
        Map<String, List<TaskCost>> linkedDocuments = new ArrayMap<>();
        for (Map.Entry<String, List<TaskCost>> taskRefToTaskCostEntry
                : presenter.getLinkedDocuments().entrySet()) {
            taskRefs.add(taskRefToTaskCostEntry.getKey());
            linkedDocuments.put(taskRefToTaskCostEntry.getKey(),
                    new ArrayList<>(taskRefToTaskCostEntry.getValue()));
        }
        Bundle linkedDocumentsBundle = CollectionUtils.mapToBundleArrayList(linkedDocuments);
        outState.putBundle(BUNDLE_LINKED_DOCUMENTS, linkedDocumentsBundle);
        // The cast holds because taskRefs was created as an ArrayList.
        outState.putStringArrayList(BUNDLE_TASKS_LIST, (ArrayList<String>) taskRefs);
    }

    /**
     * Restores both parts in the same order they were saved; the saved task list goes back wrapped
     * in Single.just, the same type the presenter hands out.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //tasks to operate
        ((RouteBasePresenter)presenter).setTasksToOperate(Single.just(
                savedInstanceState.getParcelableArrayList(BUNDLE_TASKS_TO_OPERATE)));

        //linked documents
        ArrayList<String> taskRefs = savedInstanceState.getStringArrayList(BUNDLE_TASKS_LIST);
        Map<String, List<TaskCost>> linkedDocuments = new ArrayMap<>();
        Bundle linkedDocumentsBundle = savedInstanceState.getBundle(BUNDLE_LINKED_DOCUMENTS);
        // The map is rebuilt from the saved ref list. A ref missing from the bundle map is
        // skipped, and a null ref list leaves the presenter with an empty map.
        Map<String, List<TaskCost>> distributedMap = CollectionUtils.mapArrayListFromBundle(linkedDocumentsBundle, TaskCost.class);

        if (taskRefs != null) {
            for (String taskRef : taskRefs) {
                if (distributedMap.containsKey(taskRef)) {
                    linkedDocuments.put(taskRef, distributedMap.get(taskRef));
                }
            }
        }
        ((RouteBasePresenter)presenter).setLinkedDocuments(linkedDocuments);
    }

    @Override
    public void dismissCloseDialog() {
        mCloseDialogFragment = (CloseDialogFragment)
                getSupportFragmentManager().findFragmentByTag("CloseDialogFragment");
        // No dismissal while the activity is finishing or destroyed, and any exception from
        // dismiss is ignored.
        if (!isDestroyed() && !isFinishing()) {
            if (mCloseDialogFragment != null && mCloseDialogFragment.isVisible()) {
                try {
                    mCloseDialogFragment.dismiss();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Cash: with MRRO connected, a route close goes to the subclass hook and any other close uses
     * the stored confirmation; without MRRO the connection flow starts, and closing does not
     * continue from here. Card: the same split on the mPOS, connecting it first when needed.
     */
    protected void showSelectPaymentTypeDialog(boolean isCloseRouteEw, String tasksToOperate, float sum) {
        // Inflated without a parent because the AlertDialog hosts the view.
        View v = getLayoutInflater().inflate(R.layout.dialog_select_payment_type, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .setNegativeButton(R.string.title_cancel, null)
                .show();
        v.findViewById(R.id.cash_layout).setOnClickListener(v1 -> {
            // Each choice dismisses the payment dialog before starting its flow, so the dialog is
            // gone whichever branch runs.
            dialog.dismiss();
            if (mApp.getMrroHelper().isMrroConnected()){
                if (isCloseRouteEw) {
                    // Route-close path: what happens next is decided by the subclass hook, which
                    // does nothing in this class.
                    onRfTMrroAction(false);
                } else {
                    ((RouteBasePresenter)presenter).initCloseExpressWaybills(mDeliveryConfirmation, mIsPaymentConfirmation, false);
                }
            } else {
                onMrroUserAndNotConnected();
            }
        });
        v.findViewById(R.id.card_layout).setOnClickListener(v1 -> {
            dialog.dismiss();
            if (!mApp.getMposHelper().isMposConnected()) {
                mposAction();
            } else if (isCloseRouteEw) {
                // The bundle code and sum reach only this hook; the regular card path uses the
                // stashed fields instead.
                onRfTMposAction(tasksToOperate, sum);
            } else {
                startMposTransaction();
            }
        });
    }

    /**
     * Hooks for route closes chosen in showSelectPaymentTypeDialog; both are empty here.
     */
    protected void onRfTMrroAction(boolean useMRRO){}

    protected void onRfTMposAction(String bundleCode, float sum) {}

    private void startMposTransaction() {
        // Kept in a field so status updates can change its text and the success or error callback
        // can close it; it is not cancelable while the transaction runs.
        mMposProgressDialog = new ProgressDialog(this);
        mMposProgressDialog.setMessage(getString(R.string.mpos_loading));
        mMposProgressDialog.setCancelable(false);
        mMposProgressDialog.show();
        ((RouteBasePresenter)presenter).startMposTransaction(mDeliveryConfirmation, mIsPaymentConfirmation);
    }

    @Override
    public void onMposTransactionSuccess(DeliveryConfirmation deliveryConfirmation, boolean isPaymentConfirmation) {
        // Closed and set to null, so late status updates fall into the log branch instead of
        // touching a closed dialog.
        if (mMposProgressDialog != null) {
            mMposProgressDialog.dismiss();
            mMposProgressDialog = null;
        }
        showConfirmOrDismissTransactionDialog(deliveryConfirmation, isPaymentConfirmation);
    }

    @Override
    public void onMposTransactionError(String message) {
        if (mMposProgressDialog != null) {
            mMposProgressDialog.dismiss();
            mMposProgressDialog = null;
        }
        // The presenter's message is shown when it is present; otherwise a generic transaction
        // error is shown.
        showMessageDialog(TextUtils.isEmpty(message) ? getString(R.string.mpos_transaction_error) : message);
    }

    @Override
    public void onMposTransactionStatusChanged(String status) {
        // Status text replaces the progress message while a transaction dialog exists; after
        // success or error, updates only reach the log.
        if (mMposProgressDialog != null) {
            mMposProgressDialog.setMessage(status);
        } else {
            Log.e("RBA", "mMposProgressDialog==null;onMposTransactionStatusChanged:" + status);
        }
    }

    private void showConfirmOrDismissTransactionDialog(final DeliveryConfirmation deliveryConfirmation,
                                                       final boolean isPaymentConfirmation) {
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_or_dismiss_payment, null);
        // Not cancelable: the user has to pick confirm or dismiss.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();

        view.findViewById(R.id.btn_confirm_payment).setOnClickListener(v -> {
            // Confirming needs MRRO; without it the connection flow starts and this dialog stays
            // open so confirm can be pressed again. This is the only call in the class that passes
            // true as the third argument.
            if (mApp.getMrroHelper().isMrroConnected()) {
                ((RouteBasePresenter)getPresenter()).initCloseExpressWaybills(deliveryConfirmation, isPaymentConfirmation, true);
                dialog.dismiss();
            } else {
                onMrroUserAndNotConnected();
            }
        });

        view.findViewById(R.id.btn_dismiss_payment).setOnClickListener(v -> {
            // Shows a progress dialog, asks the presenter to reverse the transaction, and closes
            // this dialog at once.
            showProgressDialog(false);
            ((RouteBasePresenter)getPresenter()).reverseTransaction();
            dialog.dismiss();
        });
    }

    @Override
    public void showAttachPhotoDialogAfterError(Task task, boolean isFullPayment) {
        // isOpen false keeps the previously attached images, so the user can send them again after
        // the failed upload.
        dismissProgressDialog();
        Toast.makeText(this, R.string.upload_photo_error, Toast.LENGTH_LONG).show();
        attachDocumentDialog(task, isFullPayment, false);
    }

    public void attachDocumentDialog(Task task, boolean isFullPayment, boolean isOpen) {
        // A fresh opening clears images left from an earlier attempt; reopening after an upload
        // error keeps them.
        if(isOpen) {
            ((RouteBasePresenter)getPresenter()).clearAttachedImages();
        }
        View attachView = getLayoutInflater().inflate(R.layout.dialog_attach_document, null);
        // isFullPayment goes to the helper with each camera or gallery request; picked photos
        // arrive in onGettingPhotoSuccess.
        attachView.findViewById(R.id.gallery_btn).setOnClickListener(v ->
                mPhotoGalleryHelper.fromGallery(this, isFullPayment));
        attachView.findViewById(R.id.camera_btn).setOnClickListener(v ->
                mPhotoGalleryHelper.fromCamera(this, isFullPayment));

        GridView gridView = attachView.findViewById(R.id.grid_view);
        // Kept in a field so onGettingPhotoSuccess can notify it after the presenter adds an
        // image.
        mPhotoAdapter = new PhotoGridAdapter();
        mPhotoAdapter.setAttachedDocumentsList(((RouteBasePresenter)getPresenter()).getAttachedDocumentsList());
        gridView.setAdapter(mPhotoAdapter);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(attachView)
                .setPositiveButton(R.string.attach_document_send, (dialog, which) -> {
                    // The hook runs only when at least one document is selected; startUpload is
                    // called either way.
                    if (((RouteBasePresenter) getPresenter()).getSelectedAttachedDocumentsList().size() > 0) {
                        onStartUploadPhotos();
                    }
                    ((RouteBasePresenter) getPresenter()).startUpload(this, task);
                })
                .setNegativeButton(R.string.attach_document_cancel, null);
        alertBuilder.show();
    }

    public void onStartUploadPhotos() {}

    @Override
    public void onGettingPhotoSuccess(String mainFilePath, boolean isFromCamera) {
        ((RouteBasePresenter)getPresenter()).addAttachedImages(mainFilePath, isFromCamera);
        // The adapter is null until the attach dialog has been opened once.
        if (mPhotoAdapter != null) {
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGettingPhotoError() {

    }

    @Override
    public void showErrorDialog(final String message) {
        // Posted to the UI thread so callers on other threads can use it. A pending progress
        // dialog is closed first, and an empty message becomes the generic unknown error.
        runOnUiThread(() -> {
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.unknown_error) : message)
                    .setPositiveButton(R.string.title_ok, null);
            builder.show();
        });
    }

    @Override
    public void showErrorDialog(final String message, Task task) {
        runOnUiThread(() -> {
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.unknown_error) : message)
                    .setPositiveButton(R.string.title_ok, (dialog, id1) -> {
                if (task != null) {
                    SignatureActivity.startActivity(RouteBaseActivity.this,
                            task.getDocumentRef(), task.getContactName());
                }
            });
            AlertDialog dialog = builder.show();
            dialog.setOnCancelListener(dialog1 -> {
                if (task != null) {
                    SignatureActivity.startActivity(RouteBaseActivity.this,
                            task.getDocumentRef(), task.getContactName());
                }
            });
        });
    }

    @Override
    public void showErrorDialog(String currMassage, final ArrayList<Task> listTasksToClose) {
        // Refs are collected before posting; a null list yields none, and no signature screen is
        // opened.
        ArrayList<String> allTaskRefs = new ArrayList<>();
        if (listTasksToClose != null) {
            for (Task task : listTasksToClose) {
                allTaskRefs.add(task.getDocumentRef());
            }
        }

        runOnUiThread(() -> {
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TextUtils.isEmpty(currMassage) ? getString(R.string.unknown_error) : currMassage)
                    .setPositiveButton(R.string.title_ok, (dialog, id) -> {
                if (listTasksToClose != null && listTasksToClose.size() > 0) {
                    // All refs go to one signature screen, labelled with the first task's contact
                    // name.
                    SignatureActivity.startActivity(RouteBaseActivity.this,
                            allTaskRefs, listTasksToClose.get(0).getContactName());
                }
            });
            AlertDialog dialog = builder.show();
            dialog.setOnCancelListener(dialog1 -> {
                if (listTasksToClose != null && listTasksToClose.size() > 0) {
                    SignatureActivity.startActivity(RouteBaseActivity.this,
                            allTaskRefs, listTasksToClose.get(0).getContactName());
                }
            });
        });
    }

    /**
     * Once mPOS is connected, the icon is refreshed and the device is registered through the
     * presenter.
     */
    private void onMposConnectedResult() {
        changeMrroMposStatusIcon();
        ((RouteBasePresenter)getPresenter()).registerMpos(mApp);
    }

    @Override
    public void onRegisterMrroSuccess() {
        // Ends the progress dialog started in onMrroConnected; the icon is refreshed only when
        // isMrroConnectedToday holds.
        dismissProgressDialog();
        if (mApp.isMrroConnectedToday()) {
            changeMrroMposStatusIcon();
        }
    }

    @Override
    public void onRegisterMrroMposFailure(String message) {
        // MRRO is disconnected before the message and the icon refresh, so the icon is drawn after
        // the disconnect.
        mApp.getMrroHelper().disconnect();
        dismissProgressDialog();
        showMessageDialog(TextUtils.isEmpty(message) ? getString(R.string.mrro_register_failure) : message);
        changeMrroMposStatusIcon();
    }

    public void onMrroConnected(String serialNumber) {
        //save time when MRRO has connected
        SharedPreferences sp = mApp.getSp();
        // Stores the connection time in the app's preferences; remove followed by put leaves a
        // single value under the key.
        sp.edit().remove("_mrro_connected_time_")
                .putLong("_mrro_connected_time_", System.currentTimeMillis()).apply();
        // Already registered today: only the icon changes. Otherwise a progress dialog is posted
        // through runOnUiThread and registration runs; onRegisterMrroSuccess or
        // onRegisterMrroMposFailure closes it.
        if (mApp.isMrroRegisteredToday()) {
            changeMrroMposStatusIcon();
        } else {
            runOnUiThread(() -> showProgressDialog(false));
            ((RouteBasePresenter) getPresenter()).registerMrro(serialNumber, mApp);
        }
    }

    @Override
    public void startTaskService() {
        // The shift sync sends the tasks' local changes (MassUpdating).
        mApp.startUpdateService();
    }

    @Override
    public void onTaskGroupChanged() {

    }

    private void checkMrroIconVisibility() {
        // Prefers the toolbar menu item; screens without it fall back to an image button with its
        // own id. Called from both onResume and onCreateOptionsMenu, so whichever runs later sets
        // the visibility.
        if (mToolbar != null && mNeedToCheckMposMrroIcons) {
            mMrroMposMenuItem = mToolbar.getMenu().findItem(R.id.menu_mrro_mpos);
            if (mMrroMposMenuItem != null) {
                mMrroMposMenuItem.setVisible(mApp.isMrroSettingEnable());
            } else {
                mMrroMposMenuImage = findViewById(R.id.btn_mrro_mpos);
                if (mMrroMposMenuImage != null) {
                    mMrroMposMenuImage.setVisibility(mApp.isMrroSettingEnable() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void changeMrroMposStatusIcon() {
        // Posted to the UI thread, and both views are looked up again on each call.
        runOnUiThread(() -> {
            if (mToolbar != null) {
                mMrroMposMenuItem = mToolbar.getMenu().findItem(R.id.menu_mrro_mpos);
                mMrroMposMenuImage = findViewById(R.id.btn_mrro_mpos);
                // Setting 0 hides the control, 2 shows a combined MRRO and mPOS icon, and any
                // other value shows MRRO alone.
                if (mApp.getSettingMrroMpos() != 0) {
                    if (mApp.getSettingMrroMpos() == 2) {
                        int drawableId = 0;
                        // Example: with setting 2, MRRO connected and mPOS not, the second branch
                        // picks mrro_e_mpos_d.
                        if (mApp.getMposHelper().isMposConnected() && mApp.getMrroHelper().isMrroConnected()) {
                            drawableId = R.drawable.mrro_e_mpos_e;
                        } else if (!mApp.getMposHelper().isMposConnected() && mApp.getMrroHelper().isMrroConnected()) {
                            drawableId = R.drawable.mrro_e_mpos_d;
                        } else if (mApp.getMposHelper().isMposConnected() && !mApp.getMrroHelper().isMrroConnected()) {
                            drawableId = R.drawable.mrro_d_mpos_e;
                        } else {
                            drawableId = R.drawable.mrro_d_mpos_d;
                        }
                        // The menu item takes priority; the image button is used only when the
                        // toolbar menu lacks the item.
                        if (mMrroMposMenuItem != null) {
                            mMrroMposMenuItem.setIcon(drawableId);
                        } else if (mMrroMposMenuImage != null){
                            mMrroMposMenuImage.setImageResource(drawableId);
                        }
                    } else {
                        // Any other nonzero setting: the icon reflects the MRRO connection alone.
                        int drawableId = 0;
                        if (mApp.getMrroHelper().isMrroConnected()) {
                            drawableId = R.drawable.ic_mrro_enable;
                        } else {
                            drawableId = R.drawable.ic_mrro_disable;
                        }
                        if (mMrroMposMenuItem != null) {
                            mMrroMposMenuItem.setIcon(drawableId);
                        } else if (mMrroMposMenuImage != null){
                            mMrroMposMenuImage.setImageResource(drawableId);
                        }
                    }
                } else {
                    // Setting 0 hides whichever control exists, with the menu item taking
                    // priority.
                    if (mMrroMposMenuItem != null) {
                        mMrroMposMenuItem.setVisible(false);
                    } else if (mMrroMposMenuImage != null) {
                        mMrroMposMenuImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        checkMrroIconVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    public void setMposDisconnected() {
        mApp.getMposHelper().setDisconnected();
    }

    protected void deviceSearch() {
        // Setting 1 goes straight to the MRRO flow; other values may offer a choice of device.
        if (mApp.getSettingMrroMpos() == 1) {
            mrroAction();
        } else {
            deviceAction();
        }
    }

    private void deviceAction() {
        // The mode flag is false when getUser_2() returns null.
        boolean isNovaPaySwitch = mApp.getUser_2() != null && mApp.getUser_2().isNovaPayMode();
        // With MRRO not connected and the flag off, the MRRO flow starts directly; otherwise a
        // chooser offers both devices.
        if (!mApp.getMrroHelper().isMrroConnected() && !isNovaPaySwitch) {
            mrroAction();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_device_search, null);
            builder.setNegativeButton(R.string.title_cancel, null);
            builder.setView(view);
            AlertDialog alertDialog = builder.show();
            view.findViewById(R.id.mrro_layout).setOnClickListener(v -> {
                // Each option starts its flow only for a device that is not yet connected; for a
                // connected one a toast is shown and the chooser stays open.
                if (!mApp.getMrroHelper().isMrroConnected()) {
                    mrroAction();
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(this, R.string.title_device_already_connected, Toast.LENGTH_LONG).show();
                }
            });

            view.findViewById(R.id.mpos_layout).setOnClickListener(v -> {
                if (!mApp.getMposHelper().isMposConnected()) {
                    mposAction();
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(this, R.string.title_device_already_connected, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void mrroAction() {
        // Connected and registered today: there is nothing to do but say so.
        if (mApp.getMrroHelper().isMrroConnected()) {
            if (mApp.isMrroRegisteredToday()) {
                Toast.makeText(this, R.string.mrro_connected, Toast.LENGTH_LONG).show();
            } else {
                // Connected but not registered today: registration is redone with the saved serial
                // number, which also rewrites the stored connection time.
                String serialNumber = mApp.getSp().getString("_mrro_serial_number_", "");
                onMrroConnected(serialNumber);
            }
        } else {
            // Not connected now: a device connected earlier today is reconnected by its saved MAC
            // if it is also registered today, or registered again by serial if not; otherwise a
            // search screen opens.
            if (mApp.isMrroConnectedToday()) {
                if (mApp.isMrroRegisteredToday()) {
                    String mrroMac = mApp.getSp().getString("_mrro_mac_address_", "");
                    mApp.getMrroHelper().connectToDevice(this, mrroMac);
                }else {
                    String serialNumber = mApp.getSp().getString("_mrro_serial_number_", "");
                    onMrroConnected(serialNumber);
                }
            } else {
                // The search result comes back under request code 4 with a MAC address, which
                // onActivityResult passes to connectToMrro.
                launchMrroSearch();
            }
        }
    }

    private void mposAction() {
        mApp.getMposHelper().connectToDevice(this);
    }

    private void connectToMrro(String macAddress) {
        // Bluetooth must be usable; otherwise only a toast is shown and no discovery starts.
        if (MrroHelper.isCanInteractWithBluetooth()) {
            mApp.getMrroHelper().discoverBluetoothDevices(this, macAddress);
        } else {
            Toast.makeText(this, R.string.mrro_bluetooth_failure, Toast.LENGTH_LONG).show();
        }
    }

    private void launchMrroSearch() {
        Intent searchMrroActivity = new Intent(this, ScanWithCostActivity.class);
        // The search screen gets the MRRO/mPOS setting value as its mode.
        searchMrroActivity.putExtra("BUNDLE_SEARCH_MODE", mApp.getSettingMrroMpos());
        startActivityForResult(searchMrroActivity, 4);
    }

    @Override
    public void showMessageDialog(final String message) {
        // Posted to the UI thread; unlike showErrorDialog, the message is shown as given, with no
        // fallback for empty text.
        runOnUiThread(() -> {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(message)
                    .setPositiveButton(R.string.title_ok, null);
            alertBuilder.show();
        });
    }

    public void showDeviceConnectionErrorDialogResult(final boolean isMpos) {
        runOnUiThread(() -> {
            View problemActionView = getLayoutInflater().inflate(R.layout.dialog_problem_action, null);
            TextView action1Text = problemActionView.findViewById(R.id.action_1_text);
            TextView action2Text = problemActionView.findViewById(R.id.action_2_text);
            View action1Image = problemActionView.findViewById(R.id.action_1_image);
            // The reset action is bound to the view held in action2Layout and the retry action to
            // action1Image.
            View action2Layout = problemActionView.findViewById(R.id.action_1_layout);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(problemActionView);
            alertDialog.setMessage(isMpos ? R.string.mpos_connection_failure : R.string.mrro_connection_failure);
            alertDialog.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = alertDialog.show();

            action1Text.setText(R.string.device_again);
            // Retry reruns the connection flow for the device that failed and closes the dialog.
            action1Image.setOnClickListener(v -> {
                if (isMpos) {
                    mposAction();
                } else {
                    mrroAction();
                }
                dialog.dismiss();
            });

            action2Text.setText(R.string.device_reset);
            // Reset: for mPOS, Bluetooth is turned off and the saved device data is removed; for
            // MRRO, the device is disconnected and its saved data is removed.
            action2Layout.setOnClickListener(v -> {
                if (isMpos) {
                    mApp.getMposHelper().disableBluetooth();
                    mApp.getMposHelper().removeAllSavedInfo();
                } else {
                    mApp.getMrroHelper().disconnect();
                    mApp.getMrroHelper().removeAllSavedInfo();

                }
                dialog.dismiss();
            });
        });
    }


    public void getServerTime(MrroHelper.OnGetServerTimeListener onGetServerTimeListener) {
        ((RouteBasePresenter)getPresenter()).getServerTime(onGetServerTimeListener);
    }

    protected void updateMrroMposCurrentActivity() {
        // Hands this activity and the presenter's data provider to both device helpers. The mPOS
        // listener routes a connection to onMposConnectedResult and a failure to the error dialog,
        // and ignores progress events.
        mApp.getMrroHelper().setRouteBaseActivity(this, ((RouteBasePresenter)getPresenter()).getDataProvider());
        mApp.getMposHelper().setData(this, ((RouteBasePresenter)getPresenter()).getDataProvider(),
                new MposHelper.OnMposListener() {
                    @Override
                    public void onShowProgressDialog() {

                    }

                    @Override
                    public void onMposConnected() {
                        onMposConnectedResult();
                    }

                    @Override
                    public void onHideProgressDialog() {

                    }

                    @Override
                    public void showDeviceConnectionErrorDialog(boolean isMpos) {
                        showDeviceConnectionErrorDialogResult(isMpos);
                    }
                }, true);
    }

    public boolean isHaveAttachedPhotos(String sentEW) {
        return ((RouteBasePresenter)getPresenter()).isHaveAttachedPhotos(sentEW);
    }

    @Override
    public void showToast(final int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
    }

    protected void printStickersAction() {
        ((RouteBasePresenter) getPresenter()).enableBluetoothIfNeeded();
        if (((RouteBasePresenter) getPresenter()).isPrinterSaved()) {
            showProgressDialog(false);
            ((RouteBasePresenter) getPresenter()).requestRemoteConfig(this, true);
        } else {
            ((RouteBasePresenter) getPresenter()).startZebraDiscovery();
        }
    }

    @Override
    public void onRemoveConfigLoaded(List<RcSticker> removeConfigList) {
        View view = getLayoutInflater().inflate(R.layout.dialog_print_stickers, null);
        LinearLayout layoutContent = view.findViewById(R.id.content_layout);
        // One row per config entry; an empty list gives a dialog with a title and no rows.
        for (RcSticker removeConfig : removeConfigList) {
            View rcStickerRow = getLayoutInflater().inflate(R.layout.row_print_sticker, null);
            TextView titleText = rcStickerRow.findViewById(R.id.name);
            EditText quantityText = rcStickerRow.findViewById(R.id.et);
            View plus = rcStickerRow.findViewById(R.id.plus);
            View minus = rcStickerRow.findViewById(R.id.minus);
            View print = rcStickerRow.findViewById(R.id.btnPrint);

            titleText.setText(removeConfig.getName());
            // Plus caps the count at 10. An empty or non-numeric field counts as 0, so plus turns
            // it into 1.
            plus.setOnClickListener(v -> {
                int currQuantity = parseQuantity(quantityText);
                if (currQuantity < 10) {
                    currQuantity += 1;
                    quantityText.setText(String.valueOf(currQuantity));
                }
            });

            // Minus stops at 1; a field that is blank or at 0 is left as it is.
            minus.setOnClickListener(v -> {
                int currQuantity = parseQuantity(quantityText);
                if (currQuantity > 1) {
                    currQuantity -= 1;
                    quantityText.setText(String.valueOf(currQuantity));
                }
            });

            print.setOnClickListener(v -> {
                int currQuantity = parseQuantity(quantityText);
                // Print accepts 1 to 10 only; a typed 0 or 15 gets a wrong-value toast and no
                // request.
                if (currQuantity > 0 && currQuantity <= 10) {
                    showProgressDialog(false);
                    ((RouteBasePresenter) getPresenter()).requestPrintRcSticker(removeConfig, currQuantity, this);
                } else {
                    Toast.makeText(this, R.string.wrong_value, Toast.LENGTH_LONG).show();
                }
            });
            layoutContent.addView(rcStickerRow);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_print_stickers)
                .setNegativeButton(R.string.cancel, null)
                .setView(view);
        builder.show();
    }

    /**
     * Returns 0 for empty, non-numeric or out-of-int-range text such as 99999999999, and the print
     * check rejects 0.
     */
    private int parseQuantity(EditText quantityText) {
        try {
            return Integer.parseInt(quantityText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onZebraError() {
        // No dialog is shown once the activity is finishing or destroyed, because its window may
        // already be gone.
        if (!isDestroyed() && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_zebra_printer)
                    .setPositiveButton(R.string.title_ok, null);
            builder.show();
        }
    }

}
