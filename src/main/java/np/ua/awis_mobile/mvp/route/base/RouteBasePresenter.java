/*
 * Shared presenter logic for route screens that act on the task set returned by
 * getTasksToOperate(). It moves delivery and picking tasks to done, cancelled or inbox state in
 * the local database, records which costs are linked to picking tasks, and closes express
 * waybills. A paid close runs as a callback chain: doInitCloseExpressWaybills, paymentEWallet,
 * printMrroCheque and doPrintMrroCheque, documentPayment, then processCloseExpressWaybills and
 * closeExpressWayBills, which saves CompletedTask rows and calls moveTasksToComplete. The steps
 * hand data to each other through fields such as mTaskList, mDeliveryConfirmation, the mini-POS
 * card fields and the saved sums, so their setters must run first. It also uploads attached photos
 * one at a time, registers payment, printer and fiscal devices, reads remote config and prints
 * downloaded stickers; most work subscribes on the io scheduler and delivers on the main thread.
 */
package np.ua.awis_mobile.mvp.route.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mpos.MposHelper;
import np.ua.awis_mobile.external_devices.mrro.MrroHelper;
import np.ua.awis_mobile.external_devices.zebra.OnZebraListener;
import np.ua.awis_mobile.external_devices.zebra.ZebraHelper;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.mvp.route.main.RouteView;
import np.ua.awis_mobile.mvp.route.photo.PhotoData;
import np.ua.awis_mobile.mvp.route.problem_task.ProblemTaskFragment;
import np.ua.awis_mobile.mvp.signature.SignaturePresenter;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PaymentResponse;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPayment;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPaymentDate;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPaymentDetail;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.MobileFixateResponse;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.PaymentEWallet;
import np.ua.awis_mobile.network.model.document.tms.DocumentToLink;
import np.ua.awis_mobile.network.model.model_util.MobileDeviceFixate;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.network.model.remote_config.RcSticker;
import np.ua.awis_mobile.storage.db.AttachedPhotoDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.storage.model.AttachedPhoto;
import np.ua.awis_mobile.storage.model.CompletedTask;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.PaymentSumCalculator;
import np.ua.awis_mobile.util.RcFileHelper;
import np.ua.awis_mobile.util.photo.ImageUtils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.models.Transaction;
import ua.tallerex.dio.minipos.models.Reversal;

/**
 * Generic over the concrete view type V. As the OnZebraListener passed to mZebraHelper in the
 * constructor, it receives that helper's callbacks through onPrinterSelecting, onRegisterPrinter
 * and onZebraError at the bottom of the class.
 */
