/*
 * Shows ProblemTask rows read from a shared Cursor in a RecyclerView that supports drag and swipe.
 * Each bind moves the cursor to the row's position and builds a ProblemTask from the current row.
 * The row's action button hands that task to the listener. Item ids come from the cursor's _id
 * column, so rows keep their identity when updateCursor swaps in a new cursor and refreshes every
 * row. A drag may start only when the touch falls on the row's drag handle, and onCheckCanDrop
 * reports every target position as not droppable.
 */
package np.ua.awis_mobile.mvp.route.problem_task;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.text.DecimalFormat;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.util.ViewUtils;

public class ProblemTaskAdapter extends RecyclerView.Adapter<ProblemTaskAdapter.MyViewHolder>
        implements DraggableItemAdapter<ProblemTaskAdapter.MyViewHolder>, SwipeableItemAdapter<ProblemTaskAdapter.MyViewHolder> {

    private static final String TAG = "ProblemTaskAdapter";

    private final OnActionButtonClickListener mListener;
    private final Context mContext;
    private Cursor mCursor;

    ProblemTaskAdapter(Cursor cursor, Context context, OnActionButtonClickListener listener) {
        mCursor = cursor;
        mContext = context;
        mListener = listener;

        // Stable ids are backed by the _id lookup in getItemId, which lets RecyclerView and the
        // drag library track rows across cursor swaps.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The method returns the row's _id, or 0 when there is no cursor or the position cannot be
        // reached.
        if (mCursor != null) {
            int index = mCursor.getColumnIndex("_id");
            if (mCursor.moveToPosition(position)) {
                return mCursor.getLong(index);
            }
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_problem_task, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The cursor is shared by all rows, so it must be moved to this position before
        // ProblemTask.from reads the current row.
        mCursor.moveToPosition(position);
        ProblemTask pt = ProblemTask.from(mCursor);

        // The lambda captures the task built for this bind, so a tap reports the task that was on
        // screen when the row was bound.
        holder.mActionButton.setOnClickListener(v -> mListener.onActionButtonClick(pt));
        holder.mTvDocumentNumber.setText(pt.getDocumentNumber());
        holder.mTvAddress.setText(pt.getAddress());
        holder.mTvCounterParty.setText(pt.getCounterParty());
        holder.mTvContactPerson.setText(pt.getContactPerson());
        holder.mTvProblemStatus.setText(pt.getStatus());
        // This pattern keeps at most two decimals and drops trailing zeros. For example, 12.5
        // becomes "12.5", 3.456 becomes "3.46" and 10.0 becomes "10".
        DecimalFormat df = new DecimalFormat("###.##");
        holder.mTvPaymentSum.setText(String.format(mContext.getString(R.string.pc_ew_sum_all), df.format(pt.getAllSum())));
    }

    @Override
    public int getItemCount() {
        // A null cursor is treated as an empty list.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;

        // This only tells RecyclerView about the move. The cursor's rows keep their order, so a
        // later bind reads rows in cursor order.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {

        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // The touch point is relative to the item view, so the container's position plus its
        // current translation, rounded by adding 0.5, is subtracted before the test. For example,
        // left 16 and translationX 3.6 give 16 + (int) 4.1 = 20.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // The touch point, now in container coordinates, is tested against the drag handle view.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int from, int to) {
        return false;
    }

    @Override
    public int onGetSwipeReactionType(MyViewHolder holder, int position, int x, int y) {
        onCheckCanStartDrag(holder, position, x, y);
        return 0;
    }

    @Override
    public void onSetSwipeBackground(MyViewHolder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(MyViewHolder holder, int position, int result) {
        return new SwipeResultActionDefault();
    }

    /**
     * Swapping the cursor changes every row, so the whole data set is refreshed rather than single
     * items.
     */
    void updateCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    class MyViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        TextView mTvDocumentNumber;
        TextView mTvAddress;
        TextView mTvCounterParty;
        TextView mTvContactPerson;
        TextView mTvProblemStatus;
        TextView mTvPaymentSum;
        RelativeLayout mContainer;
        ViewGroup mContainerBack;
        View mDragHandle;
        View mActionButton;

        MyViewHolder(View view) {
            super(view);
            mContainer = view.findViewById(R.id.container);
            mContainerBack = view.findViewById(R.id.container_back);
            mDragHandle = view.findViewById(R.id.drag_handle);
            mActionButton = view.findViewById(R.id.action_button);
            mTvDocumentNumber = view.findViewById(R.id.tv_number);
            mTvAddress = view.findViewById(R.id.tv_address);
            mTvCounterParty = view.findViewById(R.id.tv_counter_party);
            mTvContactPerson = view.findViewById(R.id.tv_contact_person);
            mTvProblemStatus = view.findViewById(R.id.tv_problem_status);
            mTvPaymentSum = view.findViewById(R.id.tv_payment_sum);
        }

        @Override
        public View getSwipeableContainerView() {
            // The library slides this container when a row is swiped. It is the same view whose
            // offsets onCheckCanStartDrag subtracts.
            return mContainer;
        }
    }

    /**
     * Receives the ProblemTask of the row whose action button was tapped, as captured when that
     * row was last bound.
     */
    interface OnActionButtonClickListener {
        void onActionButtonClick(ProblemTask task);
    }
}
