/*
 * Shows stored task history in a list and reopens task details from it. updateHistory reads all
 * history rows on a background AsyncTask, converts them to adapter models and installs a new
 * TmsHistoryAdapter on the main thread. onViewCreated starts the first load and registers a local
 * broadcast receiver that triggers further loads. onDestroyView unregisters it, so each created
 * view has one registration. Clicks reach mListener, which uses the presenter's Task and TaskCost
 * lookups to open a changes dialog, a task picker or TaskDetailsActivity.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.storage.db.TmsHistoryDataSource;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskHistory;
import np.ua.awis_mobile.storage.model.TaskHistoryAdapterModel;

public class TmsHistoryFragment extends MvpFragment<TmsHistoryView, TmsHistoryPresenter>
        implements OnLinkedViewInteraction, TmsHistoryView {

    /**
     * Action the receiver is registered for: any local broadcast with this action reloads the
     * history while the fragment is attached.
     */
    public static String RECEIVER_SHIFT_UPDATE = "RECEIVER_SHIFT_UPDATE";
    private RecyclerView recyclerView;
    /**
     * Set when a load starts and cleared in onPostExecute, so a call made while a load is running
     * is dropped rather than queued.
     */
    private boolean mUpdateNow = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the fragment is detached; the reload is skipped then,
            // because onPostExecute needs getResources.
            if (isAdded()) {
                updateHistory();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so recreating the view does not leave a
        // second receiver behind.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void updateExchangeStatus(int toastId) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tms_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The first load starts before the receiver is registered; a broadcast that comes during
        // this load is absorbed by the mUpdateNow guard.
        updateHistory();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter(RECEIVER_SHIFT_UPDATE));
    }

    private void updateHistory() {
        if (!mUpdateNow) {
            mUpdateNow = true;
            new AsyncTask<Void, Void, List<TaskHistoryAdapterModel>>() {
                @Override
                protected List<TaskHistoryAdapterModel> doInBackground(Void... voids) {
                    // Runs off the main thread; if the activity is gone, the null result tells
                    // onPostExecute there is nothing to show.
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return null;
                    }
                    List<TaskHistory> allTaskHistory = TmsHistoryDataSource
                            .getInstance(getActivity()).getAllTasksHistory();
                    return TaskHistoryAdapterModel.convertLists(allTaskHistory);
                }

                @Override
                protected void onPostExecute(List<TaskHistoryAdapterModel> taskHistoryAdapterModels) {
                    super.onPostExecute(taskHistoryAdapterModels);
                    // getResources needs an attached fragment, and recyclerView stays null until
                    // onViewCreated, so both are checked before a new adapter is set.
                    if (taskHistoryAdapterModels != null && isAdded()) {
                        TmsHistoryAdapter adapter = new TmsHistoryAdapter(
                                taskHistoryAdapterModels, getResources(), mListener);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    // Cleared whatever the outcome, including a null result, so the next broadcast
                    // can start a load.
                    mUpdateNow = false;
                }
            }.execute();
        }
    }

    @Override
    public TmsHistoryPresenter createPresenter() {
        return new TmsHistoryPresenter(getActivity());
    }

    @Override
    public void updateView() {
    }

    /**
     * Always uses the first task of the entry. When the dialog's callback runs, details open
     * unless the entry is a status change.
     */
    private void showHistoryChangesDialog(TaskHistoryAdapterModel model) {
        ArrayList historyChanges = model.getChangesPairs(getResources());
        TmsHistoryDialog.startFragment(getActivity(), model.getTaskNumbersList().get(0), historyChanges, view -> {
            if (!model.getTaskAction().equals(TaskHistory.ACTION_STATUS)) {
                startDetailActivity(model.getTaskIdList().get(0), model.getTaskNumbersList().get(0));
            }
        });
    }

    /**
     * Routes by the number of task ids in the entry. With one id, an updated entry shows its
     * changes; otherwise details open only when the task is found, isPrimaryEw is true and the
     * action is new. An entry with zero ids falls to the picker branch and gets a dialog with no
     * items.
     */
    private TmsHistoryAdapter.OnHistoryClickListener mListener = model -> {
        if (model.getTaskIdList().size() == 1) {
            if (model.getTaskAction().equals(TaskHistory.ACTION_UPDATED)) {
                showHistoryChangesDialog(model);
            } else {
                Task task = getPresenter().getTaskById(model.getTaskIdList().get(0));
                if (task != null && task.isPrimaryEw() &&
                        (model.getTaskAction().equals(TaskHistory.ACTION_NEW) ||
                                model.getTaskAction().equals(TaskHistory.ACTION_UPDATED))) {
                    startDetailActivity(task, model.getTaskNumbersList().get(0));
                }
            }
        } else {
            // The picker lists task numbers, and the tapped index i is used for both getTaskIdList
            // and getTaskNumbersList, so the two lists must be parallel and the same length.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tms_list);
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
            arrayAdapter.addAll(model.getTaskNumbersList());
            builder.setAdapter(arrayAdapter, (dialogInterface, i) -> {
                String taskId = model.getTaskIdList().get(i);
                String taskNumber = model.getTaskNumbersList().get(i);
                if (model.getTaskAction().equals(TaskHistory.ACTION_UPDATED)) {
                    showHistoryChangesDialog(model);
                } else if (model.getTaskAction().equals(TaskHistory.ACTION_NEW) ||
                        model.getTaskAction().equals(TaskHistory.ACTION_UPDATED)) {
                    startDetailActivity(taskId, taskNumber);
                }
            });
            builder.show();
        }
    };

    /**
     * Opens details only when both the task (by id) and its cost (by task number) are found;
     * otherwise it logs both values and returns without navigating.
     */
    private void startDetailActivity(String taskId, String taskNumber) {
        Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
        Task task = getPresenter().getTaskById(taskId);
        TaskCost taskCost = getPresenter().getTaskCostByNumber(taskNumber);
        if (task == null || taskCost == null) {
            Log.e("TmsHistoryFragment", "task:" + task + ";taskCost:" + taskCost);
            return;
        }
        intent.putExtra("task_key", task);
        intent.putExtra("task_cost_key", taskCost);
        startActivity(intent);
    }

    /**
     * Overload for when the Task is already loaded, so only the cost lookup is repeated; the same
     * null check applies.
     */
    private void startDetailActivity(Task task, String taskNumber) {
        Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
        TaskCost taskCost = getPresenter().getTaskCostByNumber(taskNumber);
        if (task == null || taskCost == null) {
            Log.e("TmsHistoryFragment", "task:" + task + ";taskCost:" + taskCost);
            return;
        }
        intent.putExtra("task_key", task);
        intent.putExtra("task_cost_key", taskCost);
        startActivity(intent);
    }
}
