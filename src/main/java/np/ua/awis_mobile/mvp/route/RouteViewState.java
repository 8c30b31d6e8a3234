/*
 * Records which screen or dialog the route view should show, with the data that screen needs, so
 * it can be shown again after the view is recreated. Each setShow method picks a state constant
 * and stores its arguments in the fields. saveInstanceState writes every field into a Bundle under
 * fixed keys, and restoreInstanceState reads them back into this same object. apply then switches
 * on the stored state and calls the matching RouteView method, so after recreation restore has to
 * run before apply for the saved dialog to reappear.
 */
package np.ua.awis_mobile.mvp.route;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import np.ua.awis_mobile.mvp.route.main.RouteView;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;

public class RouteViewState implements RestorableViewState<RouteView> {

    /**
     * Each key pairs one field with one Bundle entry; renaming a key means values saved under the
     * old name are not found on restore and come back as null, false, 0 or 0f.
     */
    private static final String BUNDLE_TASK_GROUP = "bundle_task_group";
    private static final String BUNDLE_TASKS_FOR_CALCULATION = "bundle_tasks_for_calculation";
    private static final String BUNDLE_TASKS_SELECTED = "bundle_tasks_selected";
    private static final String BUNDLE_CURRENT_STATE = "bundle_current_state";
    private static final String BUNDLE_SUITABLE_GROUP = "bundle_suitable_group";
    private static final String BUNDLE_GROUP_AFTER_MERGE = "bundle_group_after_merge";
    private static final String BUNDLE_INTERVAL_BEFORE = "bundle_interval_before";
    private static final String BUNDLE_INTERVAL_AFTER = "bundle_interval_after";
    private static final String BUNDLE_TASK_TYPE = "bundle_task_type";
    private static final String BUNDLE_TASK_SCAN = "bundle_task_scan";
    private static final String BUNDLE_IS_SCAN_ONLY_EW = "bundle_is_scan_only_ew";
    private static final String BUNDLE_IS_SHOW_MOVE_TO_INBOX = "bundle_is_show_move_to_inbox";
    private static final String BUNDLE_ADDITIONAL_CALCULATION = "additional_calculation";

    /**
     * State codes kept in mState and saved as an int; 0 is also what getInt returns for a missing
     * key, so a Bundle without a saved state restores to STATE_SHOW_VIEW.
     */
    final int STATE_SHOW_VIEW = 0;
    final int STATE_SHOW_LOADING = 1;
    final int STATE_SHOW_ERROR = 2;
    final int STATE_SHOW_LOGIN_DIALOG = 3;
    final int STATE_SHOW_COLOR_DIALOG = 4;
    final int STATE_SHOW_COMBINE_GROUP_DIALOG = 5;
    final int STATE_SHOW_CALCULATION_DIALOG = 6;
    final int STATE_SHOW_CANCEL_DIALOG = 7;
    final int STATE_SHOW_SCANNER = 8;

    private String mErrorMessage;
    /**
     * Holds either the full list for the color dialog or a one-element list with the bound group
     * for the combine dialog, depending on which setter ran last.
     */
    private ArrayList<TaskGroup> mTaskGroup;
    private ArrayList<Task> mTasksForCalculate;
    private ArrayList<Task> mSelectedTask;
    private int mState;
    private TaskGroup mSuitableGroup;
    private String mIntervalBefore;
    private String mIntervalAfter;
    private TaskGroup mGroupAfterMerge;
    private String mTaskType;
    private Task mTask;
    private boolean mIsScanOnlyEw;
    private boolean mIsShowMoveToInbox;
    private float mAdditionalCalculation;

    /**
     * States without a case below, such as STATE_SHOW_VIEW, make no call on the view; retained is
     * not read, so retained and restored states are applied the same way.
     */
    @Override
    public void apply(RouteView view, boolean retained) {
        switch (mState) {
            case STATE_SHOW_LOADING:
                view.showProgressDialog(true);
                break;
            case STATE_SHOW_ERROR:
                view.showError(mErrorMessage);
                break;
            case STATE_SHOW_LOGIN_DIALOG:
                view.showLoginDialog();
                break;
            case STATE_SHOW_COLOR_DIALOG:
                view.showColorGroupDialog(mTaskGroup);
                break;
            case STATE_SHOW_COMBINE_GROUP_DIALOG:
                // Index 0 is the bound group that setShowCombineGroupDialog wrapped; after a
                // restore this depends on the saved list still holding that group.
                view.showCombineGroupDialog(mTaskGroup.get(0), mSuitableGroup, mGroupAfterMerge,
                        mIntervalBefore, mIntervalAfter);
                break;
        }

    }

    public void setShowForm() {
        mState = STATE_SHOW_VIEW;
    }

    public void setLoginDialog() {
        mState = STATE_SHOW_LOGIN_DIALOG;
    }

    public void setShowError(String errorMessage) {
        mState = STATE_SHOW_ERROR;
        mErrorMessage = errorMessage;
    }

    public void setShowLoading(){
        mState = STATE_SHOW_LOADING;
    }

