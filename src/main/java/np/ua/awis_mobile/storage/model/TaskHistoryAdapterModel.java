/*
 * Merges history records that share time, type and action into one display item that carries all
 * their task ids and numbers, sorted newest first. It also turns an item's JSON of changed fields
 * into pairs of label and value. convertLists builds the items, and getChangesPairs reads the
 * changes JSON kept from the first record of each merged item.
 */
package np.ua.awis_mobile.storage.model;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.SolutionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskHistoryAdapterModel {

    private final String taskTime;
    /**
     * This field is not final because convertLists replaces it when a later merged record has a
     * non-empty description.
     */
    private String taskDescription;
    private final String taskAction;
    private final String taskType;
    /**
     * This holds only the first merged record's changes. Changes from records added later through
     * addTask are not kept.
     */
    private final String taskChangesJson;

    /**
     * The two lists run in parallel, so the same index refers to the same task. addTask is the
     * only writer and keeps them aligned.
     */
    private final List<String> taskNumbersList = new ArrayList<>();
    private final List<String> taskIdList = new ArrayList<>();


    public TaskHistoryAdapterModel(String taskTime, String taskDescription,
                                   String taskAction, String taskType,
                                   String idTask, String numberTask, String taskChangesJson) {
        this.taskTime = taskTime;
        this.taskDescription = taskDescription;
        this.taskAction = taskAction;
        this.taskType = taskType;
        this.taskChangesJson = taskChangesJson;
        addTask(idTask, numberTask);
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public void addTask(String idTask, String numberTask) {
        taskIdList.add(idTask);
        taskNumbersList.add(numberTask);
    }

    public String getTaskTime() {
        return taskTime;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getTaskAction() {
        return taskAction;
    }

    public String getTaskType() {
        return taskType;
    }

    public List<String> getTaskIdList() {
        return taskIdList;
    }

    public List<String> getTaskNumbersList() {
        return taskNumbersList;
    }

    /**
     * Records are keyed by the plain concatenation of time, type and action. Example: two records
     * at the same time with type Delivering and action ACTION_STATUS, for tasks A and B, become
     * one item whose id list is [A, B]. A later non-empty description overwrites the earlier one.
     * HashMap order is unspecified, so the final sort fixes the order: it compares time strings in
     * descending order, which matches chronological order only if those strings sort that way.
     */
    public static List<TaskHistoryAdapterModel> convertLists(List<TaskHistory> taskHistoryList) {
        List<TaskHistoryAdapterModel> adapterModels = new ArrayList<>();

        Map<String, TaskHistoryAdapterModel> adapterModelMap = new HashMap<>();
        for (TaskHistory taskHistory : taskHistoryList) {
            String timeTypeAction = taskHistory.getTaskTime() + taskHistory.getTaskType() + taskHistory.getTaskAction();
            TaskHistoryAdapterModel taskHistoryAdapterModel = adapterModelMap.get(timeTypeAction);
            if (taskHistoryAdapterModel == null) {
                taskHistoryAdapterModel = new TaskHistoryAdapterModel(taskHistory.getTaskTime(),
                        taskHistory.getTaskDescription(), taskHistory.getTaskAction(),
                        taskHistory.getTaskType(), taskHistory.getTaskId(),
                        taskHistory.getTaskNumber(), taskHistory.getTaskChanges());
                adapterModelMap.put(timeTypeAction, taskHistoryAdapterModel);
            } else {
                if (!TextUtils.isEmpty(taskHistory.getTaskDescription())) {
                    taskHistoryAdapterModel.setTaskDescription(taskHistory.getTaskDescription());
                }
                taskHistoryAdapterModel.addTask(taskHistory.getTaskId(), taskHistory.getTaskNumber());
            }
        }
        adapterModels.addAll(adapterModelMap.values());
        Collections.sort(adapterModels, (o1, o2) -> o2.getTaskTime().compareTo(o1.getTaskTime()));
        return adapterModels;
    }

    /**
     * Each key of the changes JSON is matched against TaskHistory.changesValuesTask, and its label
     * comes from the same index in valuesFromStrings. Keys not in that list are skipped. The pairs
     * follow the JSON object's key iteration order. A JSONException is caught, so malformed JSON
     * returns the pairs collected so far, which is none, since parsing happens first.
     */
    public ArrayList<Pair<String, String>> getChangesPairs(Resources resources) {
        ArrayList<Pair<String, String>> arrayListChanges = new ArrayList<>();
        try {
            JSONObject changesJsonObject = new JSONObject(taskChangesJson);
            Iterator<String> iterator = changesJsonObject.keys();
            int[] valuesFromStrings = new int[]{
                    R.string.tms_history_changes_contact_name,
                    R.string.tms_history_changes_phone,
                    R.string.tms_history_changes_weight,
                    R.string.tms_history_changes_places_amount,
                    R.string.tms_history_changes_interval_start,
                    R.string.tms_history_changes_interval_end,
                    R.string.tms_history_changes_counterparty,
                    R.string.tms_history_changes_address,
                    R.string.tms_history_payment_method,
                    R.string.tms_history_payer_type,
                    R.string.tms_history_payment_сonfirmation
            };
            while (iterator.hasNext()) {
                String key = iterator.next();
                // i indexes both arrays.
                for (int i = 0; i < valuesFromStrings.length; i++) {
                    // This guard keeps the label index inside changesValuesTask if the label array
                    // ever grows longer. Today both arrays hold 11 entries.
                    if (i < TaskHistory.changesValuesTask.length) {
                        if (key.equals(TaskHistory.changesValuesTask[i])) {
                            String valueToShow = changesJsonObject.optString(key);
                            // Indices 4 and 5 are intervalStart and intervalEnd, whose values are
                            // taken as epoch milliseconds and formatted with
                            // SolutionUtils.getTimeFromMillis. If parsing fails, the raw string is
                            // shown instead.
                            if ((key.equals(TaskHistory.changesValuesTask[4]) || key.equals(TaskHistory.changesValuesTask[5]))) {
                                try {
                                    Long timeLong = Long.parseLong(valueToShow);
                                    valueToShow = SolutionUtils.getTimeFromMillis(timeLong);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            arrayListChanges.add(new Pair<>(resources.getString(valuesFromStrings[i]), valueToShow));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayListChanges;
    }
}
