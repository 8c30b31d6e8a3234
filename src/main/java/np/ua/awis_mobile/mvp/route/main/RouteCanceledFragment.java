/*
 * Shows tasks in the cancelled status in a list that supports drag-and-drop and swiping, and
 * supplies its own selection, sort order and loader id to the base class. Swiping an item away
 * records its position and asks the listener to restore the task to the main list; updateView
 * later clears the pinned state. The detail action opens TaskDetailsActivity with its buttons
 * hidden, but only when a cost record exists for the task's document number. The managers, the
 * recycler and the wrapped adapter are created in onViewCreated and are each released and set to
 * null in onDestroyView.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBaseCCFragment;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.adapter.DraggableSwipeAbleAdapter;

public class RouteCanceledFragment extends RouteBaseCCFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, OnLinkedViewInteraction {

    private RecyclerView mRecyclerView;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    
    /**
     * Position of the last item swiped away, kept for updateView; it starts at 0.
     */
    private int mPinnedPosition = 0;
    public static final String TAG = "np.ua.awis_mobile.mvp.route.main.RouteCanceledFragment";

    public static RouteCanceledFragment newInstance() {
        return new RouteCanceledFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment adds nothing to the options menu.
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The managers are released first, while the recycler they are attached to still exists;
        // nulling each field stops the fragment holding on to destroyed views.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerView != null) {
            // Clearing the animator and adapter detaches the wrapped adapter chain before it is
            // released below.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        // mAdapter belongs to the base class and is cleared here as well, so later callbacks
        // cannot reach the destroyed list.
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setSwipeableRecyclerView();

        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

    }

    private void setSwipeableRecyclerView() {
        // getView() is non-null here because this is called from onViewCreated after super.
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_pending);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast only works if this drawable is a nine-patch; any other kind throws a
        // ClassCastException.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        Application app = (Application) getActivity().getApplication();

        // The adapter starts with a null cursor and is filtered to the CANCELLED status.
        mAdapter = new DraggableSwipeAbleAdapter(null,
                getActivity(),
                PredefinedValues.TMSTaskStatuses.CANCELLED,
                false,
                app.isMrroSettingEnable(),
                app.getMrroHelper(),
                true);

        mAdapter.setEventListener(new DraggableSwipeAbleAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position, Task task) {

                // The position is recorded so that updateView can unpin it once the host has
                // restored the task.
                mPinnedPosition = position;
                listener.onRestoreToMainList(task);
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
            }

            @Override
            public void onItemDetailClicked(Task task) {
                // With no cost record for the document number, the click does nothing.
                TaskCost taskCost  = mDataBaseRepository.getCostByDocumentNumber(task.getDocumentNumber());
                if (taskCost != null) {
                    Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                    intent.putExtra("task_key", task);
                    intent.putExtra("hide_buttons", true);
                    intent.putExtra("task_cost_key", taskCost);
                    startActivity(intent);
                }
            }
        });

        // The drag wrapper sits inside the swipe wrapper, and the recycler must be given the
        // outermost one.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        // The managers are attached only after the wrapped adapter is set on the recycler.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    /**
     * Setting -1 clears the pin from every row; position matters only when remove is true, when
     * that single row is redrawn.
     */
    public void unpinItem(int position, boolean remove) {
        mAdapter.setPinnedPosition(-1);

        if (remove) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void updateView() {
        // Passing false clears the pin without redrawing the row.
        unpinItem(mPinnedPosition, false);
    }

    @Override
    public String getSelectionString() {
        // The status id is placed inside single quotes, and only rows with primaryEw set to '1'
        // are listed.
        return "taskStatus='" +
                PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId() + "' AND primaryEw='1'";
    }

    @Override
    public int getLoaderId() {
        // A fixed id; it has to differ from any other loader in the same LoaderManager.
        return 4;
    }

    @Override
    public String getSortOrderString() {
        // Rows are listed by taskorderSequence from lowest to highest.
        return "taskorderSequence ASC";
    }

    /**
     * The exchange status count is ignored in this list.
     */
    @Override
    public void updateExchangeStatus(int count) {

    }
}
