/*
 * Holds the current display mode of the address-details screen and the data that mode needs, so
 * Mosby's restorable view state can put it in a Bundle and replay it on a recreated view. Each
 * set… method records a state code in mState and copies its arguments into fields.
 * saveInstanceState writes the lists, groups, task, interval strings, flags, state code and amount
 * under fixed keys. restoreInstanceState reads them back into this same instance, and apply
 * switches on mState to call the matching RouteView method.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import np.ua.awis_mobile.mvp.route.main.RouteView;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;

public class DetailToAddressViewState implements RestorableViewState<RouteView> {
    /**
     * Bundle keys must stay unique and unchanged between save and restore, because
     * restoreInstanceState looks fields up by these same constants.
     */
    private static final String BUNDLE_ADDITIONAL_CALCULATION = "additional_calculation";
    private static final String BUNDLE_TASK_GROUP = "bundle_task_group";
    private static final String BUNDLE_TASKS_FOR_CALCULATION = "bundle_tasks_for_calculation";
    private static final String BUNDLE_TASKS_SELECTED = "bundle_tasks_selected";
    private static final String BUNDLE_SUITABLE_GROUP = "bundle_suitable_group";
    private static final String BUNDLE_GROUP_AFTER_MERGE = "bundle_group_after_merge";
    private static final String BUNDLE_INTERVAL_BEFORE = "bundle_interval_before";
    private static final String BUNDLE_INTERVAL_AFTER = "bundle_interval_after";
    private static final String BUNDLE_TASK_TYPE = "bundle_task_type";
    private static final String BUNDLE_IS_SHOW_MOVE_TO_INBOX = "bundle_is_show_move_to_inbox";
    private static final String BUNDLE_IS_SCAN_ONLY_EW = "bundle_is_scan_only_ew";
    private static final String BUNDLE_TASK_SCAN = "bundle_task_scan";
    private static final String BUNDLE_CURRENT_STATE = "bundle_current_state";
    /**
     * State codes are stored in mState and saved as an int that apply branches on; 0 is also what
     * getInt returns when the key is absent.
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

    private int mState;
    /**
     * Holds either the full list given to setShowColorGroup or a one-element list from
     * setShowCombineGroupDialog, depending on which setter ran last.
     */
    private ArrayList<TaskGroup> mTaskGroup;
    private ArrayList<Task> mTasksForCalculate;
    private ArrayList<Task> mSelectedTask;

    private TaskGroup mSuitableGroup;
    private TaskGroup mGroupAfterMerge;
    private String mIntervalBefore;
    private String mIntervalAfter;
    private String mTaskType;
    private boolean mIsShowMoveToInbox;
    private boolean mIsScanOnlyEw;
    private Task mTask;

    /**
     * Message passed to view.showError when mState is the error state.
     */
    private String mErrorMessage;
    private float mAdditionalCalculation;


    public DetailToAddressViewState() {
    }

    /**
     * Switching to the plain form clears no data, so fields from earlier dialogs stay and are
     * still written on save.
     */
    public void setShowForm() {
        mState = STATE_SHOW_VIEW;
    }

    public void setShowError(String errorMessage) {
        mState = STATE_SHOW_ERROR;
        mErrorMessage = errorMessage;
    }

    public void setShowLoading() {
        mState = STATE_SHOW_LOADING;
    }

    public void setLoginDialog() {
        mState = STATE_SHOW_LOGIN_DIALOG;
    }

    /**
     * Lists and objects go in as Parcelables, so Task and TaskGroup must be Parcelable; null
     * fields are stored as null.
     */
    @Override
    public void saveInstanceState(@NonNull Bundle out) {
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

    @Nullable
    @Override
    public RestorableViewState<RouteView> restoreInstanceState(Bundle in) {
        // Returning null reports that no state was recovered.
        if (in == null) {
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

        // A missing key yields 0, which is STATE_SHOW_VIEW, and a missing amount yields 0f, so an
        // incomplete Bundle falls back to the plain form.
        mState = in.getInt(BUNDLE_CURRENT_STATE);
        mAdditionalCalculation = in.getFloat(BUNDLE_ADDITIONAL_CALCULATION);
        return this;
    }

    /**
     * Replays the recorded mode: loading shows the progress dialog, error and login show their
     * dialogs, and the two group dialogs are rebuilt from the stored groups and intervals.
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
                // get(0) relies on setShowCombineGroupDialog having stored exactly one group;
                // after a restore, that list comes from the Bundle under BUNDLE_TASK_GROUP.
                view.showCombineGroupDialog(mTaskGroup.get(0), mSuitableGroup,
                        mGroupAfterMerge, mIntervalBefore, mIntervalAfter);
            default:
                break;
        }
    }

    public void setShowColorGroup(List<TaskGroup> taskGroup) {
        mState = STATE_SHOW_COLOR_DIALOG;
        // Copying into a new ArrayList gives putParcelableArrayList the type it needs, and later
        // adds or removals on the caller's list do not alter the saved one.
        mTaskGroup = new ArrayList<>(taskGroup);
    }

    public void setShowCombineGroupDialog(TaskGroup taskGroup,
                                          TaskGroup suitableGroup,
                                          TaskGroup groupAfterMerge,
                                          String intervalBefore,
                                          String intervalAfter) {

        mState = STATE_SHOW_COMBINE_GROUP_DIALOG;
        // The single group is wrapped in a list so it shares mTaskGroup and its Bundle key with
        // the color dialog.
        mTaskGroup = new ArrayList<>(Collections.singletonList(taskGroup));
        mSuitableGroup = suitableGroup;
        mGroupAfterMerge = groupAfterMerge;
        mIntervalBefore = intervalBefore;
        mIntervalAfter = intervalAfter;
    }

    public void setShowCalculationDialog(Set<Task> taskToUpdate, float totalAmount) {
        mState = STATE_SHOW_CALCULATION_DIALOG;
        // The set is copied into an ArrayList for the Bundle, so the set's iteration order decides
        // the saved order.
        mTasksForCalculate = new ArrayList<>(taskToUpdate);
        mAdditionalCalculation = totalAmount;
    }

    /**
     * Records the cancel-dialog inputs: whether moving to inbox is offered, the selected tasks
     * copied to a list, and the task type string.
     */
    public void setShowCancelDialog(boolean isShowMoveToInbox, Set<Task> tasks, String type) {
        mState = STATE_SHOW_CANCEL_DIALOG;
        mIsShowMoveToInbox = isShowMoveToInbox;
        mSelectedTask = new ArrayList<>(tasks);
        mTaskType = type;
    }

    /**
     * Keeps the task to scan and the isScanOnlyEW flag as given; both are saved under
     * BUNDLE_TASK_SCAN and BUNDLE_IS_SCAN_ONLY_EW.
     */
    public void setShowScanner(Task task, boolean isScanOnlyEW) {
        mState = STATE_SHOW_SCANNER;
        mTask = task;
        mIsScanOnlyEw = isScanOnlyEW;
    }
}
