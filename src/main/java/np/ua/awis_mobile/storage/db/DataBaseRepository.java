package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.tms.TmsShift;
import np.ua.awis_mobile.network.model.document.tms.TmsTask;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.dbutil.AddressHelper;
import np.ua.awis_mobile.storage.model.CompletedTask;
import np.ua.awis_mobile.storage.model.EwBasedAndRequest;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskExchange;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.SolutionUtils;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * Group rows use groupGroup 0 for groups still waiting for delivery planning and 1 for processed
 * groups, whose groupSequence gives their order starting at 1. A task whose group ID is UNASSIGNED
 * or null belongs to no group and counts as an inbox task for the grouping pass.
 */
@SuppressWarnings("Convert2Lambda")
public class DataBaseRepository {
    /**
     * Marks both a task with no group and a group with no sequence. getLowestSequence also returns
     * it when none of the groups it sees has a real sequence.
     */
    public static final int UNASSIGNED = -1;

    private final Context mContext;
    private final AddressHelper mAddressHelper;
    private final ContentResolver mContentResolver;
    /**
     * Appended to column names to build ascending sort orders, which is why it starts with a
     * space: "groupSequence" + ASC gives "groupSequence ASC".
     */
    private final String ASC = " ASC";
    /**
     * Private preferences store; getPredictTimeIntervals reads the predicted delivery intervals
     * from it as a JSON string.
     */
    private final SharedPreferences mSharedPreferences;

    public DataBaseRepository(Context context) {
        this.mContext = context;
        // The same preferences name and mode must be used wherever the interval JSON is written,
        // or getPredictTimeIntervals finds nothing and auto-planning has no intervals to match.
        mSharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // The helper gives direct writable database access to the batch save methods, which need
        // one transaction around many rows. Single-row reads and writes go through the content
        // resolver instead.
        mAddressHelper = new AddressHelper(mContext);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Collects every task whose group ID equals the group's ID. The result is a set, so tasks that
     * Task's equality treats as equal appear once, and a null cursor gives an empty set.
     * removeEmptyGroups uses its size and mergeGroups its contents.
     */
    public static HashSet<Task> getTasks(Context context, TaskGroup group) {
        HashSet<Task> taskHashMap = new HashSet<>();
        // The group ID is a number and is joined into the selection directly rather than bound as
        // an argument.
        String whereClause = "taskGroupID=" + group.getId();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, whereClause, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    taskHashMap.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return taskHashMap;
    }

    /**
     * Deletes only the group row and leaves its tasks untouched. The move methods below first give
     * each task the group ID UNASSIGNED, so no task keeps pointing at the deleted ID.
     */
    public static void removeGroup(Context context, TaskGroup group) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "_id=" + group.getId();
        contentResolver.delete(AddressContract.TaskGroupTable.CONTENT_URI, whereClause, null);
    }