public abstract class RouteBasePresenter<V extends RouteBaseView> extends BaseMvpPresenter<V>
        implements RouteBasePresenterContract, OnZebraListener {
    /**
     * Application object used for string resources, settings flags and the mini-POS and fiscal
     * register helpers returned by getMposHelper() and getMrroHelper().
     */
    protected final Application mApp;
    /**
     * Created in the constructor with the activity, the app's preferences and this presenter as
     * listener; sticker printing and printer registration go through it.
     */
    protected ZebraHelper mZebraHelper;

    /**
     * Field injection fills these members after the constructor has returned, so the constructor
     * uses only its own arguments and never touches them.
     */
    @Inject
    public CommonRepository mDataProvider;

    @Inject
    public DataBaseRepository mDbProvider;
    @Inject
    public ProblemSyncDataSource problemSyncDataSource;

    @Inject
    public TaskRequestForTransportationRepository requestForTransportationDataSource;

    @Inject
    protected SharedPreferences mSharedPreferences;
    /**
     * Obtained from the application in the constructor; photo records saved here are marked
     * "STATUS_DELIVERED" or "STATUS_ERROR" by uploadImage, and those status strings are what the
     * delivery-confirmation checks search for.
     */
    private AttachedPhotoDataSource mAttachedPhotoDataSource;
    /**
     * Picking task whose linked-cost answer is being collected. proposeScanCost and setTaskToLink
     * set it, addNotWantScanThat reads it, and removeFromLinkedDocuments clears it.
     */
    private Task mTaskToLink;
    /**
     * Holds subscriptions started by initProcessedToCompleted, getDataToShowCalculation and
     * linkDocuments. After detachView unsubscribes it, an RxJava 1 CompositeSubscription
     * unsubscribes anything added later at once, so those flows deliver nothing once the view is
     * gone.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Task id to the costs linked to that picking task. A key with an empty list means the task
     * was answered without scanning, so the presence of a key, not the list content, marks a task
     * as answered.
     */
    private Map<String, List<TaskCost>> mLinkedDocuments = new HashMap<>();
    @Inject
    EReceiptHelper mEReceiptHelper;
    /**
     * Listener supplied by doInitCloseExpressWaybills; doPrintMrroCheque notifies it after a
     * printed cheque, and closeExpressWayBills notifies it after a successful close and then sets
     * it to null.
     */
    private ProblemTaskFragment.OnActionSuccessListener mOnActionSuccessListener;
    /**
     * Stored by doInitCloseExpressWaybills and doPrintMrroCheque so the later asynchronous steps,
     * printMrroCheque and documentPayment, can pass it on to processCloseExpressWaybills.
     */
    private DeliveryConfirmation mDeliveryConfirmation;
    private boolean mIsPaymentConfirmation;
    private List<AttachedPhoto> mAttachedPhotoList;
    /**
     * Temporary download target for sticker images, created in loadRcSticker before each Firebase
     * Storage download.
     */
    private File localFile;

    /**
     * Saved by checkDeliveryConfirmation and later written into the MassExpressWaybill by
     * closeExpressWayBills, so that check has to run before the close for the value to be set.
     */
    protected String mIdentificationType;
    /**
     * Single-task list rebuilt by doInitCloseExpressWaybills and doPrintMrroCheque;
     * documentPayment passes it to processCloseExpressWaybills in both its success and error
     * callbacks.
     */
    private List<Task> mTaskList;
    /**
     * Photos picked on the attach screen; each PhotoData carries a selected flag, and only
     * selected entries are saved and uploaded by startUpload.
     */
    private final List<PhotoData> mCurrentAttachedDocumentsList = new ArrayList<>();
    /**
     * City or settlement ids read from the remote config key "disable_creation_ew_check"; cleared
     * and refilled on each remote config load, then checked by checkEwCreateEnable.
     */
    private List<String> mDisabledEwCreateCityRefIdList = new ArrayList<>();

    /**
     * Card number, transaction number and terminal number from the mini-POS, set by
     * setMiniPosInfo. paymentEWallet and documentPayment put them into card-payment requests, and
     * documentPayment sets all three back to null after building its request.
     */
    protected String mNumberOfPaymentCard;
    protected String mTransactionNumber;
    protected String mTerminalNumber;
    /**
     * Stays null until initTaskTimeIntervals parses at least one interval from preferences.
     */
    protected ArrayList<PredictTimeInterval> mPredictIntervalList;

    /**
     * Recomputed only by checkPredictMode; the button and completion getters below read it, so
     * they reflect the database as of the last check.
     */
    private PredictMode mCurrentPredictMode = PredictMode.EMPTY;
    /**
     * When mIsSavedSum is true, closeExpressWayBills takes the service, storage and other sums and
     * the payment-control flag from these fields instead of computing them with
     * PaymentSumCalculator.
     */
    private boolean mIsSavedSum;
    private float mServiceSum;
    private float mStorageSum;
    private float mOtherSum;
    private boolean mIsPaymentControl;

    /**
     * Needs an Activity because mZebraHelper works with it; the injected repositories are not
     * available yet here.
     */
    public RouteBasePresenter(Application app, Activity activity) {
        mApp = app;
        mAttachedPhotoDataSource = AttachedPhotoDataSource.getInstance(app);
        mZebraHelper = new ZebraHelper(activity, app.getSp(), this);
    }

    public boolean isPrinterSaved() {
        return mZebraHelper.isPrinterSaved();
    }

    public void enableBluetoothIfNeeded() {
        mZebraHelper.checkIsBluetoothEnable();
    }

    public void startZebraDiscovery() {
        mZebraHelper.startDiscovery();
    }

    /**
     * Parses the JSON array stored under "TIME_INTERVALS_JSON_" with Gson, one element at a time.
     * If a JSONException stops the loop midway, the intervals parsed so far are still kept. An
     * empty or missing string, or an array with no elements, leaves mPredictIntervalList as it
     * was, so an earlier list survives.
     */
    protected void initTaskTimeIntervals() {
        Gson gson = new Gson();
        ArrayList<PredictTimeInterval> timeIntervals = new ArrayList<>();
        try {
            String timeIntervalsJSON = mSharedPreferences.getString("TIME_INTERVALS_JSON_", "");
            if (!TextUtils.isEmpty(timeIntervalsJSON)) {
                JSONArray array = new JSONArray(timeIntervalsJSON);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PredictTimeInterval predictTimeInterval = gson.fromJson(object.toString(), PredictTimeInterval.class);
                    timeIntervals.add(predictTimeInterval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (timeIntervals.size() > 0) {
            mPredictIntervalList = timeIntervals;
        }
    }

    public ArrayList<PredictTimeInterval> getPredictIntervalList() {
        return mPredictIntervalList;
    }

    /**
     * Decides from the group of the first task only. An empty list gives true, a group missing
     * from the database gives true after an error log, and otherwise the result is true exactly
     * when that group is not planned.
     */
    boolean isGroupCanBeMovedToPending(List<Task> taskList) {
        boolean canBeMoved = true;
        if (taskList.size() > 0) {
            TaskGroup taskGroup = mDbProvider.getGroupByID(taskList.get(0).getGroupId());
            if (taskGroup != null) {
                canBeMoved = !taskGroup.isPlanned();
            } else {
                Log.e(TAG, "taskGroup == null"
                        + "|groupId:"
                        + taskList.get(0).getGroupId());
            }
        }
        return canBeMoved;
    }

    /**
     * Decision tree over the database: pending groups give PENDING_EXIST; otherwise no processed
     * task gives EMPTY; processed tasks with no non-planned group give ALL_PROCESSED_ALL_PLANNED.
     * With non-planned groups, any planned group gives ALL_PROCESSED_SOME_PLANNED, else
     * ALL_PROCESSED. Example: no pending groups, processed tasks present, one non-planned and one
     * planned group gives ALL_PROCESSED_SOME_PLANNED.
     */
    public void checkPredictMode() {
        if (mDbProvider.isPendingGroupsExist()) {
            mCurrentPredictMode = PredictMode.PENDING_EXIST;
        } else {
            if (mDbProvider.isProcessedTaskExist()) {
                if (mDbProvider.isNotPlannedGroupsExist()) {
                    mCurrentPredictMode = mDbProvider.isPlannedGroupsExist() ? PredictMode.ALL_PROCESSED_SOME_PLANNED : PredictMode.ALL_PROCESSED;
                } else {
                    mCurrentPredictMode = PredictMode.ALL_PROCESSED_ALL_PLANNED;
                }
            } else {
                mCurrentPredictMode = PredictMode.EMPTY;
            }
        }
    }

    /**
     * PENDING_EXIST maps to the not-all-tasks-planned message; each other mode, EMPTY included,
     * maps to the shift variant.
     */
    public int getPredictErrorMessage() {
        return mCurrentPredictMode == PredictMode.PENDING_EXIST ? R.string.not_all_tasks_planned : R.string.not_all_tasks_planned_shift;
    }

    public PredictMode getCurrentPredictMode() {
        return mCurrentPredictMode;
    }

    /**
     * Completion is allowed in ALL_PROCESSED_ALL_PLANNED mode alone, so checkPredictMode must run
     * before this is asked.
     */
    public boolean isCanCompleteTasks() {
        return mCurrentPredictMode == PredictMode.ALL_PROCESSED_ALL_PLANNED;
    }

    /**
     * The start/continue shift button shows in ALL_PROCESSED and ALL_PROCESSED_SOME_PLANNED; the
     * next method picks continue mode for the second of these.
     */
    public boolean isStartContinueShiftButtonVisible() {
        return mCurrentPredictMode == PredictMode.ALL_PROCESSED || mCurrentPredictMode == PredictMode.ALL_PROCESSED_SOME_PLANNED;
    }

    public boolean isStartContinueShiftButtonModeContinue() {
        return mCurrentPredictMode == PredictMode.ALL_PROCESSED_SOME_PLANNED;
    }

    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    Map<String, List<TaskCost>> getLinkedDocuments() {
        return mLinkedDocuments;
    }

    /**
     * Replaces the map reference instead of merging, so entries recorded earlier are dropped
     * unless the new map holds them.
     */
    void setLinkedDocuments(Map<String, List<TaskCost>> linkedDocuments) {
        mLinkedDocuments = linkedDocuments;
    }

    public void setOnActionSuccessListener(ProblemTaskFragment.OnActionSuccessListener onActionSuccessListener) {
        mOnActionSuccessListener = onActionSuccessListener;
    }

    public void removeOnActionSuccessListener() {
        mOnActionSuccessListener = null;
    }

    public Task getTaskToLink() {
        return mTaskToLink;
    }

    public void setTaskToLink(Task taskToLink) {
        mTaskToLink = taskToLink;
    }

    /**
     * Unsubscribing the composite stops pending work that was added to it; subscriptions not added
     * to it, such as those in moveToComplete, are left running.
     */
    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Reads the error body text through CommonRepository, parses it as JSON and returns its
     * "error" string. Any exception, including a body that is not JSON or has no "error" key,
     * yields an empty string.
     */
    protected String getErrorMessageFromResponse(Response<ResponseBody> response) {
        try {
            JSONObject object = new JSONObject(CommonRepository.getErrorResponse(response));
            return object.getString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void initProcessedToCompleted() {
        // Picking tasks are fetched, extended with their additional tasks and checked before any
        // linking or calculation starts; the checks look at the cost of the first task in the list
        // only.
        mCompositeSubscription.add(
                getPickingTasks()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pickingTaskList -> {
                            if (pickingTaskList.size() > 0) {
                                pickingTaskList = addAdditionalTasksToListIfNeeded(pickingTaskList);
                                if (pickingTaskList.size() > 0) {

                                    Task task = pickingTaskList.get(0);

                                    TaskCost taskCost = mDbProvider.getCostByDocumentNumber(task.getDocumentNumber());
                                    if (taskCost != null) {
                                        List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(taskCost.getDocumentRefId());
                                        boolean paymentConfirmation = taskCost.isPaymentConfirmation() || findIsPaymentConfirmation(additionalTaskCostList);
                                        // A task needing payment confirmation, with setting value
                                        // 1 and not a V3 postomat, needs a connected fiscal
                                        // register; when none is connected, the view is told and
                                        // the whole flow stops.
                                        if (paymentConfirmation && mApp.getSettingMrroMpos() == 1 && !task.isPostomatV3()) {
                                            if (!mApp.getMrroHelper().isMrroConnected()) {
                                                if (getView() != null && isViewAttached()) {
                                                    getView().onMrroUserAndNotConnected();
                                                }
                                                return;
                                            }
                                        }
                                    } else {
                                        if (getView() != null && isViewAttached()) {
                                            getView().showError(mApp.getString(R.string.task_cost_is_null, task.getDocumentNumber()));
                                        }
                                        return;
                                    }
                                }
                            }
                            // An empty picking list has no unanswered task, so it goes straight to
                            // sumTasksForCalculation.
                            if (isPickingTaskWithoutUserAnswer(pickingTaskList)) {
                                proposeScanCost(pickingTaskList);
                            } else {
                                sumTasksForCalculation();
                            }
                        }));
    }

    /**
     * Records an empty answer for the first unanswered task through addNotWantScanThat, which
     * re-runs initProcessedToCompleted. With unanswered tasks A and B: A gets an empty list, the
     * flow re-runs, B gets one, and the third pass finds none left and calls
     * sumTasksForCalculation.
     */
    void proposeScanCost(List<Task> pickingTaskList) {
        for (Task task : pickingTaskList) {
            if (!isTaskInLinkedDocuments(task)) {
                mTaskToLink = task;
                addNotWantScanThat();
                return;
            }
        }
    }

    /**
     * True when at least one picking task has no key in mLinkedDocuments; an empty list gives
     * false.
     */
    boolean isPickingTaskWithoutUserAnswer(List<Task> pickingTaskList) {
        for (Task task : pickingTaskList) {
            if (!isTaskInLinkedDocuments(task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads task and cost pairs for the ids and checks each task id against the problem-sync
     * tasks. The flag passed to showCalculation is true unless the result is non-empty and every
     * task is in problem sync. Example: three pairs with two synced gives true; an empty result
     * also gives true.
     */
    void getDataToShowCalculation(ArrayList<String> taskIdList) {
        mCompositeSubscription.add(
                mDbProvider.getTasksWithCostWithoutPicking(taskIdList)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (isViewAttached()) {
                                boolean isTasksSynced;
                                List<Boolean> syncInfoList = new ArrayList<>();
                                List<Task> syncedTasks = mDbProvider.getProblemSyncTasks();
                                for (Pair<Task, TaskCost> pair : result) {
                                    boolean isTaskSync = false;
                                    for (Task task : syncedTasks) {
                                        if (task.getTaskId().equals(pair.first.getTaskId())) {
                                            isTaskSync = true;
                                            break;
                                        }
                                    }
                                    syncInfoList.add(isTaskSync);
                                }
                                // Starting from false on an empty list keeps an empty result from
                                // counting as fully synced.
                                isTasksSynced = syncInfoList.size() != 0;
                                for (Boolean isSync : syncInfoList) {
                                    if (!isSync) {
                                        isTasksSynced = false;
                                        break;
                                    }
                                }
                                ((RouteBaseView) mView).showCalculation(result, !isTasksSynced, taskIdList);
                            }
                        }));
    }

    /**
     * Shows the scanner for mTaskToLink, so that field must be set before the call.
     */
    @Override
    public void scanCostToTask() {
        if (isViewAttached()) {
            mView.showScanner(mTaskToLink, false);
        }
    }

    /**
     * First clears the task's existing links, then saves the new costs locally and sends them to
     * the server as DocumentToLink items, each stamped with the current time. The server call is
     * keyed by the first cost's task id. Observable.zip needs both the save and the upload to
     * emit, and an error from either reaches handleError. An empty list only clears.
     */
    @Override
    public void linkDocuments(Task task, List<TaskCost> linkedCosts, boolean isScannedByMc) {
        mCompositeSubscription.add(
                mDbProvider.clearLinkedDocuments(task).toObservable()
                        .flatMap(result -> {
                            List<DocumentToLink> documentToLinkList = new ArrayList<>();
                            for (TaskCost cost : linkedCosts) {
                                documentToLinkList.add(DocumentToLink.convertToDocumentToLink(cost, new Date()));
                            }
                            if (linkedCosts.size() == 0) {
                                return Observable.just(true);
                            } else {
                                return Observable.zip(
                                        mDbProvider.saveListCost(linkedCosts),
                                        mDataProvider.putLinkedDocuments(linkedCosts.get(0).getTaskID(), documentToLinkList).toObservable(),
                                        (cost, dtl) -> true);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(completed -> {
                            ((RouteBaseView) mView).doAction(RouteBaseView.Action.DocumentLink);
                        }, this::handleError));
    }

    /**
     * With no delivering tasks it completes straight away. Otherwise it collects document numbers,
     * paired return documents and flags, then either completes post-office deliveries without a
     * dialog or shows the close dialog. The dialog receives two flags from sum: sum >= 15000 and
     * sum > 0.
     */
    @Override
    public void moveToComplete(float sum) {
        getDeliveringTasks().subscribe(deliveringTaskList -> {
            if (deliveringTaskList.size() > 0) {
                deliveringTaskList = addAdditionalTasksToListIfNeeded(deliveringTaskList);
                boolean isPostOffice = false;
                boolean hasPaymentConfirmation = false;

                StringBuilder documentNumbers = new StringBuilder();
                Task task = deliveringTaskList.get(0);

                // Every id goes into taskIds, even when the task's cost is missing and the loop
                // continues past the flag checks.
                String[] taskIds = new String[deliveringTaskList.size()];
                for (int i = 0; i < deliveringTaskList.size(); i++) {
                    Task deliveringTask = deliveringTaskList.get(i);
                    taskIds[i] = deliveringTask.getTaskId();

                    // Builds a comma-separated list that includes paired return documents. Tasks
                    // T1, with paired R1, and T2 give "T1, " then "T1, R1, " and finally "T1, R1,
                    // T2"; the endsWith check stops a doubled separator before the paired number.
                    documentNumbers.append(deliveringTask.getDocumentNumber());
                    if (i < deliveringTaskList.size() - 1) {
                        documentNumbers.append(", ");
                    }

                    TaskCost taskCost = mDbProvider.getCostByDocumentNumber(deliveringTask.getDocumentNumber());
                    if (taskCost == null) {
                        Log.e(TAG, "moveToComplete;taskCost==null,task.getDocumentNumber:"
                                + deliveringTask.getDocumentNumber());
                        continue;
                    }
                    if (taskCost.getPairedTaskCostDocumentNumberList().size() > 0) {
                        for (String cargoReturnDocumentNumber : taskCost.getPairedTaskCostDocumentNumberList()) {
                            TaskCost cargoReturnTaskCost = mDbProvider.getCostByDocumentNumber(cargoReturnDocumentNumber);
                            if (cargoReturnTaskCost != null) {
                                if (!documentNumbers.toString().endsWith(", ")) {
                                    documentNumbers.append(", ");
                                }
                                documentNumbers.append(cargoReturnTaskCost.getDocumentNumber());
                                if (i < deliveringTaskList.size() - 1) {
                                    documentNumbers.append(", ");
                                }
                            } else {
                                Log.e(TAG, "cargoReturnTaskCost == null"
                                        + ";id:"
                                        + cargoReturnDocumentNumber);
                            }
                        }
                    }
                    // Once set, these flags stay true: one post-office delivery whose cost is its
                    // own primary waybill, meaning primary ref id equals document ref id, is
                    // enough, as is one cost with payment confirmation.
                    if (!isPostOffice) {
                        isPostOffice = deliveringTask.isDeliveryPostOffice() && taskCost.getPrimaryEwRefId().equals(taskCost.getDocumentRefId());
                    }
                    if (!hasPaymentConfirmation) {
                        hasPaymentConfirmation = taskCost.isPaymentConfirmation();
                    }
                }
                if (isPostOffice) {
                    changeTasksToComplete(true, true);
                } else {
                    // Not showing the dialog while one is already visible keeps a repeated call
                    // from opening a second copy.
                    if (isViewAttached() && !getView().isCloseDialogVisible()) {
                        getView().showCloseDialog(
                                task.getContactName(),
                                task.getPhone(),
                                documentNumbers.toString(),
                                taskIds,
                                hasPaymentConfirmation,
                                sum >= 15000f,
                                sum > 0,
                                "");
                    }
                }
            } else {
                changeTasksToComplete(true, true);
            }
        });
    }

    /**
     * Runs again on the current task set, so whatever getTasksToOperate returns at this moment is
     * what gets completed.
     */
    private void changeTasksToComplete(boolean needRemoveSync, boolean showDoAction) {
        getTasksToOperate().subscribe(tasks -> moveTasksToComplete(tasks, needRemoveSync, showDoAction), this::handleError);
    }

    /**
     * Extends the list with additional tasks before moving them to done, so related waybills
     * finish together. After the move it deletes their problem-sync entries when asked and drops
     * their linked-document keys; the view update follows only when showDoAction is set and a view
     * is attached.
     */
    private void moveTasksToComplete(List<Task> tasks, boolean needRemoveSync, boolean showDoAction) {
        List<Task> allTasks = addAdditionalTasksToListIfNeeded(tasks);
        mDbProvider.moveTasksToDone(allTasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(completed -> {
                    if (needRemoveSync) {
                        for (Task removedTask : allTasks) {
                            problemSyncDataSource.deleteProblemSync(ProblemSync
                                    .getMassExpressWaybillProblemSyncUniqueId(removedTask.getTaskId()));
                        }
                    }
                    removeFromLinkedDoc(allTasks);
                    if (isViewAttached() && showDoAction) {
                        mView.startTaskService();
                        mView.doAction(RouteBaseView.Action.Complete);
                        updateView();
                    }
                }, this::handleError);
    }

    /**
     * Callback for a finished link: it records the linked costs for the task, then compares the
     * number of picking tasks with the number of map keys. Example: two picking tasks and two keys
     * go to sumTasksForCalculation; fewer keys re-run initProcessedToCompleted to handle the next
     * task.
     */
    Action1<Boolean> actionCalculation(Task task, List<TaskCost> linkedCosts) {
        return completed -> {
            ((RouteBaseView) mView).doAction(RouteBaseView.Action.DocumentLink);
            mLinkedDocuments.put(task.getTaskId(), linkedCosts);

            getPickingTasks().subscribe(pickingTaskList -> {
                if (pickingTaskList.size() == mLinkedDocuments.size()) {
                    sumTasksForCalculation();
                } else {
                    initProcessedToCompleted();
                }
            });
        };
    }

    /**
     * Builds the id list as each task's id followed by the task ids of its linked costs, then
     * checks payment needs for the first id before loading calculation data. An exception thrown
     * here in onNext is routed by RxJava 1 to the error callback, handleError.
     */
    void sumTasksForCalculation() {
        getTasksToOperate().subscribe(tasks -> {
            tasks = addAdditionalTasksToListIfNeeded(tasks);
            ArrayList<String> taskIdList = new ArrayList<>();

            for (Task task : tasks) {
                taskIdList.add(task.getTaskId());
                if (isTaskInLinkedDocuments(task)) {
                    for (TaskCost cost : mLinkedDocuments.get(task.getTaskId())) {
                        taskIdList.add(cost.getTaskID());
                    }
                }
            }
            if (taskIdList.size() > 0) {
                boolean showSurcharge = false;
                Task primaryTask = mDbProvider.getTaskByIdWithoutException(taskIdList.get(0));
                // The fallback lookup strips underscores, so an id such as "abc_" is looked up as
                // "abc". It is accepted only when that task's cost has owner document type
                // "AdditionalDelivery"; in every other case an exception ends the flow.
                if (primaryTask == null || primaryTask.getDocumentNumber() == null) {
                    primaryTask = mDbProvider.getTaskByIdWithoutException(taskIdList.get(0).replaceAll("_", ""));
                    if (primaryTask != null) {
                        TaskCost primaryTaskCost = mDbProvider.getCostByTask(primaryTask.getDocumentNumber());
                        if (primaryTaskCost != null) {
                            showSurcharge = primaryTaskCost.getOwnerDocumentType().equals("AdditionalDelivery");

                        }
                    }
                    if (!showSurcharge) {
                        throw new NullPointerException("Завдання відмінено. Заборонено закривати ЕН");
                    }
                }
                TaskCost primaryTaskCost = mDbProvider.getCostByDocumentNumber(primaryTask.getDocumentNumber());
                List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(primaryTaskCost.getDocumentRefId());
                double sum = PaymentSumCalculator.getFinalPrice(primaryTaskCost, additionalTaskCostList, mApp.getApplicationContext());
                boolean paymentConfirmation = primaryTaskCost.isPaymentConfirmation() || findIsPaymentConfirmation(additionalTaskCostList);
                // Same fiscal register gate as in initProcessedToCompleted, but here it applies
                // only when the final price, cost plus additional costs, is above zero.
                if (paymentConfirmation && mApp.getSettingMrroMpos() == 1 && sum > 0 && !primaryTask.isPostomatV3()) {
                    if (!mApp.getMrroHelper().isMrroConnected()) {
                        if (getView() != null && isViewAttached()) {
                            getView().onMrroUserAndNotConnected();
                        }
                        return;
                    }
                }
            }
            // Also reached with an empty id list, so the calculation view is opened even when
            // there are no tasks.
            getDataToShowCalculation(taskIdList);
        }, this::handleError);
    }

    /**
     * True if any additional cost requires payment confirmation; an empty list gives false.
     */
    private boolean findIsPaymentConfirmation(List<TaskCost> additionalTaskCostList) {
        for (TaskCost taskCost : additionalTaskCostList) {
            if (taskCost.isPaymentConfirmation()){
                return true;
            }
        }
        return false;
    }

    private boolean isTaskInLinkedDocuments(Task task) {
        return mLinkedDocuments.containsKey(task.getTaskId());
    }

    /**
     * Prepares the cancel dialog for the current task set plus its additional tasks. The flag
     * passed as isPosg is true when the first task's status differs from PENDING, and the numbers
     * are joined with ", ". An empty task set only refreshes the view.
     */
    @Override
    public void initToCancel() {
        getTasksToOperate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    if (taskList.size() > 0) {
                        taskList = addAdditionalTasksToListIfNeeded(taskList);
                        Task task = taskList.get(0);
                        if (isViewAttached()) {
                            boolean isPosg = !task.getStatus().equals(PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId());
                            StringBuilder documentNumbers = new StringBuilder();
                            for (int i = 0; i < taskList.size(); i++) {
                                Task currentTask = taskList.get(i);
                                documentNumbers.append(currentTask.getDocumentNumber());
                                if (i < taskList.size() - 1) {
                                    documentNumbers.append(", ");
                                }
                            }
                            ((RouteBaseView) mView).showChooseReasonCancel(taskList, isPosg, task.getType(), documentNumbers.toString());
                        }
                    } else {
                        updateView();
                    }
                });
    }

    /**
     * For each primary waybill task, loads the tasks behind its additional costs and appends those
     * whose task id is not yet in the list. It changes and returns the same list object it was
     * given, so the argument must be modifiable and callers see the extra tasks too.
     */
    public List<Task> addAdditionalTasksToListIfNeeded(List<Task> taskList) {
        List<Task> additionalTasksForUpdate = new ArrayList<>();
        for (Task task : taskList) {
            if (task.isPrimaryEw()) {
                List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(task.getDocumentRef());
                for (TaskCost taskCost : additionalTaskCostList) {
                    Task additionalTask = mDbProvider.getTaskByIdWithoutException(taskCost.getTaskID());
                    if (additionalTask != null) {
                        additionalTasksForUpdate.add(additionalTask);
                    }
                }
            }
        }
        List<Task> additionalTasksToAdd = new ArrayList<>();
        for (Task additionalTaskForUpdate : additionalTasksForUpdate) {
            boolean isExist = false;
            for (Task taskForUpdate : taskList) {
                if (taskForUpdate.getTaskId().equals(additionalTaskForUpdate.getTaskId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                additionalTasksToAdd.add(additionalTaskForUpdate);
            }
        }
        taskList.addAll(additionalTasksToAdd);
        return taskList;
    }

    /**
     * Starts at index 0, so an empty list fails on the first get; the list must hold at least one
     * ref.
     */
    public void startEwPrinting(List<String> taskRefList) {
        requestPrintEwData(taskRefList, 0);
    }

    /**
     * Prints one waybill at a time and recurses to the next index after each success, so the
     * prints come out in list order. A print exception closes the non-fiscal receipt and stops the
     * chain; a request error also stops it. Example: with three refs and a failure on the second,
     * the third is never requested.
     */
    private void requestPrintEwData(List<String> taskRefList, int index) {
        String taskRef = taskRefList.get(index);
        Task deliveringTask = mDbProvider.getTaskByDocumentRef(taskRef);
        boolean isDelivery;
        // The delivery flag comes from the local task type; a ref with no local task is requested
        // as not a delivery.
        if (deliveringTask != null) {
            isDelivery = deliveringTask.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
        } else {
            isDelivery = false;
        }
        mDataProvider.getEwPrintData(taskRefList.get(index), isDelivery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ewPrintData -> {
                    try {
                        mApp.getMrroHelper().printNotFiscalEw(ewPrintData);
                    } catch (Exception e) {
                        mApp.getMrroHelper().closeNonFiscalReceipt();
                        if (getView() != null && isViewAttached()) {
                            getView().onEwPrintPrinterError();
                        }
                        e.printStackTrace();
                        return;
                    }
                    if (index + 1 < taskRefList.size()) {
                        requestPrintEwData(taskRefList, index + 1);
                    } else {
                        if (getView() != null && isViewAttached()) {
                            getView().onEwPrintSuccess();
                        }
                    }
                }, error -> {
                    error.printStackTrace();
                    if (getView() != null && isViewAttached()) {
                        getView().onEwPrintRequestError();
                    }
                });
    }

    /**
     * Filters by the PICKING type id; the returned list is a new list, so changing it does not
     * touch the source.
     */
    @Override
    public Single<List<Task>> getPickingTasks() {
        return getTasksToOperate().flatMap(taskList -> {
            List<Task> pickingTaskList = new ArrayList<>();
            for (Task task : taskList) {
                if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId())) {
                    pickingTaskList.add(task);
                }
            }
            return Single.just(pickingTaskList);
        });
    }

    @Override
    public Single<List<Task>> getDeliveringTasks() {
        return getTasksToOperate().flatMap(taskList -> {
            List<Task> deliveringTaskList = new ArrayList<>();
            for (Task task : taskList) {
                if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                    deliveringTaskList.add(task);
                }
            }
            return Single.just(deliveringTaskList);
        });
    }

    /**
     * Cancels only the tasks of the given type, after adding additional tasks, and deletes their
     * problem-sync entries. The inner Observable emits true when some tasks were left out.
     * Example: two delivering and one picking task cancelled as delivering give 3 - 2 = 1, so
     * initToCancel runs again; otherwise the cancel finishes.
     */
    public void moveToCancel(String type, String reason) {
        getTasksToOperate().map(taskList -> {
            List<Task> taskForUpdate = new ArrayList<>();
            taskList = addAdditionalTasksToListIfNeeded(taskList);
            for (Task task : taskList) {
                if (task.getType().equals(type)) {
                    taskForUpdate.add(task);
                    removeFromProblemSync(task.getTaskId());
                }
            }
            return Pair.create(taskList, taskForUpdate);
        }).map(result -> Observable.combineLatest(mDbProvider
                        .moveTasksToCancel(result.second, reason)
                        .toObservable(),
                Observable.just(result.first.size() - result.second.size()),
                (bool, count) -> {
                    // Linked-document keys are dropped only for the tasks actually cancelled.
                    removeFromLinkedDoc(result.second);
                    return Math.abs(count) > 0;
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSomeTasksSkipped -> isSomeTasksSkipped.subscribe(res -> {
                    // The prediction mode is refreshed before the view hears that groups changed,
                    // so its getters match the new state.
                    checkPredictMode();
                    if (getView() != null && isViewAttached()) {
                        getView().onTaskGroupChanged();
                    }
                    if (res) {
                        initToCancel();
                    } else {
                        if (isViewAttached()) {
                            mView.startTaskService();
                            mView.doAction(RouteBaseView.Action.Cancel);
                            updateView();
                        }
                    }
                }));
    }

    /**
     * Removing an absent key does nothing, so tasks that were never linked are fine here.
     */
    void removeFromLinkedDoc(List<Task> taskList) {
        for (Task task : taskList) {
            mLinkedDocuments.remove(task.getTaskId());
        }
    }

    /**
     * Moves the current tasks and their additional tasks to the inbox, then has the database
     * assign a group to unassigned tasks before the view is updated. When isProblem is set, no
     * Cancel action is shown; updateView is called outside the view check.
     */
    @Override
    public void moveToInbox(boolean isProblem) {
        getTasksToOperate()
                .flatMap(taskList -> {
                    taskList = addAdditionalTasksToListIfNeeded(taskList);
                    return mDbProvider.moveTasksToInbox(taskList);
                })
                .flatMap(moved -> mDbProvider.setGroupForUnassignedTask())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moved -> {
                    if (getView() != null && isViewAttached()) {
                        checkPredictMode();
                        getView().onTaskGroupChanged();
                        mView.startTaskService();
                        if (!isProblem) {
                            mView.doAction(RouteBaseView.Action.Cancel);
                        }
                    }
                    updateView();
                });
    }

    private void ewClosedSuccessful() {
        dismissProgressDialog();
        if (isViewAttached()) {
            mView.showSuccessMessage(R.string.msg_ew_success_closed);
        }
    }

    /**
     * For each current task, serializes the close request with Gson and cuts its "Documents" array
     * down to the entry whose "name" matches the task's document number, so each ProblemSync
     * stores a one-document request keyed by task id. On a JSONException the full payload is
     * stored.
     */
    private void addToProblemSync(MassExpressWaybill closeData) {
        getTasksToOperate().subscribe(tasks -> {
            Observable.from(tasks).subscribe(task -> {
                String closeJsonData = new Gson().toJson(closeData);
                try {
                    JSONObject jsonObject = new JSONObject(closeJsonData);
                    JSONArray jsonArray = jsonObject.getJSONArray("Documents");
                    JSONObject jsonObjectFree = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json.getString("name").equals(task.getDocumentNumber())) {
                            jsonObjectFree = json;
                            break;
                        }
                    }
                    JSONArray jsonArrayOneInstance = new JSONArray();
                    jsonArrayOneInstance.put(jsonObjectFree);
                    jsonObject.put("Documents", jsonArrayOneInstance);
                    closeJsonData = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ProblemSync problemSync = ProblemSync.createMassExpressWaybillProblemSync(
                        task.getTaskId(),
                        closeJsonData);
                problemSyncDataSource.saveProblemSync(problemSync);
            });
        });
    }

    private void removeFromProblemSync(String taskId) {
        problemSyncDataSource.deleteProblemSync(ProblemSync.getMassExpressWaybillProblemSyncUniqueId(taskId));
    }

    /**
     * Deletes the problem-sync entry of every current task; flatMap here is only a way to loop,
     * and the stream result is not used.
     */
    private void removeFromProblemSync() {
        getTasksToOperate().subscribe(tasks -> Observable.from(tasks)
                .flatMap(task -> {
                    problemSyncDataSource.deleteProblemSync(ProblemSync.getMassExpressWaybillProblemSyncUniqueId(task.getTaskId()));
                    return Single.just(task).toObservable();
                }).subscribe());
    }

    /**
     * Requires mTaskToLink to be set. The empty list marks the task as answered without scanning,
     * and re-running initProcessedToCompleted moves on to the next unanswered picking task.
     */
    void addNotWantScanThat() {
        mLinkedDocuments.put(mTaskToLink.getTaskId(), new ArrayList<>());
        initProcessedToCompleted();
    }

    void removeFromLinkedDocuments() {
        if (mTaskToLink != null) {
            mLinkedDocuments.remove(mTaskToLink.getTaskId());
            mTaskToLink = null;
        }
    }

    public void showProgressDialog() {
        if (getView() != null && isViewAttached()) {
            getView().showProgressDialog(false);
        }
    }

    protected void dismissProgressDialogAndShowError(String error) {
        if (getView() != null && isViewAttached()) {
            getView().dismissProgressDialog();
            getView().showMessageDialog(error);
        }
    }

    protected void dismissProgressDialog() {
        if (getView() != null && isViewAttached()) {
            getView().dismissProgressDialog();
        }
    }

    /**
     * Logs the request body, the response text and the HTTP code, reading the success body or the
     * error body as the code needs, and returns that text. Callers parse the returned string
     * instead of reading the response again.
     */
    protected String logResponse(String tn, String bodyMessage, Response<ResponseBody> response) {
        String result;
        if (response.isSuccessful()) {
            result = CommonRepository.getResponse(response);
            mDataProvider.logRequestResponse(tn, bodyMessage, result, response.code());
        } else {
            result = CommonRepository.getErrorResponse(response);
            mDataProvider.logRequestResponse(tn, bodyMessage, result, response.code());
        }
        return result;
    }

    protected void logResponseTimeoutOrNoInternet(String tn, String bodyMessage, boolean isTimeOut) {
        mDataProvider.logResponseTimeoutOrNoInternet(tn, bodyMessage, isTimeOut);
    }


    /**
     * Card payments here work on a single task: the sum comes from getFinalPriceForGroup for its
     * cost and goes to the mini-POS together with the document number. A missing cost and a task
     * count other than one show the unknown error with suffixes " 111" and " 112" so the cases can
     * be told apart.
     */
    void startMposTransaction(DeliveryConfirmation deliveryConfirmation, boolean needFixate) {
        getTasksToOperate().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    if (taskList.size() == 1) {
                        Task task = taskList.get(0);
                        TaskCost taskCost = mDbProvider.getCostById(task.getTaskId());
                        if (taskCost != null) {
                            float sum = PaymentSumCalculator.getFinalPriceForGroup(taskCost, mApp.getApplicationContext());
                            mApp.getMposHelper().startTransaction(task.getDocumentNumber(), sum, new RouteBaseMposListener(this, taskCost, deliveryConfirmation, task, needFixate, sum));
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 111");
                            Log.e(TAG, "startMposTransaction;taskCost==null"
                                    + ";taskId:"
                                    + task.getTaskId());
                        }
                    } else {
                        dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 112");
                        Log.e(TAG, "startMposTransaction;taskList.size() == "
                                + taskList.size());
                    }
                }, this::handleError);
    }

    /**
     * Also limited to a single task; the stored ProblemTask supplies the transaction to reverse,
     * and the suffixes " 311" and " 312" mark a missing problem record and a wrong task count.
     */
    void reverseTransaction() {
        getTasksToOperate().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    if (taskList.size() == 1) {
                        Task task = taskList.get(0);
                        ProblemTask problemTask = mDbProvider.getProblemTaskByTaskId(task.getTaskId());
                        if (problemTask != null) {
                            doReverseTransaction(problemTask, null);
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 311");
                            Log.e(TAG, "reverseTransaction;problemTask==null"
                                    + ";taskId:"
                                    + task.getTaskId());
                        }
                    } else {
                        dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 312");
                        Log.e(TAG, "reverseTransaction;taskList.size() == "
                                + taskList.size());
                    }
                }, this::handleError);
    }

    /**
     * Same local clean-up as a successful reversal, removing the problem record, moving the task
     * to the inbox and notifying the listener, but without contacting the mini-POS.
     */
    public void removeProblemTask(ProblemTask problemTask, ProblemTaskFragment.OnActionSuccessListener onActionSuccessListener) {
        mDbProvider.removeProblemTask(problemTask.getTaskId());
        Task task = mDbProvider.getTaskByIdWithoutException(problemTask.getTaskId());
        if (task != null) {
            mDbProvider.moveTasksToInbox(task);
        } else {
            Log.e(TAG, "doReverseTransaction, task == null"
                    + ";taskId:"
                    + problemTask.getTaskId());
        }
        if (onActionSuccessListener != null) {
            onActionSuccessListener.onActionSuccess();
        }
    }

    /**
     * Needs a connected mini-POS; the reversal is keyed by the transaction serial and id stored in
     * the ProblemTask. On success the problem record is removed and the task returns to the inbox
     * before the listener and the view are told. When the terminal is not connected, the view is
     * told and the progress dialog closed.
     */
    public void doReverseTransaction(ProblemTask problemTask, ProblemTaskFragment.OnActionSuccessListener onActionSuccessListener) {
        if (mApp.getMposHelper().isMposConnected()) {
            mApp.getMposHelper().reverseTransaction(problemTask.getTransactionSn(), problemTask.getTransactionId(), new MiniPosReverseListener() {
                @Override
                public void onSuccess(Reversal reversal) {
                    dismissProgressDialog();
                    mDbProvider.removeProblemTask(problemTask.getTaskId());
                    Task task = mDbProvider.getTaskByIdWithoutException(problemTask.getTaskId());
                    if (task != null) {
                        mDbProvider.moveTasksToInbox(task);
                    } else {
                        Log.e(TAG, "doReverseTransaction, task == null"
                                + ";taskId:"
                                + problemTask.getTaskId());
                    }
                    if (onActionSuccessListener != null) {
                        onActionSuccessListener.onActionSuccess();
                    }
                    if (getView() != null && isViewAttached()) {
                        getView().showMessageDialog(mApp.getString(R.string.mrro_reverse_complete));
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissProgressDialogAndShowError(message);
                }
            });
        } else {
            if (getView() != null && isViewAttached()) {
                getView().onMposNotConnected();
                getView().dismissProgressDialog();
            }
        }
    }

    /**
     * Returns true, and asks the view to show the photo dialog, when the task needs delivery
     * confirmation and no attached photo is both "STATUS_DELIVERED" and
     * "TYPE_DELIVERY_CONFIRMATION". As a side effect the lookup replaces mAttachedPhotoList.
     */
    public boolean isNeedToShowDeliveryConfirmationPhotoDialog(Task task) {
        if (task.isDeliveryConfirmation()) {
            List<AttachedPhoto> attachedPhotoList = getAttachedPhotoList(task.getTaskId());
            for (AttachedPhoto attachedPhoto : attachedPhotoList) {
                if (attachedPhoto.getStatus().equals("STATUS_DELIVERED")
                        && attachedPhoto.getType().equals("TYPE_DELIVERY_CONFIRMATION")) {
                    return false;
                }
            }
            if (getView() != null && isViewAttached()) {
                getView().onShowDeliveryConfirmationDialog(task);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the identification type first, because closeExpressWayBills later copies it into the
     * request. The first delivery-confirmation task without an uploaded confirmation photo opens
     * the photo dialog; if there is none, the view continues closing. On an error the closing
     * continues as well, with only a null check on the view.
     */
    void checkDeliveryConfirmation(DeliveryConfirmation deliveryConfirmation, boolean isNeedRequestMobileFixate, String identificationType) {
        mIdentificationType = identificationType;
        getTasksToOperate().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    boolean isPhotoRequired = false;
                    Task requiredPhotoTask = null;
                    for (Task task : taskList) {
                        if (task.isDeliveryConfirmation()) {
                            boolean isTaskHasPhoto = false;
                            List<AttachedPhoto> attachedPhotoList = getAttachedPhotoList(task.getTaskId());
                            for (AttachedPhoto attachedPhoto : attachedPhotoList) {
                                if (attachedPhoto.getStatus().equals("STATUS_DELIVERED")
                                        && attachedPhoto.getType().equals("TYPE_DELIVERY_CONFIRMATION")) {
                                    isTaskHasPhoto = true;
                                    break;
                                }
                            }
                            if (!isTaskHasPhoto) {
                                isPhotoRequired = true;
                                requiredPhotoTask = task;
                                break;
                            }
                        }
                    }
                    if (isPhotoRequired) {
                        if (getView() != null && isViewAttached()) {
                            getView().onShowDeliveryConfirmationDialog(requiredPhotoTask);
                        }
                    } else {
                        if (getView() != null && isViewAttached()) {
                            getView().onContinueClosing(deliveryConfirmation, isNeedRequestMobileFixate);
                        }
                    }
                }, (error) -> {
                    error.printStackTrace();
                    if (getView() != null) getView().onContinueClosing(deliveryConfirmation, isNeedRequestMobileFixate);
                });
    }

    /**
     * One task: the sum of its cost plus additional costs decides between onSumBiggerThan0 and
     * onSumEqual0. Several tasks: their sums are added, missing costs show error " 0022" while the
     * loop goes on, and any positive total shows error " 001". Example: two tasks at 0 and 0 give
     * onSumEqual0; an empty list also ends in onSumEqual0.
     */
    void checkSumBiggerThan0() {
        getTasksToOperate().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    if (taskList.size() == 1) {
                        Task task = taskList.get(0);
                        TaskCost taskCost = mDbProvider.getCostById(task.getTaskId());
                        if (taskCost != null) {
                            List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(taskCost.getDocumentRefId());
                            double sum = PaymentSumCalculator.getFinalPrice(taskCost, additionalTaskCostList, mApp.getApplicationContext());
                            if (getView() != null && isViewAttached()) {
                                if (sum > 0) {
                                    getView().onSumBiggerThan0();
                                } else {
                                    getView().onSumEqual0();
                                }
                            }
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 0021");
                            Log.e(TAG, "initCloseExpressWaybills;taskCost==null"
                                    + ";taskId:"
                                    + task.getTaskId());
                        }
                    } else {
                        double sum = 0;
                        for (Task task : taskList) {
                            TaskCost taskCost = mDbProvider.getCostById(task.getTaskId());
                            if (taskCost != null) {
                                List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(taskCost.getDocumentRefId());
                                sum += PaymentSumCalculator.getFinalPrice(taskCost, additionalTaskCostList, mApp.getApplicationContext());
                            } else {
                                dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 0022");
                                Log.e(TAG, "initCloseExpressWaybills;taskCost==null"
                                        + ";taskId:"
                                        + task.getTaskId());
                            }
                        }
                        if (getView() != null && isViewAttached()) {
                            if (sum > 0) {
                                dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 001");
                                Log.e(TAG, "checkSumBiggerThan0;taskList.size() == "
                                        + taskList.size());
                            } else {
                                getView().onSumEqual0();
                            }
                        }
                    }
                }, this::handleError);
    }

    /**
     * Must run before a card payment, since paymentEWallet and documentPayment read these values
     * and documentPayment clears them afterwards.
     */
    public void setMiniPosInfo(String numberOfPaymentCard, String transactionNumber, String terminalNumber) {
        mNumberOfPaymentCard = numberOfPaymentCard;
        mTransactionNumber = transactionNumber;
        mTerminalNumber = terminalNumber;
    }

    /**
     * The lock covers only setting up the subscription; the callback runs later on the main
     * thread. Paid closes with the fiscal register setting on require exactly one task, else error
     * " 212"; everything else closes directly, with needFixate passed as the payment-part flag.
     */
    synchronized void initCloseExpressWaybills(DeliveryConfirmation deliveryConfirmation, boolean isPayDoc, boolean needFixate) {
        getTasksToOperate().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskList -> {
                    showProgressDialog();
                    if (mApp.isMrroSettingEnable() && isPayDoc) {
                        if (taskList.size() == 1) {
                            doInitCloseExpressWaybills(taskList.get(0).getTaskId(), deliveryConfirmation, isPayDoc, needFixate, null, false);
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 212");
                            Log.e(TAG, "initCloseExpressWaybills;taskList.size() == "
                                    + taskList.size());
                        }
                    } else {
                        processCloseExpressWaybills(taskList, deliveryConfirmation, needFixate, false);
                    }
                }, this::handleError);
    }

    /**
     * The task is looked up with underscores removed from the id, and the cost under the id with
     * or without a trailing underscore. Task, confirmation and flag are stored for the later
     * asynchronous steps; a positive final price starts the e-wallet payment, a zero price closes
     * at once, and a missing cost shows error " 211".
     */
    public void doInitCloseExpressWaybills(String taskId, DeliveryConfirmation deliveryConfirmation, boolean isPaymentConfirmation, boolean needFixate, ProblemTaskFragment.OnActionSuccessListener onActionSuccessListener, boolean isFromProblemTask) {
        Task task = mDbProvider.getTaskByIdWithoutException(taskId.replaceAll("_", ""));
        mOnActionSuccessListener = onActionSuccessListener;
        TaskCost taskCost = mDbProvider.getCostById(task.getTaskId());
        if (taskCost == null) {
            taskCost = mDbProvider.getCostById(task.getTaskId() + "_");
        }
        if (taskCost != null) {
            mTaskList = new ArrayList<>();
            mTaskList.add(task);
            mDeliveryConfirmation = deliveryConfirmation;
            mIsPaymentConfirmation = isPaymentConfirmation;

            Ref ref = new Ref("Ref",
                    "Document.ExpressWaybill",
                    task.getDocumentRef(),
                    task.getDocumentNumber());

            List<TaskCost> additionalTaskCostList = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(taskCost.getDocumentRefId());
            if (taskCost != null && PaymentSumCalculator.getFinalPrice(taskCost, additionalTaskCostList, mApp.getApplicationContext()) > 0) { //есть сумма платежа - начинаем процесс оплаты по кошелькам
                paymentEWallet(task, ref, deliveryConfirmation.getRecipientFullName(), taskCost, needFixate, isFromProblemTask);
            } else { //нет суммы платежа - вызываем метод закрытия ЕН
                processCloseExpressWaybills(mTaskList, deliveryConfirmation, needFixate, false);
            }
        } else {
            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error) + " 211");
            Log.e(TAG, "initCloseExpressWaybills;taskCost==null"
                    + ";taskId:"
                    + task.getTaskId());
        }
    }

    /**
     * The boolean chooses "PaymentCard" and adds the mini-POS details, or "Cash". A successful
     * response goes on to printing the fiscal cheque. An unsuccessful one passes its "errorText"
     * to the view and closes the close dialog. For thrown errors: no host means no internet, an
     * outdated-version error asks for an update, otherwise the problem-task wording depends on
     * isFromProblem.
     */
    private void paymentEWallet(Task task,
                                Ref eWayBillRef,
                                String payerName,
                                TaskCost taskCost,
                                boolean isPaymentConfirmation,
                                boolean isFromProblem) {
        String paymentType = isPaymentConfirmation ? "PaymentCard" : "Cash";// payment type
        PaymentEWallet paymentEWallet = new PaymentEWallet(eWayBillRef, paymentType, payerName); //creating paymentEwallet object

        if (isPaymentConfirmation) {
            paymentEWallet.setMposInfo(mTerminalNumber, mNumberOfPaymentCard, mTransactionNumber);
        }
        String bodyMessage = CommonRepository.getRequest(paymentEWallet);
        mDataProvider.paymentEWallet(paymentEWallet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paymentEWalletResponse -> {
                    String response = logResponse(task.getDocumentNumber(), bodyMessage, paymentEWalletResponse);
                    ProblemTask problemTask = mDbProvider.getProblemTaskByTaskId(taskCost.getTaskID());
                    if (paymentEWalletResponse.isSuccessful()) {
                        printMrroCheque(eWayBillRef, taskCost, isPaymentConfirmation);
                    } else {
                        if (getView() != null && isViewAttached()) {
                            String errorText = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                errorText = jsonObject.getString("errorText");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getView().onPaymentEWalletFail(errorText, task);
                            mView.dismissCloseDialog();
                        }
                    }
                }, e -> {
                    if (getView() != null && isViewAttached()) {
                        logResponseTimeoutOrNoInternet(task.getDocumentNumber(), bodyMessage, e instanceof SocketTimeoutException);
                        if (e instanceof UnknownHostException) {
                            mView.dismissProgressDialog();
                            mView.showToast(R.string.no_internet);
                        } else if (CommonRepository.isOutdatedAppVersionError(e)) {
                            mView.dismissProgressDialog();
                            mView.showToast(R.string.update_needed);
                        } else {
                            if (isFromProblem) {
                                mView.dismissProgressDialog();
                                mView.showToast(R.string.task_in_problem_try_again);
                            } else {
                                // Outside the problem-task screen a failed payment is reported
                                // with the task-in-problem message and the Cancel action.
                                mView.showToast(R.string.task_in_problem);
                                mView.doAction(RouteBaseView.Action.Cancel);
                            }
                        }
                    }
                });
    }

    /**
     * Uses mDeliveryConfirmation stored earlier by doInitCloseExpressWaybills, so it only follows
     * that call; service and storage prices are computed separately for the cheque and the payment
     * record.
     */
    private void printMrroCheque(Ref eWayBillRef, TaskCost taskCost, boolean isMposNeeded) {
        float eWayBillServicePrice = PaymentSumCalculator.getFinalPriceForGroup(taskCost, mApp.getApplicationContext());
        float eWayBillStoragePrice = PaymentSumCalculator.getFinalStoragePriceWithPaymentForGroup(taskCost, mApp.getApplicationContext());
        doPrintMrroCheque(mDeliveryConfirmation, taskCost.getTaskID(), eWayBillRef, eWayBillServicePrice, eWayBillStoragePrice, isMposNeeded, false);
    }

    /**
     * Public so the problem-task screen can retry printing with isFromProblem set. It rebuilds
     * mTaskList and mDeliveryConfirmation from its arguments. When a ProblemTask exists, its
     * cheque map is passed to printCheque. Any exception while printing ends the flow with a
     * message, and an empty cheque number shows the print error.
     */
    public void doPrintMrroCheque(DeliveryConfirmation deliveryConfirmation, String taskId, Ref eWayBillRef, float eWayBillServicePrice, float eWayBillStoragePrice, boolean isMposNeeded, boolean isFromProblem) {
        mDeliveryConfirmation = deliveryConfirmation;
        String eWayBillRefId = eWayBillRef.getName();
        Task task = mDbProvider.getTaskByIdWithoutException(taskId);
        mTaskList = new ArrayList<>();
        mTaskList.add(task);
        ProblemTask problemTask = mDbProvider.getProblemTaskByTaskId(taskId);
        String chequeNumber;
        String printedCheque;
        try {
            Map chequeMap = null;
            if (problemTask != null) {
                chequeMap = problemTask.getChequeMap();
            }
            Pair<String, String> cheque = mApp.getMrroHelper().printCheque(eWayBillRefId, eWayBillServicePrice, isMposNeeded, chequeMap);
            chequeNumber = cheque.first;
            printedCheque = cheque.second;
        } catch (Exception e) {
            if (getView() != null && isViewAttached()) {
                mView.dismissProgressDialog();
                if (isFromProblem) {
                    mView.showToast(R.string.ew_print_cheque_error);
                } else {
                    mView.showToast(R.string.task_in_problem);
                    mView.doAction(RouteBaseView.Action.Cancel);
                }
            }
            return;
        }
        Log.e(TAG, "chequeNumber:" + chequeNumber);
        if (!TextUtils.isEmpty(chequeNumber)) { //печать успешна, оплачиваем по номеру чека
            if (mOnActionSuccessListener != null) {
                mOnActionSuccessListener.onActionSuccess();
            }
            // The Editor applies removals before puts, so the stored value afterwards is this
            // waybill's ref name.
            mSharedPreferences.edit().remove("_mrro_last_closed_ew_ed_").putString("_mrro_last_closed_ew_ed_", eWayBillRefId).apply();
            documentPayment(eWayBillRef, eWayBillRefId, eWayBillServicePrice, eWayBillStoragePrice, chequeNumber, printedCheque, isMposNeeded);
        } else {
            dismissProgressDialogAndShowError(mApp.getString(R.string.mrro_print_cheque_error));
        }
    }

    /**
     * Records the payment for the printed cheque: one detail line carrying the service price in
     * three amount fields plus the storage price, a timestamp with zone offset such as +0200, and
     * a fixed operation type ref. Closing the waybill follows on both success and error, so a
     * failed payment record does not block the close.
     */
    protected void documentPayment(Ref eWayBillRef,
                                   String eWayBillRefId,
                                   float eWayBillServicePrice,
                                   float eWayBillStoragePrice,
                                   String chequeNumber,
                                   String printedCheque,
                                   boolean isMposNeeded) {
        String serialNumber = mSharedPreferences.getString("_mrro_serial_number_", "");

        List<DocumentPaymentDetail> documentPaymentDetailList = new ArrayList<>();
        DocumentPaymentDetail documentPaymentDetail = new DocumentPaymentDetail(eWayBillRef,
                "",
                eWayBillRefId,
                eWayBillServicePrice,
                eWayBillServicePrice,
                eWayBillServicePrice,
                eWayBillStoragePrice);
        documentPaymentDetailList.add(documentPaymentDetail);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String date = sdf.format(new Date());
        DocumentPaymentDate documentPaymentDate = new DocumentPaymentDate(date);

        Ref paymentType = new Ref("Ref",
                "Enum.PaymentOperationsTypes",
                "DistributionOfElectronicMoney",
                "Розповсюдження електронних грошей");

        DocumentPayment documentPayment = new DocumentPayment(serialNumber,
                chequeNumber,
                printedCheque,
                documentPaymentDate,
                documentPaymentDetailList,
                paymentType,
                isMposNeeded);
        if (isMposNeeded) {
            documentPayment.setMiniPOSInfo(mNumberOfPaymentCard, mTransactionNumber, mTerminalNumber);
        }
        // Clearing the card data here means a later cash payment cannot pick up a previous card
        // transaction.
        mNumberOfPaymentCard = null;
        mTransactionNumber = null;
        mTerminalNumber = null;

        String bodyMessage = CommonRepository.getRequest(documentPayment);
        System.out.println("TEST ERECEIPT request" + bodyMessage);
        mDataProvider.mrroDocumentsPayment(documentPayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(documentPaymentResponse -> {
                    // body() is null for unsuccessful responses
                    String doc = String.valueOf(documentPaymentResponse.body());
                    System.out.println("TEST ERECEIPT " + doc);

                    // An e-receipt is requested only when e-receipts are enabled and
                    // startEReceiptQueue has stored a ref id. It uses the amount paid from the
                    // first document in the response's "data" object, and its result is not waited
                    // for.
                    if (mApp.isEReceiptEnable() && !TextUtils.isEmpty(mSharedPreferences.getString("ref_id_e_receipt", ""))) {
                        if (documentPaymentResponse.isSuccessful()) {
                            String str = CommonRepository.getResponse(documentPaymentResponse);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(str).getJSONObject("data");
                                PaymentResponse paymentResponse = new Gson().fromJson(jsonObject.toString(), PaymentResponse.class);
                                if (paymentResponse != null && paymentResponse.getRef() != null) {
                                    if (paymentResponse.getRef().getId() != null) {
                                        mDataProvider.createEReceipt(
                                                mSharedPreferences.getString("ref_id_e_receipt", ""),
                                                paymentResponse.getDocuments().get(0).getAmountPaid(),
                                                paymentResponse.getRef().getId(),
                                                paymentResponse.getRefType().getId())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(reply -> {
                                                            int errorCode = reply.getErrorCode();
                                                        },
                                                        e -> e.printStackTrace());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    logResponse(eWayBillRefId, bodyMessage, documentPaymentResponse);

                    processCloseExpressWaybills(mTaskList, mDeliveryConfirmation, isMposNeeded, false);
                }, error -> {
                    String errorMessage = getErrorMessage(error);
                    Log.e(TAG, "documentPayment;errorMessage:" + errorMessage);
                    processCloseExpressWaybills(mTaskList, mDeliveryConfirmation, isMposNeeded, false);
                });
    }

    /**
     * Adds additional tasks and pairs each with its cost; tasks without a cost are logged and left
     * out of the pairs. With setting value 0, a cost that needs payment confirmation stops the
     * loop and the close with a forbidden-to-close dialog. Otherwise only delivering tasks go into
     * the request, all stamped with the same update time.
     */
    public void processCloseExpressWaybills(List<Task> taskList, DeliveryConfirmation deliveryConfirmation, boolean isPaymentPart, boolean isNovaPay) {
        boolean isPaymentConfirmation = false;
        long taskUpdateTime = System.currentTimeMillis();
        taskList = addAdditionalTasksToListIfNeeded(taskList);
        List<Pair<Task, TaskCost>> taskCostList = new ArrayList<>();
        for (Task task : taskList) {
            TaskCost taskCost = mDbProvider.getCostByDocumentNumber(task.getDocumentNumber());
            if (taskCost != null) {
                if (mApp.getSettingMrroMpos() == 0) {
                    isPaymentConfirmation = taskCost.isPaymentConfirmation();
                    if (isPaymentConfirmation) {
                        break;
                    }
                }
                taskCostList.add(new Pair<>(task, taskCost));
            } else {
                Log.e(TAG, "initCloseExpressWaybills;taskCost==null,task.getDocumentNumber:"
                        + task.getDocumentNumber());
            }
        }

        if (isPaymentConfirmation) {
            if (getView() != null && isViewAttached()) {
                getView().dismissProgressDialog();
                getView().showErrorDialog(mApp.getString(R.string.forbidden_to_close));
            }
        } else {
            ArrayList<ExpressWaybillDocument> expressWaybillDocumentList = new ArrayList<>();
            for (Task task : taskList) {
                if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                    task.setUpdateTime(taskUpdateTime);
                    Ref ref = new Ref("Ref",
                            "Document.ExpressWaybill",
                            task.getDocumentRef(),
                            task.getDocumentNumber());
                    expressWaybillDocumentList.add(new ExpressWaybillDocument(ref));
                }
            }
            MassExpressWaybill massExpressWaybill = new MassExpressWaybill();
            massExpressWaybill.setDeliveryConfirmation(deliveryConfirmation);
            massExpressWaybill.setListExpressWayBills(expressWaybillDocumentList);
            closeExpressWayBills(massExpressWaybill, taskCostList, isPaymentPart, false, false);
            // Runs right after the asynchronous close has been started, not after the server has
            // answered.
            mDbProvider.setTaskUpdateTimeByRefId(massExpressWaybill, taskUpdateTime);
        }
    }

    /**
     * Sets the flag that makes the next closeExpressWayBills use these sums instead of computing
     * them.
     */
    public void setSavedSum(float serviceSum, float storageSum, float otherSum, boolean isPaymentControl) {
        mIsSavedSum = true;
        mServiceSum = serviceSum;
        mStorageSum = storageSum;
        mOtherSum = otherSum;
        mIsPaymentControl = isPaymentControl;
    }

    /**
     * Pairs taskList[i] with taskCostList[i] by index, so taskCostList must hold at least as many
     * items as taskList.
     */
    public void closeExpressWayBillListNovaPay(MassExpressWaybill massEw, List<Task> taskList, List<TaskCost> taskCostList, boolean isMposNeeded) {
        List<Pair<Task, TaskCost>> expressWayBillPaymentData = new ArrayList<>();
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            TaskCost taskCost = taskCostList.get(i);
            expressWayBillPaymentData.add(new Pair<>(task, taskCost));
        }
        closeExpressWayBills(massEw, expressWayBillPaymentData, isMposNeeded, false, false);
    }

    /**
     * Reloads the task from the database so the close works with its stored state; clearData makes
     * the saved CompletedTask carry zero sums.
     */
    public void closeExpressWayBillsNovaPay(MassExpressWaybill massEw, Task task, TaskCost taskCost, boolean isMposNeeded, boolean clearData) {
        task = mDbProvider.getTaskByIdWithoutException(task.getTaskId());
        Pair<Task, TaskCost> expressWayBillPaymentData = new Pair<>(task, taskCost);
        List<Pair<Task, TaskCost>> expressWayBillPaymentDataList = new ArrayList<>();
        expressWayBillPaymentDataList.add(expressWayBillPaymentData);
        closeExpressWayBills(massEw, expressWayBillPaymentDataList, isMposNeeded, false, clearData);
    }

    /**
     * Sends the close request with the recipient name, extra phone and identity document fields,
     * each empty when no identity document is set. docs joins the document numbers with "," and
     * serves as the log key. Progress is shown and the close button disabled before the request;
     * failure paths turn the button back on.
     */
    private void closeExpressWayBills(MassExpressWaybill massEw, List<Pair<Task, TaskCost>> expressWayBillPaymentData, boolean isMposNeeded, boolean needIdentityBeLoaded, boolean clearData) {
        mView.showProgressDialog(false);
        mView.enableCloseButton(false);
        boolean isPaymentDoc = false;
        String bodyMessage = CommonRepository.getRequest(massEw);
        StringBuilder docs = new StringBuilder();
        for (int i = 0; i < expressWayBillPaymentData.size(); i++) {
            Pair<Task, TaskCost> pair = expressWayBillPaymentData.get(i);
            if (!isPaymentDoc) {
                isPaymentDoc = pair.second.isPaymentConfirmation();
            }
            docs.append(pair.first.getDocumentNumber());
            if (i < expressWayBillPaymentData.size() - 1) {
                docs.append(",");
            }
        }
        massEw.setIdentificationTypeOnReceipt(mIdentificationType);
        // Type name, series and number default to empty strings, so a confirmation without an
        // identity document can still be sent.
        String type = massEw.getDeliveryConfirmation().getIdentityDocument() != null && massEw.getDeliveryConfirmation().getIdentityDocument().getType() != null ? massEw.getDeliveryConfirmation().getIdentityDocument().getType().getName() : "";
        String serial = massEw.getDeliveryConfirmation().getIdentityDocument() != null ? massEw.getDeliveryConfirmation().getIdentityDocument().getSeries() : "";
        String number = massEw.getDeliveryConfirmation().getIdentityDocument() != null ? massEw.getDeliveryConfirmation().getIdentityDocument().getSerialNumber() : "";

        mDataProvider.rpcClose(massEw.getListExpressWayBills(), massEw.getDeliveryConfirmation().getRecipientFullName(),
                massEw.getDeliveryConfirmation().getAdditionalRecipientPhone(), type, serial, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Runs for any HTTP response, so the problem-sync entries of the current tasks
                    // are removed whether the close succeeded or not.
                    removeFromProblemSync();
                    int ewListSize = massEw.getListExpressWayBills().size();
                    if (ewListSize > 0) {
                        String responseBody = logResponse(docs.toString(), bodyMessage, response);
                        if (response.isSuccessful()) {
                            String error = "";
                            try {
                                // A successful HTTP status can still carry an error object. The
                                // message is read first, then data.translate replaces it; parsing
                                // stops at the first missing key. Example:
                                // {"error":{"message":"m"}} gives "m", and no "error" key gives an
                                // empty string, meaning success.
                                JSONObject jsonObject = new JSONObject(responseBody);
                                JSONObject errorJSON = jsonObject.getJSONObject("error");
                                error = errorJSON.optString("message");
                                JSONObject dataJSON = errorJSON.getJSONObject("data");
                                error = dataJSON.getString("translate");
                            } catch (Exception ignored) {
                                //nothing to do
                            }
                            if (!TextUtils.isEmpty(error)) {
                                if (getView() != null && isViewAttached()) {
                                    mView.dismissCloseDialog();
                                    mView.dismissProgressDialog();
                                    mView.showErrorDialog(mApp.getString(R.string.task_in_problem_mc_try_again) + "\n" + error);
                                    mView.enableCloseButton(true);
                                }
                            } else {
                                // Only primary waybill pairs get a CompletedTask and lose their
                                // problem record, and only they are passed on; moveTasksToComplete
                                // adds their additional tasks again.
                                List<Task> smallTasks = new ArrayList<>();
                                for (Pair<Task, TaskCost> pair : expressWayBillPaymentData) {
                                    if (pair.first.isPrimaryEw()) {
                                        smallTasks.add(pair.first);
                                        String taskId = pair.first.getTaskId();
                                        String documentNumber = pair.first.getDocumentNumber();
                                        List<TaskCost> taskCostList = new ArrayList<>();
                                        taskCostList.add(pair.second);
                                        float serviceSum = mIsSavedSum ? mServiceSum : PaymentSumCalculator.getFinalServicesPriceWithPaymentForGroup(taskCostList, mApp);
                                        float storageSum = mIsSavedSum ? mStorageSum : PaymentSumCalculator.getFinalStoragePriceWithPaymentForGroup(pair.second, mApp);
                                        float otherSum = mIsSavedSum ? mOtherSum : PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(taskCostList, mApp);
                                        boolean isPaymentControl = mIsSavedSum ? mIsPaymentControl : PaymentSumCalculator.isEwHaveKo(taskCostList, mApp);
                                        // With payment control, the other sum is stored as paid
                                        // and the unpaid part becomes 0. Example: other sum 30
                                        // with control gives otherPaidSum 30 and otherSum 0;
                                        // without control it gives 0 and 30.
                                        float otherPaidSum = isPaymentControl ? otherSum : 0;
                                        otherSum = isPaymentControl ? 0 : otherSum;
                                        // The saved service and storage sums are reset to 0 after
                                        // each primary task has read them.
                                        mServiceSum = 0;
                                        mStorageSum = 0;
                                        if (clearData) {
                                            serviceSum = 0;
                                            storageSum = 0;
                                            otherSum = 0;
                                            otherPaidSum = 0;
                                        }
                                        CompletedTask completedTask = new CompletedTask(taskId,
                                                documentNumber, serviceSum, storageSum, otherSum, otherPaidSum,
                                                isMposNeeded);
                                        mDbProvider.saveCompletedTask(completedTask);
                                        mDbProvider.removeProblemTask(taskId);
                                    }
                                }

                                moveTasksToComplete(smallTasks, true, true);
                                if (isViewAttached()) {
                                    mView.dismissCloseDialog();
                                    ewClosedSuccessful();
                                }
                                // The listener fires once and is then dropped, so a later close
                                // does not call it again.
                                if (mOnActionSuccessListener != null) {
                                    mOnActionSuccessListener.onActionSuccess();
                                    mOnActionSuccessListener = null;
                                }
                            }
                        } else {
                            Log.e(TAG, "closeExpressWayBills;"
                                    + " response is unsuccessful");
                            dismissProgressDialog();
                            if (getView() != null && isViewAttached()) {
                                mView.dismissCloseDialog();
                                String errorText = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    errorText = jsonObject.getString("errorText");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // For this one server error text the view also gets the affected
                                // tasks; every other text shows the plain error dialog.
                                if (errorText.equals("Заборонено закривати ЕН без підпису клієнта!")) {
                                    ArrayList<Task> errorTasks = new ArrayList<>();
                                    for (Pair<Task, TaskCost> pair : expressWayBillPaymentData) {
                                        if (pair.first != null) {
                                            errorTasks.add(pair.first);
                                        }
                                    }
                                    mView.dismissProgressDialog();
                                    mView.showErrorDialog(mApp.getString(R.string.task_in_problem_mc_try_again) + "\n" + errorText, errorTasks);
                                } else {
                                    mView.dismissProgressDialog();
                                    mView.showErrorDialog(mApp.getString(R.string.task_in_problem_mc_try_again) + "\n" + errorText);
                                }
                            }
                        }
                    } else {
                        // An empty waybill list, for example when no task was delivering, ends
                        // with a retry message and re-enables the close button.
                        Log.e(TAG, "closeExpressWayBills;ewListSize == 0");
                        if (getView() != null && isViewAttached()) {
                            mView.dismissProgressDialog();
                            mView.showToast(R.string.task_in_problem_mc_try_again);
                            mView.enableCloseButton(true);
                        }
                    }
                }, e -> {
                    if (getView() != null && isViewAttached()) {
                        if (CommonRepository.isOutdatedAppVersionError(e)) {
                            mView.dismissProgressDialog();
                            mView.showToast(R.string.update_needed);
                        } else {
                            logResponseTimeoutOrNoInternet(docs.toString(), bodyMessage, e instanceof SocketTimeoutException);
                            if (e instanceof UnknownHostException) {
                                mView.dismissProgressDialog();
                                mView.showToast(R.string.no_internet);
                            } else {
                                mView.dismissProgressDialog();
                                mView.enableCloseButton(true);
                                mView.showToast(R.string.task_in_problem_mc_try_again);
                            }
                        }
                    }
                });
    }

    public boolean isTaskExistInProblem(String taskId) {
        return mDbProvider.getProblemTaskByTaskId(taskId) != null;
    }

    void clearAttachedImages() {
        mCurrentAttachedDocumentsList.clear();
    }

    void addAttachedImages(String photoUri, boolean isDeliveryPhoto) {
        mCurrentAttachedDocumentsList.add(new PhotoData(photoUri, isDeliveryPhoto));
    }

    /**
     * Saves one AttachedPhoto per selected entry, with System.nanoTime() as its id, then uploads
     * them one after another. A progress dialog is shown only for delivery-confirmation tasks, and
     * it is closed right away when nothing was selected.
     */
    void startUpload(Context context, Task task) {
        if (mCurrentAttachedDocumentsList.size() > 0) {
            boolean isDeliveryConfirmation = task.isDeliveryConfirmation();
            if (isDeliveryConfirmation && getView() != null && isViewAttached()) {
                getView().showProgressDialog(false);
            }
            List<AttachedPhoto> attachedPhotoList = new ArrayList<>();
            for (PhotoData uri : mCurrentAttachedDocumentsList) {
                if (uri.isSelected()) {
                    AttachedPhoto attachedPhoto = new AttachedPhoto(String.valueOf(System.nanoTime())
                            , uri.getFilePath(), task.getTaskId(), uri.isDeliveryConfirmation());
                    mAttachedPhotoDataSource.saveAttachedPhoto(attachedPhoto);
                    attachedPhotoList.add(attachedPhoto);
                }
            }
            if (attachedPhotoList.size() > 0) {
                uploadImage(context, task, attachedPhotoList, 0, isDeliveryConfirmation);
            } else if (isDeliveryConfirmation && getView() != null && isViewAttached()) {
                getView().dismissProgressDialog();
            }
        }
    }

    /**
     * Retries photos stored as failed for the task, without a progress dialog since the flag is
     * false.
     */
    public void startUploadFailed(Context context, Task task) {
        List<AttachedPhoto> attachedPhotoList = getFailedAttachedPhotoList(task.getTaskId());
        if (attachedPhotoList.size() > 0) {
            uploadImage(context, task, attachedPhotoList, 0, false);
        }
    }

    /**
     * Resizes, uploads and marks one photo, then recurses to the next index, so photos go up one
     * at a time and a failure does not stop the rest. A file that cannot be resized counts as a
     * failure. After the last photo, progress is dismissed on success or the retry dialog shown on
     * failure, for delivery confirmation only.
     */
    private void uploadImage(Context context, Task task, List<AttachedPhoto> attachedPhotoList, int index, boolean isDeliveryConfirmation) {
        File file = new File(attachedPhotoList.get(index).getPhotoUri());
        file = ImageUtils.resizeFile(file, context);
        if (file != null) {
            mDataProvider.uploadImage(task.getDocumentRef(), file, attachedPhotoList.get(index).isDeliveryConfirmation())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uri -> {
                        if (index + 1 < attachedPhotoList.size()) {
                            // The next upload starts before the current photo's status is written;
                            // both are ordered only within this callback.
                            uploadImage(context, task, attachedPhotoList, index + 1, isDeliveryConfirmation);
                        } else if (isDeliveryConfirmation && getView() != null && isViewAttached()) {
                            getView().dismissProgressDialog();
                        }
                        mAttachedPhotoDataSource.updatePhotoDataWithStatus(attachedPhotoList.get(index), "STATUS_DELIVERED");
                    }, e -> {
                        if (index + 1 < attachedPhotoList.size()) {
                            uploadImage(context, task, attachedPhotoList, index + 1, isDeliveryConfirmation);
                        } else if (isDeliveryConfirmation && getView() != null && isViewAttached()) {
                            getView().showAttachPhotoDialogAfterError(task, attachedPhotoList.get(index).isDeliveryConfirmation());
                        }
                        mAttachedPhotoDataSource.updatePhotoDataWithStatus(attachedPhotoList.get(index), "STATUS_ERROR");
                    });
        } else {
            if (index + 1 < attachedPhotoList.size()) {
                uploadImage(context, task, attachedPhotoList, index + 1, isDeliveryConfirmation);
            } else if (isDeliveryConfirmation && getView() != null && isViewAttached()) {
                getView().showAttachPhotoDialogAfterError(task, attachedPhotoList.get(index).isDeliveryConfirmation());
            }
            mAttachedPhotoDataSource.updatePhotoDataWithStatus(attachedPhotoList.get(index), "STATUS_ERROR");
        }
    }

    /**
     * mAttachedPhotoList caches the result of the most recent query, whichever of these methods
     * made it.
     */
    public void updateAttachedPhotoList(String taskId) {
        mAttachedPhotoList = mAttachedPhotoDataSource.getAttachedPhotoList(taskId);
    }

    /**
     * Returns a new list with only the selected entries; the field itself is left unchanged.
     */
    List<PhotoData> getSelectedAttachedDocumentsList() {
        List<PhotoData> selectedAttachedDocumentsList = new ArrayList<>();
        for (PhotoData photoData : mCurrentAttachedDocumentsList) {
            if (photoData.isSelected()) {
                selectedAttachedDocumentsList.add(photoData);
            }
        }
        return selectedAttachedDocumentsList;
    }

    public List<PhotoData> getAttachedDocumentsList() {
        return mCurrentAttachedDocumentsList;
    }

    public List<AttachedPhoto> getAttachedPhotoList(String taskId) {
        mAttachedPhotoList = mAttachedPhotoDataSource.getAttachedPhotoList(taskId);
        return mAttachedPhotoList;
    }

    public List<AttachedPhoto> getFailedAttachedPhotoList(String taskId) {
        mAttachedPhotoList = mAttachedPhotoDataSource.getFailedAttachedPhotoList(taskId);
        return mAttachedPhotoList;
    }

    /**
     * Runs at most once per day, according to isMposRegisteredToday. The device name has each
     * "PP0" removed and the staff ref falls back to a null ref. Any HTTP response, successful or
     * not, records the registration time; a thrown error records nothing.
     */
    void registerMpos(Application app) {
        if (!app.getMposHelper().isMposRegisteredToday()) {
            Ref staffRef;
            if (app.getUser_2() != null) {
                staffRef = app.getUser_2().getStaff();
            } else {
                staffRef = Ref.newNull();
            }
            String deviceName = mSharedPreferences.getString("_mpos_device_name_", "").replaceAll("PP0", "");
            MobileDeviceFixate mobileDeviceFixate = new MobileDeviceFixate("PaymentTerminal", deviceName, staffRef);
            mDataProvider.mobileDeviceFixate(mobileDeviceFixate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> mSharedPreferences.edit().remove("_mpos_registered_time_").putLong("_mpos_registered_time_", System.currentTimeMillis()).apply(), e -> {
                        //nothing to do
                    });
        }
    }

    /**
     * Sends a "Printer" fixate for the given name and records the time only for a successful
     * response, so a rejected registration is tried again on the next onRegisterPrinter.
     */
    public void registerPrinter(String deviceName, Application app) {
        Ref staffRef = app.getUser_2() != null ? app.getUser_2().getStaff() : Ref.newNull();
        MobileDeviceFixate mobileDeviceFixate = new MobileDeviceFixate("Printer", deviceName, staffRef);
        mDataProvider.mobileDeviceFixate(mobileDeviceFixate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        mSharedPreferences.edit().remove("_printer_registered_time_").putLong("_printer_registered_time_", System.currentTimeMillis()).apply();
                    }
                }, error -> {
                    //nothing to do
                });
    }

    /**
     * Sends a "FiscalRegister" fixate. A successful response is parsed from its "data" object into
     * MobileFixateResponse; without errors it prints a zero check, records the time and reports
     * success. Other cases report failure with the description, the "error" field of an error
     * body, or an empty text for a thrown error.
     */
    void registerMrro(String deviceId, Application app) {
        Ref staffRef = app.getUser_2() != null ? app.getUser_2().getStaff() : Ref.newNull();
        MobileDeviceFixate mobileDeviceFixate = new MobileDeviceFixate("FiscalRegister", deviceId, staffRef);
        String bodyMessage = CommonRepository.getRequest(mobileDeviceFixate);
        mDataProvider.mobileDeviceFixate(mobileDeviceFixate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        String responseString = logResponse(deviceId, bodyMessage, response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString).getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String data = jsonObject == null ? "" : jsonObject.toString();
                        MobileFixateResponse mobileFixateResponse = null;
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            mobileFixateResponse = gson.fromJson(data, MobileFixateResponse.class);
                        }
                        if (mobileFixateResponse != null && !mobileFixateResponse.isHasErrors()) {//валидная фискалка
                            app.getMrroHelper().printZeroCheck();
                            app.getSp().edit().remove("_mrro_registered_time_").putLong("_mrro_registered_time_", System.currentTimeMillis()).apply();
                            if (getView() != null && isViewAttached()) {
                                getView().onRegisterMrroSuccess();
                            }
                        } else {
                            if (getView() != null && isViewAttached()) {
                                getView().onRegisterMrroMposFailure(mobileFixateResponse != null ? mobileFixateResponse.getDescription() : "");
                            }
                        }
                    } else {
                        String responseBody = logResponse(deviceId, bodyMessage, response);
                        String errorText = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            errorText = jsonObject.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (getView() != null && isViewAttached()) {
                            getView().onRegisterMrroMposFailure(errorText);
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onRegisterMrroMposFailure("");
                    }
                });
    }

    /**
     * The listener is called only while a view is attached, so a result that arrives after detach
     * is dropped.
     */
    void getServerTime(MrroHelper.OnGetServerTimeListener onGetServerTimeListener) {
        mDataProvider.getServerTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (getView() != null && isViewAttached()) {
                        onGetServerTimeListener.onGetServerTimeSuccess(response);
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        onGetServerTimeListener.onGetServerTimeFailure();
                    }
                });
    }

    /**
     * Checks photo records of any status for the given id, so failed uploads also count.
     */
    public boolean isHaveAttachedPhotos(String documentRef) {
        List<AttachedPhoto> attachedPhotoList = getAttachedPhotoList(documentRef);
        return attachedPhotoList.size() > 0;
    }

    /**
     * Reads the error body of a Retrofit HttpException. It looks inside "data" when that key
     * exists, else at the top level, trying "error" then "Error". Example: {"data":{"Error":"x"}}
     * gives "x"; other throwables and parse failures give an empty string.
     */
    public static String getErrorMessageFromThrowable(Throwable e) {
        String errorMessage = "";
        if (e != null && e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            Response<?> response = httpException.response();
            try {
                if (response.errorBody() != null) {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    if (jsonObject.has("data")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        errorMessage = dataJsonObject.optString("error");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = dataJsonObject.optString("Error");
                        }
                    } else {
                        errorMessage = jsonObject.optString("error");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = jsonObject.optString("Error");
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return errorMessage;
    }

    /**
     * Returns a message only for HTTP 400. Other HTTP codes show the unknown error and return an
     * empty string, non-HTTP throwables show the no-connection error, and nothing is shown when no
     * view is attached.
     */
    protected String proceedThrowable(Throwable e) {
        String errorMessage = "";
        if (getView() != null && isViewAttached()) {
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                Response<?> response = httpException.response();
                if (response.code() == 400) {
                    errorMessage = getErrorMessageFromThrowable(e);
                } else {
                    dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error));
                }
            } else {
                dismissProgressDialogAndShowError(mApp.getString(R.string.no_connection));
            }
        }
        return errorMessage;
    }

    /**
     * Successful authorisation stores the ref id that documentPayment needs before it creates
     * e-receipts; the success text is shown through the same dialog helper as errors.
     */
    public void startEReceiptQueue(Activity context) {
        mEReceiptHelper.startQueue(context, new EReceiptHelper.EReceiptListener() {
            @Override
            public void error(String message) {
                dismissProgressDialogAndShowError(message);
            }

            @Override
            public void successAuth(Ref ref) {
                saveRefEreceipt(ref);
                dismissProgressDialogAndShowError("Зміна відкрита");
            }
        });
    }

    private void saveRefEreceipt(Ref ref) {
        mSharedPreferences.edit().putString("ref_id_e_receipt", ref.getId()).apply();
    }

    public CommonRepository getDataProvider() {
        return mDataProvider;
    }

    public String getAwisToken(Application app) {
        return app.getSessionManager().getAwisSession();
    }

    /**
     * Creation is disabled when any listed id equals the user's city id or settlement id. The
     * result is stored on the application and, for a RouteView, passed to the view.
     */
    public void checkEwCreateEnable(Application app) {
        UserData user = app.getUser_2();
        String userCityRefId = user != null && user.getCity() != null ? user.getCity().getId() : "";
        String userSettlementRefId = user != null && user.getSettlement() != null ? user.getSettlement().getId() : "";
        boolean isUserSettlementDisabled = false;
        for (String disabledSettlement : mDisabledEwCreateCityRefIdList) {
            if (disabledSettlement.equals(userCityRefId) || disabledSettlement.equals(userSettlementRefId)) {
                isUserSettlementDisabled = true;
                break;
            }
        }
        mApp.setEwCreateEnable(!isUserSettlementDisabled);
        if (getView() != null && isViewAttached() && getView() instanceof RouteView) {
            ((RouteView) getView()).onCreateEwEnableEnable(!isUserSettlementDisabled);
        }
    }

    /**
     * 1000 * 60 * 30 is 1,800,000 ms, that is 30 minutes. The default of 0 means the first call
     * always fetches.
     */
    public void checkNeedUpdateRemoteConfig(Activity activity) {
        long lastRemoteConfigTime = mSharedPreferences.getLong("LAST_REMOTE_CONFIG_UPDATE_TIME", 0);
        if (System.currentTimeMillis() - lastRemoteConfigTime > 1000 * 60 * 30) {
            requestRemoteConfig(activity, false);
        }
    }

    /**
     * Fetches with a 15-second timeout and a 60-second cache expiry. Listeners are bound to the
     * activity, so they are removed when it stops. The complete listener runs on failure too, so
     * cached values are still copied into preferences, the stickers and disabled list are parsed,
     * and the update time is stored.
     */
    public void requestRemoteConfig(Activity activity, boolean isNeedShowDialogs) {
        Gson gson = new Gson();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(15)
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        com.google.android.gms.tasks.Task<Void> task = firebaseRemoteConfig.fetch(60);
        task.addOnFailureListener(activity, e -> dismissProgressDialog())
                .addOnCompleteListener(activity, task1 -> {
                    if (getView() == null || !isViewAttached()) {
                        return;
                    }
                    if (task1.isSuccessful()) {
                        // fetchAndActivate is not awaited; the reads below use whatever values are
                        // active at the time they run.
                        firebaseRemoteConfig.fetchAndActivate();
                    }
                    List<RcSticker> values = new ArrayList<>();
                    Map<String, FirebaseRemoteConfigValue> map = firebaseRemoteConfig.getAll();
                    for (String key : map.keySet()) {
                        FirebaseRemoteConfigValue value = map.get(key);
                        // Copies the three known keys into preferences, where getPostomatPhone,
                        // isGatewayPhoneEnable and getGatewayPhone read them; every key and value
                        // is logged.
                        if (key.equals("postomat_service_phone")) {
                            String postomatPhone = value != null ? value.asString() : "";
                            mSharedPreferences.edit().remove("POSTOMAT_PHONE").putString("POSTOMAT_PHONE", postomatPhone).apply();
                        }
                        if (key.equals("call_from_gateway")) {
                            boolean isGatewayEnable = value != null && value.asBoolean();
                            mSharedPreferences.edit().remove("_GATEWAY_ENABLE_GLOBAL_").putBoolean("_GATEWAY_ENABLE_GLOBAL_", isGatewayEnable).apply();
                        }
                        if (key.equals("gateway_phone_number")) {
                            String gatewayPhone = value != null ? value.asString() : "";
                            mSharedPreferences.edit().remove("_GATEWAY_PHONE_").putString("_GATEWAY_PHONE_", gatewayPhone).apply();
                        }
                        Log.e("RemoteConfig", "key:"
                                + key
                                + ";value:"
                                + (value != null ? value.asString() : ""));
                    }
                    String stickerListJSON = firebaseRemoteConfig.getString("stickers");
                    String disableCreation = firebaseRemoteConfig.getString("disable_creation_ew_check");
                    try {
                        JSONArray array = new JSONArray(stickerListJSON);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RcSticker value = gson.fromJson(object.toString(), RcSticker.class);
                            if (value.isValid()) {
                                values.add(value);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The list is cleared before parsing, so invalid JSON leaves it empty and
                    // skips checkEwCreateEnable.
                    mDisabledEwCreateCityRefIdList.clear();
                    try {
                        JSONArray array = new JSONArray(disableCreation);
                        for (int i = 0; i < array.length(); i++) {
                            String settlement = array.getString(i);
                            mDisabledEwCreateCityRefIdList.add(settlement);
                        }
                        checkEwCreateEnable((Application) activity.getApplication());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sticker files not in the new valid list are deleted before the dialog, which
                    // appears only when requested and with at least one sticker.
                    RcFileHelper.deleteAllUnusedRcMarkings(values, activity);
                    if (values.size() > 0 && getView() != null && isViewAttached() && isNeedShowDialogs) {
                        getView().onRemoveConfigLoaded(values);
                    }
                    mSharedPreferences.edit()
                            .remove("LAST_REMOTE_CONFIG_UPDATE_TIME")
                            .putLong("LAST_REMOTE_CONFIG_UPDATE_TIME", System.currentTimeMillis())
                            .apply();
                    dismissProgressDialog();
                });
    }

    public String getPostomatPhone() {
        return mSharedPreferences.getString("POSTOMAT_PHONE", "");
    }

    /**
     * Base answer is always false; the method is not final, so subclasses in this package can
     * override it.
     */
    boolean isTaskInProblem() {
        return false;
    }

    /**
     * Compares the MD5 hash from Firebase Storage metadata with the hash of the local file,
     * ignoring "=" padding, so "abc==" matches "abc". A match prints the local file; a mismatch
     * deletes it and downloads again. A missing file, a missing hash or a metadata failure also
     * downloads.
     */
    void requestPrintRcSticker(RcSticker sticker, int printCopyCount, Context context) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference riversRef = storageReference.child(sticker.getUrl());
        riversRef
                .getMetadata()
                .addOnSuccessListener(storageMetadata -> {
                    if (RcFileHelper.isFileExist(sticker, context)) {
                        String fileMd5AfterUpload = storageMetadata.getMd5Hash();
                        String fileMd5Local = "";
                        try {
                            fileMd5Local = RcFileHelper.getMd5Base64(sticker, context);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(fileMd5AfterUpload) && !TextUtils.isEmpty(fileMd5Local)) {
                            if (fileMd5AfterUpload.replaceAll("=", "")
                                    .equals(fileMd5Local.replaceAll("=", ""))) {
                                printRcSticker(sticker, printCopyCount, context);
                            } else {
                                if (RcFileHelper.deleteFile(sticker, context)) {
                                    loadRcSticker(sticker, printCopyCount, context);
                                } else {
                                    dismissProgressDialogAndShowError(mApp.getString(R.string.rc_sticker_error_deleting_file));
                                }
                            }
                        } else {
                            loadRcSticker(sticker, printCopyCount, context);
                        }
                    } else {
                        loadRcSticker(sticker, printCopyCount, context);
                    }
                })
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    Log.e(TAG, "Failed to load metadata "
                            + sticker.getName()
                            + ";"
                            + sticker.getUrl());
                    loadRcSticker(sticker, printCopyCount, context);
                });
    }

    /**
     * Downloads into a new temporary "sticker*.png" file, copies it into sticker storage through
     * RcFileHelper and prints it. Each failing step ends with its own error message.
     */
    private void loadRcSticker(RcSticker sticker, int printCopyCount, Context context) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference riversRef = storageReference.child(sticker.getUrl());
        try {
            localFile = File.createTempFile("sticker", ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (localFile != null) {
            riversRef.getFile(localFile)
                    .addOnSuccessListener(taskSnapshot -> {
                        if (RcFileHelper.saveFile(sticker, localFile, context)) {
                            printRcSticker(sticker, printCopyCount, context);
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.rc_sticker_error_saving_file));
                        }
                    }).addOnFailureListener(exception -> {
                exception.printStackTrace();
                dismissProgressDialogAndShowError(mApp.getString(R.string.rc_sticker_error_download_file));
            });
        } else {
            dismissProgressDialogAndShowError(mApp.getString(R.string.rc_sticker_error_temp_file));
        }
    }

    /**
     * Compresses the image and queues its path printCopyCount times, so 3 copies give three
     * identical paths and 0 gives an empty list. The view is cast to RouteBaseView for
     * mZebraHelper.
     */
    private void printRcSticker(RcSticker sticker, int printCopyCount, Context context) {
        File stickerFile = RcFileHelper.compressFile(sticker, context);
        if (stickerFile != null) {
            String path = stickerFile.getAbsolutePath();
            List<String> filePathList = new ArrayList<>();
            for (int i = 0; i < printCopyCount; i++) {
                filePathList.add(path);
            }
            mZebraHelper.startPrintingImage(filePathList, (RouteBaseView) getView());
            dismissProgressDialog();
        } else {
            dismissProgressDialogAndShowError(mApp.getString(R.string.rc_sticker_error_compress_file));
        }
    }

    /**
     * Runs on a new thread so file deletion stays off the caller. It deletes cache files whose
     * names contain "tempClientPhoto" or SignaturePresenter.CLIENT_PATH; errors are only logged.
     */
    public void checkSavedCacheDirectory(Context context) {
        new Thread() {
            public void run() {
                try {
                    File cacheDir = new File(context.getCacheDir().getAbsolutePath());
                    if (cacheDir.exists()) {
                        File[] files = cacheDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                String fileName = file.getName();
                                if (fileName.contains("tempClientPhoto")
                                        || fileName.contains(SignaturePresenter.CLIENT_PATH)) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the confirmation from intent extras: the full name joins last, first and middle names
     * with single spaces. The identity document is added only when a document number is present,
     * and the receipt date is the current time.
     */
    protected DeliveryConfirmation getDeliveryConfirmation(Intent data) {
        String lastName = data.getStringExtra("DATA_LAST_NAME");
        String firstName = data.getStringExtra("DATA_FIRST_NAME");
        String middleName = data.getStringExtra("DATA_MIDDLE_NAME");
        String phoneNumber = data.getStringExtra("DATA_PHONE");

        DeliveryConfirmation deliveryConfirmation = new DeliveryConfirmation();
        deliveryConfirmation.setFirstName(firstName);
        deliveryConfirmation.setLastName(lastName);
        deliveryConfirmation.setMiddleName(middleName);
        deliveryConfirmation.setRecipientFullName(lastName
                + ' '
                + firstName
                + ' '
                + middleName);

        String documentRef = data.getStringExtra("DATA_DOCUMENT_REF");
        String documentSeries = data.getStringExtra("DATA_DOCUMENT_SERIES");
        String documentNumber = data.getStringExtra("DATA_DOCUMENT_NUMBER");
        String type = data.getStringExtra("DATA_DOCUMENT_TYPE");

        if (!TextUtils.isEmpty(documentNumber)) {
            Ref documentType = new Ref("Ref",
                    "Catalog.IdentificationDocuments",
                    documentRef,
                    type);
            deliveryConfirmation.setIdentityDocument(new DeliveryConfirmation.IdentityDocument(
                    documentType,
                    documentSeries,
                    documentNumber));
        }

        deliveryConfirmation.setAdditionalRecipientPhone(phoneNumber);
        deliveryConfirmation.setDateOfReceipt(new Date());
        deliveryConfirmation.setRecipientOccupation("Приватна особа");
        return deliveryConfirmation;
    }

    /**
     * No action is taken when mZebraHelper reports printer selection.
     */
    @Override
    public void onPrinterSelecting() {

    }

    /**
     * Registers at most once per day. The MAC has its colons removed, so six colon-separated pairs
     * become twelve hex characters.
     */
    @Override
    public void onRegisterPrinter(Application app) {
        if (!mZebraHelper.isPrinterRegisterToday()) {
            registerPrinter(mZebraHelper.getPrinterMacAddress().replaceAll(":", ""), app);
        }
    }

    @Override
    public void onZebraError() {
        if (getView() != null && isViewAttached()) {
            getView().onZebraError();
        }
    }

    /**
     * Both flags default to true; the global one comes from remote config and both must be true
     * for the gateway to be used.
     */
    public boolean isGatewayPhoneEnable() {
        return mSharedPreferences.getBoolean("_GATEWAY_ENABLE_GLOBAL_", true)
                && mSharedPreferences.getBoolean("_GATEWAY_ENABLE_", true);
    }

    /**
     * Strips "+38" or, failing that, a leading "38"; for example "+38" followed by ten digits
     * returns just the ten digits. Other numbers are returned unchanged.
     */
    public String getGatewayPhone() {
        String number = mSharedPreferences.getString("_GATEWAY_PHONE_", "+380000000000");
        if (number.startsWith("+38")) {
            number = number.substring(3);
        } else if (number.startsWith("38")) {
            number = number.substring(2);
        }
        return number;
    }

    public String getParsedPhoneNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+38")) {
            phoneNumber = phoneNumber.substring(3);
        } else if (phoneNumber.startsWith("38")) {
            phoneNumber = phoneNumber.substring(2);
        }
        return phoneNumber;
    }

    public boolean isPostomatV3(Task task) {
        return task.isPostomatV3();
    }

    /**
     * Values are set by checkPredictMode only; the getters above turn them into button visibility,
     * button mode, error text and permission to complete.
     */
    enum PredictMode {
        EMPTY,
        PENDING_EXIST,
        ALL_PROCESSED,
        ALL_PROCESSED_ALL_PLANNED,
        ALL_PROCESSED_SOME_PLANNED;
    }
}