    /**
     * Copying into an ArrayList gives saveInstanceState the type putParcelableArrayList takes, and
     * later changes to the caller's list are not seen; a null list throws NullPointerException.
     */
    public void setShowColorGroup(List<TaskGroup> taskGroup){
        mState = STATE_SHOW_COLOR_DIALOG;
        mTaskGroup = new ArrayList<>(taskGroup);
    }

    public void setShowCombineGroupDialog(TaskGroup bound, TaskGroup suitableGroup, TaskGroup groupAfterMerge,
                                          String intervalBefore, String intervalAfter) {
        mState = STATE_SHOW_COMBINE_GROUP_DIALOG;
        // Wrapping the single bound group lets it share mTaskGroup and its Bundle key with the
        // color dialog list, which it replaces.
        ArrayList<TaskGroup> boundGroup = new ArrayList<>();
        boundGroup.add(bound);
        mTaskGroup = boundGroup;
        mSuitableGroup = suitableGroup;
        mGroupAfterMerge = groupAfterMerge;
        mIntervalBefore = intervalBefore;
        mIntervalAfter = intervalAfter;

    }

    public void setShowCalculationDialog(Set<Task> tasksForCalculate, float additionalCalculation) {
        mState = STATE_SHOW_CALCULATION_DIALOG;
        // The copy fixes the set's iteration order at this moment, and that order is what gets
        // saved.
        mTasksForCalculate = new ArrayList<>(tasksForCalculate);
        mAdditionalCalculation = additionalCalculation;
    }

    public void setShowCancelDialog(boolean isShowMoveToInbox, Set<Task> task, String taskType) {
        mState = STATE_SHOW_CANCEL_DIALOG;
        mIsShowMoveToInbox = isShowMoveToInbox;
        mSelectedTask = new ArrayList<>(task);
        mTaskType = taskType;
    }

    /**
     * The task is stored by reference, not copied, so changes to it before saving are what gets
     * written.
     */
    public void setShowScanner(Task task, boolean isScanOnlyEw) {
        mState = STATE_SHOW_SCANNER;
        mTask = task;
        mIsScanOnlyEw = isScanOnlyEw;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putParcelableArrayList(BUNDLE_TASK_GROUP, mTaskGroup);
        out.putParcelableArrayList(BUNDLE_TASKS_FOR_CALCULATION, mTasksForCalculate);
        out.putParcelableArrayList(BUNDLE_TASKS_SELECTED, mSelectedTask);
        out.putParcelable(BUNDLE_SUITABLE_GROUP, mSuitableGroup);
        out.putParcelable(BUNDLE_GROUP_AFTER_MERGE, mGroupAfterMerge);
        out.putParcelable(BUNDLE_TASK_SCAN, mTask);
        out.putString(BUNDLE_INTERVAL_BEFORE, mIntervalBefore);
        out.putString(BUNDLE_INTERVAL_AFTER, mIntervalAfter);
        out.putString(BUNDLE_TASK_TYPE, mTaskType);
        out.putBoolean(BUNDLE_IS_SHOW_MOVE_TO_INBOX, mIsShowMoveToInbox);
        out.putBoolean(BUNDLE_IS_SCAN_ONLY_EW, mIsScanOnlyEw);
        out.putInt(BUNDLE_CURRENT_STATE, mState);
        out.putFloat(BUNDLE_ADDITIONAL_CALCULATION, mAdditionalCalculation);
    }

    @Override
    public RestorableViewState<RouteView> restoreInstanceState(Bundle in) {
        // A null Bundle returns null instead of this object and leaves every field as it was.
        if (null == in) {
            return null;
        }
        mTaskGroup = in.getParcelableArrayList(BUNDLE_TASK_GROUP);
        mTasksForCalculate = in.getParcelableArrayList(BUNDLE_TASKS_FOR_CALCULATION);
        mSelectedTask = in.getParcelableArrayList(BUNDLE_TASKS_SELECTED);
        mSuitableGroup = in.getParcelable(BUNDLE_SUITABLE_GROUP);
        mGroupAfterMerge = in.getParcelable(BUNDLE_GROUP_AFTER_MERGE);
        mIntervalBefore = in.getString(BUNDLE_INTERVAL_BEFORE);
        mIntervalAfter = in.getString(BUNDLE_INTERVAL_AFTER);
        mTaskType = in.getString(BUNDLE_TASK_TYPE);
        mIsShowMoveToInbox = in.getBoolean(BUNDLE_IS_SHOW_MOVE_TO_INBOX);
        mIsScanOnlyEw = in.getBoolean(BUNDLE_IS_SCAN_ONLY_EW);
        mTask = in.getParcelable(BUNDLE_TASK_SCAN);
        // If the key is missing, the state falls back to 0, which is STATE_SHOW_VIEW.
        mState = in.getInt(BUNDLE_CURRENT_STATE);
        mAdditionalCalculation = in.getFloat(BUNDLE_ADDITIONAL_CALCULATION);
        return this;
    }


}
