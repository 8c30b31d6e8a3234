/*
 * Binds a list of task history entries to the rows of a RecyclerView, showing for each entry its
 * time, whether it was delivering or picking, what happened and which tasks it covered. The list,
 * Resources and click listener are given once in the constructor and read at bind time. The list
 * is stored as passed rather than copied, so changes to it show only after the caller notifies the
 * adapter. TmsVh holds the row views, which ButterKnife fills through the matching ViewBinding
 * class, and tapping a row hands its model to the OnHistoryClickListener.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.TaskHistory;
import np.ua.awis_mobile.storage.model.TaskHistoryAdapterModel;

class TmsHistoryAdapter extends RecyclerView.Adapter<TmsHistoryAdapter.TmsVh> {

    private final OnHistoryClickListener mListener;
    private final Resources mRes;
    private final List<TaskHistoryAdapterModel> mTaskHistoryList;

    TmsHistoryAdapter(List<TaskHistoryAdapterModel> taskHistory, Resources resources, OnHistoryClickListener listener) {
        mTaskHistoryList = taskHistory;
        mRes = resources;
        mListener = listener;
    }


    @Override
    public TmsVh onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tms_task_history, parent, false);
        return new TmsVh(view);
    }

    @Override
    public void onBindViewHolder(TmsVh holder, int position) {

        final TaskHistoryAdapterModel taskHistoryModel = mTaskHistoryList.get(position);

        // The listener is set again on each bind, so a recycled holder reports the model at its
        // current position rather than an earlier one.
        holder.root.setOnClickListener(v -> {
            mListener.onHistoryClick(taskHistoryModel);
        });

        holder.time.setText(taskHistoryModel.getTaskTime());
        holder.time.setBackground(ContextCompat.getDrawable(holder.time.getContext(), R.drawable.cell_shape));

        // Any type other than delivering, including unknown ones, is shown as picking. getTaskType
        // must not be null, since equals is called on it.
        holder.type.setText(
                taskHistoryModel.getTaskType().equals(TaskHistory.TYPE_DELIVERING) ? R.string.tms_history_delivering : R.string.tms_history_picking
        );
        holder.type.setBackground(ContextCompat.getDrawable(holder.type.getContext(), R.drawable.cell_shape));

        // Only paid actions get the primary colour. The colour is set on every bind, so recycled
        // rows don't keep an earlier colour.
        holder.action.setTextColor(mRes.getColor(taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_PAID) ? R.color.primary : R.color.primary_text));
        // A non-empty description takes precedence over the action code. Otherwise the action is
        // mapped to a label, and any action not listed falls through to the update label.
        if (TextUtils.isEmpty(taskHistoryModel.getTaskDescription())) {
            holder.action.setText(
                    taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_DELETED) ? R.string.tms_history_delete :
                            taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_NEW) ? R.string.tms_history_new :
                                    taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_PAID) ? R.string.tms_history_paid :
                                            taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_STATUS) ? R.string.tms_history_status_changed :
                                                    taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_NS_ADDITIONAL_DELIVERY) ? R.string.tms_history_ns_additional_delivery :
                                                            taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_NS_REDIRECTING) ? R.string.tms_history_ns_redirecting :
                                                                    taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_NS_REDIRECTING_SAME_DAY) ? R.string.tms_history_ns_redirecting_same_day :
                                                                            taskHistoryModel.getTaskAction().equals(TaskHistory.ACTION_NS_CARGO_RETURN) ? R.string.tms_history_ns_cargo_return : R.string.tms_history_update
            );
        } else {
            holder.action.setText(taskHistoryModel.getTaskDescription());
        }
        holder.action.setBackground(ContextCompat.getDrawable(holder.action.getContext(), R.drawable.cell_shape));

        // Exactly one task id shows that task's number, taken from the first entry of the numbers
        // list, so that list must not be empty in that case. Any other count, including zero,
        // shows the count formatted into tms_tasks; e.g. 3 ids fill the pattern with 3.
        holder.numbers.setText(
                taskHistoryModel.getTaskIdList().size() == 1 ?
                        taskHistoryModel.getTaskNumbersList().get(0) :
                        String.format(mRes.getString(R.string.tms_tasks), taskHistoryModel.getTaskIdList().size())
        );
        holder.numbers.setBackground(ContextCompat.getDrawable(holder.numbers.getContext(), R.drawable.cell_shape));
    }

    @Override
    public int getItemCount() {
        return mTaskHistoryList.size();
    }

    class TmsVh extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        View root;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.type)
        TextView type;
        @BindView(R.id.numbers)
        TextView numbers;
        @BindView(R.id.action)
        TextView action;

        TmsVh(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the model of the row the user tapped.
     */
    interface OnHistoryClickListener {
        void onHistoryClick(TaskHistoryAdapterModel taskHistoryAdapterModel);
    }
}
