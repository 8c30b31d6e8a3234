/*
 * Shows completed primary tasks in a swipeable, draggable list fed by a cursor loader, and hands
 * print, restore and cancel actions from that list to listeners. The loader query comes from
 * getSelectionString, getSortOrderString and getLoaderId, while mAdapter, listener and
 * mDataBaseRepository are inherited fields this fragment fills or calls. onViewCreated builds the
 * list and starts a one-second clock loop that pushes the current time into the adapter.
 * onDestroyView stops that loop before releasing the managers and nulling the adapter, and
 * updateAdapter re-runs the query by restarting the loader.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBaseCCFragment;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.adapter.DraggableSwipeAbleAdapter;

public class RouteCompletedFragment extends RouteBaseCCFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        OnLinkedViewInteraction, DraggableSwipeAbleAdapter.OnItemCancelCompletedTaskListener {

    public static final String TAG = "np.ua.awis_mobile.mvp.route.main.RouteCompletedFragment";
    /**
     * Receives the selected list when the print button is pressed; it may be null, which printEws
     * checks before calling it.
     */
    private OnPrintClickListener mListener;
    public interface OnPrintClickListener {
        void onPrintClick(List<String> selectedList);
    }

    /**
     * The listener is kept only in a field, so an instance the system recreates starts with a null
     * listener until setListener is called again.
     */
    public static RouteCompletedFragment newInstance(OnPrintClickListener listener) {
        RouteCompletedFragment fragment = new RouteCompletedFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(OnPrintClickListener mListener) {
        this.mListener = mListener;
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Position of the last item removed through the adapter's event listener; it starts at 0 and
     * is handed to unpinItem from updateView.
     */
    private int mPinnedPosition = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
     * clock runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Each run reschedules itself through startUpdateRunnable, forming a loop that ticks every
     * 1000 ms until stopUpdateRunnable removes it; the null check covers a tick after
     * onDestroyView has cleared mAdapter.
     */
    private Runnable mTimeUpdater = () -> {
        if (mAdapter != null)
            mAdapter.setCurrentTime(System.currentTimeMillis());
        startUpdateRunnable();
    };

    @Override
    public void onDestroyView() {
        // The clock loop is stopped first so no tick touches the adapter after it is released
        // below.
        stopUpdateRunnable();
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
            // The animator and adapter are detached from the view before the wrapper adapters are
            // released, so the view no longer holds them.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            // Unwraps and releases the swipe wrapper and the drag-drop wrapper it encloses.
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void updateExchangeStatus(int status) {

    }

    @Override
    public String getSelectionString() {
        // Only rows whose taskStatus equals the completed status id and whose primaryEw is 1 are
        // loaded; the id is placed between single quotes as a string literal.
        return "taskStatus='" + PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId() + "' AND primaryEw='1'";
    }

    @Override
    public int getLoaderId() {
        // Fixed id of this fragment's loader; updateAdapter restarts the loader with the same id.
        return 3;
    }

    @Override
    public String getSortOrderString() {
        // Most recently updated tasks come first.
        return "taskUpdateTime DESC";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is built before the clock starts, so the first tick already finds an adapter.
        this.setSwipeAbleRecyclerView();
        startUpdateRunnable();
        getView().findViewById(R.id.btnPrint).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btnPrint).setOnClickListener(view1 -> printEws());
    }

    private void printEws() {
        if(mListener != null)
            mListener.onPrintClick(mAdapter.getSelectedEws());
    }

    private void setSwipeAbleRecyclerView() {
        mRecyclerView = getView().findViewById(R.id.rv_pending);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while an item animation runs, so a scroll cannot interrupt a
        // swipe or drop animation.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires the shadow resource to be a nine-patch drawable, otherwise it throws
        // ClassCastException.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        final Application application  = ((Application)getActivity().getApplication());
        // The adapter starts without a cursor; rows appear once the loader delivers data.
        mAdapter = new DraggableSwipeAbleAdapter(null,
                getActivity(),
                PredefinedValues.TMSTaskStatuses.COMPLETED,
                true, application.isMrroSettingEnable(), application.getMrroHelper(),
                false);
        mAdapter.setEventListener(new DraggableSwipeAbleAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position, Task item) {
                // Remembers where the item was before asking the shared listener to restore it to
                // the main list.
                mPinnedPosition = position;
                listener.onRestoreToMainList(item);
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
            }

            @Override
            public void onItemDetailClicked(Task item) {
                // Task details are opened only for an item with a document number whose cost
                // record exists; otherwise the click is ignored.
                if (item == null || TextUtils.isEmpty(item.getDocumentNumber())) return;
                TaskCost cost = mDataBaseRepository.getCostByDocumentNumber(item.getDocumentNumber());
                if (cost != null) {
                    Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                    intent.putExtra("task_key", item);
                    intent.putExtra("hide_buttons", true);
                    intent.putExtra("task_cost_key", cost);
                    startActivity(intent);
                }
            }
        });
        mAdapter.setOnItemCancelCompletedTaskListener(this);
        // The drag-drop wrapper encloses the raw adapter and the swipe wrapper encloses that, so
        // the view gets the outermost wrapper and onDestroyView releases the whole chain.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    @Override
    public void onItemCancelCompletedTaskFromOperator(Task task) {
        listener.onItemCancelCompletedTaskFromOperator(task);
    }

    @Override
    public void onItemCancelCompletedTask(Task task, boolean tenSec) {
        // Forwards the cancellation with its tenSec flag and then tells the user that the
        // cancellation is being processed.
        listener.onCancelTaskToMainList(task, tenSec);
        Toast.makeText(getActivity(), R.string.cancel_en_processing, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCanNotCancelTask() {
        Toast.makeText(getActivity(), R.string.cant_cancel_en, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateView() {
        // Clears the pin without redrawing; the stored position is passed but not used because
        // notify is false.
        unpinItem(mPinnedPosition, false);
    }

    /**
     * The pin is always cleared for the whole adapter; position matters only when notify is true,
     * to redraw that one row. The adapter must exist, so this expects to run while the view is
     * alive.
     */
    public void unpinItem(int position, boolean notify) {
        mAdapter.setPinnedPosition(RecyclerView.NO_POSITION);

        if (notify) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public void updateAdapter() {
        // Refreshes the adapter's last-closed state first, then restarts the loader so the query
        // runs again; getActivity must return an attached activity.
        if (mAdapter != null) mAdapter.updateLastClosedEw(getActivity());
        getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    private void stopUpdateRunnable() {
        // Removing pending callbacks cancels both a scheduled tick and the loop it would restart.
        if (mTimeUpdater != null) mHandler.removeCallbacks(mTimeUpdater);
    }

    private void startUpdateRunnable() {
        // Clearing first means repeated start calls never leave two loops running; the next tick
        // runs 1000 ms later.
        stopUpdateRunnable();
        mHandler.postDelayed(mTimeUpdater, 1000);
    }
}
