/*
 * Shows a cursor of tasks as a RecyclerView list with swipe and drag-handle support from the
 * advrecyclerview library. The constructor loads the tasks with sync problems, the completed tasks
 * and the last closed number. onBindViewHolder then builds a Task and a TaskCost from the cursor
 * row on every bind, and uses them, together with the status given at construction, to pick
 * colours, payment text and the per-status layout. onGetSwipeReactionType and onSwipeItem decide
 * what a swipe may do. SwipeLeftResultAction reads the swiped row and, after the slide animation,
 * routes it to one of the listener callbacks. The cursor's position is shared state, so every
 * reader moves it to its row first; swapCursor and the observer refresh validity through
 * myNotifyDataSetChanged.
 */
package np.ua.awis_mobile.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mrro.MrroHelper;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.CompletedTask;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.sync.AlertTasksService;
import np.ua.awis_mobile.util.PaymentSumCalculator;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class DraggableSwipeAbleAdapter
        extends RecyclerView.Adapter<DraggableSwipeAbleAdapter.MyViewHolder>
        implements DraggableItemAdapter<DraggableSwipeAbleAdapter.MyViewHolder>,
        SwipeableItemAdapter<DraggableSwipeAbleAdapter.MyViewHolder> {
    /**
     * Log tag used by onMoveItem and onSwipeItem.
     */
    private static final String TAG = "MyDSItemAdapter";
    private final MrroHelper mMrroHelper;
    private final boolean mIsMrroUser;
    /**
     * Registered on whichever cursor is current; swapCursor moves it from the old cursor to the
     * new one.
     */
    private DataSetObserver mDataSetObserver;
    /**
     * Index of the "_id" column, or -1 when there is no valid cursor; getItemId reads it to build
     * stable ids.
     */
    private int mRowIdColumn;
    /**
     * While false, getItemCount reports 0 and getItemId returns 0, so no row is bound.
     */
    private boolean mDataValid;
    private Cursor mCursor;
    /**
     * Set by the private constructor and used for the problem-task list, completed tasks and the
     * swipe-left cost lookup.
     */
    private DataBaseRepository mDbProvider;
    private OnItemCancelCompletedTaskListener mOnItemCancelCompletedTaskListener;

    private Activity mContext;
    private Application mApp;
    /**
     * Assigned only in the public constructor; onBindViewHolder and the CANCELLED branch of
     * onGetSwipeReactionType read it.
     */
    private DataBaseRepository mDataBaseRepository;

    private View.OnClickListener mItemViewOnClickListener;
    private EventListener mEventListener;
    /**
     * When true, no TaskCost is built from the row, so payment info, extra-cost lookup and
     * checkboxes are all skipped.
     */
    private boolean mIsFromCanceled;

    /**
     * Chooses the per-status branch of onBindViewHolder and the swipe reaction in
     * onGetSwipeReactionType.
     */
    private PredefinedValues.TMSTaskStatuses mStatus;
    private boolean mShowEdPaymentDetails = false;
    private long mCurrentTime;
    /**
     * Tasks with sync problems; a paid delivering task found here is painted grey, and a left
     * swipe may cancel it. myNotifyDataSetChanged reloads it.
     */
    private List<Task> problemEwList;
    /**
     * A row's print-copy click does anything only when its document number equals this value.
     */
    private String mLastClosedEwEdNumber;

    /**
     * Filled once in the constructor, keyed by task id, so a duplicate id keeps the last record
     * read; the payment sum prefers its stored total.
     */
    private final Map<String, CompletedTask> mTaskIdToCompletedTask = new HashMap<>();
    /**
     * Checkbox state keyed by document ref; it outlives rebinds and cursor swaps, and
     * getSelectedEws reads it.
     */
    private Map<String, Boolean> mEwRefToSelectedMap = new HashMap<>();
    /**
     * Row whose swipe container keeps mSlideAmount as its offset; -1 (the value of
     * RecyclerView.NO_POSITION) means none.
     */
    private int mPinnedPosition = -1;
    private float mSlideAmount;

    /**
     * Only the public constructor calls this one. Reads prefs, loads problem and completed tasks,
     * and registers the observer on a non-null cursor. Here any non-null cursor counts as valid,
     * even an empty one.
     */
    private DraggableSwipeAbleAdapter(Cursor cursor, Activity context, boolean isMrroUser,
                                      MrroHelper mrroHelper, boolean isFromCanceled) {
        super();
        mApp = ((Application) context.getApplication());
        updateLastClosedEw(context);

        mIsFromCanceled = isFromCanceled;
        mMrroHelper = mrroHelper;
        mIsMrroUser = isMrroUser;
        mDbProvider = new DataBaseRepository(context);
        problemEwList = mDbProvider.getProblemSyncTasks();
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        // getColumnIndex yields -1 if "_id" is absent, whereas swapCursor uses the throwing
        // variant.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mItemViewOnClickListener = this::onItemViewClick;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }

        // Item ids come from getItemId, which reads the row's "_id" value.
        setHasStableIds(true);
        mCurrentTime = System.currentTimeMillis();
        for (CompletedTask completedTask : mDbProvider.getAllCompletedTasks()) {
            mTaskIdToCompletedTask.put(completedTask.getTaskId(), completedTask);
        }
    }

    /**
     * Runs the private constructor first, then sets the status, the payment flag, the second
     * repository and a fresh reference time.
     */
    public DraggableSwipeAbleAdapter(Cursor cursor, Activity context,
                                     PredefinedValues.TMSTaskStatuses status,
                                     boolean showEdPaymentDetails, boolean isMrroUser,
                                     MrroHelper mrroHelper, boolean isFromCanceled) {
        this(cursor, context, isMrroUser, mrroHelper, isFromCanceled);
        this.mStatus = status;
        this.mShowEdPaymentDetails = showEdPaymentDetails;
        mCurrentTime = System.currentTimeMillis();
        mDataBaseRepository = new DataBaseRepository(context);
    }

    /**
     * Public so a caller can reload the number after storing a new one; rows need no rebind, since
     * the print-copy listener reads the field at click time.
     */
    public void updateLastClosedEw(Context context) {
        SharedPreferences mrroPref =
                context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        mLastClosedEwEdNumber = mrroPref.getString("_mrro_last_closed_ew_ed_", "");
    }

    /**
     * Rebinds every row so that the new reference time is applied.
     */
    public void setCurrentTime(long mCurrentTime) {
        this.mCurrentTime = mCurrentTime;
        notifyDataSetChanged();
    }

    public void setOnItemCancelCompletedTaskListener(
            final OnItemCancelCompletedTaskListener onItemCancelCompletedTaskListener) {
        this.mOnItemCancelCompletedTaskListener = onItemCancelCompletedTaskListener;
    }

    /**
     * Only stores the position; it takes effect the next time that row is bound.
     */
    public void setPinnedPosition(int pinnedPosition) {
        mPinnedPosition = pinnedPosition;
    }

    /**
     * One listener shared by every item view; it always reports pinned as true.
     */
    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has type 0, so onCreateViewHolder always inflates item_dragable.
        return 0;
    }

    /**
     * Returns the row's "_id"; it returns 0 when data is invalid or the cursor cannot move to that
     * position.
     */
    @Override
    public long getItemId(int position) {
        if (mDataValid) {
            if (mCursor != null && mCursor.moveToPosition(position)) {
                return mCursor.getLong(mRowIdColumn);
            }
        }
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_dragable : R.layout.item_item_group;

        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Task and TaskCost are read from the cursor's current row, so the cursor must be moved to
        // this position first.
        mCursor.moveToPosition(position);
        Task task = new Task(mCursor);
        // For the canceled list taskCost stays null, which skips the extra-cost lookup, hides the
        // payment info and sends delivering rows to the grey or red background branch.
        TaskCost taskCost = mIsFromCanceled ? null : new TaskCost(mCursor);
        CompletedTask completedTask = mTaskIdToCompletedTask.get(task.getTaskId());
        List<TaskCost> taskCostByPrimaryRefId =
                mIsFromCanceled
                        ? null
                        : mDataBaseRepository.getAdditionalTaskCostListByPrimaryRefId(
                        taskCost.getDocumentRefId());
        // Listeners are set again on every bind because holders are recycled; each lambda captures
        // this row's task.
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        holder.mContainer.setOnClickListener(v -> {
            if (mEventListener != null) {
                mEventListener.onItemDetailClicked(task);
            }
        });

        holder.mTvDocumentNumber.setText(task.getDocumentNumber());
        holder.mTvAddress.setText(task.getFullAddress());
        holder.mTvCounterparty.setText(task.getCounterParty());

        String timeIntervalPresentation = SolutionUtils.getPresentationTimeInterval(task);

        // An empty interval hides both the time text and the clock icon, so a recycled holder does
        // not keep the previous row's time.
        if (TextUtils.isEmpty(timeIntervalPresentation)) {
            holder.mTvTimePeriod.setVisibility(View.GONE);
            holder.mIconClock.setVisibility(View.GONE);
        } else {
            holder.mTvTimePeriod.setText(SolutionUtils.getPresentationTimeInterval(task));
            holder.mTvTimePeriod.setVisibility(View.VISIBLE);
            holder.mIconClock.setVisibility(View.VISIBLE);
        }
        setPhoneCall(holder, task);

        setDeliveryType(holder, task);

        // Only delivering rows outside the canceled list get a checkbox, and its state is restored
        // from mEwRefToSelectedMap.
        if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())
                && !mIsFromCanceled) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked so that restoring a recycled holder
            // does not write its state under the previous row's ref.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(Boolean.TRUE.equals(mEwRefToSelectedMap.get(task.getDocumentRef())));
            holder.mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> mEwRefToSelectedMap.put(task.getDocumentRef(), b));
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
        }

        // Paid delivering rows are grey when their task is in problemEwList and green otherwise;
        // all other rows are red under CANCELLED status and light grey under any other.
        if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())
                && taskCost != null && taskCost.isPaymentConfirmation()) {
            boolean syncError = false;
            for (Task problemTask : problemEwList) {
                if (task.getTaskId().equals(problemTask.getTaskId())) {
                    syncError = true;
                    break;
                }
            }
            holder.mPrintCopyView.setVisibility(View.GONE);
            // Click flow: on a matching number, a connected helper prints a copy. An IOException
            // shows the command-failed toast and a NullPointerException shows the not-connected
            // toast. When the helper is not connected, a RouteBaseActivity host runs mrroAction,
            // and any other host shows the not-connected toast.
            holder.mPrintCopyView.setOnClickListener(v -> {
                if (task.getDocumentNumber().equals(mLastClosedEwEdNumber)) {
                    if (mMrroHelper.isMrroConnected()) {
                        try {
                            mMrroHelper.printCopy();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.mrro_command_failed,
                                    Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.mrro_not_connected,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (mContext instanceof RouteBaseActivity) {
                            ((RouteBaseActivity) mContext).mrroAction();
                        } else {
                            Toast.makeText(mContext, R.string.mrro_not_connected,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            if (syncError) {
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pc_grey));
            } else {
                long difference = mCurrentTime - task.getUpdateTime();
                long diffSeconds = difference / 1000;
                holder.updateTime.setVisibility(View.GONE);
                holder.updateTimeTitle.setVisibility(View.GONE);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pc_green));
            }
        } else {
            holder.updateTime.setVisibility(View.GONE);
            holder.updateTimeTitle.setVisibility(View.GONE);
            holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, mStatus == PredefinedValues.TMSTaskStatuses.CANCELLED ? R.color.pc_red : R.color.pc_light_gray));
        }

        // The sum is 0 for a V3 postomat, the stored total when a completed record exists, and
        // otherwise the value from PaymentSumCalculator over the main and additional costs.
        if (taskCost != null && taskCost.isPaymentConfirmation()) {
            holder.paymentInfoLayout.setVisibility(View.VISIBLE);
            // The pattern drops trailing zeros and uses no grouping, so 12.0 prints as "12", 12.5
            // as "12.5" and 1234.5 as "1234.5".
            DecimalFormat df = new DecimalFormat("###.##");
            String paymentSum = "";
            double allSum = 0;
            if (task.isPostomatV3()) {
                allSum = 0;
            } else if (taskCost.isPaymentConfirmation() && completedTask != null) {
                allSum = completedTask.getAllSum();
            } else {
                allSum =
                        PaymentSumCalculator.getFinalPrice(taskCost, taskCostByPrimaryRefId, mContext);
            }
            paymentSum = String.format(mContext.getString(R.string.pc_ew_sum_all), df.format(allSum));
            holder.paymentSum.setText(paymentSum);
            holder.paymentSum.setVisibility(View.VISIBLE);
        } else {
            holder.paymentInfoLayout.setVisibility(View.GONE);
        }
        // PENDING hides the handle. CANCELLED shows the annotation as the reason, in the primary
        // colour. PROCESSED shows the order sequence and tints the handle by its colour tag.
        // COMPLETED wraps the numbers in a done title.
        switch (mStatus) {
            case PENDING:
                holder.mDragHandle.setVisibility(View.GONE);
                holder.mTvContactPerson.setText(task.getContactName());
                break;
            case CANCELLED:
                holder.mDragHandle.setVisibility(View.GONE);
                String reasonMessage = mContext.getString(R.string.title_canceled_reason, task.getAnnotation());
                holder.mTvContactPerson.setText(reasonMessage);
                holder.mTvContactPerson.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
                break;
            case PROCESSED:
                holder.mTvContactPerson.setText(task.getContactName());
                holder.mTvSequence.setText(String.valueOf(task.getOrderSequence()));
                int color = PredefinedValues.GroupEnums.getColorById(task.getColorTagID());
                holder.mDragHandle.setBackgroundColor(ContextCompat.getColor(mContext, color));
                break;
            case COMPLETED:
                holder.mTvContactPerson.setText(task.getContactName());
                holder.mDragHandle.setVisibility(View.GONE);

                // mTvDocumentNumber was set earlier in this bind, so its text is this row's
                // number; with additional numbers "B" and "C" after "A", the string "A\nB\nC" goes
                // into title_done_with_number.
                if (taskCostByPrimaryRefId != null && taskCostByPrimaryRefId.size() > 0) {
                    StringBuilder additionalNumbers = new StringBuilder();
                    additionalNumbers.append(holder.mTvDocumentNumber.getText()).append("\n");
                    for (int i = 0; i < taskCostByPrimaryRefId.size(); i++) {
                        additionalNumbers.append(taskCostByPrimaryRefId.get(i).getDocumentNumber());
                        if (i < taskCostByPrimaryRefId.size() - 1) {
                            additionalNumbers.append("\n");
                        }
                    }
                    String numbers =
                            mContext.getString(R.string.title_done_with_number, additionalNumbers.toString());
                    holder.mTvDocumentNumber.setText(numbers);
                } else {
                    String number =
                            mContext.getString(R.string.title_done_with_number,
                                    holder.mTvDocumentNumber.getText());
                    holder.mTvDocumentNumber.setText(number);
                }

                holder.mTvDocumentNumber.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                int colorInt = PredefinedValues.GroupEnums.getColorById(task.getColorTagID());
                holder.mDragHandle.setBackgroundColor(ContextCompat.getColor(mContext, colorInt));
                break;
        }

        // The pinned row gets its stored slide amount back after rebinding; every other row is
        // reset to 0, so recycled views never keep another row's offset.
        if (mPinnedPosition == position) {
            holder.setSwipeItemHorizontalSlideAmount(mSlideAmount);
        } else {
            holder.setSwipeItemHorizontalSlideAmount(0);
        }
    }

    /**
     * Returns refs whose latest checkbox state is true; unchecked refs stay in the map with false
     * and are skipped. The order follows HashMap iteration, which is unspecified.
     */
    public List<String> getSelectedEws() {
        List<String> selected = new ArrayList<>();
        for (String key : mEwRefToSelectedMap.keySet()) {
            if (mEwRefToSelectedMap.get(key)) {
                selected.add(key);
            }
        }
        return selected;
    }

    /**
     * Tapping dials the formatted number and starts AlertTasksService, passing the raw phone value
     * as "incoming_number".
     */
    private void setPhoneCall(MyViewHolder holder, final Task task) {
        holder.mIbPhone.setOnClickListener(v -> {
            ViewUtils.callToPhone(mContext, SolutionUtils.getPhonePresentation(task.getPhone()));
            Intent serviceIntent = new Intent(mContext, AlertTasksService.class);
            serviceIntent.putExtra("incoming_number", task.getPhone());
            mContext.startService(serviceIntent);
        });
    }

    @Override
    public int getItemCount() {

        if (mDataValid) {
            return mCursor.getCount();
        } else {
            return 0;
        }

    }

    /**
     * Only notifies RecyclerView of the move; the cursor is not reordered, so a full rebind shows
     * cursor order again.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns false for every pair of positions.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    /**
     * Picking tasks get the red arrow; every other type gets the green one.
     */
    private void setDeliveryType(MyViewHolder holder, Task task) {
        if (PredefinedValues.TMSDeliveringAndPicking.getRefById(task.getType())
                .equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef())) {
            holder.mIvArrow.setImageResource(R.drawable.ic_arrow_red);
        } else {
            holder.mIvArrow.setImageResource(R.drawable.ic_arrow_green);
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        return null;
        // no drag-sortable range specified
    }

    /**
     * Dragging starts only when the touch falls on the drag handle.
     */
    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // Touch coordinates are relative to itemView, so the container's offset plus its
        // translation is subtracted. Adding 0.5f before the int cast rounds non-negative values: a
        // translation of 10.6 gives 11, and with a left of 0 a touch at x 50 becomes 39.
        final int offsetX =
                containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY =
                containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * A touch on the drag handle returns 0 so that swiping does not compete with dragging. The
     * return values are passed through raw: CANCELLED depends on the Application check for the
     * row, COMPLETED always returns 2, and other statuses return 8194.
     */
    @Override
    public int onGetSwipeReactionType(MyViewHolder holder, int position, int x, int y) {
        // raw swipe reaction flags of the swipe manager
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return 0;
        }
        switch (mStatus) {
            case CANCELLED:
                // This moves the shared cursor, so any later reader must position it again.
                mCursor.moveToPosition(position);
                Task task = new Task(mCursor);
                boolean cantBeCanceled = mApp.isTaskCantBeCanceled(task.getDocumentNumber(),
                        mDataBaseRepository.getCostByDocumentNumber(task.getDocumentNumber()));
                if (cantBeCanceled) {
                    return 2;
                } else {
                    return 0;
                }
            case COMPLETED:
                return 2;
            default:
                return 8194;
        }
    }

    /**
     * Types 0, 1 and 3 pick a drawable; any other type leaves 0, which setBackgroundResource
     * treats as removing the background.
     */
    @Override
    public void onSetSwipeBackground(MyViewHolder holder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case 0: // neutral
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 1: // left
                bgRes = R.drawable.bg_swipe_item_left_back;
                break;
            case 3: // right
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.mContainerBack.setBackgroundResource(bgRes);
    }

    /**
     * A result of 2 builds SwipeLeftResultAction; any other result unpins, and the row is rebound.
     */
    @Override
    public SwipeResultAction onSwipeItem(MyViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(result = " + result + ")");
        switch (result) {
            // swipe left
            case 2:
                return new SwipeLeftResultAction(this, position);
            // any other result --- unpin
            default:
                return new UnpinResultAction(this, position);
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * When set, this listener takes left swipes on delivering tasks instead of onItemRemoved.
     */
    public interface OnItemCancelCompletedTaskListener {
        void onItemCancelCompletedTask(Task task, boolean withoutScan);

        void onItemCancelCompletedTaskFromOperator(Task task);

        void onCanNotCancelTask();
    }

    public interface EventListener {
        void onItemRemoved(int position, Task item);

        void onItemViewClicked(View v, boolean pinned);

        void onItemDetailClicked(Task task);
    }

    /**
     * Caches the row's views once per holder; mContainer is the swipeable part and slides over
     * mContainerBack.
     */
    public static class MyViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        CheckBox mCheckBox;
        RelativeLayout mContainer;
        ViewGroup mContainerBack;
        View mDragHandle;
        TextView mTvDocumentNumber;
        TextView mTvSequence;
        TextView mTvAddress;
        TextView mTvCounterparty;
        TextView mTvContactPerson;
        TextView mTvTimePeriod;
        ImageButton mIbPhone;
        ImageView mIvArrow;

        View mIconClock;
        TextView updateTime;
        TextView updateTimeTitle;
        TextView paymentSum;
        View paymentInfoLayout;
        View mPrintCopyView;

        public MyViewHolder(View v) {
            super(v);
            mCheckBox = (CheckBox) v.findViewById(R.id.chb_select_groups);
            mContainer = (RelativeLayout) v.findViewById(R.id.container);
            mContainerBack = (ViewGroup) v.findViewById(R.id.container_back);
            mDragHandle = v.findViewById(R.id.drag_handle);

            mTvDocumentNumber = (TextView) v.findViewById(R.id.tv_number);
            mTvSequence = (TextView) v.findViewById(R.id.sequence);
            mTvAddress = (TextView) v.findViewById(R.id.tv_address);
            mTvCounterparty = (TextView) v.findViewById(R.id.tv_counter_party);
            mTvContactPerson = (TextView) v.findViewById(R.id.tv_contact_person);
            mTvTimePeriod = (TextView) v.findViewById(R.id.tv_time_period);
            mIbPhone = (ImageButton) v.findViewById(R.id.img_btn_phone);
            mIvArrow = (ImageView) v.findViewById(R.id.iv_arrow);

            mIconClock = v.findViewById(R.id.clock_icon);
            updateTime = (TextView) v.findViewById(R.id.update_time);
            updateTimeTitle = (TextView) v.findViewById(R.id.update_time_title);
            paymentSum = (TextView) v.findViewById(R.id.ew_sum);
            paymentInfoLayout = v.findViewById(R.id.payment_info);
            mPrintCopyView = v.findViewById(R.id.ic_print_copy);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * onChanged first marks the data valid, but myNotifyDataSetChanged recomputes it from the row
     * count, so an empty cursor still ends up invalid.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            myNotifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            myNotifyDataSetChanged();
        }
    }

    /**
     * Closes the replaced cursor; passing the current cursor again returns null, so nothing is
     * closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Moves the observer to the new cursor and returns the old one unclosed for the caller to own;
     * returns null when the cursor is unchanged.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mDataSetObserver != null) {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }
            // Throws IllegalArgumentException when the new cursor has no "_id" column.
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            // notify the observers about the new cursor
            myNotifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            myNotifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Reloads problem tasks so that grey colouring and swipe routing see current sync state. Valid
     * data needs a non-null cursor with at least one row.
     */
    private void myNotifyDataSetChanged() {
        problemEwList = mDbProvider.getProblemSyncTasks();
        mDataValid = (mCursor != null) && (mCursor.getCount() > 0);
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
    }

    /**
     * Unpinning stores NO_POSITION; pinning stores the position and amount. Nothing is rebound
     * here.
     */
    public void setPinnedToSwipeLeft(boolean pinnedToLeft, int pinnedPosition, float slideAmount) {
        if ((!pinnedToLeft)) {
            mPinnedPosition = RecyclerView.NO_POSITION;
        } else {
            mPinnedPosition = pinnedPosition;
            mSlideAmount = slideAmount;
        }
    }

    /**
     * After the default action, rebinding the row lets onBindViewHolder apply the pinned offset or
     * reset it to zero.
     */
    private class UnpinResultAction extends SwipeResultActionDefault {
        private DraggableSwipeAbleAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(DraggableSwipeAbleAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            mAdapter.notifyItemChanged(mPosition);
        }

        /**
         * Drops the adapter reference once the library has finished with this action.
         */
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Left-swipe action: reads the swiped row when it runs, then decides the outcome after the
     * slide animation.
     */
    private class SwipeLeftResultAction extends SwipeResultActionRemoveItem {
        private DraggableSwipeAbleAdapter mAdapter;
        private final int mPosition;
        private Task mTask;
        private TaskCost mTaskCost;

        SwipeLeftResultAction(DraggableSwipeAbleAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // If the cursor cannot reach the position, mTask stays null and onSlideAnimationEnd
            // does nothing.
            if (mAdapter.mCursor.moveToPosition(mPosition)) {
                mTask = new Task(mAdapter.mCursor);
                mTaskCost = mDbProvider.getCostByDocumentNumber(mTask.getDocumentNumber());
            }
            // Without a cancel listener the row is removed at once; with one it stays until the
            // listener acts.
            if (mOnItemCancelCompletedTaskListener == null) {
                mAdapter.notifyItemRemoved(mPosition);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mTask != null && mAdapter.mEventListener != null) {
                if (mOnItemCancelCompletedTaskListener != null) {
                    if (mTask.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                        boolean syncError = false;
                        for (Task problemTask : problemEwList) {
                            if (mTask.getTaskId().equals(problemTask.getTaskId())) {
                                syncError = true;
                                break;
                            }
                        }
                        // A V3 postomat is checked first, then an operator change from pending to
                        // completed, then a sync error; so an operator-changed task in the problem
                        // list reaches onItemCancelCompletedTaskFromOperator, and a task matching
                        // none of these gets onCanNotCancelTask.
                        if (mTask.isPostomatV3()) {
                            mOnItemCancelCompletedTaskListener.onItemCancelCompletedTask(mTask, true);
                        } else if (mTask.getOperatorStatusChange() == Task.OPERATOR_STATUS_FROM_PENDING_TO_COMPLETED) {
                            mOnItemCancelCompletedTaskListener.onItemCancelCompletedTaskFromOperator(mTask);
                        } else if (syncError) {
                            mOnItemCancelCompletedTaskListener.onItemCancelCompletedTask(mTask, true);
                        } else {
                            mOnItemCancelCompletedTaskListener.onCanNotCancelTask();
                        }
                    } else {
                        mAdapter.mEventListener.onItemRemoved(mPosition, mTask);
                    }
                } else {
                    mAdapter.mEventListener.onItemRemoved(mPosition, mTask);
                }
            }
        }

        /**
         * Drops the adapter reference after cleanup, so no step may reach the adapter through this
         * action afterwards.
         */
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
}
