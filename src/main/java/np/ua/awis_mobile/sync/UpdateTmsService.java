/*
 * Runs one background sync pass between the device database and the TMS server for the courier's
 * current shift. doWork skips runs that start less than 45 seconds after the stored stamp.
 * Otherwise it starts a chain in which each step starts the next from a completion callback:
 * resend stored problem requests for transportation, resend stored mass closings, push locally
 * changed tasks, then fetch the shift. Once the shift is in, costs and the full task-id list are
 * requested, and updateTmsShift merges tasks, costs and deletions. The additional-services step
 * and lastSteps then save history, notify and reset the per-run state kept in the fields.
 */
package np.ua.awis_mobile.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.mvp.marking.LoadMarkingHelper;
import np.ua.awis_mobile.mvp.route.main.RouteFragment;
import np.ua.awis_mobile.mvp.tms_history.TmsHistoryFragment;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.tms.AdditionalService;
import np.ua.awis_mobile.network.model.document.tms.Cost;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.document.tms.ShiftAdditionalService;
import np.ua.awis_mobile.network.model.document.tms.TaskSortModel;
import np.ua.awis_mobile.network.model.document.tms.TmsShift;
import np.ua.awis_mobile.network.model.document.tms.TmsTask;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.storage.db.TmsHistoryDataSource;
import np.ua.awis_mobile.storage.model.CompletedTask;
import np.ua.awis_mobile.storage.model.EwBased;
import np.ua.awis_mobile.storage.model.EwBasedAndRequest;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskExchange;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.storage.model.TaskHistory;
import np.ua.awis_mobile.util.RcFileHelper;
import np.ua.awis_mobile.util.RxBus;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.SolutionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class UpdateTmsService extends Worker {

    private static final String TAG = UpdateTmsService.class.getName();

    /**
     * Holds the subscriptions added by the chain's steps so onStopped can cancel them in one call.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();
    @Inject
    SharedPreferences mSharedPreference;
    /**
     * Read by wasUpdatedToday; the value 0 makes that check return false.
     */
    private long mLastUpdateTmsTime;
    @Inject
    ProblemSyncDataSource mProblemSyncDataSource;
    /**
     * Position, in the list read by updateProblemEwRequestForTransportation, of the entry that the
     * next successful response belongs to; it grows by one per emitted response.
     */
    private int mProblemSyncRequestForTransportationIndex;
    @Inject
    CommonRepository mClientProvider;
    @Inject
    DataBaseRepository mDbProvider;

    /**
     * Start time of this run, set first in doWork; used for the throttle stamp, for the stamp
     * written again in updateTmsShift and as the time of most history records.
     */
    private long mCurrentTime;
    private ContentResolver mContentResolver;
    private TmsShift mTmsShift;
    /**
     * Ids of all shift tasks from getShiftIds; a non-null value tells getTasksCost that the id
     * request has already answered.
     */
    private List<String> mAllShiftIds;
    private Context mContext;
    @Inject
    RxBus mBus;

    /**
     * Cost list from getShiftCost; a non-null value tells getAllShiftTasksId that costs have
     * arrived.
     */
    private List<Cost> mTasksCost;
    /**
     * Cost per document ref id, read by saveTasks to set each task's primary flag.
     */
    private Map<String, Cost> mTaskDocumentIdToCostMap = new HashMap<>();
    /**
     * Cost per task id after the merge in getTasksCost, read by saveTasks for the paid-status
     * comparison.
     */
    private Map<String, Cost> mTaskIdToCostMap = new HashMap<>();
    /**
     * Completed tasks by task id, filled in updateTmsShift before saveTasks and saveCost, which
     * both skip these tasks.
     */
    private Map<String, CompletedTask> mTaskIdToCompletedTaskMap = new HashMap<>();
    /**
     * Stored tasks by task id, filled at the start of saveTasks and used there to tell updates
     * from new tasks.
     */
    private Map<String, Task> mTaskIdToTaskMap = new HashMap<>();
    private Map<String, TaskCost> mTaskNumberToTaskCostMap = new HashMap<>();
    /**
     * True when the shift has tasks, so updateTmsShift must wait for costs as well as for the id
     * list.
     */
    private boolean mNeedToLoadTasksCost = false;

    /**
     * History records of one run, sorted by action in the three-argument addHistoryTask, then
     * saved and counted in lastSteps.
     */
    private List<TaskHistory> mNewTasksList = new ArrayList<>();
    private List<TaskHistory> mDeletedTasksList = new ArrayList<>();
    private List<TaskHistory> mUpdatedTasksList = new ArrayList<>();
    private List<TaskHistory> mPaidTasksList = new ArrayList<>();
    private List<TaskHistory> mStatusChangeTasksList = new ArrayList<>();

    /**
     * Document number to the owner document type of its ew-based service, handed to Application at
     * the end of getShiftAdditionalServices.
     */
    private Map<String, String> mEwNumberToAdditionalServiceType = new HashMap<>();
    /**
     * Tasks to cancel per kind of service, filled in getShiftAdditionalServices and passed to
     * cancelTasksFromDifferentGroups with a reason text for each kind.
     */
    List<Task> mRedirectingList = new ArrayList<>();
    List<Task> mRedirectingSameDayList = new ArrayList<>();
    List<Task> mCargoReturnList = new ArrayList<>();

    /**
     * Entry being handled in updateProblemEw; both its flatMap and its subscriber overwrite it per
     * item.
     */
    private ProblemSync mProblemSync;

    /*NOTIFICATION MESSAGES */
    public static final int NOTIFICATION_NEW = 44;
    /**
     * The following ids are NOTIFICATION_NEW plus 1 to 4, that is 45 to 48, one per kind of
     * change.
     */
    public static final int NOTIFICATION_DELETED = NOTIFICATION_NEW + 1;
    public static final int NOTIFICATION_UPDATED = NOTIFICATION_NEW + 2;
    public static final int NOTIFICATION_PAID = NOTIFICATION_NEW + 3;
    public static final int NOTIFICATION_STATUS_CHANGED = NOTIFICATION_NEW + 4;

    /**
     * Records from the two-argument addHistoryTask, with the action as value; its size drives the
     * status-changed count notification.
     */
    private Map<TaskHistory, String> mTaskHistoryToStatusMap = new HashMap<>();
    @Inject
    NameMiddlenameDataSource nameMiddlenameDataSource;
    private Application mApp;
    private Gson mGson;
    /**
     * Set in getShift before the cost request and read by getTasksCostRequestedIds.
     */
    private boolean mWasUpdatedToday;

    public UpdateTmsService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        mContentResolver = context.getContentResolver();
        mContext = context;
        mApp = (Application) mContext.getApplicationContext();
        mGson = new Gson();

        // Fills the @Inject fields; doWork reads the preferences, repositories and bus right away,
        // so injection has to finish in the constructor.
        DaggerEventsComponent.builder()
                .appComponent(mApp.getAppComponent())
                .eventsModule(new EventsModule())
                .dbModule(new DbModule())
                .build()
                .inject(this);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Throttle: a run starting 1 to 44,999 ms after the stored stamp returns at once, e.g.
        // stamp 10,000 and now 40,000 give 30,000 and stop. A difference of 0 or less, as with a
        // clock set back, does not stop the run.
        mCurrentTime = System.currentTimeMillis();
        long lastUpdateTime = mSharedPreference.getLong("last_update_tms", 0);
        Log.e("UpdateTmsService", "lastUpdateTime:" + lastUpdateTime);
        Log.e("UpdateTmsService", "currentTime:" + mCurrentTime);
        long elapsedTime = mCurrentTime - lastUpdateTime;

        if (elapsedTime > 0 && elapsedTime < 45_000) {
            Log.e("UpdateTmsService", "STOP:" + elapsedTime);
            return Result.success();
        }
        // The stamp is written synchronously with commit before any network work, so a run
        // starting within the next 45 seconds is throttled; updateTmsShift writes it again and
        // handleError removes it on a 401.
        mSharedPreference.edit()
                .remove("last_update_tms")
                .putLong("last_update_tms", mCurrentTime)
                .commit();
        Log.e("UpdateTmsService", "RUN:" + elapsedTime);
        // Bus code 200 marks the start of loading; notifyUi later sends 100 or 300 and handleError
        // 400.
        mBus.send(new Pair<>("notification_data_message", 200));
        checkNamesDictionary();

        // Starts the chain; doWork returns success without checking the chain's outcome.
        updateProblemEwRequestForTransportation();
        return Result.success();
    }

    @Override
    public void onStopped() {
        // Cancels the subscriptions still held; callbacks not yet reached, lastSteps among them,
        // then do not run.
        mSubscription.unsubscribe();
        super.onStopped();
    }

    private void checkNamesDictionary() {
        nameMiddlenameDataSource.checkLoadToDb();
    }

    private void updateProblemEwRequestForTransportation() {
        // Entries are resent one at a time; concatMap keeps responses in list order, which the
        // index in the subscriber relies on together with one emitted item per put.
        final List<ProblemSync> list = mDbProvider.getProblemSyncRequestForTransportation();
        mSubscription.add(Observable.from(list)
                .concatMap(problemSync -> {
                    RequestForTransportation requestForTransportation =
                            RequestForTransportation.getInstanceFromJsonString(problemSync.getSerializedData());
                    return mClientProvider.putRequestForTransportation(problemSync.getEntryId(), requestForTransportation);
                })
                .onExceptionResumeNext(Observable.<RequestForTransportation>empty())
                .subscribe(requestForTransportation -> {
                    // The response is matched to its entry by position; the entry is deleted only
                    // after its put succeeded, and the returned request is then saved locally
                    // under the entry id.
                    ProblemSync problemSync = list.get(mProblemSyncRequestForTransportationIndex);
                    mProblemSyncRequestForTransportationIndex++;
                    mProblemSyncDataSource.deleteProblemSync(problemSync.getUniqueId());
                    TaskRequestForTransportationRepository repository = TaskRequestForTransportationRepository.getInstance(mContentResolver);
                    repository.saveRequestForTransportation(problemSync.getEntryId(), requestForTransportation, "", "");
                }, throwable -> {}, this::updateProblemEw));
    }

    private void updateProblemEw() {
        // Stored mass closings are resent; flatMap may interleave responses, so each response is
        // mapped back to its own entry rather than read from the mProblemSync field.
        final List<ProblemSync> list = mDbProvider.getProblemSyncClosingExpressWaybills();
        mSubscription.add(Observable.from(list)
                .flatMap(problemSync -> {
                    mProblemSync = problemSync;
                    MassExpressWaybill expressWaybill = MassExpressWaybill.getInstanceFromJsonString(problemSync.getSerializedData());
                    return mClientProvider.sendMassClosing(expressWaybill).map(response -> problemSync);
                })
                .onExceptionResumeNext(Observable.empty())
                .subscribe(sentProblemSync -> {
                    mProblemSync = sentProblemSync;
                    if (mProblemSync != null) {
                        // On success the local task, if it still exists, is stamped with the
                        // current time and moved to done before the problem entry is deleted.
                        Task task = mDbProvider.getTaskByIdWithoutException(mProblemSync.getEntryId());
                        if (task != null) {
                            task.setUpdateTime(System.currentTimeMillis());
                            mDbProvider.moveTaskToDone(task);
                        }

                        mProblemSyncDataSource.deleteProblemSync(mProblemSync.getUniqueId());
                    } else Log.e("mUpdateProblemEw", "mProblemSync == null");
                }, throwable -> {}, this::updateChangedTasks));
    }

    private void updateChangedTasks() {
        // Locally recorded task changes go out in one batch; the exchange table is cleared only on
        // success, while getShift follows on success and on failure alike.
        List<TmsTask> changedTasks = getListTasksToExchange();
        if (changedTasks != null && changedTasks.size() > 0) {
            mClientProvider.putTaskChangesAll(changedTasks).subscribe(b -> {
                removeTaskFromExchange();
                getShift();
            }, t -> getShift());
        } else {
            getShift();
        }
    }

    /**
     * On any exception the tasks built so far are returned, so a partial batch can still be sent.
     */
    private List<TmsTask> getListTasksToExchange() {
        List<TmsTask> result = new ArrayList<>();

        try {
            List<Pair<Task, TaskExchange>> tasksToExchange = mDbProvider.getTasksToExchange();
            for (Pair<Task, TaskExchange> item : tasksToExchange) {
                Task task = item.first;
                TaskExchange taskExchange = item.second;
                String id = task.getTaskId();
                // The stored status id is turned into its predefined reference for the server
                // model.
                Ref taskStatus = PredefinedValues.TMSTaskStatuses.getRefById(task.getStatus());
                String annotation = task.getAnnotation();
                Date changeTime = new Date(taskExchange.getChangeTime());
                String colorTagID = String.valueOf(task.getColorTagID());
                boolean isPostomatV3 = task.isPostomatV3();

                TmsTask tmsTask = new TmsTask(id, taskStatus, annotation, colorTagID, changeTime, isPostomatV3);
                result.add(tmsTask);
            }
        } catch (Exception e) {
            handleError(new Exception("UpdateTmsService getListTasksToExchange", e));
        }
        return result;
    }

    private void removeTaskFromExchange() {
        try {
            mDbProvider.clearExchange();
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void getShift() {
        // Computed before the request, because getTasksCostRequestedIds reads it once the shift
        // arrives.
        mWasUpdatedToday = wasUpdatedToday();
        mSubscription.add(mClientProvider.getShift(null, null)
                .toObservable()
                .subscribe(tmsShift -> {
                    mTmsShift = tmsShift;

                    if (mTmsShift != null) {
                        // The server clock offset and shift number are stored before any task is
                        // handled; with a null shift the chain ends after the log line, without
                        // lastSteps.
                        Application.mServerTimeDifference = SolutionUtils.getTimeDifference(mTmsShift.getCurrentTime());
                        SharedPreferencesManager.setStringValue(SharedPreferencesManager.Name.TMS_NUMBER, mTmsShift.getNumber());
                        // With tasks, costs and ids are both requested and whichever of
                        // getTasksCost and getAllShiftTasksId answers last calls updateTmsShift;
                        // with no tasks, costs are not requested and only the id answer gates it.
                        mNeedToLoadTasksCost = mTmsShift.getTasks().size() > 0;
                        if (mNeedToLoadTasksCost) getTasksCost();
                        getAllShiftTasksId();
                    } else Log.e(TAG, "getShift; tmsShift == null");
                }, this::handleError));
    }

    /**
     * True only when mLastUpdateTmsTime is non-zero and its day of month and month, in the default
     * calendar, equal those of mCurrentTime; the year is not part of the comparison.
     */
    private boolean wasUpdatedToday() {
        boolean result = mLastUpdateTmsTime != 0;
        if (result) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mLastUpdateTmsTime);
            int dayOfMonthLast = calendar.get(Calendar.DAY_OF_MONTH);
            int monthLast = calendar.get(Calendar.MONTH);
            calendar.setTimeInMillis(mCurrentTime);
            int dayOfMonthCurrent = calendar.get(Calendar.DAY_OF_MONTH);
            int monthCurrent = calendar.get(Calendar.MONTH);
            result = dayOfMonthLast == dayOfMonthCurrent && monthLast == monthCurrent;
        }
        return result;
    }

    /**
     * Merges costs into the task-id map: a task's first cost stays until a later one arrives while
     * the kept one is not primary, and a kept primary cost is never replaced. Example: costs A
     * (not primary), B (primary), C for one task keep A, then B, then still B, and C is not added
     * to the document map either.
     */
    @SuppressWarnings("Duplicates")
    private void getTasksCost() {
        String ids = getTasksCostRequestedIds();
        mSubscription.add(mClientProvider.getShiftCost(ids)
                .toObservable()
                .subscribe(tasksCost -> {
                    mTasksCost = tasksCost;
                    for (Cost cost : mTasksCost) {
                        Cost oldCost = mTaskIdToCostMap.get(cost.getTask().getId());
                        if (oldCost == null) {
                            mTaskIdToCostMap.put(cost.getTask().getId(), cost);
                            mTaskDocumentIdToCostMap.put(cost.getDocumentRefId(), cost);
                        } else if (!oldCost.getPrimaryEwRefId().equals(oldCost.getDocumentRefId())) {
                            // a cost of the primary express waybill is kept, others are replaced
                            mTaskIdToCostMap.remove(cost.getTask().getId());
                            mTaskIdToCostMap.put(cost.getTask().getId(), cost);
                            mTaskDocumentIdToCostMap.put(cost.getDocumentRefId(), cost);
                        }
                    }
                    // updateTmsShift runs from here only if the id list has already arrived;
                    // otherwise getAllShiftTasksId calls it.
                    if (mAllShiftIds != null) updateTmsShift();
                }, this::handleError));
    }

    /**
     * Comma-joined ids of the shift's tasks, e.g. tasks 7, 8 and 9 give "7,8,9", built only when
     * mWasUpdatedToday; otherwise null goes to getShiftCost.
     */
    private String getTasksCostRequestedIds() {
        String ids = null;
        if (mWasUpdatedToday) {
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < mTmsShift.getTasks().size(); i++) {
                idsBuilder.append(mTmsShift.getTasks().get(i).getId());
                if (i < mTmsShift.getTasks().size() - 1) {
                    idsBuilder.append(",");
                }
            }
            ids = idsBuilder.toString();
        }
        return ids;
    }

    private void getAllShiftTasksId() {
        mSubscription.add(mClientProvider.getShiftIds()
                .subscribe(shiftIds -> {
                    mAllShiftIds = shiftIds.getTasksIds();
                    // Calls updateTmsShift now unless costs are needed and still missing, in which
                    // case getTasksCost calls it when they arrive.
                    if (mNeedToLoadTasksCost) {
                        if (mTasksCost != null) {
                            updateTmsShift();
                        }
                    } else updateTmsShift();
                }, this::handleError));
    }

    /**
     * Runs as the callback given to setGroupForUnassignedTasks in updateTmsShift. The data object
     * maps task ids to their services; each service is recorded once per EW and type through
     * checkEwBasedAndRequest, and its task is queued for cancellation.
     */
    private void getShiftAdditionalServices() {
        mSubscription.add(mClientProvider.getShiftAdditionalServices(mTmsShift.getRef().getId())
                .subscribe(response -> {
                    String responseData = CommonRepository.getResponse(response);
                    int redirectionCounter = 0;
                    // An empty data array is recognised by its exact text and skipped; the
                    // cancellation calls and lastSteps still run.
                    if (!responseData.equals("{\"data\":[]}")) {
                        try {
                            JSONObject responseJson = new JSONObject(responseData);
                            JSONObject dataObject = responseJson.getJSONObject("data");
                            Iterator<String> keys = dataObject.keys();

                            // Lookup maps are built once per response rather than queried per key:
                            // tasks by task id, task costs by document number and stored service
                            // records by EW number.
                            List<Task> taskList = mDbProvider.getAllTasks();
                            List<TaskCost> taskCostList = mDbProvider.getAllTaskCosts();
                            Map<String, Task> taskIdToTaskMap = new HashMap<>();
                            for (Task task : taskList) {
                                taskIdToTaskMap.put(task.getTaskId(), task);
                            }

                            Map<String, TaskCost> taskCostMap = new HashMap<>();
                            for (TaskCost taskCost : taskCostList) {
                                taskCostMap.put(taskCost.getDocumentNumber(), taskCost);
                            }

                            Map<String, EwBasedAndRequest> ewBasedAndRequestMap = new HashMap<>();
                            List<EwBasedAndRequest> ewBasedAndRequestList = mDbProvider.getAllEwBasedAndRequestList();
                            for (EwBasedAndRequest ewBasedAndRequest : ewBasedAndRequestList) {
                                ewBasedAndRequestMap.put(ewBasedAndRequest.getEwNumber(), ewBasedAndRequest);
                            }

                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject serviceOrRedirectingJson = dataObject.getJSONObject(key);
                                String serializedData = serviceOrRedirectingJson.toString();
                                ShiftAdditionalService additionalService = mGson.fromJson(serializedData, ShiftAdditionalService.class);
                                // Entries with neither an ew-based document nor an additional
                                // service are ignored; otherwise only the first item of each list
                                // is read.
                                if (additionalService.getEwBasedList().size() > 0 || additionalService.getAdditionalServices().size() > 0) {
                                    AdditionalService additionalServiceItem = additionalService.getAdditionalServices().size() > 0 ? additionalService.getAdditionalServices().get(0) : null;
                                    EwBased ewBased = additionalService.getEwBasedList().size() > 0 ? additionalService.getEwBasedList().get(0) : null;

                                    Task task = taskIdToTaskMap.get(key);
                                    TaskCost taskCost = task != null ? taskCostMap.get(task.getDocumentNumber()) : null;
                                    // Keys with no local task, and tasks that have a stored cost
                                    // but are not the primary EW, are skipped; only primary tasks
                                    // or tasks without a stored cost go on.
                                    boolean isDoublePrimaryEw = taskCost != null && !task.isPrimaryEw();
                                    if (task != null && !isDoublePrimaryEw) {
                                        EwBasedAndRequest ewBasedAndRequest = ewBasedAndRequestMap.get(task.getDocumentNumber());
                                        String additionalServiceType;
                                        // only same-day redirections are counted
                                        if (ewBased != null) {
                                            // The type comes from the owning document and is
                                            // recorded for the document number before the empty
                                            // check, so an empty type is recorded too.
                                            additionalServiceType = ewBased.getOwnerDocumentType().getId();
                                            mEwNumberToAdditionalServiceType.put(task.getDocumentNumber(), additionalServiceType);

                                            // This continue, like those in the cases below, moves
                                            // on to the next key of the while loop, not just out
                                            // of the switch.
                                            if (TextUtils.isEmpty(additionalServiceType)) continue;
                                            switch (additionalServiceType) {
                                                case "Redirecting": {
                                                    boolean isRedirectionNew = checkEwBasedAndRequest(
                                                            ewBasedAndRequest, true, "Redirecting", task.getDocumentNumber(), serializedData);
                                                    if (!isRedirectionNew) continue;

                                                    // With no additional service, or one that is not
                                                    // same-day, the redirection goes to the plain list.
                                                    if (additionalServiceItem == null || !additionalServiceItem.isSameDayRedirecting()) {
                                                        addHistoryTaskWithDescription(task, mApp.getString(R.string.tms_history_ns_redirecting_push));
                                                        mRedirectingList.add(task);
                                                    } else {
                                                        String text = mApp.getString(R.string.tms_history_ns_redirecting_same_day_push,
                                                                task.getDocumentNumber(), additionalServiceItem.getAddress());
                                                        addHistoryTaskWithDescription(task, text);
                                                        mRedirectingSameDayList.add(task);
                                                        redirectionCounter++;
                                                    }
                                                }
                                                break;

                                                case "CargoReturn": {
                                                    boolean isCargoReturnNew = checkEwBasedAndRequest(
                                                            ewBasedAndRequest, true, "CargoReturn", task.getDocumentNumber(), serializedData);
                                                    if (!isCargoReturnNew) continue;

                                                    addHistoryTaskWithDescription(task, mApp.getString(R.string.tms_history_ns_cargo_return_push));
                                                    mCargoReturnList.add(task);
                                                }
                                                break;
                                            }
                                        } else {
                                            // Without an ew-based document the type comes from the
                                            // order type of the first additional service;
                                            // AdditionalDelivery is queued with the plain
                                            // redirections.
                                            if (additionalServiceItem == null) continue;
                                            additionalServiceType = additionalServiceItem.getOrderType().getId();
                                            if (TextUtils.isEmpty(additionalServiceType)) continue;
                                            switch (additionalServiceType) {
                                                case "Redirecting": {
                                                    boolean isRedirectionNew = checkEwBasedAndRequest(
                                                            ewBasedAndRequest, false, "Redirecting", task.getDocumentNumber(), serializedData);
                                                    if (!isRedirectionNew) continue;

                                                    if (!additionalServiceItem.isSameDayRedirecting()) {
                                                        addHistoryTaskWithDescription(task, mApp.getString(R.string.tms_history_ns_request_redirecting_push));
                                                        mRedirectingList.add(task);
                                                    } else {
                                                        addHistoryTaskWithDescription(task, mApp.getString(R.string.tms_history_ns_request_redirecting_same_day_push));
                                                        mRedirectingSameDayList.add(task);
                                                        redirectionCounter++;
                                                    }

                                                }
                                                break;

                                                case "AdditionalDelivery": {
                                                    boolean isAdditionalDeliveryNew = checkEwBasedAndRequest(
                                                            ewBasedAndRequest, false, "AdditionalDelivery", task.getDocumentNumber(), serializedData);
                                                    if (!isAdditionalDeliveryNew) continue;

                                                    addHistoryTaskWithDescription(task, mApp.getString(R.string.tms_history_ns_request_additional_delivery_push));
                                                    mRedirectingList.add(task);
                                                }
                                                break;

                                                case "CargoReturn": {
                                                    boolean isCargoReturnNew = checkEwBasedAndRequest(
                                                            ewBasedAndRequest, false, "CargoReturn", task.getDocumentNumber(), serializedData);
                                                    if (!isCargoReturnNew) continue;

                                                    String push = mApp.getString(R.string.tms_history_ns_request_cargo_return_push);
                                                    addHistoryTaskWithDescription(task, push);
                                                    mCargoReturnList.add(task);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // malformed data: keep what has been processed so far
                        }
                    }
                    // The counter holds the same-day redirections of both branches and is sent
                    // even when the response had no data.
                    mBus.send(new Pair<>("redirection_counter", redirectionCounter));
                    Log.d("UTS", "redirectionCounter:" + redirectionCounter);
                    Log.d("UTS", "mRedirectingList:" + mRedirectingList.size());
                    Log.d("UTS", "mRedirectingSameDayList:" + mRedirectingSameDayList.size());
                    Log.d("UTS", "mCargoReturnList:" + mCargoReturnList.size());
                    // Each list is passed with the reason text for its kind of service: plain
                    // redirection, same-day redirection and cargo return.
                    mApp.setEwNumberToAdditionalServiceType(mEwNumberToAdditionalServiceType);
                    mDbProvider.cancelTasksFromDifferentGroups(mRedirectingList, "Клієнт замовив переадресування");
                    mDbProvider.cancelTasksFromDifferentGroups(mRedirectingSameDayList, "Клієнт замовив переадресування день в день");
                    mDbProvider.cancelTasksFromDifferentGroups(mCargoReturnList, "Відмові від відправлення (від відправника)");
                    lastSteps();
                }, throwable -> {
                    throwable.printStackTrace();
                    lastSteps();
                }));
    }

    /**
     * Final step of a run, reached from both callbacks of getShiftAdditionalServices. clear has to
     * stay last, since saving history, the notifications and notifyUi read the lists and the shift
     * that it resets; the route cursor block set in updateTmsShift is released before the two
     * broadcasts.
     */
    private void lastSteps() {
        saveTmsHistory();
        updateNotifications();
        mApp.setBlockRouteCursorUpdate(false);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(TmsHistoryFragment.RECEIVER_SHIFT_UPDATE));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(RouteFragment.ROUTE_SHIFT_UPDATE));
        notifyUi();
        clear();
    }

    /**
     * Returns true and saves a new record when the EW has none or its stored type differs from the
     * parsed type of isFromIsBased and type; returns false when that type is already stored.
     * Example: a redirection seen first returns true, the same one on the next run false, and a
     * later cargo return for that EW true again.
     */
    private boolean checkEwBasedAndRequest(EwBasedAndRequest ewBasedAndRequest, boolean isFromIsBased, String type, String ewNumber, String serializedData) {
        if (ewBasedAndRequest != null) {
            boolean needToSave = !EwBasedAndRequest.getParsedType(isFromIsBased, type).equals(ewBasedAndRequest.getType());
            if (needToSave) {
                EwBasedAndRequest ewBasedAndRequest1 = new EwBasedAndRequest(ewNumber, serializedData);
                ewBasedAndRequest1.setType(isFromIsBased, type);
                mDbProvider.saveEwBasedAndRequest(ewBasedAndRequest1);
                Log.e("EwBasedAndRequest", "NEW TYPE;isBased:" + isFromIsBased + ";type:" + type + ";number:" + ewNumber);
                return true;
            } else {
                Log.e("EwBasedAndRequest", "EXISTED;isBased:" + isFromIsBased + ";type:" + type + ";number:" + ewNumber);
                return false;
            }
        } else {
            EwBasedAndRequest ewBasedAndRequest1 = new EwBasedAndRequest(ewNumber, serializedData);
            ewBasedAndRequest1.setType(isFromIsBased, type);
            mDbProvider.saveEwBasedAndRequest(ewBasedAndRequest1);
            Log.e("EwBasedAndRequest", "NEW;isBased:" + isFromIsBased + ";type:" + type + ";number:" + ewNumber);
            return true;
        }
    }

    /**
     * Runs once per run, after the shift, the id list and any needed costs are in.
     * removeOldShiftIfNeeded must precede saveTasks so a new shift starts on emptied tables, and
     * the completed-task map must be filled before saveTasks and saveCost, which skip those tasks.
     */
    private void updateTmsShift() {
        mApp.runRepeatedRefreshService();
        // Route cursor updates stay blocked until lastSteps releases them.
        mApp.setBlockRouteCursorUpdate(true);
        try {
            removeOldShiftIfNeeded();
            long startTime = System.currentTimeMillis();
            List<CompletedTask> completedTaskList = mDbProvider.getAllCompletedTasks();
            for (CompletedTask completedTask : completedTaskList) {
                mTaskIdToCompletedTaskMap.put(completedTask.getTaskId(), completedTask);
            }
            saveTasks();
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "TASKS:" + (endTime - startTime));

            startTime = System.currentTimeMillis();

            // A stored cost survives only if some new cost's document name contains its document
            // number as a substring, e.g. a stored number 123 survives a name that contains 123;
            // the others are removed before saveCost writes the new set. A missing or empty cost
            // list leaves stored costs untouched.
            if (mTasksCost != null && mTasksCost.size() > 0) {
                List<TaskCost> taskCostList = mDbProvider.getAllTaskCosts();

                for (TaskCost taskCost : taskCostList) {
                    boolean needToRemove = true;
                    for (Cost cost : mTasksCost) {
                        if (cost.getDocumentName().contains(taskCost.getDocumentNumber())) {
                            needToRemove = false;
                            break;
                        }
                    }
                    if (needToRemove)
                        mDbProvider.removeTaskCost(taskCost.getDocumentNumber());
                }

                saveCost();
            }
            endTime = System.currentTimeMillis();
            Log.e(TAG, "TASK COSTS:" + (endTime - startTime));

            /*Remove all deleted tasks*/
            List<Task> taskForRemove = mDbProvider.removeDeletedTasks(mTmsShift.getDeletedTasks(), mAllShiftIds);
            for (Task task : taskForRemove) {
                /*Make history record for deleted task*/
                addHistoryTask(task, TaskHistory.ACTION_DELETED);
            }

            startTime = System.currentTimeMillis();
            // getShiftAdditionalServices, and through it lastSteps, is only reached from this
            // call's callback, so an exception thrown earlier in this method skips both.
            mDbProvider.setGroupForUnassignedTasks(this::getShiftAdditionalServices);
            endTime = System.currentTimeMillis();
            Log.e(TAG, "GROUPS UN:" + (endTime - startTime));

            startTime = System.currentTimeMillis();
            mDbProvider.updateSequenceForProcessed();
            endTime = System.currentTimeMillis();
            Log.e(TAG, "GROUPS SEQ:" + (endTime - startTime));

            // The throttle stamp is written again, now with apply, once the merge has got this
            // far.
            mSharedPreference.edit().remove("last_update_tms").putLong("last_update_tms", mCurrentTime).apply();
            // The processed-group order goes to the server only when it has tasks; each
            // getSortedTasks call reads the database again.
            if (getSortedTasks().getData().size() > 0)
                mSubscription.add(mClientProvider.putTaskOrder(getSortedTasks()).subscribe(b -> {
                }, this::handleError));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets per-run state; the four history lists end up null rather than empty, so nothing that
     * adds to or reads them may run after it.
     */
    private void clear() {
        mTmsShift = null;
        if (mAllShiftIds != null) mAllShiftIds.clear();
        mAllShiftIds = null;
        if (mTasksCost != null) mTasksCost.clear();
        mTasksCost = null;
        if (mNewTasksList != null) mNewTasksList.clear();
        if (mDeletedTasksList != null) mDeletedTasksList.clear();
        if (mUpdatedTasksList != null) mUpdatedTasksList.clear();
        if (mPaidTasksList != null) mPaidTasksList.clear();
        mNewTasksList = null;
        mDeletedTasksList = null;
        mUpdatedTasksList = null;
        mPaidTasksList = null;
    }

    /**
     * All collected records are stored in one call, including the status-change list and the map
     * filled by the two-argument addHistoryTask.
     */
    private void saveTmsHistory() {
        TmsHistoryDataSource tmsHistoryDataSource = TmsHistoryDataSource.getInstance(mContext);
        tmsHistoryDataSource.saveTmsHistoryTask(mNewTasksList, mDeletedTasksList, mUpdatedTasksList, mPaidTasksList,
                mStatusChangeTasksList, mTaskHistoryToStatusMap);
    }

    /**
     * One notification per non-empty kind, with the count put into its format string, e.g. three
     * new tasks give the new-task text formatted with 3.
     */
    private void updateNotifications() {
        if (mNewTasksList.size() != 0) {
            String notificationNewText = String.format(mContext.getString(R.string.notification_text_new), mNewTasksList.size());
            SolutionUtils.showNotification(mContext, notificationNewText, NOTIFICATION_NEW);
        }

        if (mDeletedTasksList.size() != 0) {
            String notificationCanceledText = String.format(mContext.getString(R.string.notification_text_deleted), mDeletedTasksList.size());
            SolutionUtils.showNotification(mContext, notificationCanceledText, NOTIFICATION_DELETED);
        }

        if (mUpdatedTasksList.size() != 0) {
            String notificationPendingText = String.format(mContext.getString(R.string.notification_text_updated), mUpdatedTasksList.size());
            SolutionUtils.showNotification(mContext, notificationPendingText, NOTIFICATION_UPDATED);
        }

        if (mPaidTasksList.size() != 0) {
            String notificationChangeText = String.format(mContext.getString(R.string.notification_text_paid), mPaidTasksList.size());
            SolutionUtils.showNotification(mContext, notificationChangeText, NOTIFICATION_PAID);
        }

        // The text is the distinct descriptions in first-seen order joined by line breaks;
        // descriptions A, B, A give A and then B on the next line.
        if (mStatusChangeTasksList.size() != 0) {
            List<String> descriptionList = new ArrayList<>();
            for (TaskHistory taskHistory : mStatusChangeTasksList) {
                String taskDescription = taskHistory.getTaskDescription();

                boolean hasSameDescription = false;
                for (String description : descriptionList) {
                    if (taskDescription.equals(description)) {
                        hasSameDescription = true;
                        break;
                    }
                }
                if (!hasSameDescription) descriptionList.add(taskDescription);
            }

            StringBuilder descriptionBuilder = new StringBuilder();
            for (int i = 0; i < descriptionList.size(); i++) {
                descriptionBuilder.append(descriptionList.get(i));
                if (i < descriptionList.size() - 1) descriptionBuilder.append("\n");
            }
            SolutionUtils.showNotification(mContext, descriptionBuilder.toString(), NOTIFICATION_STATUS_CHANGED);
        }

        // The count of records from the two-argument addHistoryTask is shown under
        // NOTIFICATION_STATUS_CHANGED, the same id as the description notification above.
        if (mTaskHistoryToStatusMap.size() != 0) {
            String notificationChangeText = String.format(mContext.getString(R.string.notification_text_status_changed), mTaskHistoryToStatusMap.size());
            SolutionUtils.showNotification(mContext, notificationChangeText, NOTIFICATION_STATUS_CHANGED);
        }
    }

    /**
     * A shift id different from the stored one, including the empty default on the first run,
     * counts as a new shift: photos, markings and tables are wiped, the new id is stored and the
     * patterns date removed.
     */
    private void removeOldShiftIfNeeded() throws Exception {
        String oldShiftId = mSharedPreference.getString("tms_shift_id", "");
        String newShiftId = mTmsShift.getRef().getId();

        boolean isNewShift = !oldShiftId.equals(newShiftId);
        if (isNewShift) {
            RcFileHelper.deleteAllUnusedPhotos(getApplicationContext());
            LoadMarkingHelper.deleteAllSavedMarkings(getApplicationContext());

            mDbProvider.removeTables();

            mSharedPreference.edit().putString("tms_shift_id", newShiftId).apply();
            mSharedPreference.edit().remove("last_update_task_patterns_date").apply();
        }
    }

    /**
     * Builds and stores costs for tasks still open. A task's single cost is saved as it is; with
     * several, the cost whose document ref equals its primary EW ref is the main one and stores
     * the paired costs' document numbers as a JSON array. Example: three costs for one task, one
     * of them primary, save all three with a two-element array on the main cost. A group with no
     * primary cost, or with only primary ones, is logged and not saved.
     */
    private void saveCost() {
        List<TaskCost> taskCosts = new ArrayList<>();
        Map<String, TaskCost> taskIdToTaskCostMap = new HashMap<>();
        Map<String, List<TaskCost>> taskIdToListTaskCostMap = new HashMap<>();
        for (Cost cost : mTasksCost) {
            String taskID = cost.getTask().getId();
            String documentType = null;
            String documentNumber = null;

            // The last shift task with a matching id gives the document type and number; a cost
            // with no matching task fails the check below and is skipped, as are costs of
            // completed tasks.
            for (TmsTask tmsTask : mTmsShift.getTasks()) {
                if (tmsTask.getId().equals(taskID)) {
                    documentType = tmsTask.getTaskType().getId();
                    documentNumber = tmsTask.getDocumentNumber();
                }
            }

            if (!TextUtils.isEmpty(documentNumber) && !TextUtils.isEmpty(documentType) && !TextUtils.isEmpty(taskID) && mTaskIdToCompletedTaskMap.get(taskID) == null) {
                TaskCost taskCost = new TaskCost(cost, documentNumber, documentType);

                taskCost.setTempDocumentEwName(cost.getDocumentName());

                // A task's first cost waits in the single map; a second moves both into the list
                // map, and later ones join that list.
                List<TaskCost> pairedTaskCostList = taskIdToListTaskCostMap.get(taskCost.getTaskID());

                if (pairedTaskCostList != null) {
                    pairedTaskCostList.add(taskCost);
                } else {
                    TaskCost existedTaskCost = taskIdToTaskCostMap.get(taskCost.getTaskID());
                    if (existedTaskCost != null) {
                        pairedTaskCostList = new ArrayList<>();
                        pairedTaskCostList.add(taskCost);
                        pairedTaskCostList.add(existedTaskCost);
                        taskIdToListTaskCostMap.put(taskCost.getTaskID(), pairedTaskCostList);
                        taskIdToTaskCostMap.remove(taskCost.getTaskID());
                    } else {
                        taskIdToTaskCostMap.put(taskCost.getTaskID(), taskCost);
                    }
                }
            }
        }

        Log.e(TAG, "taskIdToTaskCostMap:" + taskIdToTaskCostMap.size());
        Log.e(TAG, "taskIdToListTaskCostMap:" + taskIdToListTaskCostMap.size());

        for (String taskID : taskIdToListTaskCostMap.keySet()) {
            List<TaskCost> taskCostList = taskIdToListTaskCostMap.get(taskID);
            List<TaskCost> pairedTaskCostList = new ArrayList<>();
            TaskCost mainTaskCost = null;
            for (TaskCost taskCost : taskCostList) {
                if (taskCost.getDocumentRefId().equals(taskCost.getPrimaryEwRefId())) {
                    // With more than one primary cost in a group, the last one becomes main after
                    // a log line.
                    if (mainTaskCost != null) {
                        Log.e(TAG, "mainTaskCost != null");
                    }
                    mainTaskCost = taskCost;
                } else {
                    pairedTaskCostList.add(taskCost);
                }
            }
            if (mainTaskCost != null && pairedTaskCostList.size() > 0) {
                JSONArray taskCostJSON = new JSONArray();
                for (TaskCost taskCost : pairedTaskCostList) {
                    // Each paired cost is updated before its document number is read into the
                    // array.
                    taskCost.updateTaskInfoForPaired();
                    taskCostJSON.put(taskCost.getDocumentNumber());
                }
                mainTaskCost.setPairedTaskCostDocumentNumbersJson(taskCostJSON.toString());
                taskCosts.add(mainTaskCost);
                taskCosts.addAll(pairedTaskCostList);
            } else {
                Log.e(TAG, "pairedTaskCostList size:" + pairedTaskCostList.size() + ";mainTaskCost:" + mainTaskCost);
            }
        }

        // Tasks with a single cost are added after the grouped ones.
        taskCosts.addAll(taskIdToTaskCostMap.values());

        // Keyed by document number, so a later cost with an equal number replaces an earlier one
        // in this map.
        for (TaskCost taskCost : taskCosts) {
            mTaskNumberToTaskCostMap.put(taskCost.getDocumentNumber(), taskCost);
        }

        mDbProvider.saveTaskCostList(taskCosts);
        taskCosts.clear();
    }

    /**
     * Merges the shift's tasks into the database. Completed tasks and tasks with pending local
     * changes are skipped, so local state wins for them. Existing tasks keep their device-only
     * fields and get status moves, group changes and history records; unknown tasks get a new-task
     * record. Each task has its own try, so one failure is printed and the loop goes on, and adds
     * and updates are written in two bulk calls at the end.
     */
    private void saveTasks() {
        String tmsShiftId = mTmsShift.getRef().getId();
        List<Task> currentTaskList = mDbProvider.getAllTasks();
        /*map of current task list. using document ref*/
        Map<String, Task> currentTaskMap = new HashMap<>();
        for (Task task : currentTaskList) {
            currentTaskMap.put(task.getDocumentRef(), task);
            mTaskIdToTaskMap.put(task.getTaskId(), task);
        }
        List<Task> taskListForUpdate = new ArrayList<>();
        List<Task> taskListForAdd = new ArrayList<>();

        int orderSequence;
        // Processed tasks are numbered 1, 2, 3 in shift order and all others get -1; statuses
        // processed, pending, processed give 1, -1, 2.
        int whenToStartOrders = 0;

        for (TmsTask tmsTask : mTmsShift.getTasks()) {
            try {
                CompletedTask completedTask = mTaskIdToCompletedTaskMap.get(tmsTask.getId());
                if (completedTask != null) {
                    continue;
                }
                Task taskForAdd = new Task(tmsTask, tmsShiftId);
                Cost cost = mTaskDocumentIdToCostMap.get(tmsTask.getDocumentRef().getId());
                // The primary flag comes from the cost of the task's document; without a cost the
                // flag is left as the constructor set it.
                if (cost != null) {
                    taskForAdd.setIsPrimaryEw(cost.getPrimaryEwRefId().equals(cost.getDocumentRefId()));
                } else {
                    Log.e(TAG, "cost == null;taskId:" + tmsTask.getId());
                }

                // A task with changes waiting in the exchange table is not overwritten by server
                // data.
                boolean isExchange = mDbProvider.isTaskInExchange(taskForAdd);
                if (isExchange) {
                    continue;
                }

                // A null status throws into this task's catch, so only this task is skipped.
                if (taskForAdd.getStatus() == null) {
                    throw new Exception("Проблема на сервері пустий статус заявки №" + taskForAdd.getDocumentNumber());
                }

                if (taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.PROCESSED.toString())) {
                    whenToStartOrders++;
                    orderSequence = whenToStartOrders;
                } else {
                    orderSequence = -1;
                }

                taskForAdd.setOrderSequence(orderSequence);
                Task taskForUpdate = mTaskIdToTaskMap.get(tmsTask.getId());

                // Request data is saved locally only when it has recipients.
                RequestForTransportation requestForTransportation = tmsTask.getRequestForTransportations();
                if (requestForTransportation.getRecipientsData() != null && requestForTransportation.getRecipientsData().size() > 0) {
                    TaskRequestForTransportationRepository repository = TaskRequestForTransportationRepository.getInstance(mContentResolver);
                    repository.saveRequestForTransportation(tmsTask.getId(), requestForTransportation, "", "");
                }

                if (taskForUpdate != null) {
                    TaskCost taskCost = mDbProvider.getCostByDocumentRefId(taskForUpdate.getDocumentRef());

                    String newTaskJson;
                    boolean isComplete = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId());
                    boolean isCancelled = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId());
                    boolean hasProblem = mDbProvider.getProblemTaskByTaskId(taskForUpdate.getTaskId()) != null;

                    // A non-primary task with a stored cost resolves its primary task through the
                    // cost's primary EW ref; otherwise the task is its own primary. Status moves
                    // and history records below go to the primary task.
                    Task primaryTask = null;
                    if (!taskForUpdate.isPrimaryEw() && taskCost != null) {
                        primaryTask = mDbProvider.getTaskByDocumentRef(taskCost.getPrimaryEwRefId());
                    }
                    if (primaryTask == null) {
                        primaryTask = taskForUpdate;
                    }

                    boolean isProcessed = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId());
                    boolean isPending = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId());
                    boolean isOldTaskPendingOrProcessed = isPending || isProcessed;
                    boolean isOldTaskCancelled = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId());
                    boolean isOldTaskComplete = taskForUpdate.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId());

                    boolean isNewTaskCancelledOrCompleted = taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId()) ||
                            taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId());
                    boolean isNewTaskPendingOrProcessed = taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId()) ||
                            taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId());

                    /*a paired task whose primary task is already completed is left as it is*/
                    boolean shouldBeRemovedFromOtherGroup = !primaryTask.getDocumentNumber().equals(taskForUpdate.getDocumentNumber()) &&
                            primaryTask.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId()) &&
                            isOldTaskPendingOrProcessed;

                    boolean needToChangeOperatorStatus = false;
                    if (!shouldBeRemovedFromOtherGroup) {
                        // Old pending or processed and new cancelled or completed: the change is
                        // logged to the server, a record added, the task ungrouped with group -1
                        // and the primary task moved locally.
                        if (isOldTaskPendingOrProcessed && isNewTaskCancelledOrCompleted) {
                            boolean isNewTaskComplete = taskForAdd.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId());
                            String description = "Pending => " + (isNewTaskComplete ? "Completed" : "Canceled");
                            logStatusChange(taskForAdd.getDocumentNumber(), description);

                            addHistoryTaskWithDescription(primaryTask, isNewTaskComplete ? "Виконано Оператором" : "Відмінено Оператором");
                            taskForAdd.setOperatorStatusChange(isNewTaskComplete
                                    ? Task.OPERATOR_STATUS_FROM_PENDING_TO_COMPLETED
                                    : Task.OPERATOR_STATUS_EMPTY);
                            taskForAdd.setGroupId(-1);

                            mDbProvider.moveTaskToCompletedOrCanceled(primaryTask, isNewTaskComplete);
                            needToChangeOperatorStatus = true;
                        } else if (isNewTaskPendingOrProcessed) {
                            if (isOldTaskCancelled) {
                                String description = "Canceled => Pending";
                                logStatusChange(taskForAdd.getDocumentNumber(), description);

                                addHistoryTaskWithDescription(primaryTask, "Повернуто з відмінених");

                                mDbProvider.moveTasksToInbox(primaryTask);
                                mDbProvider.setGroupForUnassignedTask();
                            } else if (isOldTaskComplete) {
                                taskForAdd.setStatus(PredefinedValues.TMSTaskStatuses.COMPLETED);
                            }
                        }
                    }

                    // Field differences between the stored and the new task as a JSON string;
                    // empty or null counts as no change below.
                    newTaskJson = taskForUpdate.getTasksTargetDifference(taskForAdd);

                    // Cost differences are merged into the same JSON object under their own keys;
                    // a change whose key equals changesValuesTask[10] also ungroups the task and
                    // dissolves its old group, every member getting group -1 before the group is
                    // removed.
                    TaskCost tempTaskCost = mDbProvider.getCostByTaskWithoutException(tmsTask.getDocumentNumber());
                    if (tempTaskCost != null && cost != null) {
                        List<Pair<String, String>> costChanges = tempTaskCost.getTaskCostTargetDifference(cost);
                        if (costChanges.size() > 0) {
                            JSONObject jsonObject;
                            if (TextUtils.isEmpty(newTaskJson)) {
                                jsonObject = new JSONObject();
                            } else {
                                jsonObject = new JSONObject(newTaskJson);
                            }

                            for (Pair<String, String> pair : costChanges) {
                                jsonObject.put(pair.first, pair.second);
                                if (pair.first.equals(TaskHistory.changesValuesTask[10])) {
                                    if (taskForUpdate.getGroupId() != -1) {
                                        TaskGroup taskGroup = mDbProvider.getGroupByID(taskForUpdate.getGroupId());
                                        if (taskGroup != null) {
                                            List<Task> groupTaskList = mDbProvider.getListTasksFromGroup(taskGroup);
                                            for (Task task : groupTaskList) {
                                                task.setGroupId(-1);
                                                mDbProvider.updateTask(task);
                                            }
                                            mDbProvider.removeGroupByGroupId(mContext, taskGroup);
                                        }
                                    }
                                    taskForAdd.setGroupId(-1);
                                }
                            }

                            newTaskJson = jsonObject.toString();
                        }
                    }

                    // Values kept only on the device are read from the stored task and copied onto
                    // the new one, since the new one replaces it in updateTaskList.
                    String courierNote = taskForUpdate.getCourierNote();
                    int mapOrder = taskForUpdate.getMapOrder();
                    int oldPaidStatus = taskForUpdate.getPaidStatus();
                    long paidTime = taskForUpdate.getPaidStatusTime();

                    int operatorStatusChange = taskForUpdate.getOperatorStatusChange();

                    String linkedBackwardDeliveryJson = taskForUpdate.getLinkedBackwardDeliveryJson();
                    String clientSignatureFilePath = taskForUpdate.getClientSignatureFilePath();
                    // The two local names are crossed, but each value goes back to the setter that
                    // matches the getter it came from.
                    String postomatV3OrderFlowStepToPass = taskForUpdate.getPostomatV3OrderFlowType();
                    String postomatV3OrderFlowTypeToPass = taskForUpdate.getPostomatV3OrderFlowStep();
                    boolean uploadConfirmationSent = taskForUpdate.isUploadConfirmationSent();

                    /*local data of the stored task is carried over to the new one*/
                    taskForAdd.setCourierNote(courierNote);

                    taskForAdd.setMapOrder(mapOrder);
                    taskForAdd.setPaidStatus(oldPaidStatus);
                    taskForAdd.setPaidStatusTime(paidTime);

                    taskForAdd.setLinkedBackwardDeliveryJson(linkedBackwardDeliveryJson);
                    taskForAdd.setClientSignatureFilePath(clientSignatureFilePath);
                    taskForAdd.setPostomatV3OrderFlowType(postomatV3OrderFlowStepToPass);
                    taskForAdd.setPostomatV3OrderFlowStep(postomatV3OrderFlowTypeToPass);
                    taskForAdd.setUploadConfirmationSent(uploadConfirmationSent);

                    // The stored operator status is kept unless this run set a new one above.
                    if (!needToChangeOperatorStatus) {
                        taskForAdd.setOperatorStatusChange(operatorStatusChange);
                    }
                    /*Only if task was not Completed / Canceled and has no problem*/
                    Cost newCost = mTaskIdToCostMap.get(tmsTask.getId());
                    if (!isComplete && !isCancelled && !hasProblem) {
                        // Any rise in storage sum, document cost or after-payment from the stored
                        // task cost to the new cost marks the task paid, e.g. document cost 100
                        // stored and 150 new; otherwise a non-empty difference ungroups the task
                        // and records an update.
                        if (tempTaskCost != null && newCost != null && (tempTaskCost.getPaymentStorageSum() < newCost.getPaymentStorageSum() || tempTaskCost.getPaymentDocumentCost() < newCost.getPaymentDocumentCost() || tempTaskCost.getPaymentAfterPayment() < newCost.getPaymentAfterPayment())) {
                            taskForAdd.setPaidStatus(Task.PAID_STATUS_CHANGED);
                            taskForAdd.setPaidStatusTime(System.currentTimeMillis());
                            addHistoryTask(taskForAdd, TaskHistory.ACTION_PAID, newTaskJson);
                        } else if (!TextUtils.isEmpty(newTaskJson)) {
                            taskForAdd.setGroupId(-1);
                            addHistoryTask(taskForAdd, TaskHistory.ACTION_UPDATED, newTaskJson);

                            Log.d(TAG, "taskForAdd:" + taskForAdd.getDocumentNumber());
                        }
                    }
                    // Every existing task is written back, changed or not.
                    taskListForUpdate.add(taskForAdd);
                } else {
                    // A task with no stored record is new; its record is timed at the task's
                    // version.
                    addHistoryTask(taskForAdd, TaskHistory.ACTION_NEW, "");
                    taskListForAdd.add(taskForAdd);
                }
            } catch (Exception e) {
                showError(e);
            }
        }

        mDbProvider.saveTaskList(taskListForAdd);
        mDbProvider.updateTaskList(taskListForUpdate);

        taskListForAdd.clear();
        taskListForUpdate.clear();
    }

    /**
     * Deleted, paid and status records are timed at the run start, all others at the task's
     * version; each record goes to the list of its action, and any other action is dropped.
     */
    private void addHistoryTask(Task task, String action, String changes) {
        String time = SolutionUtils.getTimeFromMillisWithOffset(action.equals(TaskHistory.ACTION_DELETED) || action.equals(TaskHistory.ACTION_PAID) || action.equals(TaskHistory.ACTION_STATUS) ? mCurrentTime : task.getVersion(), 0);
        TaskHistory taskHistory = new TaskHistory(task.getTaskId(), time, task.getDocumentNumber(), action, task.getType(), changes, "");

        if (action.equals(TaskHistory.ACTION_NEW)) mNewTasksList.add(taskHistory);
        else if (action.equals(TaskHistory.ACTION_DELETED)) mDeletedTasksList.add(taskHistory);
        else if (action.equals(TaskHistory.ACTION_UPDATED)) mUpdatedTasksList.add(taskHistory);
        else if (action.equals(TaskHistory.ACTION_PAID)) mPaidTasksList.add(taskHistory);
        else if (action.equals(TaskHistory.ACTION_STATUS)) mStatusChangeTasksList.add(taskHistory);
    }

    /**
     * Records made here go only to mTaskHistoryToStatusMap, timed at the run start, so they count
     * for the status-changed count notification rather than the deleted one.
     */
    private void addHistoryTask(Task task, String action) {
        String time = SolutionUtils.getTimeFromMillisWithOffset(mCurrentTime, 0);
        TaskHistory taskHistory = new TaskHistory(task.getTaskId(), time, task.getDocumentNumber(), action, task.getType(), "", "");

        mTaskHistoryToStatusMap.put(taskHistory, action);
    }

    /**
     * The description is passed both as the action and as the description of the record, which
     * goes to mStatusChangeTasksList.
     */
    private void addHistoryTaskWithDescription(Task task, String description) {
        String time = SolutionUtils.getTimeFromMillisWithOffset(mCurrentTime, 0);
        TaskHistory taskHistory = new TaskHistory(task.getTaskId(), time, task.getDocumentNumber(), description, task.getType(), "", description);

        mStatusChangeTasksList.add(taskHistory);
    }

    /**
     * Bus code 300 means the shift has no tasks and 100 that loading is done; mTmsShift must still
     * be set, so this runs before clear.
     */
    private void notifyUi() {
        if (mTmsShift.getTasks() == null || mTmsShift.getTasks().size() == 0) {
            // Notify about no tasks scheduled.
            mBus.send(new Pair<>("notification_data_message", 300));
        } else {
            // Notify about data is fully loaded.
            mBus.send(new Pair<>("notification_data_message", 100));
        }
    }

    /**
     * Task ids of the processed group in the repository's order; on an exception the ids gathered
     * so far are used.
     */
    private TaskSortModel getSortedTasks() {
        ArrayList<String> taskIds = new ArrayList<>();
        try {
            List<Task> groupedTasks = mDbProvider.getTasksFromProcessedGroup();
            for (Task task : groupedTasks) {
                taskIds.add(task.getTaskId());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return new TaskSortModel(taskIds);
    }

    /**
     * An outdated app version sends bus code 400 and stops there. A 401 drops the history table,
     * the stored user, the patterns date and the throttle stamp, so the next run is not throttled,
     * and marks the session expired. With an empty token nothing more is done; otherwise the error
     * is printed through showError and logged.
     */
    private void handleError(Throwable error) {
        error.printStackTrace();
        if (CommonRepository.isOutdatedAppVersionError(error)) {
            mBus.send(new Pair<>("notification_data_message", 400));
            return;
        }
        if (error instanceof HttpException) {
            Response response = ((HttpException) error).response();
            if (response != null && response.code() == 401) {
                mDbProvider.removeHistoryTable();
                mSharedPreference.edit().remove("USER").apply();
                mSharedPreference.edit().remove("last_update_task_patterns_date").apply();
                mSharedPreference.edit().remove("last_update_tms").apply();

                mApp.setSessionExpired(true);
            }
        }
        if (mApp.getUser_2().getToken().isEmpty()) {
            return;
        }
        if (error != null)
            showError(error);

        Log.e(TAG, "Exception", error);
    }

    /**
     * Sends the EW number, a status-change label and the transition text to the server log.
     */
    private void logStatusChange(String ewNumber, String status) {
        mClientProvider.logRequestResponse(ewNumber, "Статус змінено", status);
    }

    /**
     * Only prints the stack trace and does not rethrow, so the task loop in saveTasks goes on
     * after a failure.
     */
    private void showError(Throwable throwable) {
        throwable.printStackTrace();
    }
}
