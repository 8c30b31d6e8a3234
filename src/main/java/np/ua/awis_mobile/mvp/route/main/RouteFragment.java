/*
 * Shows the route's task groups, read through a CursorLoader from the task group content URI, in
 * one expandable, draggable and swipeable RecyclerView, with buttons that filter the list by group
 * color tag. onViewCreated builds the recycler and its wrapped adapters and reads the saved
 * filter. onResume wires the host toolbar's menu items and restarts the loader with the current
 * filter. Each finished load is stored in mCursor and reaches the adapter only while the
 * application is not blocking route cursor updates; the ROUTE_SHIFT_UPDATE local broadcast lifts
 * that block and applies the stored cursor. A mass-action ActionMode lets taps on child rows
 * select tasks, and item events go to the hosting RouteActivity through OnFragmentInteraction and
 * direct casts.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;
import java.util.Timer;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.ClockTimer;
import np.ua.awis_mobile.custom.ClockVerticalLine;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.ui.adapter.ExpandDragSwipeAbleAdapter;
import np.ua.awis_mobile.util.SharedPreferencesManager;

/**
 * Acts as its own loader callback, action mode callback, click listener for the filter and create
 * buttons, recycler touch listener feeding the gesture detector, and expand/collapse listener that
 * links group 0 with groups 1 and 2.
 */
public class RouteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionMode.Callback, View.OnClickListener, RecyclerView.OnItemTouchListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener, RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        OnLinkedViewInteraction {

    /**
     * Bundle key for the pinned TaskGroup; the class name suffix keeps it apart from other keys in
     * the same bundle.
     */
    private static final String BUNDLE_PINNED_GROUP_KEY = "bundle_pinned_position_key" + RouteFragment.class.getName();
    private static final String BUNDLE_MANUAL_HIDE_ROUTE_KEY = "bundle_hide_route_key";
    private static final String BUNDLE_MANUAL_HIDE_NEED_TO_PLAN_KEY = "bundle_hide_need_to_plan_key";
    private static final String BUNDLE_SAVED_LAYOUT_MANAGER = "bundle_saved_layout_manager";
    private static final String BUNDLE_SAVED_EXPANDABLE_STATE = "bundle_saved_expandable_state";
    private static final String BUNDLE_GROUP_COLOR_ID = "bundle_group_color_id";
    /**
     * Sentinel filter value meaning no color filter, used both for mGroupID and for the loader
     * argument.
     */
    private static final int ARGUMENT_FILTER_SHOW_ALL = -1;
    /**
     * Local broadcast action; the receiver is registered for it in onViewCreated and unregistered
     * in onDestroyView.
     */
    public static String ROUTE_SHIFT_UPDATE = "ROUTE_SHIFT_UPDATE";

    /**
     * Index 0 is the "all" button and index i + 1 is the button for group i; setFilterButtons
     * hides entries by this index and onClick maps each id back to its group number.
     */
    private final int[] idsGroup = {R.id.ib_all, R.id.ib_group0, R.id.ib_group1, R.id.ib_group2,
            R.id.ib_group3, R.id.ib_group4, R.id.ib_group5, R.id.ib_group6, R.id.ib_group7, R.id.ib_group8,
            R.id.ib_group9};
    public static final String TAG = RouteFragment.class.getName();
    public static final int LOADER_ACCEPTED_ID = 2;

    private Button mStartContinueShiftBtn;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Current filter, either ARGUMENT_FILTER_SHOW_ALL or a group number 0 to 9; it is saved in
     * outState and passed to every loader restart.
     */
    private int mGroupID;
    private boolean mIsWasPause;
    /**
     * Number of children in adapter group 0, recounted each time a cursor is applied.
     */
    private int mNumberTasksInPendingList;
    private View createRfT;
    private ClockVerticalLine clockViewPending;

    private LinearLayoutManager mLayoutManagerPending;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManagerPending;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManagerPending;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManagerPending;
    private RecyclerView.Adapter mWrappedAdapterPending;
    private ExpandDragSwipeAbleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Layout manager state waiting to be applied; set in onActivityCreated or onPause and consumed
     * once by restoreLayoutPosition after the next cursor arrives.
     */
    private Parcelable mLayoutManagerSavedState;
    /**
     * Expandable manager state waiting to be applied, handled the same way as
     * mLayoutManagerSavedState.
     */
    private Parcelable mLayoutManagerExpandableState;

