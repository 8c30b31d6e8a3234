/*
 * Presenter for the route screen: it tracks which tasks the next operator action applies to, talks
 * to the local database and the server, and reports results to the attached RouteView and a linked
 * view. The tasks to operate live in one replaceable Single; every setter swaps it and then
 * asynchronously extends it through addAdditionalTasksToListIfNeeded. A phone-keyed map hands out
 * one batch per phone and task type at a time. Other flows mark express waybills whose paid status
 * changed and notify the server, drive a three-state status icon from network and exchange
 * streams, load and send predicted time intervals, download the courier signature and clear stored
 * state on logout.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.network.model.predict.RequestTimeInterval;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.CheckingConnect;
import np.ua.awis_mobile.util.RxBus;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.UtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * mDbProvider, mDataProvider, mSharedPreferences, mApp, mView, TAG and mPredictIntervalList are
 * used here but declared in RouteBasePresenter.
 */
public class RoutePresenter extends RouteBasePresenter<RouteView> implements RoutePresenterContract {

    private final String DATE_FORMAT_HOURS_AND_MINUTES = "HH:mm";

    @Inject
    ProblemSyncDataSource mProblemSyncDataSource;

    @Inject
    DataBaseRepository mDataBaseRepository;

    @Inject
    SharedPreferences mPreferences;

    @Inject
    CommonRepository mCommonRepository;

    @Inject
    RxBus mBus;

    /**
     * Holds the long-lived subscriptions from addObservers, initPendingToProcessed,
     * moveToProcessed and changeSequence; detachView unsubscribes it, and in RxJava 1 any
     * subscription later added to an unsubscribed CompositeSubscription is unsubscribed at once,
     * because this instance is never replaced.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    private UserData mUserData;
    private OnLinkedViewInteraction mLinkedView;
    private TaskGroup mGroup;
    /**
     * Both flags start true, so until the network and exchange streams emit, updateStatusIcon
     * shows icon 3.
     */
    private boolean isNetworkOk = true;
    private boolean isAllExchanged = true;
    /**
     * Guards getEwsWithPaidStatus against overlapping runs; it is reset in both the success and
     * the error callback so later calls can run again.
     */
    private boolean nowEwsPaidStatusLoaded = false;

    /**
     * Initial value before any setter runs: Single.create calls this block on each subscribe and
     * emits an empty list.
     */
    private Single<List<Task>> mTasksToOperate = Single.create(new Single.OnSubscribe<List<Task>>() {
        @Override
        public void call(SingleSubscriber<? super List<Task>> singleSubscriber) {
            singleSubscriber.onSuccess(new ArrayList<>());
        }
    });

    /**
     * LinkedHashMap keeps phones in first-seen order, so UpdateSelectedTasks always takes the
     * earliest remaining phone; currentPhone is the phone whose batch was last handed out.
     */
    private final Map<String, List<Task>> phoneToTasksMap = new LinkedHashMap<>();
    private String currentPhone;

    /**
     * The user is read from the Application once here; later changes to the application's user are
     * not seen by mUserData.
     */
    RoutePresenter(OnLinkedViewInteraction linkedView, Activity activity, Application application) {
        super(application, activity);
        this.mLinkedView = linkedView;
        mUserData = application.getUser_2();
    }

    @Override
    public void attachView(RouteView view) {
        super.attachView(view);
        // Only a non-null user with a non-empty name flips the global logged-in flag; otherwise
        // the flag is left as it is.
        if (mUserData != null && !mUserData.getUserName().isEmpty()) {
            Application.setIsLoggedIn(true);
        }
    }

