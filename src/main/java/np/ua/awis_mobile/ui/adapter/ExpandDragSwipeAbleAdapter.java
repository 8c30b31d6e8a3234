/*
 * Shows TaskGroup rows from a database cursor as an expandable RecyclerView list with four fixed
 * headers, whose child rows can be dragged to reorder and swiped left or right to pin them. The
 * constructor and every later refresh (cursor observer, swapCursor, swipe actions) run
 * sortByViewType, which rebuilds mGroupByViewType and mTasksQuantityByViewType from the cursor.
 * Refreshes after construction then call notifyDataSetChanged. The library callbacks read those
 * lists using the group position as the map key. A swipe result action records the pinned group
 * and its slide amount; binding re-applies that offset, and the pin also blocks expanding or
 * collapsing. Drags and pins are not applied to the lists here but passed to the EventListener,
 * and selection is kept as a set of sequence numbers looked up again in the cursor when needed.
 */
package np.ua.awis_mobile.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ChildPositionItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDoNothing;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.TimePeriodHorizontalLine;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class ExpandDragSwipeAbleAdapter
        extends AbstractExpandableItemAdapter<ExpandDragSwipeAbleAdapter.MyGroupViewHolder, ExpandDragSwipeAbleAdapter.MyChildViewHolder>
        implements ExpandableDraggableItemAdapter<ExpandDragSwipeAbleAdapter.MyGroupViewHolder, ExpandDragSwipeAbleAdapter.MyChildViewHolder>,
        ExpandableSwipeableItemAdapter<ExpandDragSwipeAbleAdapter.MyGroupViewHolder, ExpandDragSwipeAbleAdapter.MyChildViewHolder> {
    /**
     * Registered on whichever cursor is current; swapCursor moves it from the old cursor to the
     * new one, so changes to the old cursor no longer trigger refreshes.
     */
    private DataSetObserver mDataSetObserver;
    public DataBaseRepository mDbProvider;
    /**
     * Keys are TaskGroup sequence numbers, not adapter positions: onBindChildViewHolder and
     * getSelectedItems both look them up by sequence.
     */
    private SparseBooleanArray selectedItems;
    private Context mContext;
    private EventListener mEventListener;
    /**
     * Horizontal offset applied to the pinned child on bind; its sign is set by
     * MySwipeResultAction from the swipe direction.
     */
    private float mSlideAmount;
    private boolean isDraggable = true;
    private boolean isFixExpand;
    /**
     * While non-null, groups cannot be expanded or collapsed, and only this group's row is given a
     * non-zero slide offset on bind.
     */
    private TaskGroup mPinnedGroup;
    private Application mApp;
    /**
     * Rebuilt by sortByViewType with exactly the keys 0 to 3, so getGroupCount is 4 after each
     * rebuild and every group position is looked up here as a map key.
     */
    private ArrayMap<Integer, List<TaskGroup>> mGroupByViewType = new ArrayMap<>();
    /**
     * For each view type, the sum of getTaskQuantityInGroup over that type's groups; key 0 holds
     * the delivery plus picking total.
     */
    private SparseIntArray mTasksQuantityByViewType = new SparseIntArray();

    private String mEmptyText;
    /**
     * Each constant is at once a view type, a group position and a key of both maps above, which
     * is why getGroupItemViewType and getGroupId simply return the position.
     */
    public static final int VIEW_TYPE_GROUP_NEED_TO_PLAN = 0;
    public static final int VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY = 1;
    public static final int VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING = 2;
    public static final int VIEW_TYPE_GROUP_PROCESSED = 3;

    private View.OnClickListener mItemViewOnClickListener;
    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;

    /**
     * A null cursor is allowed: mDataValid is then false and sortByViewType yields four empty
     * groups until a cursor is swapped in.
     */
    public ExpandDragSwipeAbleAdapter(Cursor cursor, Context context, Application app) {
        mApp = app;
        mDbProvider = new DataBaseRepository(context);

        selectedItems = new SparseBooleanArray();
        mContext = context;
        mCursor = cursor;
        // The lists are built here from the given cursor, so the adapter reports its groups
        // from the start.
        mDataValid = cursor != null;
        // getColumnIndex returns -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow and throws in that case.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        // Must run after mCursor and mDataValid are set, since it reads both.
        sortByViewType();
        // One method reference is created here and reused for every child bind.
        mItemViewOnClickListener = this::onItemViewClick;
        mDataSetObserver = new NotifyingDataSetObserver();
        // Registering lets cursor changes and invalidation run myNotifyDataSetChanged through
        // NotifyingDataSetObserver.
        if (mCursor != null)
            mCursor.registerDataSetObserver(mDataSetObserver);

        // Child ids come from TaskGroup.getId and group ids are the fixed positions 0 to 3, which
        // keeps ids stable across the list rebuilds.
        setHasStableIds(true);
    }

    /**
     * Marks every TaskGroup currently held in the four lists. These objects are recreated from the
     * cursor on the next rebuild, so the flag set here lasts only until the next refresh.
     */
    public void setAllGroupsPlanned() {
        for (List<TaskGroup> group : mGroupByViewType.values())
            for (int i = 0; i < group.size(); i++) {
                TaskGroup taskGroup = group.get(i);
                taskGroup.setPlanned(true);
            }
    }


    /**
     * When true, onCheckCanExpandOrCollapseGroup refuses every expand or collapse request.
     */
    public void setIsFixExpand(boolean isFixExpand) {
        this.isFixExpand = isFixExpand;
    }

    @Override
    public int onGetChildItemSwipeReactionType(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // A touch on the drag handle starts a drag (see onCheckChildCanStartDrag), so swiping is
        // turned off for that gesture.
        if (onCheckChildCanStartDrag(holder, groupPosition, childPosition, x, y))
            return RecyclerViewSwipeManager.REACTION_CAN_NOT_SWIPE_ANY;
        TaskGroup taskGroup = mGroupByViewType.get(groupPosition).get(childPosition);
        // Each of the three terms requires group position 3, and the middle term alone is true
        // there. In effect, children of the processed group swipe left only, and children of
        // groups 1 and 2 swipe both ways, whatever the settings or taskGroup flags say.
        boolean isNotSwipeble =
                groupPosition == VIEW_TYPE_GROUP_PROCESSED && mApp.isMrroSettingEnable() && taskGroup != null && taskGroup.isGroupContainsPaymentConfirmation() ||
                        groupPosition == VIEW_TYPE_GROUP_PROCESSED ||
                        groupPosition == VIEW_TYPE_GROUP_PROCESSED && mApp.isEwCreateEnable() && taskGroup != null && taskGroup.isGroupContainsPicking();
        if (isNotSwipeble) {
            return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_LEFT;
        }
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetChildItemSwipeBackground(MyChildViewHolder holder, int groupPosition, int childPosition, int swipeDirection) {
        // Stays 0 for any other direction value; setBackgroundResource(0) removes the back
        // container's background.
        @DrawableRes int backgroundResId = 0;

        switch (swipeDirection) {
            case RecyclerViewSwipeManager.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                backgroundResId = R.drawable.bg_swipe_item_neutral;
                break;
            case RecyclerViewSwipeManager.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                backgroundResId = R.drawable.bg_swipe_item_left;
                break;
            case RecyclerViewSwipeManager.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                backgroundResId = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.mContainerBack.setBackgroundResource(backgroundResId);
    }

    @Override
    public int onGetGroupItemSwipeReactionType(MyGroupViewHolder holder, int groupPosition, int x, int y) {
        // Group headers never swipe, so onSetGroupItemSwipeBackground is empty and
        // onSwipeGroupItem does nothing.
        return RecyclerViewSwipeManager.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public void onSetGroupItemSwipeBackground(MyGroupViewHolder holder, int groupPosition, int type) {
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(MyGroupViewHolder holder, int groupPosition, int result) {
        return new SwipeResultActionDoNothing();
    }

    @Override
    public SwipeResultAction onSwipeChildItem(MyChildViewHolder holder, int groupPosition, int childPosition, int result) {
        // A right swipe passes isAccepted true and a left swipe false; both pin the child. Any
        // other result, including a cancel, goes to UnpinResultAction, which refreshes the list
        // only when a pin already exists.
        switch (result) {
            case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT:
                return new MySwipeResultAction(this, groupPosition, childPosition, false);
            case RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT:
                return new MySwipeResultAction(this, groupPosition, childPosition, true);
            case RecyclerViewSwipeManager.RESULT_SWIPED_UP:
            case RecyclerViewSwipeManager.RESULT_SWIPED_DOWN:
            case RecyclerViewSwipeManager.RESULT_CANCELED:
            default:
                // NO_POSITION leaves no child to look up, so UnpinResultAction, whose constructor
                // reads the child from the lists, is not built.
                if (groupPosition != RecyclerView.NO_POSITION) {
                    return new UnpinResultAction(this, groupPosition, childPosition);
                } else {
                    return new SwipeResultActionDoNothing();
                }
        }
    }

    @Override
    public boolean onCheckChildCanStartDrag(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Dragging is off in sub-groups 1 and 2. Group 0 never has children, so in practice only
        // children of group 3 can be dragged, and only while setDraggable has not turned dragging
        // off.
        if (!isDraggable || 1 == groupPosition || 2 == groupPosition) {
            return false;
        }
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // x and y are relative to the item view, while the swipeable container may be offset and
        // translated inside it. Adding 0.5f before the int cast rounds a non-negative translation
        // to the nearest pixel, e.g. 12.6 becomes 13.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        // The touch point is converted into the container's coordinates before testing whether it
        // falls on the drag handle.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(MyGroupViewHolder holder, int groupPosition, int x, int y) {
        // Group headers never start a drag, so their draggable range is null and onMoveGroupItem
        // has nothing to do.
        return false;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(MyChildViewHolder holder, int groupPosition, int childPosition) {
        final int start = 0;
        // A child may move anywhere within its own group: with 5 children the range is 0 to 4.
        final int end = mGroupByViewType.get(groupPosition).size() - 1;
        return new ChildPositionItemDraggableRange(start, end);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(MyGroupViewHolder holder, int groupPosition) {
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {

    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // A drop back on the starting slot is not reported.
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition)
            return;
        // The lists are not reordered here. The listener gets the moved group and its target
        // index, which stays inside the same group because onCheckChildCanDrop refuses other
        // groups. The lists change only when sortByViewType runs again.
        TaskGroup group = mGroupByViewType.get(fromGroupPosition).get(fromChildPosition);
        mEventListener.onMoveItem(group, toChildPosition);
    }

    @Override
    public boolean onCheckGroupCanDrop(int fromGroupPosition, int toGroupPosition) {
        return false;
    }

    @Override
    public boolean onCheckChildCanDrop(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        return fromGroupPosition == toGroupPosition;
    }

    @Override
    public int getGroupCount() {
        // Always 4 once sortByViewType has run, even with no cursor data.
        return mGroupByViewType.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Group 0 always maps to an empty list, so the first header has no children of its own.
        return mGroupByViewType.get(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        TaskGroup taskGroup = mGroupByViewType.get(groupPosition).get(childPosition);
        return taskGroup.getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Every child uses view type 0, so onCreateChildViewHolder receives 0 and picks the
        // draggable layout for each child.
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;

        // Groups 0 and 3 are top-level headers, and 1 and 2 are sub-headers with their own layout.
        // Both layouts must contain the ids MyGroupViewHolder looks up.
        switch (viewType) {
            case VIEW_TYPE_GROUP_NEED_TO_PLAN:
            case VIEW_TYPE_GROUP_PROCESSED:
                v = inflater.inflate(R.layout.item_task_group, parent, false);
                return new MyGroupViewHolder(v);
            case VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY:
            case VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING:
                v = inflater.inflate(R.layout.item_task_sub_group, parent, false);
                return new MyGroupViewHolder(v);
            default:
                // Only view types 0 to 3 reach here, since getGroupItemViewType returns the
                // position and there are four groups.
                throw new RuntimeException();
        }
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        if (viewType == VIEW_TYPE_GROUP_NEED_TO_PLAN) {
            v = inflater.inflate(R.layout.item_task_grouped_dragable, parent, false);
        } else {
            v = inflater.inflate(R.layout.item_item_group, parent, false);
        }

        return new MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        // The expand flags are read once, so the background and arrow below are reset only when
        // the library marks the expand state as updated.
        final int expandState = holder.getExpandStateFlags();
        holder.itemView.setClickable(true);
        int resTitle = R.string.need_to_plan;
        switch (viewType) {
            case VIEW_TYPE_GROUP_NEED_TO_PLAN:
                resTitle = R.string.need_to_plan;
                break;
            case VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING:
                resTitle = R.string.title_picking_list;
                break;
            case VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY:
                resTitle = R.string.title_delivery_list;
                break;
            case VIEW_TYPE_GROUP_PROCESSED:
                resTitle = R.string.route;
                break;
        }
        // The first header has no children, so its count is the number of groups under delivery
        // plus picking. Example: 2 delivery groups and 1 picking group give 3. Meanwhile, key 0 of
        // mTasksQuantityByViewType sums their task quantities, such as 3 + 1 + 2 = 6.
        int taskCount = viewType == VIEW_TYPE_GROUP_NEED_TO_PLAN ? getChildCount(VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY) + getChildCount(VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING) : getChildCount(viewType);
        holder.mTvTitle.setText(resTitle);
        // The group count and the task total fill the one_in string in that order.
        holder.mTvPlanedSum.setText(mContext.getString(R.string.one_in, taskCount, mTasksQuantityByViewType.get(viewType)));
        // Redrawn only when the expand state changed, so a plain rebind keeps the existing
        // background and arrow icon.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;
            boolean isExpanded;

            if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0) {
                // Expanded sub-groups 1 and 2 use their own background; collapsed headers of every
                // type share one background.
                bgResId = viewType == VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY || viewType == VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING ?
                        R.drawable.bg_sub_group_item_expanded_state : R.drawable.bg_group_item_expanded_state;
                isExpanded = true;
            } else {
                bgResId = R.drawable.bg_group_item_normal_state;
                isExpanded = false;
            }
            holder.mContainer.setBackgroundResource(bgResId);
            Drawable drawable;
            if (isExpanded) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.tms_header_ic);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.tms_header_ic_rotate);
            }
            holder.mTvTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // The empty note shows only on an expanded header with no children, and never on header 0,
        // whose list is always empty.
        holder.mTvEmptyData.setVisibility(mGroupByViewType.get(groupPosition).size() == 0 && viewType != VIEW_TYPE_GROUP_NEED_TO_PLAN && (expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0 ? View.VISIBLE : View.GONE);
    }

    public void setEmptyPendingText(String emptyPendingText) {
        this.mEmptyText = emptyPendingText;
    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        // The child comes from the lists built by the last sortByViewType, so the positions passed
        // in must match that rebuild.
        final TaskGroup group = mGroupByViewType.get(groupPosition).get(childPosition);

        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        // Activation reflects selection, looked up by the group's sequence number rather than by
        // position.
        holder.itemView.setActivated(selectedItems.get(group.getSequence(), false));

        // A click on the inner container opens details for this group, while the item view itself
        // reports through onItemViewClick.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventListener != null)
                    mEventListener.onItemDetailClicked(group);
            }
        });

        holder.mEdIcon.setVisibility(group.isGroupContainsPaymentConfirmation() ? View.VISIBLE : View.GONE);
        holder.mPassportIcon.setVisibility(group.isGroupContainsCheckDocuments() ? View.VISIBLE : View.GONE);
        holder.mDeliveryConfirmationIcon.setVisibility(group.isGroupContainsDeliveryConfirmation() ? View.VISIBLE : View.GONE);
        holder.mNotesIcon.setVisibility(group.isGroupHasNotes() ? View.VISIBLE : View.GONE);
        holder.mTvAddress.setText(group.getAddress());
        // With an interval end of 0, the time line and both labels are hidden; otherwise all three
        // show the start and end.
        if (group.getIntervalEnd() != 0) {
            holder.mTvIntervalStart.setVisibility(View.VISIBLE);
            holder.mTvIntervalEnd.setVisibility(View.VISIBLE);
            holder.mTimeIntervalLine.setVisibility(View.VISIBLE);
            holder.mTimeIntervalLine.setStartInterval(group.getIntervalStart());
            holder.mTimeIntervalLine.setEndInterval(group.getIntervalEnd());
            holder.mTvIntervalStart.setText(SolutionUtils.getTime(group.getIntervalStart()));
            holder.mTvIntervalEnd.setText(SolutionUtils.getTime(group.getIntervalEnd()));
        } else {
            holder.mTimeIntervalLine.setVisibility(View.GONE);
            holder.mTvIntervalStart.setVisibility(View.GONE);
            holder.mTvIntervalEnd.setVisibility(View.GONE);
        }
        // A quantity label appears only when the group holds more than one task; otherwise the
        // text is cleared, so a recycled view shows nothing.
        holder.mTvQuantity.setText(group.getTaskQuantityInGroup() > 1 ? mContext.getString(R.string.shackles_decimal, group.getTaskQuantityInGroup()) : "");
        holder.mProblemSyncView.setVisibility(group.isGroupHasProblemTask() ? View.VISIBLE : View.GONE);
        // Sub-groups 0 and 1 show the sand-glass icon and a gray handle with no sequence.
        // Sub-group 2 shows its sequence number and a handle colored by its color tag.
        // sortByViewType keeps only these three values, so no other case arrives here.
        switch (group.getSubGroup()) {
            case 0:
            case 1:
                holder.mIvSandGlass.setVisibility(View.VISIBLE);
                holder.mTvSequence.setText("");
                holder.mDragHandle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_light));
                break;
            case 2:
                holder.mIvSandGlass.setVisibility(View.GONE);
                holder.mTvSequence.setText(String.valueOf(group.getSequence()));
                holder.mDragHandle.setBackgroundColor(ContextCompat.getColor(mContext, PredefinedValues.GroupEnums.getColorById(group.getColorTagID())));
                break;
        }

        final int dragState = holder.getDragStateFlags();
        final int swipeState = holder.getSwipeStateFlags();

        // Backgrounds change only when the library marks the drag or swipe state as updated. The
        // checks run in priority order, from active drag first to the normal state last.
        if (((dragState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) ||
                (swipeState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else if ((swipeState & SwipeAble.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else if ((swipeState & SwipeAble.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.bg_item_swiping_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            holder.mContainer.setBackgroundResource(bgResId);
        }
        // Rebinding re-applies the pinned child's offset, so it stays slid out after
        // notifyDataSetChanged. Every other child is reset to 0, so a recycled holder does not
        // keep an earlier offset.
        if (group.equals(mPinnedGroup))
            holder.setSwipeItemHorizontalSlideAmount(mSlideAmount);
        else {
            holder.setSwipeItemHorizontalSlideAmount(0);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Expanding and collapsing are blocked while any child is pinned, or while
        // setIsFixExpand(true) is in effect.
        return mPinnedGroup == null && !isFixExpand;
    }

    /**
     * The argument is treated as a sequence number, because binding and getSelectedItems read
     * selectedItems by sequence. Calling it twice with the same value removes the entry again, and
     * every toggle redraws the whole list.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }

        notifyDataSetChanged();
    }

    /**
     * Also redraws every row, so no item stays activated.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Entries come back in ascending sequence order, since SparseBooleanArray keeps its keys
     * sorted. Each group is re-read from the cursor and its problem flag refreshed from the
     * database, one query per selected item. Sequences no longer in the cursor are skipped.
     */
    public List<TaskGroup> getSelectedItems() {
        List<TaskGroup> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            TaskGroup taskGroup = getGroupBySequence(selectedItems.keyAt(i));
            if (taskGroup == null)
                continue;
            taskGroup.setGroupHasProblemTask(mDbProvider.isGroupHasProblemTask(taskGroup));
            items.add(taskGroup);
        }
        return items;
    }

    /**
     * Linear scan that builds a TaskGroup for each row until one with the given sequence is found,
     * returning null if none matches. It moves the shared cursor's position and needs mCursor to
     * be non-null.
     */
    private TaskGroup getGroupBySequence(int sequence) {
        if (mCursor.moveToFirst())
            do {
                TaskGroup group = new TaskGroup(mCursor);
                if (group.getSequence() == sequence)
                    return group;
            } while (mCursor.moveToNext());
        return null;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    public TaskGroup getPinnedGroup() {
        return mPinnedGroup;
    }

    public void setPinnedGroup(TaskGroup pinnedGroup) {
        mPinnedGroup = pinnedGroup;
    }

    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            // The second argument is always true from this adapter.
            mEventListener.onItemViewClicked(v, true);
        }
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Result used for cancels and vertical swipes. It does not clear mPinnedGroup; when a pin
     * exists it only rebuilds and redraws, which rebinds the pinned row with its slide offset.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault {
        private ExpandDragSwipeAbleAdapter mAdapter;
        private final TaskGroup mGroup;

        UnpinResultAction(ExpandDragSwipeAbleAdapter adapter, int groupPosition, int childPosition) {
            mAdapter = adapter;
            mGroup = adapter.mGroupByViewType.get(groupPosition).get(childPosition);
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            if (mAdapter.mPinnedGroup != null) {
                mAdapter.myNotifyDataSetChanged();
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the reference
            mAdapter = null;
        }
    }

    /**
     * Moves the swiped child out in the swipe direction and pins it. The listener is told in
     * onSlideAnimationEnd, once the slide has finished, and only if onPerformAction set the pin.
     */
    private static class MySwipeResultAction extends SwipeResultActionMoveToSwipedDirection {
        private ExpandDragSwipeAbleAdapter mAdapter;
        private final TaskGroup mGroup;
        private boolean mSetPinned;
        private boolean mIsAccepted;

        MySwipeResultAction(ExpandDragSwipeAbleAdapter adapter, int groupPosition, int childPosition, boolean isAccepted) {
            mAdapter = adapter;
            mGroup = adapter.mGroupByViewType.get(groupPosition).get(childPosition);
            mIsAccepted = isAccepted;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Right swipes (accepted) pass the positive offset and left swipes the negative one,
            // so the sign of mSlideAmount matches the swipe direction.
            mAdapter.setPinnedToSwipeLeft(true, mGroup, mIsAccepted ? 65536 : -65536);
            // The pin counts as set only when a non-null group was stored; the lists are then
            // rebuilt and redrawn.
            if (mAdapter.mPinnedGroup != null) {
                mAdapter.myNotifyDataSetChanged();
                mSetPinned = true;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            // Without a listener the pin stays in place, but no callback fires.
            if (mSetPinned && mAdapter.mEventListener != null) {
                mAdapter.mEventListener.onItemPinned(mGroup, mIsAccepted);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the reference
            mAdapter = null;
        }
    }

    /**
     * Both group header layouts must provide container_group as a FrameLayout, plus the three text
     * views.
     */
    static class MyGroupViewHolder extends AbstractExpandableItemViewHolder {
        TextView mTvTitle;
        TextView mTvPlanedSum;
        TextView mTvEmptyData;
        FrameLayout mContainer;

        MyGroupViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.container_group);
            mTvTitle = itemView.findViewById(R.id.tv_need_to_plan);
            mTvPlanedSum = itemView.findViewById(R.id.tv_planed_sum);
            mTvEmptyData = itemView.findViewById(R.id.tv_empty_data);
        }
    }

    /**
     * Holds the child row views. mContainer is the part that slides during a swipe, and
     * mContainerBack receives the swipe background from onSetChildItemSwipeBackground.
     */
    static class MyChildViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        RelativeLayout mContainer;
        ViewGroup mContainerBack;
        View mDragHandle;
        View mPassportIcon;
        View mDeliveryConfirmationIcon;
        View mNotesIcon;
        View mEdIcon;
        View mProblemSyncView;
        TextView mTvDocumentNumber;
        TextView mTvSequence;
        TextView mTvAddress;
        TextView mTvQuantity;
        TextView mTvCounterParty;
        TextView mTvContactPerson;
        TextView mTvTimePeriod;
        TextView mTvIntervalStart;
        TextView mTvIntervalEnd;
        LinearLayout mllTimeInterval;
        ImageButton mIbPhone;
        ImageView mIvSandGlass;
        TimePeriodHorizontalLine mTimeIntervalLine;

        /**
         * Each view is looked up once per holder. The casts need the inflated layout to hold views
         * of the matching classes at container, container_back, sequence and time_interval.
         */
        MyChildViewHolder(View itemView) {
            super(itemView);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            mEdIcon = itemView.findViewById(R.id.ic_ed);
            mNotesIcon = itemView.findViewById(R.id.ic_notes);
            mPassportIcon = itemView.findViewById(R.id.ic_passport);
            mDeliveryConfirmationIcon = itemView.findViewById(R.id.ic_delivery_confirmation);
            mProblemSyncView = itemView.findViewById(R.id.problem_sync_view);
            mContainerBack = (ViewGroup) itemView.findViewById(R.id.container_back);
            mDragHandle = itemView.findViewById(R.id.drag_handle);
            mTvDocumentNumber = itemView.findViewById(R.id.tv_number);
            mTvSequence = (TextView) itemView.findViewById(R.id.sequence);
            mTvAddress = itemView.findViewById(R.id.tv_address);
            mTvQuantity = itemView.findViewById(R.id.tv_quantity);
            mTvCounterParty = itemView.findViewById(R.id.tv_counter_party);
            mTvContactPerson = itemView.findViewById(R.id.tv_contact_person);
            mTvTimePeriod = itemView.findViewById(R.id.tv_time_period);
            mTvIntervalStart = itemView.findViewById(R.id.tv_interval_start);
            mTvIntervalEnd = itemView.findViewById(R.id.tv_interval_end);
            mIbPhone = itemView.findViewById(R.id.img_btn_phone);
            mllTimeInterval = itemView.findViewById(R.id.ll_time_interval);
            mIvSandGlass = itemView.findViewById(R.id.iv_sand_glass);
            mTimeIntervalLine = (TimePeriodHorizontalLine) itemView.findViewById(R.id.time_interval);
        }

        @Override
        public View getSwipeableContainerView() {
            // The swipe library translates this view, which is why onCheckChildCanStartDrag adds
            // its translation to the touch offset.
            return mContainer;
        }
    }

    /**
     * Callbacks through which the adapter hands pins, detail clicks, item clicks and moves to its
     * owner; for these the adapter does not change its own data.
     */
    public interface EventListener {
        void onItemPinned(TaskGroup group, boolean isAccepted);

        boolean isCanCompleteTasks();

        void onItemDetailClicked(TaskGroup group);

        void onItemViewClicked(View v, boolean pinned);

        void onMoveItem(TaskGroup group, int position);
    }

    /**
     * Identifies a child by its group and child positions, with equality by value.
     */
    private class PositionKey {
        private int mGroupPosition;
        private int mChildPosition;

        public PositionKey(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PositionKey that = (PositionKey) o;

            if (mGroupPosition != that.mGroupPosition) return false;
            return mChildPosition == that.mChildPosition;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash: group 1, child 2 gives 31 * 1 + 2 = 33.
            int result = mGroupPosition;
            result = 31 * result + mChildPosition;
            return result;
        }
    }

    /**
     * The parameter shadows the field, hence this.mSlideAmount. Unpinning leaves the old slide
     * amount in place; binding reads it only for the pinned group.
     */
    public void setPinnedToSwipeLeft(boolean isPinned, TaskGroup pinnedGroup, float mSlideAmount) {
        if (isPinned) {
            mPinnedGroup = pinnedGroup;
            this.mSlideAmount = mSlideAmount;
        } else
            mPinnedGroup = null;
    }

    /**
     * Fires when the cursor reports a change or an invalidation. Either way,
     * myNotifyDataSetChanged recomputes mDataValid from the cursor, replacing the value set just
     * before.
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
     * Closes the replaced cursor. Passing the current cursor closes nothing, because swapCursor
     * then returns null.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Returns the previous cursor without closing it, leaving that to the caller. The observer
     * moves to the new cursor, and a cursor without an _id column makes getColumnIndexOrThrow
     * throw IllegalArgumentException.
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
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            myNotifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            myNotifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Central refresh. An empty cursor counts as invalid here, whatever the caller set, so empty
     * and missing data both give four empty groups. The lists must be rebuilt before
     * notifyDataSetChanged, so that rebinding reads the new data.
     */
    private void myNotifyDataSetChanged() {
        mDataValid = mCursor != null && mCursor.getCount() > 0;
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        sortByViewType();
        notifyDataSetChanged();
    }

    /**
     * Reads the cursor from its first row and sorts each row by getSubGroup: 0 goes to delivery
     * (key 1), 1 to picking (key 2) and 2 to processed (key 3). Rows with any other value are
     * dropped, and the cursor is left past its last row.
     */
    private void sortByViewType() {
        mGroupByViewType.clear();
        List<TaskGroup> deliveryList = new ArrayList<>();
        List<TaskGroup> pickingList = new ArrayList<>();
        List<TaskGroup> processedList = new ArrayList<>();
        int pickingItemCount = 0;
        int deliveryItemCount = 0;
        int processedItemCount = 0;

        // An invalid or closed cursor is not read, leaving every list empty.
        if (mDataValid && !mCursor.isClosed() && mCursor.moveToFirst()) {
            do {
                final TaskGroup group = new TaskGroup(mCursor);
                switch (group.getSubGroup()) {
                    case 0:
                        deliveryList.add(group);
                        deliveryItemCount += group.getTaskQuantityInGroup();
                        break;
                    case 1:
                        pickingList.add(group);
                        pickingItemCount += group.getTaskQuantityInGroup();
                        break;
                    case 2:
                        processedList.add(group);
                        processedItemCount += group.getTaskQuantityInGroup();
                        break;
                }
            } while (mCursor.moveToNext());
        }

        // Key 0 always gets a fresh empty list; its header summarizes keys 1 and 2 instead of
        // holding children.
        mGroupByViewType.put(VIEW_TYPE_GROUP_NEED_TO_PLAN, new ArrayList<>());
        mGroupByViewType.put(VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY, deliveryList);
        mGroupByViewType.put(VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING, pickingList);
        mGroupByViewType.put(VIEW_TYPE_GROUP_PROCESSED, processedList);

        // SparseIntArray.append on an existing key acts like put, so each rebuild replaces the
        // four totals rather than adding entries.
        mTasksQuantityByViewType.append(VIEW_TYPE_GROUP_NEED_TO_PLAN, deliveryItemCount + pickingItemCount);
        mTasksQuantityByViewType.append(VIEW_TYPE_GROUP_NEED_TO_PLAN_DELIVERY, deliveryItemCount);
        mTasksQuantityByViewType.append(VIEW_TYPE_GROUP_NEED_TO_PLAN_PICKING, pickingItemCount);
        mTasksQuantityByViewType.append(VIEW_TYPE_GROUP_PROCESSED, processedItemCount);
    }

    /**
     * SwipeAble and Draggable inherit the library's constant interfaces, so onBindChildViewHolder
     * can refer to the swipe and drag flags through them.
     */
    private interface SwipeAble extends SwipeableItemConstants {
    }

    private interface Expandable extends ExpandableItemConstants {
    }

    private interface Draggable extends DraggableItemConstants {
    }

}