    private ActionMode mActionMode;
    private Toolbar mToolbar;
    private Application mApp;

    private OnFragmentInteraction mListener;
    private ScrollView svGroupFilter;
    private LinearLayout timeIntervalsLayout;

    /**
     * These manual-hide flags are only carried across recreation through the saved bundle.
     */
    private boolean mIsManualHideRoute;
    private boolean mIsManualHideNeedToPlan;

    private GestureDetectorCompat mGestureDetectorCompat;
    /**
     * Latest cursor from the loader, kept even while updates are blocked so the broadcast receiver
     * can apply it later.
     */
    private Cursor mCursor;

    private RoutePresenter mRoutePresenter;
    private Timer timer;

    private MenuItem mFilterMenuItem;
    private MenuItem mMassActionMenuItem;

    private float mViewX;
    private float mViewY;


    /**
     * Clears the application's block on route cursor updates before refreshing, so later loads
     * reach the adapter directly; the isAdded check avoids touching views when the fragment is
     * detached.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mApp != null) {
                mApp.setBlockRouteCursorUpdate(false);
            }
            if (isAdded()) {
                updateAdapter();
            }
        }
    };

    /**
     * With a stored cursor, hands it to the adapter, reapplies any pending scroll and expand
     * state, and recounts group 0; with no cursor yet it restarts the loader so onLoadFinished
     * calls back here. Once onDestroyView has nulled mAdapter this does nothing.
     */
    private void updateAdapter() {
        if (mAdapter != null) {
            if(mCursor != null) {
                mAdapter.changeCursor(mCursor);
                restoreLayoutPosition();
                mNumberTasksInPendingList = mAdapter.getChildCount(0);
            } else {
                restartLoader();
            }
        }
    }