    /**
     * Nested scan over online-pay costs and the group's tasks, returning true on the first task
     * whose document number matches a cost and whose status id equals the PROCESSED ref id; empty
     * lists give false.
     */
    boolean isGroupContainsOnlinePayAndProcessed(TaskGroup group) {
        List<TaskCost> taskCostsList = mDbProvider.getAllTaskCostWithOnlinePay();
        List<Task> tasks = mDbProvider.getTasksListFromGroup(group);
        for (TaskCost costFromList : taskCostsList) {
            for (Task task : tasks) {
                if (costFromList.getDocumentNumber().equals(task.getDocumentNumber())
                        && task.getStatus().equals(PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    void clearLastUpdateTime() {
        // Each key is removed through its own editor with commit(), which writes synchronously, so
        // all three are gone from storage before the method returns.
        mSharedPreferences.edit().remove("last_update_tms").commit();
        mSharedPreferences.edit().remove("last_update_reasons_date").commit();
        mSharedPreferences.edit().remove("last_update_sub_reasons_date").commit();
    }

    /**
     * Tasks with a CHANGED paid status are handed to the view and marked SEEN but not sent in this
     * pass; only tasks already SEEN are sent, so a CHANGED task is sent on a later run.
     */
    void getEwsWithPaidStatus() {
        if (!nowEwsPaidStatusLoaded) {
            nowEwsPaidStatusLoaded = true;
            mDataBaseRepository.getAllTasksAsync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tasks -> {
                // Both lists are collected over all tasks, so the view gets one call and one
                // send covers every SEEN task.
                List<Task> tasksForScreenDialogInfo = new ArrayList<>();
                List<Task> tasksForSendNotifyEw = new ArrayList<>();
                for (Task task : tasks) {
                    if (task.getPaidStatus() == Task.PAID_STATUS_CHANGED) {
                        tasksForScreenDialogInfo.add(task);
                        // The status is set on the task object at once and persisted
                        // asynchronously, so the list passed to the view already carries SEEN.
                        updateTaskPaidStatus(task, Task.PAID_STATUS_SEEN);
                    } else if (task.getPaidStatus() == Task.PAID_STATUS_SEEN) {
                        tasksForSendNotifyEw.add(task);
                    }
                }

                if (getView() != null) {
                    getView().onGettingEwsPaidList(tasksForScreenDialogInfo);
                }

                sendRequestForPaidEw(tasksForSendNotifyEw);

                // Reset only after the view call and the sends are started, so a call made while
                // the database load is running is ignored.
                nowEwsPaidStatusLoaded = false;
            }, throwable -> {
                nowEwsPaidStatusLoaded = false;
                throwable.printStackTrace();
            });
        }
    }

    /**
     * Unlike getEwsWithPaidStatus, nothing is shown: CHANGED tasks are marked SEEN and sent in the
     * same pass as SEEN ones, and there is no guard flag, so calls can overlap.
     */
    void updateEwsWithPaidStatusAndSend() {
        mDataBaseRepository.getAllTasksAsync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tasks -> {
            List<Task> tasksForSendNotifyEw = new ArrayList<>();

            for (Task task : tasks) {
                if (task.getPaidStatus() == Task.PAID_STATUS_CHANGED) {
                    updateTaskPaidStatus(task, Task.PAID_STATUS_SEEN);
                    tasksForSendNotifyEw.add(task);
                } else if (task.getPaidStatus() == Task.PAID_STATUS_SEEN) {
                    tasksForSendNotifyEw.add(task);
                }
            }

            sendRequestForPaidEw(tasksForSendNotifyEw);

        }, Throwable::printStackTrace);
    }

    void checkIsDebtor(String phoneNumber) {
        // The caller passes the number without the leading 380, e.g. "501234567" is queried as
        // "380501234567".
        mDataProvider.checkIsDebtor("380" + phoneNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if (getView() != null && isViewAttached()) {
                getView().onSearchDebtorSuccess(res.isDebtor());
            }
        }, throwable -> {
            if (getView() != null && isViewAttached()) {
                getView().onSearchDebtorFailure();
            }
        });
    }

    /**
     * The in-memory task is changed before the database write finishes; a failed write is only
     * printed, leaving memory and database out of step.
     */
    private void updateTaskPaidStatus(Task task, int status) {
        task.setPaidStatus(status);
        mDataBaseRepository.updateTaskAsync(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                },
                Throwable::printStackTrace
        );
    }

    /**
     * One request per task, all started at once; a success marks the task COMPLETED, while a
     * failure is swallowed and leaves it SEEN, so a later call to either loader sends it again. An
     * empty list sends nothing.
     */
    private void sendRequestForPaidEw(List<Task> tasksList) {
        for (Task task : tasksList) {
            mCommonRepository.notifiedCourier(task.getDocumentRef()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    ref -> updateTaskPaidStatus(task, Task.PAID_STATUS_COMPLETED),
                    throwable -> {
                    }
            );
        }
    }

    public boolean checkIsAlreadySawTip(Activity activity) {
        // True only when the stored version string equals the current versionName; a missing key
        // gives false, and getPackageVersion may throw.
        return mSharedPreferences.contains("version_showed_intro_tip")
                && mSharedPreferences.getString("version_showed_intro_tip", "").equals(getPackageVersion(activity));
    }

    public String getPackageVersion(Activity activity) {
        String packageVersion;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            packageVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "getPackageVersion: ", ex);
            // The lookup of the app's own package is turned into an unchecked exception, so
            // callers get no fallback value.
            throw new RuntimeException("Error to get version");
        }
        return packageVersion;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // After this, mView and mLinkedView are null, so async callbacks that land later must
        // check the view before use.
        mSubscriptions.unsubscribe();
        mView = null;
        mLinkedView = null;
    }

    void setLinkedView(OnLinkedViewInteraction mLinkedView) {
        this.mLinkedView = mLinkedView;
    }

    /**
     * Adds four streams to mSubscriptions: service error events to handleError, notification and
     * redirection events to handleUpdateMessage, and the exchange and network streams to the two
     * flags behind updateStatusIcon. Each call adds a fresh set, so calling it twice delivers
     * every event twice.
     */
    void addObservers() {
        mSubscriptions.add(mBus.toObserverable()
                .filter(ev -> ev.first.equals("UpdateTmsService"))
                .filter(ev -> ev.second instanceof Throwable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> handleError((Throwable) res.second), this::handleError));

        mSubscriptions.add(mBus.toObserverable()
                .filter(ev -> ev.first.equals("notification_data_message") || ev.first.equals("redirection_counter"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handleUpdateMessage(), this::handleError));

        mSubscriptions.add(mDbProvider.getTaskExchangeObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasExchangeWithType -> {
                    isAllExchanged = !hasExchangeWithType;
                    updateStatusIcon();
                }, this::handleError));

        mSubscriptions.add(CheckingConnect.checkNetwork().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkNetwork -> {
                    isNetworkOk = checkNetwork;
                    updateStatusIcon();
                }, this::handleError));
    }

    // 1 - no network, 3 - everything exchanged, 2 - exchange pending
    private void updateStatusIcon() {
        if (isViewAttached()) {
            // No network takes priority: the icon shows 1 even when everything has been exchanged.
            if (!isNetworkOk) {
                mView.showStatusIcon(1);
            } else if (isAllExchanged) {
                mView.showStatusIcon(3);
            } else {
                mView.showStatusIcon(2);
            }
        }
    }

    /**
     * The operator status is cleared and the task moved and saved with exchange before it is set
     * as the only task to operate and moveToInbox(true) runs.
     */
    void returnToInboxFromOperator(Task task) {
        task.setOperatorStatusChange(Task.OPERATOR_STATUS_EMPTY);
        mDbProvider.moveTasksToInbox(task);
        mDbProvider.updateWithExchange(task);

        setTasksToOperate(task);
        moveToInbox(true);
    }

    void cancelTask(Task task, boolean withProblemSync) {
        if (withProblemSync) {
            // With a problem sync the cancel is local only: the problem-sync record keyed by the
            // task's mass waybill id is deleted and no server request is made.
            String idProblemSync = ProblemSync.getMassExpressWaybillProblemSyncUniqueId(task.getTaskId());
            mProblemSyncDataSource.deleteProblemSync(idProblemSync);
            setTasksToOperate(task);
            moveToInbox(true);
        } else {
            // Without a local cost, both the cost and the additional cost list passed to
            // cancelCloseEw are null.
            TaskCost currentTaskCost = mDataBaseRepository.getCostByDocumentNumber(task.getDocumentNumber());
            List<TaskCost> additionalTaskCostsList = null;
            if (currentTaskCost != null) {
                additionalTaskCostsList = mDataBaseRepository.getAdditionalTaskCostListByPrimaryRefId(currentTaskCost.getDocumentRefId());
            }
            mCommonRepository.cancelCloseEw(currentTaskCost, additionalTaskCostsList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
                // A response that arrives without an exception but is not successful leaves the
                // task in place and shows nothing.
                if (res.isSuccess()) {
                    setTasksToOperate(task);
                    moveToInbox(true);
                }
            }, throwable -> {
                if (getView() != null && isViewAttached()) {
                    getView().onCancelTaskToMainError();
                }
            });
        }
    }

    /**
     * The event payload must be an Integer, since res.second is cast to int on every path and any
     * other type throws ClassCastException inside the subscriber.
     */
    private Action1<Pair<String, Object>> handleUpdateMessage() {
        return res -> {
            if (res.first != null && res.first.equals("redirection_counter")) {
                int count = (int) res.second;
                if (getView() != null && isViewAttached()) {
                    getView().onRedirectionCounterUpdate(count);
                }
            } else {
                // For the data-message event, code 400 shows the update-needed error instead of
                // being forwarded; every other code goes to the linked view as an exchange status.
                if ((int) res.second == 400) {
                    if (getView() != null && isViewAttached()) {
                        getView().showError(R.string.update_needed);
                    }
                } else if (mLinkedView != null) {
                    mLinkedView.updateExchangeStatus((int) res.second);
                }
            }
        };
    }

    @Override
    public void initPendingToProcessed(boolean asPlanned) {
        // Only the group of the first task is looked up; an empty list maps to a null group and no
        // dialog is shown. The asPlanned flag is not read here.
        mSubscriptions.add(getTasksToOperate().flatMap(tasks -> {
            if (tasks.size() > 0) {
                return mDbProvider.getGroup(tasks.get(0).getGroupId());
            }
            return Single.<TaskGroup>just(null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(group -> {
            if (group != null) {
                List<TaskGroup> groups = new ArrayList<>();
                groups.add(group);
                if (isViewAttached()) {
                    mView.showColorGroupDialog(groups);
                }
            }
        }));
    }

    /**
     * Intersects the two intervals, treating 0 as an unset bound: e.g. group 09:00–13:00 and
     * tempGroup 10:00–0 give start max(09:00, 10:00) = 10:00 and end 13:00, because the 0 end is
     * ignored. The result is built from new TaskGroup(group), and only its interval is set here.
     */
    private TaskGroup getCalculatedGroup(TaskGroup tempGroup, TaskGroup group) {
        TaskGroup newGroup = new TaskGroup(group);

        long startInterval;
        long firstStart = group.getIntervalStart();
        long secondStart = tempGroup.getIntervalStart();
        if (firstStart == 0) {
            startInterval = secondStart;
        } else if (secondStart == 0) {
            startInterval = firstStart;
        } else {
            startInterval = Math.max(firstStart, secondStart);
        }

        long endInterval;
        long firstEnd = group.getIntervalEnd();
        long secondEnd = tempGroup.getIntervalEnd();
        if (firstEnd == 0) {
            endInterval = secondEnd;
        } else if (secondEnd == 0) {
            endInterval = firstEnd;
        } else {
            endInterval = Math.min(firstEnd, secondEnd);
        }
        newGroup.setIntervalStart(startInterval);
        newGroup.setIntervalEnd(endInterval);

        return newGroup;
    }

    private boolean isSuitableForCurrentPeriod(TaskGroup firstGroup, TaskGroup secondGroup) {
        // Against the millisecond interval values, 3600000 is one hour: e.g. 09:00–12:00 and
        // 11:30–14:00 overlap 11:30–12:00, only 30 minutes, so the result is false.
        long rangeStart = Math.max(firstGroup.getIntervalStart(), secondGroup.getIntervalStart());
        long rangeEnd = Math.min(firstGroup.getIntervalEnd(), secondGroup.getIntervalEnd());
        int minQuantitySecondsInRange = 3600000;
        // Any zero bound makes the result true: rangeEnd is 0 when either group has end 0, and
        // rangeStart is 0 when both starts are 0.
        return (rangeEnd - rangeStart >= minQuantitySecondsInRange) || (rangeEnd == 0L && rangeStart > 0L) || (rangeEnd > 0L && rangeStart == 0L) || (rangeStart == 0L && rangeEnd == 0L);
    }

    /**
     * Start and end of -1 mean the predicted interval has no concrete bounds; tasks are then saved
     * unchanged and the group only gets the interval value. Every task and group is written even
     * when nothing changed.
     */
    void updateGroupsTaskInterval(List<TaskGroup> groups, PredictTimeInterval timeInterval) {
        long startInterval = timeInterval.getTimeIntervalStartMillis();
        long endInterval = timeInterval.getTimeIntervalEndMillis();

        for (TaskGroup group : groups) {
            List<Task> tasks = mDataBaseRepository.getListTasksFromGroup(group);
            if (tasks != null) {
                for (Task task : tasks) {
                    if (startInterval != -1 && endInterval != -1) {
                        task.setIntervalStart(startInterval);
                        task.setIntervalEnd(endInterval);
                    }
                    mDataBaseRepository.saveTask(task);
                }
            }

            group.setTimeInterval(timeInterval.getValue());
            if (startInterval != -1 && endInterval != -1) {
                group.setIntervalStart(startInterval);
                group.setIntervalEnd(endInterval);
            }
            mDataBaseRepository.updateGroup(group);
        }
    }

    @Override
    public void moveToProcessed(List<TaskGroup> groups, boolean asPlanned) {
        // The follow-up steps run only if the view is still attached when the move completes;
        // mLinkedView is then used without its own null check.
        mSubscriptions.add(mDbProvider.moveGroupsToProcessed(groups, asPlanned).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if (getView() != null && isViewAttached()) {
                checkPredictMode();
                getView().onTaskGroupChanged();
                mLinkedView.updateView();
                mView.startTaskService();
            }
        }));
    }

    @Override
    public void mergeGroup(TaskGroup group, long starInterval, long endInterval) {
        // Merges with mGroup, which is set only by setTasksToOperate(TaskGroup, boolean), so that
        // must have run first or null is passed as the second group.
        mDbProvider.mergeGroups(group, mGroup, starInterval, endInterval);
    }

    @Override
    public Single<List<Task>> getTasksToOperate() {
        return mTasksToOperate;
    }

    void ClearTasksToOperate() {
        // Like every setter below, this swaps the Single and then starts the async extension with
        // additional tasks.
        mTasksToOperate = Single.just(new ArrayList<>());
        addOriginalFromRedirectingIfNeeded();
    }

    void setTasksToOperate(List<Task> tasks) {
        mTasksToOperate = Single.just(tasks);
        addOriginalFromRedirectingIfNeeded();
    }

    void setTasksToOperate(Task task) {
        final List<Task> list = new ArrayList<>();
        list.add(task);
        mTasksToOperate = Single.just(list);
        addOriginalFromRedirectingIfNeeded();
    }

    /**
     * Set current task for operate action
     *
     * @param tasks Tasks list
     */
    @Override
    public void setTasksToOperate(Single<List<Task>> tasks) {
        mTasksToOperate = tasks;
        addOriginalFromRedirectingIfNeeded();
    }

    /**
     * Subscribes to the current Single on io and, on the main thread, replaces it with a fixed
     * Single.just of the extended list. Until that callback runs, getTasksToOperate still returns
     * the unextended Single, and a database-backed Single becomes a snapshot afterwards.
     */
    private void addOriginalFromRedirectingIfNeeded() {

        getTasksToOperate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tasks -> mTasksToOperate = Single.just(addAdditionalTasksToListIfNeeded(tasks)));
    }

    @Override
    public void setTasksToOperate(TaskGroup group, boolean setSelected) {
        mGroup = group;
        // With setSelected only one phone-and-type batch of the group becomes the tasks to
        // operate; otherwise it is every task of the group as read from the database.
        if (setSelected) {
            setSelectedTasks(group);
        } else {
            mTasksToOperate = mDbProvider.getTasksFromGroup(group);
        }
        addOriginalFromRedirectingIfNeeded();
    }

    /**
     * Rebuilds the phone buckets from scratch. Because ClearSelectedTasks empties currentPhone,
     * the removal step at the top of UpdateSelectedTasks is skipped and only the first batch is
     * handed out.
     */
    void setSelectedTasks(TaskGroup group) {
        ClearSelectedTasks();
        List<Task> tasks = mDbProvider.getTasksListFromGroup(group);
        for (Task task : tasks) {
            List<Task> tasks1 = phoneToTasksMap.get(task.getPhone());
            if (tasks1 == null) {
                tasks1 = new ArrayList<>();
                phoneToTasksMap.put(task.getPhone(), tasks1);
            }
            tasks1.add(task);
        }
        UpdateSelectedTasks();
    }

    /**
     * Called after a batch has been handled: first drop that batch, then hand out the next. E.g.
     * phone A with types X, Y, X: the first call hands out both X tasks; the next sees mixed
     * types, removes the X tasks and hands out Y; the next finds one type, removes A and moves to
     * the next phone.
     */
    void UpdateSelectedTasks() {
        if (!TextUtils.isEmpty(currentPhone)) {
            List<Task> tasks1 = phoneToTasksMap.get(currentPhone);
            boolean needToDelete = false;

            // The type of the first task in the bucket is taken as the type of the batch just
            // handed out, since the second half builds batches from the first task's type.
            String type = "";
            if (tasks1 != null) {
                for (Task task : tasks1) {
                    if (TextUtils.isEmpty(type)) {
                        type = task.getType();
                    }
                    if (!type.equals(task.getType())) {
                        needToDelete = true;
                        break;
                    }
                }
            }

            if (needToDelete) {
                for (Iterator<Task> it = tasks1.listIterator(); it.hasNext(); ) {
                    if (it.next().getType().equals(type)) {
                        it.remove();
                    }
                }
            } else {
                // A bucket with a single type has been fully handed out, so the whole phone entry
                // goes; a null bucket makes this a no-op.
                phoneToTasksMap.remove(currentPhone);
            }
        }

        List<Task> tasks = new ArrayList<>();
        // When the map is empty the loop does not run, an empty list is set and currentPhone keeps
        // its previous value, which no longer has a bucket.
        for (String tempPhone : phoneToTasksMap.keySet()) {
            currentPhone = tempPhone;
            List<Task> tasks1 = phoneToTasksMap.get(currentPhone);
            if (tasks1 != null && tasks1.size() > 0) {
                Task firstTask = tasks1.get(0);
                for (Task task : tasks1) {
                    if (firstTask.getType().equals(task.getType())) {
                        tasks.add(task);
                    }
                }
            }
            // Only the first phone in insertion order is used per call.
            break;
        }
        setTasksToOperate(tasks);
    }

    /**
     * Resets all three parts of the selection: the tasks to operate, the phone buckets and the
     * current phone.
     */
    private void ClearSelectedTasks() {
        ClearTasksToOperate();
        phoneToTasksMap.clear();
        currentPhone = "";
    }

    boolean isMoreTasksToDo() {
        // The bucket last handed out stays in the map until the next UpdateSelectedTasks, so this
        // is true for one phone with one type even right after its batch was given out.
        return phoneToTasksMap.size() > 0;
    }

    @Override
    public void updateView() {
        if (isViewAttached()) {
            mLinkedView.updateView();
        }
    }

    @Override
    public void onLoginSuccess(Context context) {
        if (isViewAttached()) {
            mView.startAllServices();
        }
        checkPredictMode();
        checkCourierSignature(context);
    }

    /**
     * Only when mApp.isNovaPayMode() returns true: the Base64 file from the server is decoded and
     * written to MK-SignatureCourier/SignatureCourier.png under the files root, replacing any
     * earlier file, and the path is stored only after a successful write.
     */
    private void checkCourierSignature(Context context) {
        if (mApp.isNovaPayMode()) {
            mCommonRepository.getCourierSignature().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(signatureCourier -> {
                File directory = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/MK-SignatureCourier");
                boolean success = true;
                if (!directory.exists()) {
                    success = directory.mkdirs();
                }
                // If the folder cannot be created, nothing is written and the stored path is left
                // unchanged.
                if (success) {
                    String destinationFilePath = directory.getAbsolutePath() + "/SignatureCourier.png";

                    File tempFile = new File(destinationFilePath);

                    if (tempFile.exists()) {
                        Log.e("resizeImage", "delete:" + tempFile.delete());
                    }

                    File tempFile2 = new File(destinationFilePath);
                    byte[] imageAsBytes = Base64.decode(signatureCourier.getFile(), Base64.DEFAULT);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile2);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        bos.write(imageAsBytes);
                        // Closing the buffered stream also closes fos; on an exception fos is
                        // closed separately and the method returns before the path is saved.
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception ignored) {
                            }
                        }
                        return;
                    }
                    Log.e("checkCourierSignature", "path:" + destinationFilePath);
                    mSharedPreferences.edit().remove("COURIER_SIGNATURE_FILE_PATH__").putString("COURIER_SIGNATURE_FILE_PATH__", destinationFilePath).apply();
                }
            }, throwable -> {
                String errorMessage = getErrorMessageFromThrowable(throwable);
                if (getView() != null && isViewAttached() && !TextUtils.isEmpty(errorMessage)) {
                    // Matched case-insensitively; only this server message asks the view to show
                    // the signature screen, and other errors are ignored.
                    if (errorMessage.toLowerCase().equals("Has not signature".toLowerCase())) {
                        getView().onShowCourierSignature();
                    }
                }
            });
        }
    }


    /**
     * True when nothing is stored yet (0) or when SolutionUtils.getDate gives a different string
     * for the stored time than for now, so intervals refresh at most once per distinct date
     * string.
     */
    boolean isNeedToUpdateTimeIntervals() {
        long timeIntervalsLastUpdateTime = mSharedPreferences.getLong("TIME_INTERVALS_LAST_UPDATE_", 0);
        if (timeIntervalsLastUpdateTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();

        String timeIntervalsLastUpdateTimeStr = SolutionUtils.getDate(timeIntervalsLastUpdateTime);
        String currentTimeStr = SolutionUtils.getDate(currentTime);

        return !timeIntervalsLastUpdateTimeStr.equals(currentTimeStr);
    }

    boolean isTimeIntervalsSaved() {
        // Checks only the in-memory list, not the JSON kept in preferences.
        return mPredictIntervalList != null && mPredictIntervalList.size() > 0;
    }

    void loadTimeIntervals() {

        mCommonRepository.getPredictTimeIntervals().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (ArrayList<PredictTimeInterval> predictIntervals) -> {
                    // A null or empty answer is reported as onLoadTimeIntervalsError(true); a
                    // failed request gives false, so the view can tell the two apart.
                    if (predictIntervals != null && predictIntervals.size() > 0) {

                        mPredictIntervalList = predictIntervals;

                        Gson gson = new Gson();
                        JSONArray jsonArray = new JSONArray();
                        for (PredictTimeInterval predictTimeInterval : predictIntervals) {
                            try {
                                // Each interval is turned into JSON through Gson; one that fails
                                // to parse is skipped and the rest are still stored.
                                JSONObject jsonObject = new JSONObject(gson.toJson(predictTimeInterval));
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The timestamp is written only after a non-empty load, which is what
                        // isNeedToUpdateTimeIntervals compares against.
                        mSharedPreferences.edit().putLong("TIME_INTERVALS_LAST_UPDATE_", System.currentTimeMillis()).apply();
                        mSharedPreferences.edit().putString("TIME_INTERVALS_JSON_", jsonArray.toString()).apply();

                        initTaskTimeIntervals();

                        if (getView() != null && isViewAttached()) {
                            getView().onLoadTimeIntervalsSuccess();
                        }

                    } else {
                        if (getView() != null && isViewAttached()) {
                            getView().onLoadTimeIntervalsError(true);
                        }
                    }

                }, throwable -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onLoadTimeIntervalsError(false);
                    }
                }
        );
    }

    /**
     * mPredictIntervalList is iterated without a null check when unplanned groups exist, so
     * intervals must already be loaded. Each group's interval value is looked up, one request item
     * is built per task, and on success the groups are marked planned.
     */
    void sendTaskTimeIntervals() {

        List<TaskGroup> notPlannedGroupsList = mDbProvider.getNotPlannedGroups();
        List<RequestTimeInterval> list = new ArrayList<>();
        if (notPlannedGroupsList != null && notPlannedGroupsList.size() > 0) {

            Map<String, Ref> timeIntervalsMap = new HashMap<>();

            for (PredictTimeInterval predictTimeInterval : mPredictIntervalList) {
                // If two intervals share a value, the later one in the list wins.
                timeIntervalsMap.put(predictTimeInterval.getValue(), predictTimeInterval.getInterval());
            }

            for (TaskGroup group : notPlannedGroupsList) {
                Ref timeInterval = timeIntervalsMap.get(group.getGroupTimeInterval());
                if (timeInterval != null) {
                    List<Task> tasksList = mDbProvider.getTasksListFromGroup(group);
                    for (Task task : tasksList) {
                        list.add(new RequestTimeInterval(task.getTaskId(), timeInterval));
                    }
                } else {
                    // Groups whose value has no matching interval add no items but are still in
                    // notPlannedGroupsList.
                    Log.e(TAG, "timeInterval == null|" + group.getGroupTimeInterval());
                }
            }

            if (list.size() > 0) {

                mCommonRepository.sendTimeIntervals(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        (baseResponse) -> {
                            if (getView() != null && isViewAttached()) {
                                // Every group from notPlannedGroupsList is marked planned here,
                                // and only while the view is attached; a detached view leaves them
                                // unplanned.
                                onTasksPlanned(notPlannedGroupsList);
                                getView().onSendTimeIntervalSuccess();
                            }
                        }, throwable -> {
                            if (getView() != null && isViewAttached()) {

                                String human_errors = "";
                                if (throwable instanceof HttpException) {
                                    HttpException httpException = ((HttpException) throwable);
                                    retrofit2.Response response = httpException.response();
                                    if (response != null) {
                                        try {
                                            if (response.errorBody() != null) {
                                                String error = response.errorBody().string();
                                                JSONObject jsonObject = new JSONObject(error);

                                                // Expects an error body like
                                                // {"data":{"Errors":[...]}}; any parse failure keeps
                                                // what was collected so far and the view may get an
                                                // empty string.
                                                if (jsonObject.has("data")) {
                                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                                    JSONArray errorsArray = dataObj.getJSONArray("Errors");

                                                    // at most 5 errors are shown
                                                    int count = 0;
                                                    for (int i = 0; i < errorsArray.length(); i++) {
                                                        if (count < 5) {
                                                            // E.g. seven errors yield the first five, each
                                                            // followed by a newline.
                                                            human_errors += errorsArray.getString(i) + "\n";
                                                            count++;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                getView().onSendTimeIntervalError(human_errors);
                            }
                        });
            } else {
                Log.e(TAG, "sendTaskTimeIntervals; list 2 is empty");
            }
        } else {
            Log.e(TAG, "sendTaskTimeIntervals; list is empty");
        }
    }

    /**
     * Each group is flagged and saved one by one before predict mode is rechecked, so the check
     * sees them planned.
     */
    private void onTasksPlanned(List<TaskGroup> plannedGroups) {
        for (TaskGroup group : plannedGroups) {
            group.setPlanned(true);
            mDbProvider.updateGroup(group);
        }
        checkPredictMode();
    }

    @Override
    public void initLogOut(Application application) {
        application.getSessionManager().clearSession();
        mDataBaseRepository.removeHistoryTable();
        mApp.logOut();
        mApp.getMposHelper().disableBluetooth();
        mApp.getMposHelper().removeAllSavedInfo();
        mApp.getMrroHelper().disconnect();
        mApp.getMrroHelper().removeAllSavedInfo();
        mPreferences.edit().remove("USER").apply();
        mPreferences.edit().remove("TIME_INTERVALS_JSON_").apply();
        mPreferences.edit().remove("TIME_INTERVALS_LAST_UPDATE_").apply();
        mPreferences.edit().remove("last_update_task_patterns_date").apply();
        mPreferences.edit().remove("_mrro_set_date_time_").apply();
        mPreferences.edit().remove("_mrro_mac_address_").apply();
        mPreferences.edit().remove("_mrro_registered_time_").apply();
        mPreferences.edit().remove("_mrro_connected_time_").apply();
        mPreferences.edit().remove("_mrro_serial_number_").apply();
        mPreferences.edit().remove("_mrro_last_closed_ew_ed_").apply();
        mPreferences.edit().remove("_mpos_mac_address_").apply();
        mPreferences.edit().remove("_mpos_device_name_").apply();
        mPreferences.edit().remove("_mpos_registered_time_").apply();
        mPreferences.edit().remove("_printer_registered_time_").apply();
        mPreferences.edit().remove("ref_id_e_receipt").apply();
        mPreferences.edit().remove("last_update_tms").apply();
        mPreferences.edit().remove("last_update_reasons_date").apply();
        mPreferences.edit().remove("last_update_sub_reasons_date").apply();
        mPreferences.edit().remove("CREATE_EW_ENABLE").apply();
        mPreferences.edit().remove("COURIER_SIGNATURE_FILE_PATH__").apply();
        mPreferences.edit().remove("_GATEWAY_ENABLE_").apply();
        mPreferences.edit().remove("_GATEWAY_ENABLE_GLOBAL_").apply();
        if (isViewAttached())
            mView.showLoginDialog();
    }

    void changeSequence(TaskGroup group, int i) {
        // No schedulers are set here, so it subscribes on the calling thread unless the returned
        // observable sets its own.
        mSubscriptions.add(mDbProvider.changeSequence(group, i).subscribe(res -> {
        }, this::handleError));
    }

    void checkEwPhoneNumber(String number) {
        // The phone is passed to the view only when the waybill, its recipient and the recipient's
        // phone are all non-null; errors are only printed.
        mCommonRepository.getExpressWayBill(number).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if (getView() != null && isViewAttached() && res != null && res.getRecipient() != null && res.getRecipient().getPhone() != null) {
                String phone = SolutionUtils.getPhonePresentation(res.getRecipient().getPhone());
                ((RouteView) mView).onRecipientPhoneFound(phone);
            }
        }, Throwable::printStackTrace);
    }

    String getUserName() {
        // Reads the stored USER JSON rather than mUserData, so it reflects what is saved in
        // preferences; an empty value gives an empty name.
        String userName = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.USER);
        if (!userName.isEmpty()) {
            Gson gson = new Gson();
            UserData user = gson.fromJson(userName, UserData.class);
            return user.getUserName();
        }
        return "";
    }

    void createRfT(String docNumber) {
        mCommonRepository.createRequestForTransportation(docNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if (getView() != null && isViewAttached()) {
                getView().dismissProgressDialog();
                getView().onRftCreated();
            }
        }, err -> {
            // An error with an empty message shows nothing and leaves the progress dialog open; a
            // non-empty one closes it with either the invalid-number text or the generic error.
            String butError = proceedThrowable(err);
            if (!TextUtils.isEmpty(butError)) {
                if (butError.contains("Property \'DocumentNumber\' is invalid")) {
                    dismissProgressDialogAndShowError(mApp.getString(R.string.rft_error_invalid_document_number));
                } else {
                    dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error));
                }
            }
        });
    }

    void assignRftForDriver(String docNumber) {
        // The result is ignored and errors are only printed.
        mCommonRepository.assignDriver(docNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
        }, Throwable::printStackTrace);
    }

    ArrayList<Task> getAllPendingTasks() {
        return mDataBaseRepository.getAllPendingTasks();
    }

    int getProblemTasksCount() {
        return mDbProvider.getProblemTasksCount();
    }

    long getLastLoginCancelTime() {
        // Returns 0 when no cancel time has been stored.
        return mSharedPreferences.getLong("LAST_LOGIN_CANCEL_TIME", 0);
    }
}