    /**
     * Writes all of the group's content values over the row with the same _id. If no such row
     * exists, nothing changes and no error is raised.
     */
    public void updateGroup(Context context, TaskGroup group) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = group.getContentValues();
        String whereClause = "_id=" + group.getId();
        contentResolver.update(AddressContract.TaskGroupTable.CONTENT_URI, contentValues, whereClause, null);
    }

    /**
     * Performs the same delete as the static removeGroup, reached through an instance.
     */
    public void removeGroupByGroupId(Context context, TaskGroup group) {
        context.getContentResolver().delete(AddressContract.TaskGroupTable.CONTENT_URI, "_id=" + group.getId(), null);
    }

    /**
     * Returns true as soon as one task row has exactly this phone. The value is bound as a
     * selection argument, so characters in it are not read as SQL.
     */
    public boolean isTaskExistByPhone(Context context, String taskPhone) {
        String query = "taskPhone=?";
        Cursor cursor = context.getContentResolver().query(AddressContract.TaskTable.CONTENT_URI, null, query, new String[]{taskPhone}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Finds tasks by part of a phone number. The number is first reduced by
     * SolutionUtils.getPhoneQueryPart and then wrapped in % wildcards for LIKE, so any task whose
     * stored phone contains that part matches. No match gives an empty list.
     */
    public ArrayList<Task> getTaskListByPhoneNumber(Context context, String phoneNumber) {
        ArrayList<Task> taskList = new ArrayList<>();
        String phoneNum = SolutionUtils.getPhoneQueryPart(phoneNumber);
        String query = "taskPhone LIKE ?";
        Cursor cursor = context.getContentResolver().query(AddressContract.TaskTable.CONTENT_URI, null, query, new String[]{"%" + phoneNum + "%"}, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Task task = new Task(cursor);
                taskList.add(task);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return taskList;
    }

    /**
     * Saves the task, then queues an exchange row for it in the default state, stamped with the
     * current time. getTasksToExchange selects rows in that state, so any status or group change
     * made through here is later picked up for syncing. The task row is written first, so the
     * exchange row refers to the state already stored.
     */
    public void updateWithExchange(Task task) {
        updateTask(task);
        TaskExchange taskExchange = new TaskExchange(task.getTaskId(), TaskExchange.Condition.TASK_IN_DEFAULT_STATE);
        // The change time is the device clock in epoch milliseconds at the moment of queueing.
        taskExchange.setChangeTime(Calendar.getInstance().getTimeInMillis());
        saveExchangeTask(taskExchange);
    }

    /**
     * Inserts a fresh exchange row with the task ID, process state and change time. removeExchange
     * and clearExchange delete the rows written here.
     */
    private void saveExchangeTask(TaskExchange taskExchange) {
        ContentValues values = new ContentValues();
        values.put("taskID", taskExchange.getTaskId());
        values.put("inProcess", taskExchange.getInProcess());
        values.put("changeTime", taskExchange.getChangeTime());
        mContentResolver.insert(AddressContract.TaskExchangeTable.CONTENT_URI, values);
    }

    /**
     * Returns the groups with the given groupGroup value in ascending sequence order.
     * moveGroupsToProcessed passes 1 to reach the processed groups when it shifts them back by one
     * place.
     */
    public ArrayList<TaskGroup> getGroupsByStatus(int group_status) {
        ContentResolver contentResolver = mContext.getContentResolver();

        ArrayList<TaskGroup> groupList = new ArrayList<>();
        String selection = "groupGroup=?";
        String sortOrder = "groupSequence" + ASC;

        // The status is bound as a string argument. SQLite's type affinity still lets it compare
        // equal to a numeric column value.
        Cursor cursor = contentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, selection, new String[]{String.valueOf(group_status)}, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskGroup group = new TaskGroup(cursor);
                    groupList.add(group);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return groupList;
    }

    /**
     * The status is compared with the string ID of the COMPLETED reference, quoted inline in the
     * selection. The result is in provider order, with no sort.
     */
    public List<Task> getTasksCompleted() {
        List<Task> taskList = new ArrayList<>();

        String selection = "taskStatus='" + PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId() + "'";
        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                selection,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    taskList.add(task);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return taskList;
    }

    /**
     * Looks up one group by its numeric _id and returns null when no row exists. getLowestSequence
     * calls it once for each task.
     */
    public TaskGroup getGroupByID(int id) {
        String selection = "_id=" + id;
        String sortOrder = "groupSequence" + ASC;

        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, selection, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            TaskGroup group = new TaskGroup(cursor);
            cursor.close();
            return group;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Reactive form of getGroupByID that emits null instead of an error when the group is missing,
     * so the move and remove methods test for null before changing counts. The query runs on
     * subscribe; nothing here switches threads, so the callbacks those methods pass have run
     * before their subscribe call returns.
     */
    public Single<TaskGroup> getGroup(int id) {
        return Single.create(new Single.OnSubscribe<TaskGroup>() {
            @Override
            public void call(SingleSubscriber<? super TaskGroup> singleSubscriber) {
                String whereClause = "_id=" + id;

                Cursor cursor = mContentResolver.query(
                        AddressContract.TaskGroupTable.CONTENT_URI,
                        null,
                        whereClause,
                        null,
                        null
                );
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        TaskGroup group = new TaskGroup(cursor);
                        cursor.close();
                        singleSubscriber.onSuccess(group);
                        return;
                    }
                    cursor.close();
                }
                singleSubscriber.onSuccess(null);
            }
        });
    }

    /**
     * Deletes the task row by ID. Any failure is rethrown as a plain Exception with no message and
     * no cause attached.
     */
    private void remove(String taskId) throws Exception {
        try {
            mContentResolver.delete(AddressContract.TaskTable.CONTENT_URI, "taskID=?", new String[]{taskId});
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Deletes every exchange row of the task at once and wraps any failure with this method's
     * name.
     */
    public void removeExchange(String taskId) throws Exception {
        try {
            mContentResolver.delete(AddressContract.TaskExchangeTable.CONTENT_URI, "taskID=?", new String[]{taskId});
        } catch (Exception e) {
            throw new Exception("DataBaseRepository removeExchange()", e);
        }
    }

    /**
     * Empties the whole exchange table. The stack trace is printed before the wrapped exception is
     * rethrown.
     */
    public void clearExchange() throws Exception {
        try {
            mContentResolver.delete(AddressContract.TaskExchangeTable.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("DataBaseRepository removeExchange()", e);
        }
    }

    /**
     * Finds the smallest assigned sequence among the groups of the given tasks. Tasks whose group
     * row is missing, and groups whose sequence is UNASSIGNED, are skipped. For groups with
     * sequences 3, -1 and 2 the result is 2; if nothing qualifies, including for an empty list,
     * the result is UNASSIGNED.
     */
    public int getLowestSequence(ArrayList<Task> listToOperate) {
        Integer tempSequence = null;
        for (Task task : listToOperate) {
            // This runs one group query per task, so several tasks in the same group look up that
            // group again each time.
            TaskGroup group = getGroupByID(task.getGroupId());
            if (group == null) {
                continue;
            }
            int groupSequence = group.getSequence();
            if (groupSequence != UNASSIGNED) {
                // tempSequence stays null until a real sequence is seen, so the first one found is
                // taken as the starting minimum whatever its size.
                if (tempSequence == null) {
                    tempSequence = groupSequence;
                } else {
                    if (groupSequence < tempSequence) {
                        tempSequence = groupSequence;
                    }
                }
            }
        }
        return tempSequence != null ? tempSequence : UNASSIGNED;
    }

    /**
     * Clears only the history table. Failures are printed and swallowed, unlike in removeTables.
     */
    public void removeHistoryTable() {
        try {
            mContentResolver.delete(AddressContract.TmsHistoryTable.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes each listed local table in turn. The deletes are separate provider calls, not one
     * transaction: a failure part way leaves the earlier tables empty and the later ones
     * untouched, and the failure is rethrown wrapped.
     */
    public void removeTables() throws Exception {
        try {
            mContentResolver.delete(AddressContract.TaskGroupTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.TaskTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.TaskCostTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.TaskExchangeTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.TaskRequestForTransportationTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.TmsHistoryTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.AttachedPhotoTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.CompletedTaskTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.ProblemTaskTable.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.RfTExpressWaybill.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.RfTInfo.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.RfTInternetDocument.CONTENT_URI, null, null);
            mContentResolver.delete(AddressContract.EwBasedAndRequest.CONTENT_URI, null, null);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Runs a raw selection against the group table with no sort and no bound arguments. Passing
     * null selects every group, as removeEmptyGroups does.
     */
    public LinkedHashSet<TaskGroup> getGroupsBySelection(String selection) {
        LinkedHashSet<TaskGroup> groupList = new LinkedHashSet<>();

        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskGroup group = new TaskGroup(cursor);
                    groupList.add(group);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return groupList;
    }

    /**
     * Deletes each group that no task row points to. Tasks are counted with a query through
     * getTasks, not taken from the group's stored task quantity.
     */
    public void removeEmptyGroups() {
        LinkedHashSet<TaskGroup> list =  getGroupsBySelection(null);
        for (TaskGroup group : list) {
            // Each group costs one task query, so the work grows with the number of groups.
            int groupTaskQuantity = getTasks(mContext, group).size();

            if (groupTaskQuantity == 0) {
                removeGroup(mContext, group);
            }
        }
    }

    /**
     * Returns the processed groups (status 1) as an ordered set in sequence order.
     * updateSequenceForProcessed renumbers them in this order.
     */
    public LinkedHashSet<TaskGroup> getGroupsProcessed() {
        LinkedHashSet<TaskGroup> groupList = new LinkedHashSet<>();

        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupGroup=1", null, "groupSequence" + ASC);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskGroup group = new TaskGroup(cursor);
                    groupList.add(group);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return groupList;
    }

    /**
     * Runs the same query as getGroupsProcessed inside a Single. changeSequence subscribes to it
     * to get the current processed order.
     */
    public Single<LinkedHashSet<TaskGroup>> getGroupsStatusProcessed() {
        return Single.create(new Single.OnSubscribe<LinkedHashSet<TaskGroup>>() {
            @Override
            public void call(SingleSubscriber<? super LinkedHashSet<TaskGroup>> singleSubscriber) {
                LinkedHashSet<TaskGroup> listOfGroups = new LinkedHashSet<>();
                Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupGroup=1", null, "groupSequence" + ASC);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            TaskGroup group = new TaskGroup(cursor);
                            listOfGroups.add(group);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                singleSubscriber.onSuccess(listOfGroups);
            }
        });
    }

    /**
     * Moves every task of mergedGroup into group, marking each PROCESSED and queueing an exchange
     * row for it. The moved count is then added to group's quantity, the new interval is set and
     * mergedGroup is deleted. With 3 tasks in group and 2 in mergedGroup, group ends with a
     * quantity of 5.
     */
    public void mergeGroups(TaskGroup group, TaskGroup mergedGroup, long intervalStart, long intervalEnd) {
        HashSet<Task> tasks = DataBaseRepository.getTasks(mContext, mergedGroup);

        for (Task task : tasks) {
            task.setGroupId(group.getId());
            task.setStatus(PredefinedValues.TMSTaskStatuses.PROCESSED);
            updateWithExchange(task);
        }

        // The count is raised by the number of tasks found in the database, not by mergedGroup's
        // stored quantity.
        group.setTaskQuantityInGroup(group.getTaskQuantityInGroup() + tasks.size());
        group.setIntervalStart(intervalStart);
        group.setIntervalEnd(intervalEnd);
        updateGroup(mContext, group);
        // The merged group is deleted last, after its tasks already point to the surviving group,
        // so none of them refers to a deleted ID.
        removeGroup(mContext, mergedGroup);
    }

    /**
     * Returns the status-0 groups, not yet processed, in ascending sequence order.
     * checkGroupsWithTimeIntervalsAndProcessedTasks tries to auto-plan these, and
     * isPendingGroupsExist tests whether any exist.
     */
    public List<TaskGroup> getGroupsNeedToPlanDelivery() {
        List<TaskGroup> taskGroups = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.TaskGroupTable.CONTENT_URI,
                null,
                "groupGroup=0",
                null,
                "groupSequence" + ASC
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    taskGroups.add(new TaskGroup(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return taskGroups;
    }

    /**
     * For each group, every task in it gets order sequence -1, PROCESSED status, the group's colour
     * and an exchange row. The group is then placed among the processed groups (groupGroup=1) and saved.
     */
    public Single<Boolean> moveGroupsToProcessed(List<TaskGroup> taskGroups, boolean isMoveToFirst) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                for (TaskGroup group : taskGroups) {
                    // Each group's tasks are read fresh from the database, so the task objects
                    // passed in by callers are not the ones updated.
                    Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskGroupID=" + group.getId(), null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                Task task = new Task(cursor);
                                // -1 clears the task's own order within the route. The group's
                                // sequence, set below, decides where it appears.
                                task.setOrderSequence(-1);
                                task.setStatus(PredefinedValues.TMSTaskStatuses.PROCESSED);
                                // Every task takes the group's colour tag, so tasks of one
                                // processed group share a colour in the list.
                                task.setColorTagID(group.getColorTagID());
                                updateWithExchange(task);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    if (isMoveToFirst) {
                        // Put this group first and shift the processed groups behind it
                        group.setSequence(1);
                        updateGroup(mContext, group);
                        int sequence = 2;
                        // This query runs before the group's own status is changed below. Unless
                        // the group was already processed, it is therefore not in this list, and
                        // the existing processed groups at 1, 2 and 3 become 2, 3 and 4 behind it.
                        for (TaskGroup processedGroup : getGroupsByStatus(1)) {
                            processedGroup.setSequence(sequence);
                            updateGroup(mContext, processedGroup);
                            sequence++;
                        }
                    } else {
                        // Appends the group after the current last processed one. With processed
                        // sequences 1 to 3 the group gets 4; with none, getMaxGroupSequence
                        // returns 0 and the group gets 1.
                        group.setSequence(getMaxGroupSequence(1) + 1);
                    }
                    // The status and subgroup are set after the sequence step, which keeps this
                    // group out of the processed-group query above. The row is then saved again
                    // with all three values.
                    group.setGroup(1);
                    group.setSubGroup(2);
                    updateGroup(mContext, group);
                }
                // Emits true once every group has been handled. Exceptions thrown by the provider
                // calls are not caught inside this block.
                singleSubscriber.onSuccess(true);
            }
        });
    }

    /**
     * Single-group form used by automatic planning: it marks the group's tasks PROCESSED with
     * order -1, queues their exchanges and appends the group after the last processed one. Unlike
     * the public form it leaves task colour tags as they are; the caller sets the group's colour
     * and interval before the call.
     */
    private void moveGroupsToProcessed(TaskGroup group) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskGroupID=" + group.getId(), null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    task.setOrderSequence(-1);
                    task.setStatus(PredefinedValues.TMSTaskStatuses.PROCESSED);
                    updateWithExchange(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Computed before the status change, so this group is not yet counted among the processed
        // groups; an inbox group joining processed groups 1 to 5 gets 6.
        group.setSequence(getMaxGroupSequence(1) + 1);
        group.setGroup(1);
        group.setSubGroup(2);
        updateGroup(mContext, group);
    }

    /**
     * Renumbers the processed groups 1, 2, 3 and so on in their current sequence order, which
     * closes gaps left by removed groups. Sequences 1, 3 and 4 become 1, 2 and 3.
     */
    public void updateSequenceForProcessed() {
        int i = 1;

        LinkedHashSet<TaskGroup> sequencedGroups = getGroupsProcessed();
        for (TaskGroup group : sequencedGroups) {
            // The post-increment gives the first group 1, and each group is saved as soon as it
            // gets its number.
            group.setSequence(i++);
            updateGroup(mContext, group);
        }
    }

    /**
     * Returns the highest sequence among groups with this status, or 0 when there are none. The
     * sort-order string carries LIMIT 1, so only the top row is read.
     */
    private int getMaxGroupSequence(int groupStatus) {
        String sortOrder = "groupSequence DESC LIMIT 1";
        String selection = "groupGroup=?";
        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, selection, new String[]{String.valueOf(groupStatus)}, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The whole group is built from the row, even though only its sequence is used.
                TaskGroup taskGroup = new TaskGroup(cursor);
                cursor.close();
                return taskGroup.getSequence();
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * Emits true after the grouping pass has finished and its results are written, because
     * setGroupForUnassignedTasks subscribes synchronously to a chain with no schedulers. Errors in
     * that pass are logged by handleError and do not reach this Single.
     */
    public Single<Boolean> setGroupForUnassignedTask() {
        return Single.create(singleSubscriber -> {
            setGroupForUnassignedTasks(null);
            singleSubscriber.onSuccess(true);
        });
    }

    /**
     * Works out, without writing anything, which group each unassigned primary-waybill task should
     * join. Its inputs are the unassigned inbox tasks (those with a time window first, by
     * deadline) and the inbox groups with their current tasks; both sources emit once, so
     * combineLatest produces a single pair. The result maps each group touched, existing or newly
     * built, to its full task list, with the group's interval, subgroup and task count already
     * updated in memory.
     */
    public Observable<Map<TaskGroup, List<Task>>> findAndFormGroupForUnassigned() {
        return Observable.combineLatest(
                getUnassignedInboxTasks().toObservable(),
                getInboxGroupsWithTasks().toObservable(), Pair::create


        ).flatMap((Func1<Pair<List<Task>, HashMap<TaskGroup, List<Task>>>, Observable<Map<TaskGroup, List<Task>>>>) pair -> {
            Map<TaskGroup, List<Task>> assignedGroupToTaskList = new HashMap<>();
            HashMap<TaskGroup, List<Task>> existedGroupToTaskList = pair.second;
            Set<Map.Entry<TaskGroup, List<Task>>> existedGroups = existedGroupToTaskList.entrySet();
            List<Task> unassignedTaskList = pair.first;

            // Costs are keyed by document number so each task can find its own cost. If two costs
            // share a number, the one read later replaces the earlier in the map.
            List<TaskCost> allTaskCosts = getAllTaskCosts();
            Map<String, TaskCost> costDocumentNumberToSelfCost = new HashMap<>();
            for (TaskCost taskCost : allTaskCosts) {
                costDocumentNumberToSelfCost.put(taskCost.getDocumentNumber(), taskCost);
            }

            // Tasks that are not primary waybills are skipped and stay unassigned after this pass.
            for (Task task : unassignedTaskList) {
                if (!task.isPrimaryEw()) {
                    continue;
                }

                TaskGroup group = null;
                List<Task> taskList = null;

                // Look for an existing inbox group that fits the task; otherwise a new group is formed below
                for (Map.Entry<TaskGroup, List<Task>> entry : existedGroups) {
                    boolean isGroupSuits = true;
                    TaskGroup existedGroup = entry.getKey();
                    List<Task> existedTaskList = entry.getValue();

                    // The group type is checked only when the task has a cost row and is a
                    // delivery. Otherwise isGroupSuits stays true, and address, type and time
                    // alone decide.
                    TaskCost taskCost = costDocumentNumberToSelfCost.get(task.getDocumentNumber());
                    if (taskCost != null) {

                        // Collects the task's own cost plus every cost that shares its primary
                        // waybill reference. The payment and document-check flags of linked
                        // documents therefore also count towards the group type.
                        List<TaskCost> costListOfEw = new ArrayList<>();
                        costListOfEw.add(taskCost);
                        for (TaskCost tcEw : allTaskCosts) {
                            if (tcEw.getPrimaryEwRefId().equals(taskCost.getPrimaryEwRefId())) {
                                costListOfEw.add(tcEw);
                            }
                        }

                        // Picking is part of the type key, so picking and delivering tasks with
                        // the same flags still get different group types.
                        boolean isPickingTask = task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId());

                        if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                            boolean groupHasPayment = false;
                            boolean groupHasEwCheck = false;
                            boolean groupHasDeliveryConfirmed = false;

                            // Each flag becomes true once any cost in the list sets it, and then
                            // stays true. The delivery-confirmation flag comes from the task
                            // itself rather than from the costs. If only the second of three costs
                            // needs payment confirmation, groupHasPayment still ends true.
                            for (TaskCost tc : costListOfEw) {
                                if (groupHasPayment) {
                                } else {
                                    groupHasPayment = tc.isPaymentConfirmation();
                                }

                                if (groupHasEwCheck) {
                                } else {
                                    groupHasEwCheck = tc.isNeedToCheckDocument(task.isDeliveryPostOffice());
                                }

                                if (groupHasDeliveryConfirmed) {
                                } else {
                                    groupHasDeliveryConfirmed = task.isDeliveryConfirmation();
                                }
                            }
                            // The type built from the flags must equal the existing group's stored
                            // type. Tasks whose costs need payment or document checks therefore
                            // join only groups that need the same.
                            String supposedGroupType =
                                    TaskGroup.buildGroupType(groupHasPayment, groupHasEwCheck, groupHasDeliveryConfirmed, isPickingTask);

                            isGroupSuits =
                                    existedGroup.getGroupType().equals(supposedGroupType);
                        }
                    }

                    // By operator precedence this reads as "empty list, or (same address, same
                    // type as the group's first task, a fitting time window, and a matching group
                    // type)". An empty list is therefore accepted without the other checks.
                    if (existedTaskList.size() == 0 ||
                            (task.getFullAddress().equals(existedGroup.getAddress()) &&
                                    task.getType().equals(existedTaskList.get(0).getType()) &&
                                    isTaskSuitableForGroupByTime(task, existedGroup)) &&
                                    isGroupSuits) {
                        // The first fitting group in map order wins and the loop stops there. The
                        // group is added to the result only once, however many tasks join it.
                        group = existedGroup;
                        taskList = existedTaskList;
                        if (!assignedGroupToTaskList.keySet().contains(group)) {
                            assignedGroupToTaskList.put(group, taskList);
                        }
                        break;
                    }
                }

                // No group fit, so a new one is built from this task with status 0 and sequence
                // UNASSIGNED. Its type is GROUP_NOTHING when the task has no cost row; otherwise
                // it is built from the same flags, which stay false for tasks that are not
                // deliveries.
                if (group == null) {
                    taskList = new ArrayList<>();
                    TaskCost taskCost = costDocumentNumberToSelfCost.get(task.getDocumentNumber());

                    String supposedGroupType = TaskGroup.GROUP_NOTHING;
                    if (taskCost != null) {


                        boolean isPickingTask = task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId());

                        boolean groupHasPayment = false;
                        boolean groupHasEwCheck = false;
                        boolean groupHasDeliveryConfirmed = false;

                        if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                            List<TaskCost> costListOfEw = new ArrayList<>();
                            costListOfEw.add(taskCost);
                            for (TaskCost tcEw : allTaskCosts) {
                                if (tcEw.getPrimaryEwRefId().equals(taskCost.getPrimaryEwRefId())) {
                                    costListOfEw.add(tcEw);
                                }
                            }

                            for (TaskCost tc : costListOfEw) {
                                if (groupHasPayment) {
                                } else {
                                    groupHasPayment = tc.isPaymentConfirmation();
                                }

                                if (groupHasEwCheck) {
                                } else {
                                    groupHasEwCheck = tc.isNeedToCheckDocument(task.isDeliveryPostOffice());
                                }

                                if (groupHasDeliveryConfirmed) {
                                } else {
                                    groupHasDeliveryConfirmed = task.isDeliveryConfirmation();
                                }
                            }
                        }

                        supposedGroupType =
                                TaskGroup.buildGroupType(groupHasPayment, groupHasEwCheck, groupHasDeliveryConfirmed, isPickingTask);
                    }

                    // The new group has no database ID yet; setGroupForUnassignedTasks numbers it
                    // before it is saved.
                    group = new TaskGroup(task, 0, UNASSIGNED, supposedGroupType);
                }

                // An empty list here belongs to the group just built. Putting it in both maps lets
                // later tasks in this pass find and join it, because existedGroups is a live view
                // of existedGroupToTaskList.
                if (taskList.size() == 0) {
                    existedGroupToTaskList.put(group, taskList);
                    assignedGroupToTaskList.put(group, taskList);
                }

                taskList.add(task);

                // Group interval: latest start and earliest non-zero end of its tasks
                long start = 0, end = 0;
                // While both bounds are still 0, the next task sets them; later tasks can only
                // narrow them. Tasks running 10:00 to 14:00 and 12:00 to 13:00 give 12:00 to
                // 13:00, and a later task whose end is 0 leaves the end unchanged.
                for (Task task_in_list : taskList) {
                    if (start == 0 && end == 0) {
                        start = task_in_list.getIntervalStart();
                        end = task_in_list.getIntervalEnd();
                    } else {
                        if (start < task_in_list.getIntervalStart()) {
                            start = task_in_list.getIntervalStart();
                        }
                        // The end never moves to 0, so a task with no deadline cannot erase a
                        // group's deadline.
                        if (end > task_in_list.getIntervalEnd()) {
                            if (task_in_list.getIntervalEnd() != 0) {
                                end = task_in_list.getIntervalEnd();
                            }
                        }
                    }
                }

                group.setIntervalStart(start);
                group.setIntervalEnd(end);

                // Subgroup 0 marks a delivering group and 1 any other type, judged from the
                // group's first task.
                if (taskList.size() > 0) {
                    group.setSubGroup(taskList.get(0).getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId()) ? 0 : 1);
                }

                // The count is recomputed from the full list after each addition rather than
                // incremented, so it matches the list that is returned.
                group.setTaskQuantityInGroup(taskList.size());
            }
            System.currentTimeMillis();
            return Observable.just(assignedGroupToTaskList);
        });
    }

    /**
     * Returns the highest _id among all groups, or 0 when the table is empty.
     * setGroupForUnassignedTasks numbers new groups upward from it.
     */
    private int getMaxGroupID() {
        int maxGroupId = 0;

        String sortOrder = "_id DESC LIMIT 1";

        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TaskGroup taskGroup = new TaskGroup(cursor);
                cursor.close();
                return taskGroup.getId();
            }
            cursor.close();
        }

        return maxGroupId;
    }

    /**
     * A task fits when the group's window ends at least one hour (3 600 000 ms) after the task's
     * window starts, or when the group has no end. A group ending at 14:00 accepts a task starting
     * at 13:00 but not one starting at 13:30.
     */
    public boolean isTaskSuitableForGroupByTime(Task task, TaskGroup group) {
        return ((group.getIntervalEnd() - task.getIntervalStart()) >= (3600000L) || group.getIntervalEnd() == 0);
    }


    /**
     * Returns the inbox (status 0) groups with their current task lists in query order, kept in a
     * LinkedHashMap so grouping tries groups in that order. Groups without tasks are left out.
     */
    Single<HashMap<TaskGroup, List<Task>>> getInboxGroupsWithTasks() {
        return Single.create(singleSubscriber -> {
            HashMap<TaskGroup, List<Task>> hashMap = new LinkedHashMap<>();
            LinkedHashSet<TaskGroup> taskGroups = new LinkedHashSet<>();

            Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupGroup=0", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        taskGroups.add(new TaskGroup(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            for (TaskGroup taskGroup : taskGroups) {
                // getTasks returns a set, so the order of tasks inside each list is not defined.
                // The grouping pass compares the task type against the first task of this list.
                List<Task> taskList = new ArrayList<>(getTasks(mContext, taskGroup));

                if (taskList.size() > 0) {
                    hashMap.put(taskGroup, taskList);
                }
            }
            singleSubscriber.onSuccess(hashMap);
        });
    }

    /**
     * True when at least one status-0 group exists.
     */
    public boolean isPendingGroupsExist() {
        return getGroupsNeedToPlanDelivery().size() > 0;
    }

    /**
     * True when any task row has PROCESSED status; reading the first row is enough.
     */
    public boolean isProcessedTaskExist() {
        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskStatus='" + PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId() + "'", null, null);
        boolean exists = (cursor != null && cursor.moveToFirst());
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * True as soon as one group row has groupIsPlaned equal to 0.
     */
    public boolean isNotPlannedGroupsExist() {
        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupIsPlaned=0", null, null);
        boolean exists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * True as soon as one group row has groupIsPlaned equal to 1.
     */
    public boolean isPlannedGroupsExist() {
        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupIsPlaned=1", null, null);
        boolean exists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns the groups whose groupIsPlaned is 0, unordered.
     */
    public List<TaskGroup> getNotPlannedGroups() {
        List<TaskGroup> notPlannedGroups = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, "groupIsPlaned=0", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskGroup group = new TaskGroup(cursor);
                    notPlannedGroups.add(group);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return notPlannedGroups;
    }

    /**
     * Unassigned tasks are those whose group ID is UNASSIGNED or null and whose status is PENDING
     * or PROCESSED. Tasks with a window end come first, ordered by end and then start; tasks
     * without one follow. In findAndFormGroupForUnassigned the earliest deadlines therefore choose
     * or form groups first.
     */
    protected Single<List<Task>> getUnassignedInboxTasks() {
        return Single.create(singleSubscriber -> {
            List<Task> tasks = new ArrayList<>();

            // The unassigned constant is joined in as the number -1, and the statuses are quoted
            // string IDs.
            String with_time = "(taskIntervalEnd<>0 AND taskIntervalEnd IS NOT NULL)" + " AND " + "(taskGroupID=" + DataBaseRepository.UNASSIGNED + " OR taskGroupID IS NULL)" + " AND " + "(taskStatus=" + "'" + PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId() + "' OR taskStatus=" + "'" + PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId() + "')";
            String sortOrderWithTime = "taskIntervalEnd" + ASC + ", " + "taskIntervalStart" + ASC;

            Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, with_time, null, sortOrderWithTime);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task(cursor);
                        tasks.add(task);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The second query picks up the complement of the first: tasks whose end is 0 or null,
            // with the same group and status rules. Their rows are appended after all timed tasks.
            String without_time = "(taskIntervalEnd=0 OR taskIntervalEnd IS NULL)" + " AND " + "(taskGroupID=" + DataBaseRepository.UNASSIGNED + " OR taskGroupID IS NULL)" + " AND " + "(taskStatus=" + "'" + PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId() + "' OR taskStatus=" + "'" + PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId() + "')";
            String sortOrderNoTime = "taskIntervalEnd" + ASC + ", " + "taskIntervalStart" + ASC;

            cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, without_time, null, sortOrderNoTime);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task(cursor);
                        tasks.add(task);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            singleSubscriber.onSuccess(tasks);
        });
    }

    /**
     * True when any task of the group is also among the problem-sync tasks, compared by task ID.
     * Each call reads the group's tasks, the problem-sync rows and the whole task table.
     */
    public boolean isGroupHasProblemTask(TaskGroup group) {
        List<Task> tasks = getTasksListFromGroup(group);
        List<Task> problemTasks = getProblemSyncTasks();

        for (Task taskInGroup : tasks) {
            for (Task problemTask : problemTasks) {
                if (taskInGroup.getTaskId().equals(problemTask.getTaskId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Wraps getAllTasks so the read happens on subscribe.
     */
    public Single<List<Task>> getAllTasksAsync() {
        return Single.create(singleSubscriber -> singleSubscriber.onSuccess(getAllTasks()));
    }

    /**
     * Wraps getAllTaskCosts so the read happens on subscribe.
     */
    public Single<List<TaskCost>> getAllTaskCostsAsync() {
        return Single.create(singleSubscriber -> singleSubscriber.onSuccess(getAllTaskCosts()));
    }

    /**
     * Reactive list of the group's tasks in provider order, with no sort.
     */
    public Single<List<Task>> getTasksFromGroup(TaskGroup group) {
        return Single.create(new Single.OnSubscribe<List<Task>>() {
            @Override
            public void call(SingleSubscriber<? super List<Task>> singleSubscriber) {
                List<Task> tasks = new ArrayList<>();

                String whereClause = "taskGroupID=" + group.getId();

                Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, whereClause, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Task task = new Task(cursor);
                            tasks.add(task);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                singleSubscriber.onSuccess(tasks);
            }
        });
    }

    /**
     * Runs the same query as getTasksFromGroup, synchronously.
     */
    public List<Task> getListTasksFromGroup(TaskGroup group) {
        List<Task> tasks = new ArrayList<>();

        String whereClause = "taskGroupID=" + group.getId();

        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, whereClause, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    tasks.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return tasks;
    }

    /**
     * Reads the whole task-with-cost view and keeps the rows whose task ID is in taskIds. A task
     * with several cost rows yields several pairs, and an ID with no row yields none.
     */
    public Single<List<Pair<Task, TaskCost>>> getTasksWithCostFromTaskIdsList(List<String> taskIds) {
        return Single.create(singleSubscriber -> {
            List<Pair<Task, TaskCost>> taskPairs = new ArrayList<>();

            Cursor cursor = mContentResolver.query(AddressContract.TaskWithCost.CONTENT_URI, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task(cursor);
                        // Task and TaskCost are both built from the same joined row, each reading
                        // its own columns.
                        TaskCost taskCost = new TaskCost(cursor);

                        for (String taskId : taskIds) {
                            if (taskId.equals(task.getTaskId())) {
                                taskPairs.add(Pair.create(task, taskCost));
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            singleSubscriber.onSuccess(taskPairs);
        });
    }

    /**
     * Gives one pair per row of the view for this group, so a task appears once for each cost row
     * it has.
     */
    public Single<List<Pair<Task, TaskCost>>> getTasksWithCostFromGroup(TaskGroup group) {
        return Single.create(singleSubscriber -> {
            List<Pair<Task, TaskCost>> taskPairs = new ArrayList<>();

            String whereClause = "taskGroupID=" + group.getId();

            Cursor cursor = mContentResolver.query(AddressContract.TaskWithCost.CONTENT_URI, null, whereClause, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task(cursor);
                        TaskCost taskCost = new TaskCost(cursor);
                        Pair<Task, TaskCost> taskPair = Pair.create(task, taskCost);
                        taskPairs.add(taskPair);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            singleSubscriber.onSuccess(taskPairs);
        });
    }

    /**
     * For each ID, reads the task and all its cost rows and pairs them. A task missing from the
     * table contributes nothing. For a picking task the cost carrying the task's own document
     * number is left out, and pairs equal to one already collected are skipped.
     */
    public Single<List<Pair<Task, TaskCost>>> getTasksWithCostWithoutPicking(List<String> taskIds) {
        return Single.create(new Single.OnSubscribe<List<Pair<Task, TaskCost>>>() {
            @Override
            public void call(SingleSubscriber<? super List<Pair<Task, TaskCost>>> singleSubscriber) {
                List<Pair<Task, TaskCost>> taskPairs = new ArrayList<>();

                for (String taskId : taskIds) {
                    Task task = null;
                    List<TaskCost> taskCosts = new ArrayList<>();

                    String selection = "taskID=?";
                    String[] selectionArgs = new String[]{taskId};

                    Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, selection, selectionArgs, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            task = new Task(cursor);
                        }
                        cursor.close();
                    }

                    // The same taskID selection is reused against the cost table, which holds
                    // every cost linked to that task.
                    cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, selection, selectionArgs, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                TaskCost taskCost = new TaskCost(cursor);
                                taskCosts.add(taskCost);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    for (TaskCost taskCost : taskCosts) {
                        Pair<Task, TaskCost> taskPair = Pair.create(task, taskCost);
                        if (task != null && taskCost != null) {
                            // A picking task's own document is not a linked document
                            if (!(
                                    task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId()) &&
                                            task.getDocumentNumber().equals(taskCost.getDocumentNumber()))
                            ) {

                                // The check relies on Pair equality and so on Task and TaskCost
                                // equality; the same ID listed twice adds its pairs only once.
                                if (!taskPairs.contains(taskPair)) {
                                    taskPairs.add(taskPair);
                                }
                            }
                        }
                    }
                }

                singleSubscriber.onSuccess(taskPairs);
            }
        });
    }

    /**
     * Runs the same query as getListTasksFromGroup but returns an ArrayList. isGroupHasProblemTask
     * uses it.
     */
    public ArrayList<Task> getTasksListFromGroup(TaskGroup taskGroup) {
        ArrayList<Task> taskList = new ArrayList<>();

        String selection = "taskGroupID=" + taskGroup.getId();

        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, selection, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Task task = new Task(cursor);
                taskList.add(task);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return taskList;
    }

    /**
     * Returns the task-cost pairs of one group limited to one kit. The kit ID is bound as an
     * argument, while the group ID is joined in as a number.
     */
    public Single<List<Pair<Task, TaskCost>>> getTasksWithCostByKit(TaskGroup group, String kitID) {
        return Single.create(new Single.OnSubscribe<List<Pair<Task, TaskCost>>>() {
            @Override
            public void call(SingleSubscriber<? super List<Pair<Task, TaskCost>>> singleSubscriber) {
                List<Pair<Task, TaskCost>> taskPairs = new ArrayList<>();
                String where = "taskGroupID=" + group.getId() + " AND " + "taskKitId=?";
                Cursor cursor = mContentResolver.query(AddressContract.TaskWithCost.CONTENT_URI, null, where, new String[]{String.valueOf(kitID)}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Task task = new Task(cursor);
                            TaskCost taskCost = new TaskCost(cursor);
                            Pair<Task, TaskCost> pair = Pair.create(task, taskCost);
                            taskPairs.add(pair);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                singleSubscriber.onSuccess(taskPairs);
            }
        });
    }

    /**
     * Runs the grouping pass and writes its result. New groups get IDs above the current highest,
     * so 8 and 9 when the top _id is 7, and their tasks take those IDs; tasks joining existing
     * groups take the existing IDs. Tasks are then updated in one transaction, new group rows are
     * inserted, groups left empty are deleted and matching groups are auto-planned. The
     * subscription is synchronous, so the listener, when given, runs after all of this on the same
     * thread.
     */
    public void setGroupForUnassignedTasks(OnsetGroupForUnassignedTasksListener listener) {
        findAndFormGroupForUnassigned().subscribe(groupMap -> {
            List<TaskGroup> taskGroups = new ArrayList<>();
            List<Task> tasks = new ArrayList<>();

            int maxId = getMaxGroupID();
            for (Map.Entry<TaskGroup, List<Task>> entry : groupMap.entrySet()) {
                TaskGroup group = entry.getKey();
                // Newly built groups are told apart from stored ones by isGroupNotInDB, and only
                // they receive new IDs.
                if (group.isGroupNotInDB()) {
                    maxId++;
                    group.setId(maxId);
                    taskGroups.add(group);
                    for (Task currentTask : entry.getValue()) {
                        // A group is flagged as having notes once any of its tasks has a non-empty
                        // courier note. The flag is not cleared again by later tasks without
                        // notes.
                        if (!group.isGroupHasNotes()) {
                            group.setGroupHasNotes(!TextUtils.isEmpty(currentTask.getCourierNote()));
                            // The update targets an ID that has no row yet; the flag is stored
                            // when saveTaskGroupList inserts the group below.
                            updateGroup(group);
                        }
                        currentTask.setGroupId(maxId);
                        tasks.add(currentTask);
                    }
                } else {
                    for (Task currentTask : entry.getValue()) {
                        if (!group.isGroupHasNotes()) {
                            group.setGroupHasNotes(!TextUtils.isEmpty(currentTask.getCourierNote()));
                        }
                        currentTask.setGroupId(group.getId());
                        tasks.add(currentTask);
                    }
                    // An existing group is saved once, after all its tasks have been seen. This
                    // stores the interval, count, subgroup and notes flag computed in the grouping
                    // pass.
                    updateGroup(group);
                }
            }

            // Tasks are written before empty groups are pruned, so groups that just received tasks
            // are no longer empty when removeEmptyGroups counts them.
            updateTaskList(tasks);
            saveTaskGroupList(taskGroups);
            removeEmptyGroups();
            // Auto-planning runs last, so it sees the newly saved groups and no longer sees the
            // pruned ones.
            checkGroupsWithTimeIntervalsAndProcessedTasks();
            if (listener != null) {
                listener.onComplete();
            }

        }, this::handleError);
    }

    /**
     * Logs an error from the grouping pass or from the write step. Writes made before the failure
     * stay in place and the listener is not called.
     */
    private void handleError(Throwable error) {
        Log.e("DataBaseRepository", "setGroupForUnassignedTasks", error);
    }

    /**
     * Tries to auto-plan each status-0 group. Its start and end are formatted as local HH:mm and
     * compared with the stored predicted intervals. At the first match, if more than 15 minutes
     * remain until the group's end, the group takes the interval's index as colour tag and its
     * value as time interval and is moved to processed. A group ending at 14:00 checked at 13:50
     * has 10 minutes left and stays in the inbox.
     */
    private void checkGroupsWithTimeIntervalsAndProcessedTasks() {
        List<TaskGroup> groupsToPlan = getGroupsNeedToPlanDelivery();
        // SimpleDateFormat uses the device's default time zone, so the comparison is against local
        // clock times.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if (groupsToPlan.size() > 0) {
            // The intervals are read once per call and shared by all groups.
            ArrayList<PredictTimeInterval> list = getPredictTimeIntervals();
            for (TaskGroup group : groupsToPlan) {
                String groupAddress = group.getAddress();
                long groupStartTimeLong = group.getIntervalStart();
                long groupEndTimeLong = group.getIntervalEnd();

                Date dateStart = new Date();
                dateStart.setTime(groupStartTimeLong);
                String startTimeString = sdf.format(dateStart);

                Date dateEnd = new Date();
                dateEnd.setTime(groupEndTimeLong);
                String endTimeString = sdf.format(dateEnd);

                // The index i also serves as the colour tag, so the order of intervals in the
                // stored JSON decides each group's colour.
                for (int i = 0; i < list.size(); i++) {
                    PredictTimeInterval timeInterval = list.get(i);
                    if (timeInterval.isEqualToStartEnd(startTimeString, endTimeString)) {

                        long currentTime = System.currentTimeMillis();
                        long difference = group.getIntervalEnd() - currentTime;
                        // Integer division truncates, so 15 minutes 59 seconds counts as 15 and
                        // does not pass the check below.
                        long diffMin = difference / 1000 / 60;
                        Log.e("DBR", "address:" + groupAddress);
                        Log.e("DBR", "startHoursMinutes:" + startTimeString);
                        Log.e("DBR", "endHoursMinutes:" + endTimeString);
                        Log.e("DBR", "equal to:" + timeInterval.getValue());
                        if (diffMin > 15) {
                            group.setColorTagID(i);
                            group.setTimeInterval(timeInterval.getValue());
                            moveGroupsToProcessed(group);
                        } else {
                            Log.e("DBR", "TOO LATE FOR AUTO PLANNING");
                        }
                        // The loop stops at the first matching interval whether or not the group
                        // was moved.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Parses the stored JSON array into intervals one object at a time with Gson. A missing or
     * empty value gives an empty list; on malformed JSON the intervals parsed before the error are
     * returned.
     */
    private ArrayList<PredictTimeInterval> getPredictTimeIntervals() {
        Gson gson = new Gson();
        ArrayList<PredictTimeInterval> timeIntervals = new ArrayList<>();
        try {
            String json = mSharedPreferences.getString("TIME_INTERVALS_JSON_", "");
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                PredictTimeInterval timeInterval;
                for (int i = 0; i < jsonArray.length(); i++) {
                    timeInterval = gson.fromJson(jsonArray.getJSONObject(i).toString(), PredictTimeInterval.class);
                    timeIntervals.add(timeInterval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeIntervals;
    }

    /**
     * Pairs each exchange row still in the default state with its task, skipping rows whose task
     * no longer exists. A task with several such rows appears once per row.
     */
    public List<Pair<Task, TaskExchange>> getTasksToExchange() {
        List<Pair<Task, TaskExchange>> pairList = new ArrayList<>();

        // The selection compares with the enum's ordinal, so reordering the constants of
        // TaskExchange.Condition changes which rows match.
        String selection = "inProcess=" + TaskExchange.Condition.TASK_IN_DEFAULT_STATE.ordinal();

        Cursor cursor = mContentResolver.query(AddressContract.TaskExchangeTable.CONTENT_URI, null, selection, null, null);

        try {
            if (cursor != null) {
                // A fresh cursor starts before the first row, so moveToNext alone visits every
                // row.
                while (cursor.moveToNext()) {
                    TaskExchange taskExchange = new TaskExchange(cursor);
                    Task task = getTaskByExchange(taskExchange);

                    if (task != null) {
                        pairList.add(Pair.create(task, taskExchange));
                    }
                }
            }
        } catch (Exception e) {
            // on a read error the pairs collected so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pairList;
    }

    /**
     * Looks up the task for an exchange row by ID and returns null when there is none. The finally
     * block closes the cursor on both paths.
     */
    private Task getTaskByExchange(TaskExchange taskExchange) {
        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                "taskID=?",
                new String[]{taskExchange.getTaskId()},
                null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Task(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects the tasks of every group with a positive sequence, group by group in sequence
     * order; groups at UNASSIGNED are skipped. Tasks within a group come in getTasks' set order. A
     * failure is rethrown wrapped with this method's name.
     */
    public ArrayList<Task> getTasksFromProcessedGroup() throws Exception {
        ArrayList<Task> taskList = new ArrayList<>();

        String selection = "groupSequence>0";
        String sortOrder = "groupSequence" + ASC;

        Cursor cursor = mContentResolver.query(AddressContract.TaskGroupTable.CONTENT_URI, null, selection, null, sortOrder);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TaskGroup group = new TaskGroup(cursor);
                        taskList.addAll(getTasks(mContext, group));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception e) {
                throw new Exception("DataBaseRepository getTasksFromProcessedGroup", e);
            }
        }

        return taskList;
    }

    /**
     * Removes every stored task whose ID is either in deletedTaskList or missing from taskIdList,
     * adjusts its group and returns the removed tasks. With stored tasks A, B and C, deleted [B]
     * and current IDs [A, B], both B and C are removed. The first failure stops the loop and is
     * rethrown wrapped; removals already done stay.
     */
    public List<Task> removeDeletedTasks(List<String> deletedTaskList, List<String> taskIdList) throws Exception {
        List<Task> removedTaskList = new ArrayList<>();

        try {
            List<Task> mDbTaskList = getAllTasks();
            for (Task task : mDbTaskList) {
                if (deletedTaskList.contains(task.getTaskId())) {
                    removeTaskAndDecreaseGroupCount(task);
                    removedTaskList.add(task);
                } else if (!taskIdList.contains(task.getTaskId())) {
                    removeTaskAndDecreaseGroupCount(task);
                    removedTaskList.add(task);
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }

        return removedTaskList;
    }

    /**
     * Deletes cost rows by document number. Errors are printed and swallowed.
     */
    public void removeTaskCost(String documentNumber) {
        try {
            String whereClause = "taskDocumentNumber=?";
            mContentResolver.delete(AddressContract.TaskCostTable.CONTENT_URI, whereClause, new String[]{documentNumber});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the task row, then adjusts its group through getGroup. The count drops by one; at
     * zero or below the group is deleted, and if it was processed the rest are renumbered.
     */
    private void removeTaskAndDecreaseGroupCount(Task task) throws Exception {
        try {
            mContentResolver.delete(AddressContract.TaskTable.CONTENT_URI, "taskID=?", new String[]{task.getTaskId()});
        } catch (Exception e) {
            throw new Exception();
        }

        // getGroup completes synchronously, so the group bookkeeping is done before this method
        // returns.
        getGroup(task.getGroupId()).subscribe(group -> {
            if (group != null) {
                int tqig = group.getTaskQuantityInGroup();
                int newTQIG = tqig - 1;
                if (newTQIG <= 0) {
                    boolean onType1 = (group.getGroup() == 1);
                    removeGroup(mContext, group);
                    if (onType1) {
                        updateSequenceForProcessed();
                    }
                } else {
                    group.setTaskQuantityInGroup(newTQIG);
                    updateGroup(mContext, group);
                }
            }
        });
    }

    /**
     * Builds unsaved Task objects from a shift's tasks, each tagged with the shift's reference ID.
     */
    private List<Task> getTasks(TmsShift tmsShift) {
        String shiftId = tmsShift.getRef().getId();
        List<Task> tasks = new ArrayList<>();
        for (TmsTask tmsTask : tmsShift.getTasks()) {
            Task task = new Task(tmsTask, shiftId);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Selects by the literal type text 'Picking'.
     */
    public ArrayList<Task> getAllPickingTasks() {
        ArrayList<Task> taskList = new ArrayList<>();

        String pickingTask = "taskType='Picking'";

        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, pickingTask, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    taskList.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return taskList;
    }

    /**
     * Reads every task row in provider order. removeDeletedTasks and getAllTasksAsync build on it.
     */
    public ArrayList<Task> getAllTasks() {
        ArrayList<Task> taskList = new ArrayList<>();

        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    taskList.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return taskList;
    }

    /**
     * Returns the tasks whose status equals the PENDING reference ID.
     */
    public ArrayList<Task> getAllPendingTasks() {
        ArrayList<Task> taskList = new ArrayList<>();

        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskStatus='" + PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId() + "'", null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor);
                    taskList.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return taskList;
    }

    /**
     * Reads every cost row. The grouping pass scans this list once for each task and group it
     * checks.
     */
    public ArrayList<TaskCost> getAllTaskCosts() {
        ArrayList<TaskCost> taskCostList = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TaskCost taskCost = new TaskCost(cursor);
                    taskCostList.add(taskCost);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return taskCostList;
    }

    /**
     * Existence check by task ID; only the first row is read.
     */
    public boolean isTaskInDB(Task task) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskID=?", new String[]{task.getTaskId()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * True when the task has at least one exchange row, in any state.
     */
    public boolean isTaskInExchange(Task task) {
        String taskId = task.getTaskId();
        String where = "taskID=?";
        Cursor cursor = mContentResolver.query(AddressContract.TaskExchangeTable.CONTENT_URI, null, where, new String[]{taskId}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    /**
     * Compares the stored version with the given task's version. A task missing from the table
     * gives false, and query errors are rethrown wrapped.
     */
    public boolean isEqualVersionInDB(Task task) throws Exception {
        try {
            Cursor cursor = mContentResolver.query(AddressContract.TaskTable.CONTENT_URI, null, "taskID=?", new String[]{task.getTaskId()}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Task taskInDB = new Task(cursor);
                    cursor.close();
                    return task.getVersion() == taskInDB.getVersion();
                }
                cursor.close();
            }
            return false;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Writes all of the task's content values over its row. updateWithExchange and the move
     * methods save tasks through here.
     */
    public void updateTask(Task task) {
        mContentResolver.update(AddressContract.TaskTable.CONTENT_URI, task.getContentValues(), "taskID=?", new String[]{task.getTaskId().replaceAll("_", "")});
    }

    /**
     * Does the same write as updateTask, deferred until subscription, and emits the task it was
     * given.
     */
    public Single<Task> updateTaskAsync(Task task) {
        return Single.create(singleSubscriber -> {
            mContentResolver.update(AddressContract.TaskTable.CONTENT_URI, task.getContentValues(), "taskID=?", new String[]{task.getTaskId()});
            singleSubscriber.onSuccess(task);
        });
    }

    /**
     * Instance form of updateGroup that uses the repository's own resolver.
     */
    public void updateGroup(TaskGroup group) {
        mContentResolver.update(AddressContract.TaskGroupTable.CONTENT_URI, group.getContentValues(), "_id=" + group.getId(), null);
    }

    public void saveGroup(TaskGroup group) {
        mContentResolver.insert(AddressContract.TaskGroupTable.CONTENT_URI, group.getContentValues());
    }

    public void saveTask(Task task) {
        mContentResolver.insert(AddressContract.TaskTable.CONTENT_URI, task.getContentValues());
    }

    /**
     * Emits whether the exchange table has any rows: once on subscribe and again after each change
     * notification for the table's URI. The observer is registered before the first check, so a
     * change in between is not missed, and it is unregistered when the subscriber unsubscribes.
     * With a null handler, notifications call onChange on the thread that delivers them rather
     * than on a chosen looper.
     */
    public Observable<Boolean> getTaskExchangeObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                final ContentObserver observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        Cursor cursor = null;
                        try {
                            cursor = mContentResolver.query(AddressContract.TaskExchangeTable.CONTENT_URI, null, null, null, null);
                            // Only the row count matters: a row in any state makes the value true.
                            if (cursor != null && cursor.getCount() > 0) {
                                subscriber.onNext(true);
                            } else {
                                subscriber.onNext(false);
                            }
                        } catch (Exception e) {
                            // A query failure ends the stream with an error, after which further
                            // onChange calls emit nothing.
                            subscriber.onError(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                };
                mContentResolver.registerContentObserver(AddressContract.TaskExchangeTable.CONTENT_URI, false, observer);
                // This manual first call gives subscribers the current state at once instead of
                // waiting for the first change.
                observer.onChange(true, AddressContract.TaskExchangeTable.CONTENT_URI);

                // Unregistering on unsubscribe keeps the observer, and the subscriber it holds,
                // from outliving the subscription.
                subscriber.add(Subscriptions.create(() -> mContentResolver.unregisterContentObserver(observer)));
            }
        });
    }

    public void saveCompletedTask(CompletedTask task) {
        mContentResolver.insert(AddressContract.CompletedTaskTable.CONTENT_URI, task.getContentValues());
    }

    /**
     * Reads every completed-task row in provider order.
     */
    public ArrayList<CompletedTask> getAllCompletedTasks() {
        ArrayList<CompletedTask> completedTasks = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.CompletedTaskTable.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CompletedTask completedTask = new CompletedTask(cursor);
                    completedTasks.add(completedTask);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return completedTasks;
    }

    /**
     * Asynchronous read of all completed tasks. The finally block also closes the cursor if
     * building a row throws.
     */
    public Single<List<CompletedTask>> getAllCompletedTasksAsync() {
        return Single.create(singleSubscriber -> {
            List<CompletedTask> completedTasks = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(AddressContract.CompletedTaskTable.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            CompletedTask completedTask = new CompletedTask(cursor);
                            completedTasks.add(completedTask);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            singleSubscriber.onSuccess(completedTasks);
        });
    }

    /**
     * Returns null for an empty ID or when no row matches. This table is keyed by the column
     * task_id, not taskID as in the task table.
     */
    public CompletedTask getCompletedTaskById(String taskId) {

        if (TextUtils.isEmpty(taskId)) return null;

        Cursor cursor = mContentResolver.query(
                AddressContract.CompletedTaskTable.CONTENT_URI,
                null,
                "task_id=?",
                new String[]{taskId},
                null
        );

        if (cursor != null)
            try {
                if (cursor.moveToFirst())
                    return new CompletedTask(cursor);
            } finally {
                cursor.close();
            }
        return null;
    }

    /**
     * Inserts one cost row and rethrows any failure wrapped.
     */
    public void saveCost(TaskCost cost) throws Exception {
        try {
            ContentValues values = cost.getContentValues();
            mContentResolver.insert(AddressContract.TaskCostTable.CONTENT_URI, values);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Saves the costs inside one transaction. Any row that can be neither inserted nor updated
     * raises an exception, which stops the loop and rolls back the whole batch, because
     * endTransaction then runs without setTransactionSuccessful. The error is only printed, so the
     * caller gets no sign of the rollback.
     */
    public void saveTaskCostList(List<TaskCost> taskCostList) {
        SQLiteDatabase database = mAddressHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (TaskCost taskCost : taskCostList) {
                // insert is ignored for an existing row, which is then updated instead
                long id = database.insertWithOnConflict("tb_tms_task_cost", null, taskCost.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    id = database.update("tb_tms_task_cost", taskCost.getContentValues(), "taskDocumentNumber=?", new String[]{taskCost.getDocumentNumber()});
                }
                // A result of 0 means neither the insert nor the update changed a row for this
                // cost.
                if (!(id > 0)) {
                    throw new SQLException("DBRep;Failed to insert row");
                }
            }
            // Reached only when every cost was written; this marks the transaction for commit in
            // endTransaction.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses the same insert-or-update pattern for groups, keyed by _id. setGroupForUnassignedTasks
     * saves its newly numbered groups here; one failure rolls all of them back and is only
     * printed.
     */
    private void saveTaskGroupList(List<TaskGroup> taskGroupList) {
        SQLiteDatabase database = mAddressHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (TaskGroup group : taskGroupList) {
                long id = database.insertWithOnConflict("tb_tms_groups", null, group.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    id = database.update("tb_tms_groups", group.getContentValues(), "_id='" + group.getId() + "'", null);
                }
                if (!(id > 0)) {
                    throw new SQLException("DBRep;Failed to update row 1");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Update-only batch for groups. A group with no stored row makes the update return 0, which
     * rolls back the whole batch.
     */
    private void updateTaskGroupList(List<TaskGroup> taskGroupList) {
        SQLiteDatabase database = mAddressHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (TaskGroup group : taskGroupList) {
                int id = database.update("tb_tms_groups", group.getContentValues(), "_id='" + group.getId() + "'", null);
                if (!(id > 0)) {
                    throw new SQLException("DBRep;Failed to update row 1");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Insert-or-update of tasks keyed by taskID in one transaction, rolled back entirely if any
     * task can be neither inserted nor updated.
     */
    public void saveTaskList(List<Task> taskList) {
        SQLiteDatabase database = mAddressHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (Task task : taskList) {
                long id = database.insertWithOnConflict("tb_tms_tasks", null, task.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    id = database.update("tb_tms_tasks", task.getContentValues(), "taskID=?", new String[]{task.getTaskId()});
                }
                if (!(id > 0)) {
                    throw new SQLException("DBRep;Failed to update row 1");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Update-only batch for tasks. A task with no stored row makes the update return 0, which
     * rolls back every task in the batch. setGroupForUnassignedTasks writes group assignments
     * through here.
     */
    public void updateTaskList(List<Task> taskList) {
        SQLiteDatabase database = mAddressHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (Task task : taskList) {
                int id = database.update("tb_tms_tasks", task.getContentValues(), "taskID=?", new String[]{task.getTaskId()});
                if (!(id > 0)) {
                    throw new SQLException("DBRep;Failed to update row 2");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the first cost with this document number, or null.
     */
    public TaskCost getCostByDocumentNumber(String documentNumber) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, "taskDocumentNumber=?", new String[]{documentNumber}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new TaskCost(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Works like getCostByDocumentNumber but throws IllegalArgumentException when nothing matches;
     * getCostByTaskWithoutException is the form that returns null.
     */
    public TaskCost getCostByTask(String taskDocumentNumber) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, "taskDocumentNumber=?", new String[]{taskDocumentNumber}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new TaskCost(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the costs whose paymentForAfterPayment column is above zero.
     */
    public List<TaskCost> getAllTaskCostWithOnlinePay() {
        List<TaskCost> taskCostList = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, "paymentForAfterPayment>0", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                TaskCost taskCost = new TaskCost(cursor);
                taskCostList.add(taskCost);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return taskCostList;
    }

    /**
     * Returns the first cost row for the task ID, or null. A task with several costs returns
     * whichever row the provider lists first.
     */
    public TaskCost getCostById(String taskId) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, "taskID=?", new String[]{taskId}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new TaskCost(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns null for an empty reference or when no cost has this document reference.
     */
    public TaskCost getCostByDocumentRefId(String ref) {
        if (TextUtils.isEmpty(ref)) return null;

        Cursor cursor = mContentResolver.query(
                AddressContract.TaskCostTable.CONTENT_URI,
                null,
                "documentRefId=?",
                new String[]{ref},
                null
        );

        if (cursor != null)
            try {
                if (cursor.moveToFirst())
                    return new TaskCost(cursor);
            } finally {
                cursor.close();
            }
        return null;
    }

    public TaskCost getCostByTaskWithoutException(String documentNumber) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskCostTable.CONTENT_URI, null, "taskDocumentNumber=?", new String[]{documentNumber}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new TaskCost(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Inserts the costs one by one when subscribed, without a shared transaction. The first
     * failure ends the Observable with an error and leaves the earlier rows saved.
     */
    public Observable<List<TaskCost>> saveListCost(List<TaskCost> costList) {
        return Observable.fromCallable(() -> {
            for (TaskCost taskCost : costList) {
                saveCost(taskCost);
            }
            return costList;
        });
    }

    /**
     * Each wrapper here passes one column name to getCashForTheDoneTasks, which maps it to the
     * cost field to add up.
     */
    public Single<Float> getCashForTheDoneTasksDocumentCost(List<Task> taskList) {
        return getCashForTheDoneTasks("taskDocumentCost", taskList);
    }

    public Single<Float> getCashForTheDoneTasksBackwardDeliveryCost(List<Task> taskList) {
        return getCashForTheDoneTasks("taskBackwardDeliveryCost", taskList);
    }

    public Single<Float> getCashForTheDoneTasksAfterPaymentCost(List<Task> taskList) {
        return getCashForTheDoneTasks("taskAfterPaymentOnGoodsCost", taskList);
    }

    public Single<Float> getCashForTheDoneTasksMoneyTransferCost(List<Task> taskList) {
        return getCashForTheDoneTasks("taskBackwardDeliverySum", taskList);
    }

    public Single<Float> getCashForTheDoneTasksCommissionCost(List<Task> taskList) {
        return getCashForTheDoneTasks("taskBackwardDeliveryValuablePapersSumCommission", taskList);
    }

    public Single<Float> getCashForTheDoneTasksStorageCost(List<Task> taskList) {
        return getCashForTheDoneTasks("storageSum", taskList);
    }

    /**
     * Adds up, over the given tasks, one chosen money field from each task's cost rows, plus each
     * task's sum from the transport-request repository. Backward-delivery cost counts only without
     * payment confirmation, while the valuable-papers sum and its commission count only with it.
     * An unknown column name reaches the default branch and fails the Single, but only at a task
     * that has cost rows.
     */
    private Single<Float> getCashForTheDoneTasks(String costColumnName, List<Task> taskList) {
        return Single.create(singleSubscriber -> {
            float sum = 0;

            Cursor cursor = null;
            try {
                for (Task task : taskList) {

                    String selection = "taskID=?";
                    String[] selectionArgs = new String[]{task.getTaskId()};

                    // Each task gets its own cursor, which is closed before the next task is read.
                    cursor = mContentResolver.query(
                            AddressContract.TaskCostTable.CONTENT_URI,
                            null,
                            selection,
                            selectionArgs,
                            null
                    );

                    TaskRequestForTransportationRepository repository =
                            TaskRequestForTransportationRepository.getInstance(mContentResolver);
                    sum += repository.getBcSums(task.getTaskId());
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            TaskCost taskCost = new TaskCost(cursor);

                            // A name outside the six listed leaves -1, which the next switch
                            // rejects.
                            int columnCount = -1;
                            switch (costColumnName) {
                                case "taskDocumentCost":
                                    columnCount = 0;
                                    break;
                                case "taskBackwardDeliveryCost":
                                    columnCount = 1;
                                    break;
                                case "taskAfterPaymentOnGoodsCost":
                                    columnCount = 2;
                                    break;
                                case "taskBackwardDeliverySum":
                                    columnCount = 3;
                                    break;
                                case "taskBackwardDeliveryValuablePapersSumCommission":
                                    columnCount = 4;
                                    break;
                                case "storageSum":
                                    columnCount = 5;
                                    break;

                            }

                            switch (columnCount) {
                                case 0:
                                    sum += taskCost.getSumForDelivery();
                                    break;
                                case 1:
                                    if (!taskCost.isPaymentConfirmation()) {
                                        sum += taskCost.getBackwardDeliveryCost();
                                    }
                                    break;
                                case 2:
                                    sum += taskCost.getAfterPaymentOnGoodsCost();
                                    break;
                                case 3:
                                    if (taskCost.isPaymentConfirmation()) {
                                        // A null valuable-papers sum counts as 0.
                                        sum += taskCost.getBackwardDeliveryValuablePapersSum() != null ?
                                                taskCost.getBackwardDeliveryValuablePapersSum().floatValue() : 0;
                                    }
                                    break;
                                case 4:
                                    if (taskCost.isPaymentConfirmation()) {
                                        sum += taskCost.getBackwardDeliveryValuablePapersSumCommission();
                                    }
                                    break;

                                case 5:
                                    sum += taskCost.getStorageSum();
                                    break;

                                default:
                                    throw new Exception("Column count not implemented");
                            }

                        }
                        cursor.close();
                        // Setting the cursor to null after closing it keeps the finally block from
                        // closing it a second time.
                        cursor = null;
                    }
                }
                singleSubscriber.onSuccess(sum);
            } catch (Exception e) {
                singleSubscriber.onError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        });
    }

    /**
     * Returns the task's cost rows, leaving out, for a picking task, the cost that carries the
     * task's own document number. The finally block closes the cursor even if building a row
     * throws.
     */
    public List<TaskCost> getCostsByTask(Task task) {
        List<TaskCost> taskCostList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "taskID=?";
            String[] selectionArgs = new String[]{task.getTaskId()};

            cursor = mContentResolver.query(
                    AddressContract.TaskCostTable.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TaskCost taskCost = new TaskCost(cursor);
                    if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId()) &&
                            taskCost.getDocumentNumber().equals(task.getDocumentNumber())) {
                        continue;
                    }
                    taskCostList.add(taskCost);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taskCostList;
    }

    /**
     * Asynchronous form of getCostsByTask for a task found by ID. getTaskById throws when no task
     * has that ID.
     */
    public Single<List<TaskCost>> getLinkedDocuments(String taskId) {
        return Single.create(new Single.OnSubscribe<List<TaskCost>>() {
            @Override
            public void call(SingleSubscriber<? super List<TaskCost>> singleSubscriber) {
                List<TaskCost> taskCostList = new ArrayList<>();

                Cursor cursor = null;
                try {
                    Task task = getTaskById(taskId);
                    String selection = "taskID=?";
                    String[] selectionArgs = new String[]{task.getTaskId()};

                    cursor = mContentResolver.query(
                            AddressContract.TaskCostTable.CONTENT_URI,
                            null,
                            selection,
                            selectionArgs,
                            null
                    );

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            TaskCost taskCost = new TaskCost(cursor);
                            if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId()) &&
                                    taskCost.getDocumentNumber().equals(task.getDocumentNumber())) {
                                continue;
                            }
                            taskCostList.add(taskCost);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                singleSubscriber.onSuccess(taskCostList);
            }
        });
    }

    /**
     * Deletes a task's linked cost rows and emits true afterwards. For a picking task the row with
     * its own document number is kept; for other types all its cost rows are deleted.
     */
    public Single<Boolean> clearLinkedDocuments(Task task) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                String where;
                String[] whereArgs;
                if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId())) {
                    where = "taskID=? AND taskDocumentNumber !=?";
                    whereArgs = new String[]{task.getTaskId(), task.getDocumentNumber()};
                } else {
                    where = "taskID=?";
                    whereArgs = new String[]{task.getTaskId()};
                }
                mContentResolver.delete(AddressContract.TaskCostTable.CONTENT_URI, where, whereArgs);
                singleSubscriber.onSuccess(true);
            }
        });
    }

    /**
     * Throws IllegalArgumentException when no row matches, and returns null only for an empty ID.
     * getTaskByIdWithoutException returns null in both cases.
     */
    private Task getTaskById(String taskId) {
        if (TextUtils.isEmpty(taskId)) return null;
        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                "taskID=?",
                new String[]{taskId},
                null
        );
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Task(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns null for an empty ID or when no task matches.
     */
    public Task getTaskByIdWithoutException(String taskId) {
        if (TextUtils.isEmpty(taskId)) return null;
        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                "taskID=?",
                new String[]{taskId},
                null
        );
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Task(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns the first task with this document reference, or null for an empty reference or no
     * match.
     */
    public Task getTaskByDocumentRef(String documentRef) {
        if (TextUtils.isEmpty(documentRef)) return null;

        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                "taskDocumentRef=?",
                new String[]{documentRef},
                null
        );
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Task(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns the costs attached to the primary waybill reference, except the primary's own row.
     * An empty ID gives an empty list without a query.
     */
    public List<TaskCost> getAdditionalTaskCostListByPrimaryRefId(String primaryId) {

        List<TaskCost> costList = new ArrayList<>();

        if (!TextUtils.isEmpty(primaryId)) {
            Cursor cursor = mContentResolver.query(
                    AddressContract.TaskCostTable.CONTENT_URI,
                    null,
                    "primaryEwRefId=?",
                    new String[]{primaryId},
                    null
            );

            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TaskCost cost = new TaskCost(cursor);
                        if (!cost.getDocumentRefId().equals(primaryId)) {
                            costList.add(cost);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return costList;
    }

    /**
     * Returns the first task with this document number, or null.
     */
    public Task getTaskByDocumentNumber(String documentNumber) {
        if (TextUtils.isEmpty(documentNumber)) return null;

        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                "taskDocumentNumber=?",
                new String[]{documentNumber},
                null
        );
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Task(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Emits the task, or an IllegalArgumentException naming the ID. The cursor is closed after the
     * callback returns.
     */
    public Single<Task> getTask(String taskId) {
        return Single.create(singleSubscriber -> {
            Cursor cursor = mContentResolver.query(
                    AddressContract.TaskTable.CONTENT_URI,
                    null,
                    "taskID=?",
                    new String[]{taskId},
                    null
            );
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    singleSubscriber.onSuccess(new Task(cursor));
                } else {
                    singleSubscriber.onError(new IllegalArgumentException("No task with id " + taskId));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        });
    }


    /**
     * Sets the final status on the caller's task object, clears its group ID and lowers the
     * group's count. The task row itself is not written by this method.
     */
    public void moveTaskToCompletedOrCanceled(Task task, boolean moveToCompleted) {
        getGroup(task.getGroupId()).subscribe(group -> {
            PredefinedValues.TMSTaskStatuses finalStatus = moveToCompleted ? PredefinedValues.TMSTaskStatuses.COMPLETED : PredefinedValues.TMSTaskStatuses.CANCELLED;
            task.setStatus(finalStatus);
            task.setGroupId(UNASSIGNED);

            if (group != null) {
                int tqig = group.getTaskQuantityInGroup();
                int newTQIG = tqig - 1;
                // The group bookkeeping repeated across the move methods: at zero or below the
                // group is deleted, and if it was processed (status 1) the others are renumbered;
                // otherwise the lower count is saved. A group of 3 becomes 2, while a group of 1
                // is deleted.
                if (newTQIG <= 0) {
                    // The status is read before the delete, because only the group object tells
                    // whether renumbering is needed.
                    boolean onType1 = (group.getGroup() == 1);
                    removeGroup(mContext, group);
                    if (onType1) {
                        updateSequenceForProcessed();
                    }
                } else {
                    group.setTaskQuantityInGroup(newTQIG);
                    updateGroup(mContext, group);
                }
            }
        });

    }

    /**
     * Marks the task COMPLETED, detaches it from its group, saves it with an exchange row and then
     * lowers the group's count as above.
     */
    public void moveTaskToDone(Task task) {
        getGroup(task.getGroupId()).subscribe(group -> {
            task.setStatus(PredefinedValues.TMSTaskStatuses.COMPLETED);
            // The group was already fetched using the old ID, so clearing it here does not affect
            // which group gets lowered.
            task.setGroupId(UNASSIGNED);

            updateWithExchange(task);

            if (group != null) {
                int tqig = group.getTaskQuantityInGroup();
                int newTQIG = tqig - 1;
                if (newTQIG <= 0) {
                    boolean onType1 = (group.getGroup() == 1);
                    removeGroup(mContext, group);
                    if (onType1) {
                        updateSequenceForProcessed();
                    }
                } else {
                    group.setTaskQuantityInGroup(newTQIG);
                    updateGroup(mContext, group);
                }
            }
        });
    }

    /**
     * Follows the same flow as moveTaskToDone, with INCOMPLETE status.
     */
    public void moveTaskToIncomplete(Task task) {
        getGroup(task.getGroupId()).subscribe(group -> {
            task.setStatus(PredefinedValues.TMSTaskStatuses.INCOMPLETE);
            task.setGroupId(UNASSIGNED);

            updateWithExchange(task);

            if (group != null) {
                int tqig = group.getTaskQuantityInGroup();
                int newTQIG = tqig - 1;
                if (newTQIG <= 0) {
                    boolean onType1 = (group.getGroup() == 1);
                    removeGroup(mContext, group);
                    if (onType1) {
                        updateSequenceForProcessed();
                    }
                } else {
                    group.setTaskQuantityInGroup(newTQIG);
                    updateGroup(mContext, group);
                }
            }
        });
    }

    /**
     * Completes a batch of tasks treated as sharing the first task's group. Only primary-waybill
     * tasks that still had a group count towards the decrease: with 3 tasks of which 2 are
     * primary, a group of 5 drops to 3. Tasks that are not deliveries also get the current time as
     * update time. Emits true when done, or at once for an empty list.
     */
    public Single<Boolean> moveTasksToDone(List<Task> tasks) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (tasks.size() > 0) {
                    getGroup(tasks.get(0).getGroupId()).subscribe(group -> {
                        int primaryEwCount = 0;

                        for (Task task : tasks) {
                            // This check runs before the group ID is cleared below, so it sees the
                            // task's original group.
                            if (task.isPrimaryEw() && task.getGroupId() != UNASSIGNED) {
                                primaryEwCount++;
                            }

                            task.setGroupId(UNASSIGNED);

                            task.setStatus(PredefinedValues.TMSTaskStatuses.COMPLETED);

                            if (!task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                                task.setUpdateTime(System.currentTimeMillis());
                            }

                            updateWithExchange(task);
                        }

                        if (group != null) {
                            int tqig = group.getTaskQuantityInGroup();
                            int newTQIG = tqig - primaryEwCount;
                            if (newTQIG <= 0) {
                                boolean onType1 = (group.getGroup() == 1);
                                removeGroup(mContext, group);
                                if (onType1) {
                                    updateSequenceForProcessed();
                                }
                            } else {
                                group.setTaskQuantityInGroup(newTQIG);
                                updateGroup(mContext, group);
                            }
                        }
                        singleSubscriber.onSuccess(true);
                    });
                } else {
                    singleSubscriber.onSuccess(true);
                }
            }
        });
    }

    /**
     * Cancels tasks that may sit in different groups. Each task fetches its own group and lowers
     * it by one if it is a primary waybill, otherwise by zero, and the reason is stored as the
     * task's annotation.
     */
    public void cancelTasksFromDifferentGroups(List<Task> tasks, String reason) {
        if (tasks.size() > 0) {
            for (Task task : tasks) {
                getGroup(task.getGroupId()).subscribe(group -> {
                    int primaryEwCount = 0;
                    if (task.isPrimaryEw()) {
                        primaryEwCount++;
                    }

                    task.setStatus(PredefinedValues.TMSTaskStatuses.CANCELLED);
                    task.setGroupId(UNASSIGNED);
                    task.setAnnotation(reason);
                    updateWithExchange(task);
                    if (group != null) {
                        int tqig = group.getTaskQuantityInGroup();
                        int newTQIG = tqig - primaryEwCount;
                        if (newTQIG <= 0) {
                            boolean onType1 = (group.getGroup() == 1);
                            removeGroup(mContext, group);
                            if (onType1) {
                                updateSequenceForProcessed();
                            }
                        } else {
                            group.setTaskQuantityInGroup(newTQIG);
                            updateGroup(mContext, group);
                        }
                    }
                });
            }
        }
    }

    /**
     * Batch cancel for tasks treated as sharing the first task's group, which is lowered by the
     * number of primary-waybill tasks. getGroup completes synchronously, so the updates are done
     * before true is emitted.
     */
    public Single<Boolean> moveTasksToCancel(List<Task> tasks, String reason) {
        Log.e("moveTasksToCancel", "reason:" + reason + "tasks:" + tasks.size());
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {

                if (tasks.size() > 0) {
                    getGroup(tasks.get(0).getGroupId()).subscribe(group -> {
                        Log.e("moveTasksToCancel", "getGroupId reason:" + reason + "tasks:" + tasks.size());
                        int primaryEwCount = 0;

                        for (Task task : tasks) {
                            if (task.isPrimaryEw()) {
                                primaryEwCount++;
                            }

                            task.setStatus(PredefinedValues.TMSTaskStatuses.CANCELLED);
                            task.setGroupId(UNASSIGNED);
                            task.setAnnotation(reason);
                            updateWithExchange(task);
                        }

                        if (group != null) {
                            int tqig = group.getTaskQuantityInGroup();
                            int newTQIG = tqig - primaryEwCount;
                            if (newTQIG <= 0) {
                                boolean onType1 = (group.getGroup() == 1);
                                removeGroup(mContext, group);
                                if (onType1) {
                                    updateSequenceForProcessed();
                                }
                            } else {
                                group.setTaskQuantityInGroup(newTQIG);
                                updateGroup(mContext, group);
                            }
                        }


                    });
                }
                singleSubscriber.onSuccess(true);
            }
        });
    }

    /**
     * Returns a task to the inbox as PENDING with no group, then reruns grouping so it can join or
     * form an inbox group. If its old group became empty, the method returns right after deleting
     * that group and the regrouping does not run.
     */
    public void moveTasksToInbox(Task task) {
        getGroup(task.getGroupId()).subscribe(group -> {
            task.setStatus(PredefinedValues.TMSTaskStatuses.PENDING);
            task.setGroupId(UNASSIGNED);
            updateWithExchange(task);

            if (group != null) {
                int tqig = group.getTaskQuantityInGroup();
                int newTQIG = tqig - 1;
                if (newTQIG <= 0) {
                    boolean onType1 = (group.getGroup() == 1);
                    removeGroup(mContext, group);
                    if (onType1) {
                        updateSequenceForProcessed();
                    }
                    return;
                } else {
                    group.setTaskQuantityInGroup(newTQIG);
                    updateGroup(mContext, group);
                }
            }

            setGroupForUnassignedTasks(null);
        });
    }

    /**
     * Batch form for tasks treated as sharing the first task's group. Every task counts towards
     * the decrease, so a group of 4 losing 2 keeps 2. No regrouping pass runs here.
     */
    public Single<Boolean> moveTasksToInbox(List<Task> tasks) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {

                if (tasks.size() > 0) {
                    getGroup(tasks.get(0).getGroupId()).subscribe(group -> {
                        for (Task task : tasks) {
                            task.setStatus(PredefinedValues.TMSTaskStatuses.PENDING);
                            task.setGroupId(UNASSIGNED);
                            updateWithExchange(task);
                        }

                        if (group != null) {
                            int tqig = group.getTaskQuantityInGroup();
                            int newTQIG = tqig - tasks.size();
                            if (newTQIG <= 0) {
                                boolean onType1 = (group.getGroup() == 1);
                                removeGroup(mContext, group);
                                if (onType1) {
                                    updateSequenceForProcessed();
                                }
                            } else {
                                group.setTaskQuantityInGroup(newTQIG);
                                updateGroup(mContext, group);
                            }
                        }
                        singleSubscriber.onSuccess(true);

                    });
                } else {
                    singleSubscriber.onSuccess(true);
                }
            }
        });
    }

    /**
     * Places one processed group at newSequence and renumbers the others 1, 2 and so on around it.
     * With A, B, C and D at 1 to 4 and D moved to 2, D becomes 2 and A, B and C become 1, 3 and 4.
     * Removing the group from the set relies on TaskGroup equality, because the set holds fresh
     * objects read from the database.
     */
    public Single<Boolean> changeSequence(TaskGroup groupToChange, int newSequence) {
        return Single.create(singleSubscriber -> {
            getGroupsStatusProcessed().subscribe(taskGroups -> {
                taskGroups.remove(groupToChange);
                groupToChange.setSequence(newSequence);
                updateGroup(groupToChange);
                int i = 0;
                List<TaskGroup> groupList = new ArrayList<>(taskGroups);
                Collections.sort(groupList, (o1, o2) -> {
                    int seq1 = o1.getSequence();
                    int seq2 = o2.getSequence();
                    if (seq1 < seq2) {
                        return -1;
                    } else if (seq1 == seq2) {
                        return 0;
                    } else {
                        return 1;
                    }
                });

                // Renumber the other processed groups, skipping the new position
                for (TaskGroup taskGroup : taskGroups) {
                    i++;
                    // Skipping the new position leaves it free for the moved group. A newSequence
                    // beyond the count leaves the others at 1 to n.
                    if (newSequence == i) {
                        i++;
                    }
                    taskGroup.setSequence(i);
                    updateGroup(taskGroup);
                }
                singleSubscriber.onSuccess(true);
            }, singleSubscriber::onError);
        });
    }

    /**
     * For each waybill in the mass document, finds the task by document reference and stores the
     * given update time on it. References with no task are logged and skipped.
     */
    public void setTaskUpdateTimeByRefId(MassExpressWaybill massExpressWaybill, long updateTime) {
        List<ExpressWaybillDocument> list = massExpressWaybill.getListExpressWayBills();
        for (ExpressWaybillDocument expressWaybillDocument : list) {
            Ref document = expressWaybillDocument.getDocument();
            Cursor cursor = mContentResolver.query(
                    AddressContract.TaskTable.CONTENT_URI,
                    null,
                    "taskDocumentRef=?",
                    new String[]{document.getId()},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                Task task = new Task(cursor);
                task.setUpdateTime(updateTime);
                updateTask(task);
                cursor.close();
            } else {
                Log.e("DBRepository", "Cursor is empty, ref:" + document.getId());
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts problem rows by stepping through the cursor; an empty or null cursor gives 0.
     */
    public int getProblemTasksCount() {
        int count = 0;

        Cursor cursor = mContentResolver.query(AddressContract.ProblemTaskTable.CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    count++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Inserts a new problem-task row built by ProblemTask.from.
     */
    public void saveProblemTask(ProblemTask problemTask) {
        ContentValues values = ProblemTask.from(problemTask);
        mContentResolver.insert(AddressContract.ProblemTaskTable.CONTENT_URI, values);
    }

    /**
     * Returns null for an empty ID or when no problem row matches.
     */
    public ProblemTask getProblemTaskByTaskId(String taskId) {

        if (TextUtils.isEmpty(taskId)) return null;

        Cursor cursor = mContentResolver.query(
                AddressContract.ProblemTaskTable.CONTENT_URI,
                null,
                "task_id=?",
                new String[]{taskId},
                null
        );

        if (cursor != null)
            try {
                if (cursor.moveToFirst())
                    return ProblemTask.from(cursor);
            } finally {
                cursor.close();
            }
        return null;
    }

    /**
     * Deletes the problem row by task_id. Errors are printed and swallowed.
     */
    public void removeProblemTask(String taskId) {
        try {
            String whereClause = "task_id=?";
            mContentResolver.delete(AddressContract.ProblemTaskTable.CONTENT_URI, whereClause, new String[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the problem row that has the same task_id.
     */
    public void updateProblemTask(ProblemTask problemTask) {
        ContentValues contentValues = ProblemTask.from(problemTask);
        String whereClause = "task_id=?";
        mContentResolver.update(AddressContract.ProblemTaskTable.CONTENT_URI, contentValues, whereClause, new String[]{problemTask.getTaskId()});
    }

    /**
     * Returns the problem-sync rows of the mass express waybill type.
     */
    public List<ProblemSync> getProblemSyncClosingExpressWaybills() {

        List<ProblemSync> taskList = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.ProblemSyncTable.CONTENT_URI,
                null,
                "problemSyncType=?",
                new String[]{ProblemSync.TYPE_MASS_EXPRESS_WAYBILL},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                taskList.add(ProblemSync.from(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return taskList;
    }

    /**
     * Returns the problem-sync rows of the request-for-transportation type.
     */
    public List<ProblemSync> getProblemSyncRequestForTransportation() {

        List<ProblemSync> taskList = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.ProblemSyncTable.CONTENT_URI,
                null,
                "problemSyncType=?",
                new String[]{ProblemSync.TYPE_REQUEST_FOR_TRANSPORTATION},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                taskList.add(ProblemSync.from(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return taskList;
    }

    /**
     * Returns the tasks whose ID equals the entry ID of a mass-waybill problem-sync row, found by
     * scanning the whole task table. When the two counts differ, for example because a problem row
     * names a task that is gone, the difference is only logged.
     */
    public List<Task> getProblemSyncTasks() {

        List<ProblemSync> problemEwList = getProblemSyncClosingExpressWaybills();
        List<Task> tasksToOperate = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.TaskTable.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Task task = new Task(cursor);
                for (ProblemSync ewWithProblem : problemEwList) {
                    if (ewWithProblem.getEntryId().equals(task.getTaskId())) {
                        tasksToOperate.add(task);
                    }
                }

            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        if (problemEwList.size() != tasksToOperate.size()) {
            Log.e("DataBaseRepository", "problemEwList:" + problemEwList.size() + ";tasksToOperate:" + tasksToOperate.size());
        }

        return tasksToOperate;
    }

    /**
     * Returns the internet documents whose paid-status column equals -1.
     */
    public List<RfTInternetDocument> getPaidRftInternetDocumentList() {

        List<RfTInternetDocument> documentList = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.RfTInternetDocument.CONTENT_URI,
                null,
                "document_paid_status=-1",
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    RfTInternetDocument document = RfTInternetDocument.from(cursor);
                    documentList.add(document);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return documentList;
    }

    /**
     * Lowers or deletes the task's group first, then deletes the task and its cost rows. The group
     * step is not undone if the deletes fail; the Single then ends with that error.
     */
    public Single<Boolean> removeTaskByTaskIdWithGroup(Task task) {
        return Single.create(singleSubscriber -> {
            getGroup(task.getGroupId()).subscribe(group -> {
                if (group != null) {
                    int taskQuantityInGroup = group.getTaskQuantityInGroup();
                    int newGroupTaskQuantity = taskQuantityInGroup - 1;
                    if (newGroupTaskQuantity <= 0) {
                        boolean onType1 = (group.getGroup() == 1);
                        removeGroup(mContext, group);
                        if (onType1) {
                            updateSequenceForProcessed();
                        }
                    } else {
                        group.setTaskQuantityInGroup(newGroupTaskQuantity);
                        updateGroup(mContext, group);
                    }
                }
            });

            try {
                String taskId = task.getTaskId();
                mContentResolver.delete(AddressContract.TaskTable.CONTENT_URI, "taskID=?", new String[]{taskId});
                mContentResolver.delete(AddressContract.TaskCostTable.CONTENT_URI, "taskID=?", new String[]{taskId});
                singleSubscriber.onSuccess(true);
            } catch (Exception e) {
                singleSubscriber.onError(e);
            }


        });
    }

    /**
     * Reads every stored waybill-and-request row.
     */
    public List<EwBasedAndRequest> getAllEwBasedAndRequestList() {
        List<EwBasedAndRequest> contentListInDB = new ArrayList<>();

        Cursor cursor = mContentResolver.query(
                AddressContract.EwBasedAndRequest.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contentListInDB.add(new EwBasedAndRequest(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contentListInDB;
    }

    /**
     * Inserts one waybill-and-request row.
     */
    public void saveEwBasedAndRequest(EwBasedAndRequest ewBasedAndRequest) {
        mContentResolver.insert(
                AddressContract.EwBasedAndRequest.CONTENT_URI,
                ewBasedAndRequest.getContentValues()
        );
    }

    /**
     * Callback invoked after setGroupForUnassignedTasks has written its result. It is not called
     * if the pass fails.
     */
    public interface OnsetGroupForUnassignedTasksListener {
        void onComplete();
    }
}