    /**
     * Same visibility rule as in onResume, but it tolerates a null application or a view that has
     * not been created yet.
     */
    void checkCreateRfTVisibility() {
        if (mApp != null) {
            boolean isVisible = mApp.isEwCreateEnable();
            if (createRfT != null) {
                createRfT.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Arguments bundle is empty; the filter comes from saved state or defaults to show-all in
     * onViewCreated.
     */
    public static RouteFragment newInstance() {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RouteFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Deprecated in API 23
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * Only a RouteActivity host becomes the listener; with any other host mListener stays null,
     * while the adapter callbacks below call it without a check.
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof RouteActivity) {
            this.mListener = (OnFragmentInteraction) context;
        }
    }

    /**
     * Options menu is off because the menu items live on the activity's toolbar and are wired in
     * onResume; the host must be a RouteActivity for the presenter cast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        mApp = (Application) getActivity().getApplication();
        super.onCreate(savedInstanceState);
        mRoutePresenter = ((RouteActivity) getActivity()).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_one_recycler, container, false);
    }

    /**
     * The presenter decides both visibility and whether the label reads continue or start;
     * mStartContinueShiftBtn must already be set by onViewCreated.
     */
    void checkStartContinueButton() {
        if (mRoutePresenter.isStartContinueShiftButtonVisible()) {
            mStartContinueShiftBtn.setText(mRoutePresenter.isStartContinueShiftButtonModeContinue() ? R.string.continue_shift : R.string.start_shift);
            mStartContinueShiftBtn.setVisibility(View.VISIBLE);
        } else {
            setStartContinueButtonGone();
        }
    }

    /**
     * Menu items are looked up on the toolbar at every resume because onPause hides them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            Menu menu = mToolbar.getMenu();
            mFilterMenuItem = menu.findItem(R.id.menu_filter);
            mFilterMenuItem.setVisible(true);
            mFilterMenuItem.setOnMenuItemClickListener(item -> {
                // Scrolls the filter panel back to the top before toggling it, so it always opens
                // at the first button.
                svGroupFilter.fullScroll(ScrollView.FOCUS_UP);
                svGroupFilter.setVisibility(svGroupFilter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                return true;
            });
            mMassActionMenuItem = menu.findItem(R.id.menu_mass_action);
            mMassActionMenuItem.setVisible(true);
            mMassActionMenuItem.setOnMenuItemClickListener(item -> {
                // Starting the action mode with this fragment as callback routes menu creation and
                // item clicks to the methods below; group 0 is then collapsed and locked.
                mActionMode = mToolbar.startActionMode(RouteFragment.this);
                mActionMode.setTitle(R.string.title_select_group);
                hideNeedPlanGroup();
                return true;
            });
        }

        createRfT.setVisibility(mApp.isEwCreateEnable() ? View.VISIBLE : View.GONE);

        // onPause destroyed the loader, so each resume starts a fresh load with the current
        // mGroupID.
        restartLoader();
    }

    /**
     * onCreateLoader reads BUNDLE_GROUP_COLOR_ID from these args to build the selection.
     */
    private void restartLoader() {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_GROUP_COLOR_ID, mGroupID);
        getLoaderManager().restartLoader(LOADER_ACCEPTED_ID, args, this);
    }

    void setAdapterAllPlanned() {
        mAdapter.setAllGroupsPlanned();
    }

    /**
     * Order matters: setRecycler must run before the saved state is read, because setPinnedGroup
     * needs mAdapter, and the toolbar must be fetched before loads update its title.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createRfT = view.findViewById(R.id.create_rft);
        mStartContinueShiftBtn = view.findViewById(R.id.btn_start_continue_shift);
        // The start/continue button asks for confirmation first instead of acting directly.
        mStartContinueShiftBtn.setOnClickListener(this::showTimeIntervalInfoDialog);
        setRecycler();
        Context context = getActivity();
        svGroupFilter = view.findViewById(R.id.sv_tags);
        timeIntervalsLayout = view.findViewById(R.id.timeIntervalsLayout);
        clockViewPending = view.findViewById(R.id.custom_clock_pending);

        mCoordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        // After recreation the previous filter and pin come back; on a fresh start the list shows
        // every group.
        if (savedInstanceState != null) {
            mAdapter.setPinnedGroup((TaskGroup) savedInstanceState.getParcelable(BUNDLE_PINNED_GROUP_KEY));
            mIsManualHideRoute = savedInstanceState.getBoolean(BUNDLE_MANUAL_HIDE_ROUTE_KEY, false);
            mIsManualHideNeedToPlan = savedInstanceState.getBoolean(BUNDLE_MANUAL_HIDE_NEED_TO_PLAN_KEY, false);
            mGroupID = savedInstanceState.getInt(BUNDLE_GROUP_COLOR_ID);
        } else {
            mGroupID = ARGUMENT_FILTER_SHOW_ALL;
        }

        mToolbar = ((RouteActivity) getActivity()).getToolbar();

        setFilterButtons(view);

        // Starts the once-a-second clock on the pending clock view.
        updateTime();

        // Registered here and unregistered in onDestroyView so the receiver's lifetime matches the
        // view's.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter(RouteFragment.ROUTE_SHIFT_UPDATE));

        createRfT.setOnClickListener(this);
    }

    /**
     * Yes delegates to the activity's start/continue handler; No passes a null listener, so it
     * only dismisses.
     */
    private void showTimeIntervalInfoDialog(View view) {

        AlertDialog.Builder mInfoDialogBuilder = new AlertDialog.Builder(getActivity());
        mInfoDialogBuilder.setMessage(R.string.time_interval_info_message)
                .setPositiveButton(R.string.title_yes, (dialog, id) -> {
                    ((RouteActivity) getActivity()).onStartContinueShiftClick();
                })
                .setNegativeButton(R.string.title_no, null);
        mInfoDialogBuilder.show();

    }

    /**
     * The clicked view is ignored; only the filter value matters.
     */
    private void onAllGroupsClick(View view) {
        initRestartLoaderByButtonId(ARGUMENT_FILTER_SHOW_ALL);
    }

    private void onGroupClick(int id, View view) {
        initRestartLoaderByButtonId(id);
    }

    /**
     * Unregisters the receiver and cancels the timer before the view goes away, so neither keeps
     * referring to released views.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(receiver);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        destroyRecyclerViewPending();
        super.onDestroyView();
    }

    /**
     * Managers are released first, then the recycler is detached from its adapter, then the
     * wrapper chain is released; with mAdapter null, updateAdapter becomes a no-op until
     * setRecycler runs again.
     */
    private void destroyRecyclerViewPending() {
        if (mRecyclerViewDragDropManagerPending != null) {
            mRecyclerViewDragDropManagerPending.release();
            mRecyclerViewDragDropManagerPending = null;
        }

        if (mRecyclerViewSwipeManagerPending != null) {
            mRecyclerViewSwipeManagerPending.release();
            mRecyclerViewSwipeManagerPending = null;
        }

        if (mRecyclerViewTouchActionGuardManagerPending != null) {
            mRecyclerViewTouchActionGuardManagerPending.release();
            mRecyclerViewTouchActionGuardManagerPending = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapterPending != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapterPending);
            mWrappedAdapterPending = null;
        }

        mAdapter = null;

        mLayoutManagerPending = null;
    }

    /**
     * Builds the adapter chain: the base adapter is wrapped for expanding, that for dragging, and
     * that for swiping, and the recycler receives the outermost wrapper. The expandable manager
     * starts with no saved state; saved expansion is applied later by restoreLayoutPosition.
     */
    private void setRecycler() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_pending);
        mLayoutManagerPending = new LinearLayoutManager(getActivity());
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);
        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManagerPending = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManagerPending.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManagerPending.setEnabled(true);


        // drag & drop manager
        mRecyclerViewDragDropManagerPending = new RecyclerViewDragDropManager();

        // The cast requires the shadow resource to be a nine-patch drawable.
        mRecyclerViewDragDropManagerPending.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));


        // swipe manager
        mRecyclerViewSwipeManagerPending = new RecyclerViewSwipeManager();

        //adapter
        mAdapter = new ExpandDragSwipeAbleAdapter(null, getActivity(), mApp);
        mAdapter.setEventListener(getRecyclerListener());
        // Groups start expanded unless restored state says otherwise.
        mRecyclerViewExpandableItemManager.setDefaultGroupsExpandedState(true);

        //adapters
        mWrappedAdapterPending = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);       // wrap for expanding
        mWrappedAdapterPending = mRecyclerViewDragDropManagerPending.createWrappedAdapter(mWrappedAdapterPending);           // wrap for dragging
        mWrappedAdapterPending = mRecyclerViewSwipeManagerPending.createWrappedAdapter(mWrappedAdapterPending);
        // wrap for swiping

        mRecyclerView.setLayoutManager(mLayoutManagerPending);
        mRecyclerView.setAdapter(mWrappedAdapterPending);
        mRecyclerViewTouchActionGuardManagerPending.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManagerPending.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManagerPending.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);

        // The detector receives events from onInterceptTouchEvent and handles single taps for
        // selection.
        mGestureDetectorCompat = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
        mRecyclerView.addOnItemTouchListener(this);
    }

    private ExpandDragSwipeAbleAdapter.EventListener getRecyclerListener() {
        return new ExpandDragSwipeAbleAdapter.EventListener() {
            @Override
            public void onItemPinned(final TaskGroup item, boolean pin) {
                // Notifies the host after a 200 ms delay; a group value of 0 is reported with
                // PENDING status and any other value with PROCESSED, so an item in group 3 is
                // reported as PROCESSED.
                new Handler().postDelayed(() -> {
                    if (item.getGroup() == 0) {
                        mListener.onPinnedTaskGroup(item, pin, PredefinedValues.TMSTaskStatuses.PENDING);
                        return;
                    }
                    mListener.onPinnedTaskGroup(item, pin, PredefinedValues.TMSTaskStatuses.PROCESSED);
                }, 200);
            }

            @Override
            public void onItemDetailClicked(TaskGroup item) {
                // While the mass-action mode is open, taps select rows instead of opening details.
                if (mActionMode != null) {
                    return;
                }
                mListener.onDetailGroup(item);
            }

            @Override
            public void onItemViewClicked(View view, boolean pinned) {
            }

            @Override
            public void onMoveItem(final TaskGroup item, int sequence) {
                // The adapter's sequence is zero-based and the host's is one-based, so a drop at
                // position 0 is sent as 1.
                mListener.onChangeSequence(item, sequence + 1);
            }

            @Override
            public boolean isCanCompleteTasks() {
                return mRoutePresenter.isCanCompleteTasks();
            }
        };
    }

    /**
     * Host checks run only while the activity is alive, but the snackbar is shown regardless and
     * needs mCoordinatorLayout from onViewCreated.
     */
    @Override
    public void updateExchangeStatus(int result) {

        if (getActivity() != null && !getActivity().isDestroyed()) {
            ((RouteActivity) getActivity()).checkPredictModeAndButtonState();
            ((RouteActivity) getActivity()).checkLoginDialog();
            ((RouteActivity) getActivity()).checkPaidEws();
            ((RouteActivity) getActivity()).checkRemoteConfig();
        }

        // Result 100 shows the update-finished message, 200 shows the updating message, and any
        // other value falls back to the no-tasks message.
        int resId = R.string.msg_no_tasks;
        switch (result) {
            case 100:
                resId = R.string.msg_update_end;
                break;
            case 200:
                resId = R.string.wait_now_updating;
                break;
        }
        Snackbar.make(mCoordinatorLayout, resId, Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Ending the action mode triggers onDestroyActionMode, which also clears selections and the
     * expansion lock.
     */
    public void unpinItem(boolean isNeedNotify) {
        mAdapter.setPinnedGroup(null);
        if (isNeedNotify) {
            mAdapter.notifyDataSetChanged();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The base selection drops rows whose groupSequence is -1; a filter also drops sequence 0 and
     * matches the color tag, so args with 3 give "groupSequence!=-1 AND groupSequence!=0 AND
     * groupColorTag=3". The toolbar title and color follow the chosen filter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "groupSequence!=-1";
        if (args != null && args.containsKey(BUNDLE_GROUP_COLOR_ID) && args.getInt(BUNDLE_GROUP_COLOR_ID) != ARGUMENT_FILTER_SHOW_ALL) {
            mGroupID = args.getInt(BUNDLE_GROUP_COLOR_ID);
            selection += " AND groupSequence!=0 AND groupColorTag=" + mGroupID;
            setToolbarTitleAndColor(mGroupID);
        } else {
            setToolbarTitleAndColor(ARGUMENT_FILTER_SHOW_ALL);
        }
        // Rows are sorted by group, then subgroup, then sequence, then address, all ascending.
        return new CursorLoader(getActivity(), AddressContract.TaskGroupTable.CONTENT_URI, null, selection,
                null, "groupGroup" + ASC + ", " +
                "groupGroupSubgroup" + ASC + ", " +
                "groupSequence" + ASC + ", " +
                "groupAddress" + ASC);
    }

    /**
     * Instance fields are initialized at construction, so this is set before onCreateLoader can
     * run even though it is declared below it.
     */
    private final String ASC = " ASC";

    /**
     * The cursor is always stored, but the adapter only gets it while the application does not
     * block route updates; the ROUTE_SHIFT_UPDATE receiver applies it later otherwise.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        if(!mApp.isBlockRouteCursorUpdate()) {
            updateAdapter();
        }
    }

    /**
     * Detaches the adapter from the cursor the loader is resetting.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * Scroll and expand states are saved too, but they are read back in onActivityCreated rather
     * than onViewCreated, because they can only be applied once data is loaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_MANUAL_HIDE_ROUTE_KEY, mIsManualHideRoute);
        outState.putBoolean(BUNDLE_MANUAL_HIDE_NEED_TO_PLAN_KEY, mIsManualHideNeedToPlan);
        outState.putInt(BUNDLE_GROUP_COLOR_ID, mGroupID);
        outState.putParcelable(BUNDLE_PINNED_GROUP_KEY, mAdapter.getPinnedGroup());
        outState.putParcelable(BUNDLE_SAVED_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());
        outState.putParcelable(BUNDLE_SAVED_EXPANDABLE_STATE, mRecyclerViewExpandableItemManager.getSavedState());
        super.onSaveInstanceState(outState);
    }

    /**
     * States are only stored here; restoreLayoutPosition applies them after the next cursor
     * reaches the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mLayoutManagerSavedState = savedInstanceState.getParcelable(BUNDLE_SAVED_LAYOUT_MANAGER);
            mLayoutManagerExpandableState = savedInstanceState.getParcelable(BUNDLE_SAVED_EXPANDABLE_STATE);
        }
    }

    /**
     * Each state is applied once and then cleared, so later cursor refreshes keep the user's
     * current scroll and expansion instead of jumping back.
     */
    protected void restoreLayoutPosition() {
        if (mLayoutManagerSavedState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerSavedState);
            mLayoutManagerSavedState = null;
        }
        if (mLayoutManagerExpandableState != null) {
            mRecyclerViewExpandableItemManager.restoreState(mLayoutManagerExpandableState);
            mLayoutManagerExpandableState = null;
        }
    }

    /**
     * Selects a row on single tap only in action mode and only for rows without a container_group
     * view, which leaves group headers out. The row's sequence text is parsed as an integer and
     * used as the selection key, so that text must hold a plain number.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (mRecyclerView != null) {
                View view = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                if (mActionMode != null && view != null && view.findViewById(R.id.container_group) == null) {
                    mAdapter.toggleSelection(Integer.parseInt(((TextView) view.findViewById(R.id.sequence)).getText().toString()));
                    mAdapter.notifyDataSetChanged();
                    setSelectionTitle();
                }
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_tms_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needed no change.
        return false;
    }

    /**
     * The color dialog opens only with at least one selected group, yet the click is consumed even
     * when none are selected.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_color_choose:
                List<TaskGroup> items = mAdapter.getSelectedItems();
                if (items.size() > 0) {
                    ((RouteActivity) getActivity()).showColorGroupDialog(items);
                }
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Clears selections and unlocks the expansion fixed by hideNeedPlanGroup; the isAdded check
     * skips this once the fragment is gone.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (isAdded()) {
            mActionMode = null;
            if (mAdapter != null) {
                mAdapter.clearSelections();
                mAdapter.setIsFixExpand(false);
            }
        }
    }

    /**
     * Every event goes to the gesture detector, and returning false lets the recycler and the drag
     * and swipe managers keep handling the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetectorCompat.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Hides the menu items shown in onResume, destroys the loader so onResume reloads, and
     * captures scroll and expand state so they are reapplied after that reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mFilterMenuItem != null) {
            mFilterMenuItem.setVisible(false);
        }
        if (mMassActionMenuItem != null) {
            mMassActionMenuItem.setVisible(false);
        }

        getLoaderManager().destroyLoader(LOADER_ACCEPTED_ID);
        mLayoutManagerSavedState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mLayoutManagerExpandableState = mRecyclerViewExpandableItemManager.getSavedState();
    }

    /**
     * Implemented by the hosting RouteActivity and set in onAttachToContext.
     */
    public interface OnFragmentInteraction {
        void onPinnedTaskGroup(TaskGroup taskGroup, boolean isToPin, PredefinedValues.TMSTaskStatuses status);

        /**
         * toSequence is one-based, as converted in onMoveItem.
         */
        void onChangeSequence(TaskGroup task, int toSequence);

        void onDetailGroup(TaskGroup taskGroup);

    }

    /**
     * Reads the configured number of groups, treating a stored 0 as 6. Button i stays visible
     * while i <= numbersGroups, so with 6 the "all" button and groups 0 to 5 are shown and groups
     * 6 to 9 are hidden; hidden buttons get no click listener.
     */
    private void setFilterButtons(View view) {

        int numbersGroups = SharedPreferencesManager.getIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS);

        if (numbersGroups == 0) {
            numbersGroups = 6;
        }

        for (int i = 0; i < idsGroup.length; i++) {
            View v = view.findViewById(idsGroup[i]);

            if (numbersGroups + 1 <= i) {
                v.setVisibility(View.GONE);
            } else {
                v.setOnClickListener(this);
            }
        }

    }

    /**
     * Needs an active action mode; it is only called from the tap handler, which checks
     * mActionMode first.
     */
    private void setSelectionTitle() {

        String title = getString(R.string.selected_count, mAdapter.getSelectedItemCount());
        mActionMode.setTitle(title);
    }

    /**
     * Filter buttons map to their group number and the "all" button to the show-all sentinel; the
     * create button opens the host's dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_all:
                initRestartLoaderByButtonId(ARGUMENT_FILTER_SHOW_ALL);
                break;
            case R.id.ib_group0:
                initRestartLoaderByButtonId(0);
                break;
            case R.id.ib_group1:
                initRestartLoaderByButtonId(1);
                break;
            case R.id.ib_group2:
                initRestartLoaderByButtonId(2);
                break;
            case R.id.ib_group3:
                initRestartLoaderByButtonId(3);
                break;
            case R.id.ib_group4:
                initRestartLoaderByButtonId(4);
                break;
            case R.id.ib_group5:
                initRestartLoaderByButtonId(5);
                break;
            case R.id.ib_group6:
                initRestartLoaderByButtonId(6);
                break;
            case R.id.ib_group7:
                initRestartLoaderByButtonId(7);
                break;
            case R.id.ib_group8:
                initRestartLoaderByButtonId(8);
                break;
            case R.id.ib_group9:
                initRestartLoaderByButtonId(9);
                break;
            case R.id.create_rft:
                ((RouteActivity) getActivity()).openCreateRfTDialog();
                break;
        }
    }

    void setStartContinueButtonGone() {
        mStartContinueShiftBtn.setVisibility(View.GONE);
    }

    /**
     * mGroupID is set before the restart so saved state and later resumes keep this filter even
     * before the load finishes.
     */
    private void initRestartLoaderByButtonId(int id) {
        mGroupID = id;
        Bundle args = new Bundle();
        args.putInt(BUNDLE_GROUP_COLOR_ID, id);
        getLoaderManager().restartLoader(LOADER_ACCEPTED_ID, args, this);
    }

    /**
     * Collapsing group 0 also collapses groups 1 and 2 through onGroupCollapse; the adapter keeps
     * expansion fixed until the action mode ends.
     */
    private void hideNeedPlanGroup() {
        mRecyclerViewExpandableItemManager.collapseGroup(0);
        mAdapter.setIsFixExpand(true);
    }

    /**
     * Cancels any earlier timer first so only one clock task runs; the first tick comes after 1 ms
     * and then every 1000 ms.
     */
    private void updateTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        ClockTimer clockTimer = new ClockTimer(clockViewPending);
        timer.schedule(clockTimer, 1, 1000);
    }

    /**
     * Maps the filter through GroupEnums to a toolbar color and a group title; any type other than
     * GROUP0 to GROUP9 gets the primary color and the route title. Needs an attached
     * RouteActivity.
     */
    public void setToolbarTitleAndColor(int id) {

        int colorRessource;
        String title;

        switch (PredefinedValues.GroupEnums.getType(id)) {
            case GROUP0:
                colorRessource = R.color.orange_dark;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP0.getName());
                break;
            case GROUP1:
                colorRessource = R.color.green_dark;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP1.getName());
                break;
            case GROUP2:
                colorRessource = R.color.purple;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP2.getName());
                break;
            case GROUP3:
                colorRessource = R.color.pink;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP3.getName());
                break;
            case GROUP4:
                colorRessource = R.color.blue;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP4.getName());
                break;
            case GROUP5:
                colorRessource = R.color.pink_light;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP5.getName());
                break;
            case GROUP6:
                colorRessource = R.color.pink_dark;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP6.getName());
                break;
            case GROUP7:
                colorRessource = R.color.green_light;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP7.getName());
                break;
            case GROUP8:
                colorRessource = R.color.yellow;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP8.getName());
                break;
            case GROUP9:
                colorRessource = R.color.blue_dark;
                title = getActivity().getString(R.string.title_group, PredefinedValues.GroupEnums.GROUP9.getName());
                break;
            default:
                colorRessource = R.color.primary;
                title = getActivity().getString(R.string.title_my_route);
        }

        ((RouteActivity) getActivity()).setToolBarColor(ContextCompat.getColor(getActivity(), colorRessource));
        ((RouteActivity) getActivity()).getToolbar().setTitle(title);
    }

    /**
     * Expanding group 0 also expands groups 1 and 2; those calls reach this method with other
     * positions and stop there, so nothing repeats.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser) {
        if (groupPosition == 0) {
            mRecyclerViewExpandableItemManager.expandGroup(1);
            mRecyclerViewExpandableItemManager.expandGroup(2);
        }
    }

    /**
     * Mirrors onGroupExpand: collapsing group 0 also collapses groups 1 and 2.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser) {
        if (groupPosition == 0) {
            mRecyclerViewExpandableItemManager.collapseGroup(1);
            mRecyclerViewExpandableItemManager.collapseGroup(2);
        }
    }

    /**
     * Called by the linked view to clear the pin, refresh the list and end any selection mode.
     */
    @Override
    public void updateView() {
        unpinItem(true);
    }
}
