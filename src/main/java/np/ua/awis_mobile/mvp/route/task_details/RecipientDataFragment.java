/*
 * Shows a task's internet documents and express waybills in a swipeable list. The courier can
 * check items by 25, 50 or 100 percent, filter them by typed or scanned text, and add, edit, copy
 * or remove documents. The host must be a TaskDetailsActivity: almost every action is forwarded to
 * it or its presenter, and updateButtons is called after each selection change. Data arrives
 * through setData, which may run before or after the view exists; setAdapterData passes it to the
 * adapter only once both lists and the adapter are present. Selection lives in the documents' own
 * checked flags, which the percent, select-all and search handlers rewrite before refreshing the
 * adapter.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebActivity;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.storage.model.Task;

public class RecipientDataFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_TASK_ID = "task_id";
    private static final String EW_MODE = "ew_mode";

    @BindView(R.id.btn_25_percent)
    CheckBox mCheckBox25Percent;
    @BindView(R.id.btn_50_percent)
    CheckBox mCheckBox50Percent;
    @BindView(R.id.btn_100_percent)
    CheckBox mCheckBox100Percent;

    @BindView(R.id.searchView)
    SearchView mSearchView;

    @BindView(R.id.icSearchCamera)
    View mCameraSearch;
    @BindView(R.id.percentLayout)
    View mPercentLayout;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecipientDataAdapter mRecipientDataAdapter;
    private Unbinder unbinder;

    /**
     * Read from the arguments in onCreate, and stays false when there are none; it is handed to
     * the activity when the create button is tapped.
     */
    private boolean mEwMode;

    /**
     * Both lists are kept as setData passed them, and the selection methods set checked flags on
     * their items directly. Every method that walks them, except deselectAll, expects both lists
     * to be non-null.
     */
    private List<RfTInternetDocument> mRfTInternetDocumentList;
    private List<RfTExpressWaybill> mRfTExpressWaybillList;

    private Application mApp;


    public static Fragment newInstance(String taskId, boolean ewMode) {
        RecipientDataFragment fragment = new RecipientDataFragment();
        Bundle args = new Bundle();
        args.putBoolean(EW_MODE, ewMode);
        args.putString(BUNDLE_TASK_ID, taskId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed in onCreateView to read the document-creation switch before the create button is
        // set up.
        mApp = (Application) getActivity().getApplication();
        if (getArguments() != null) {
            String taskId = getArguments().getString(BUNDLE_TASK_ID);
            mEwMode = getArguments().getBoolean(EW_MODE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_recipient_details, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The recycler view is looked up directly; ButterKnife then fills the check boxes, the
        // search view and the two layouts, which the listeners below rely on.
        unbinder = ButterKnife.bind(this, view);

        // Runs before the listeners are set, so mRecipientDataAdapter is non-null whenever a
        // search or selection handler runs.
        initRecyclerView();

        // The create button stays only when creation is enabled for the app, the task is not a car
        // call, its express waybill is neither canceled nor completed, delivery is not to a post
        // office, and the task is not postomat V3; otherwise it is removed from the layout.
        if(mApp.isEwCreateEnable() &&
                !((TaskDetailsActivity) getActivity()).getTask().isCarCall()
                && !((TaskDetailsActivity) getActivity()).getPresenter().isEwCanceledOrCompleted()
                && !((TaskDetailsActivity) getActivity()).getTask().isDeliveryPostOffice()
                    && !((TaskDetailsActivity) getActivity()).getPresenter().isPostomatV3(getPresenter().getTask())) {
            view.findViewById(R.id.create).setOnClickListener(
                    v -> ((TaskDetailsActivity) getActivity()).onAddDocumentClick(mEwMode));
        } else {
            view.findViewById(R.id.create).setVisibility(View.GONE);
        }

        // The three percent boxes act as one exclusive group: checking one unchecks the other two,
        // whose own listeners then run with isChecked false.
        mCheckBox25Percent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            try {
                if (isChecked) {
                    mCheckBox50Percent.setChecked(false);
                    mCheckBox100Percent.setChecked(false);
                }
                // Unchecking goes through unselectAll, so clearing this box clears every item, not
                // only the quarter it selected.
                select25Percent(isChecked);
                ((TaskDetailsActivity) getActivity()).updateButtons();
            } catch (Exception e) {
                // Any failure, such as lists not yet supplied through setData, is printed and
                // swallowed so that a tap does not end the screen.
                e.printStackTrace();
            }
        });

        mCheckBox50Percent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            try {
                if (isChecked) {
                    mCheckBox25Percent.setChecked(false);
                    mCheckBox100Percent.setChecked(false);
                }
                select50Percent(isChecked);
                ((TaskDetailsActivity) getActivity()).updateButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mCheckBox100Percent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            try {
                if (isChecked) {
                    mCheckBox25Percent.setChecked(false);
                    mCheckBox50Percent.setChecked(false);
                    // selectAll toggles: when every item is already checked it unchecks them all
                    // and returns false, so the second call checks them all again, and every item
                    // ends checked. Example: two documents, both checked; the first call clears
                    // both and returns false, and the second call sets both.
                    if (!selectAll()) {
                        selectAll();
                    }
                } else {
                    deselectAll();
                }
                ((TaskDetailsActivity) getActivity()).updateButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Opening the search swaps the percent row for the camera button and unchecks all three
        // percent boxes, whose listeners then clear the selection.
        mSearchView.setOnSearchClickListener(v -> {
            mCameraSearch.setVisibility(View.VISIBLE);
            mPercentLayout.setVisibility(View.GONE);
            mCheckBox25Percent.setChecked(false);
            mCheckBox50Percent.setChecked(false);
            mCheckBox100Percent.setChecked(false);
        });

        // Returning false lets SearchView carry out its default close handling after the rows are
        // swapped back.
        mSearchView.setOnCloseListener(() -> {
            mCameraSearch.setVisibility(View.GONE);
            mPercentLayout.setVisibility(View.VISIBLE);
            return false;
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change to the query drops the whole selection before the adapter filters
                // the list.
                RecipientDataFragment.this.deselectAll();
                ((TaskDetailsActivity) getActivity()).updateButtons();
                mRecipientDataAdapter.search(newText);
                return true;
            }
        });

        // Starts the scanner; its result comes back through onActivityResult.
        mCameraSearch.setOnClickListener(view1 -> SimpleScanActivity.startActivityForResultFromFragment(this));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is taken as a scan; the request code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("ARG_RESULT");
            // Putting the scanned text into the query without submitting it fires
            // onQueryTextChange, which filters the list by that text.
            mSearchView.setQuery(result, false);
            mSearchView.clearFocus();
        }
    }

    /**
     * Bindings are released first, then the recycler view and its helpers, so no list objects are
     * kept once the view hierarchy is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        clearRecyclerView();
    }

    /**
     * Clears every checked flag and the adapter's own checking state. Returns early when data has
     * not been set yet, unlike the other selection methods.
     */
    void deselectAll() {
        if (mRfTInternetDocumentList == null || mRfTExpressWaybillList == null) {
            return;
        }
        for (RfTInternetDocument document : mRfTInternetDocumentList) {
            document.setIsChecked(false);
        }
        for (RfTExpressWaybill document : mRfTExpressWaybillList) {
            document.setIsChecked(false);
        }
        mRecipientDataAdapter.clearChecking();
    }

    /**
     * Checks all items if at least one is unchecked, otherwise unchecks all, and returns whether
     * it checked them. Internet documents are scanned first; waybills are scanned only if every
     * document was already checked.
     */
    boolean selectAll() {
        boolean hasUnchecked = false;

        for (RfTInternetDocument document : mRfTInternetDocumentList) {
            if (!document.isChecked()) {
                hasUnchecked = true;
                break;
            }
        }
        if (!hasUnchecked) {
            for (RfTExpressWaybill document : mRfTExpressWaybillList) {
                if (!document.isChecked()) {
                    hasUnchecked = true;
                    break;
                }
            }
        }

        for (RfTInternetDocument document : mRfTInternetDocumentList) {
            document.setIsChecked(hasUnchecked);
        }
        for (RfTExpressWaybill document : mRfTExpressWaybillList) {
            document.setIsChecked(hasUnchecked);
        }
        mRecipientDataAdapter.notifyDataSetChanged();
        return hasUnchecked;
    }

    void select25Percent(boolean isChecked) {
        if (isChecked) {
            selectPercent(0.25F);
        } else {
            unselectAll();
        }
    }

    void select50Percent(boolean isChecked) {
        if (isChecked) {
            selectPercent(0.50F);
        } else {
            unselectAll();
        }
    }

    /**
     * Checks the first share of items, counting internet documents before waybills, and leaves the
     * rest untouched.
     */
    private void selectPercent(float value) {
        int totalDocumentCount = mRfTInternetDocumentList.size() + mRfTExpressWaybillList.size();
        // Truncated toward zero: with 3 documents and 2 waybills, 25 percent gives (int) 1.25 = 1
        // item and 50 percent gives (int) 2.5 = 2. With fewer than 4 items in total, 25 percent
        // selects nothing.
        int percentDocumentCount = (int) (totalDocumentCount * value);

        int rowIndex = 0;
        for (RfTInternetDocument document : mRfTInternetDocumentList) {
            if (rowIndex < percentDocumentCount) {
                document.setIsChecked(true);
                rowIndex++;
            }
        }
        // The counter carries over from the first loop, so waybills are reached only after all
        // documents are checked.
        for (RfTExpressWaybill document : mRfTExpressWaybillList) {
            if (rowIndex < percentDocumentCount) {
                document.setIsChecked(true);
                rowIndex++;
            }
        }

        mRecipientDataAdapter.notifyDataSetChanged();
    }

    private void unselectAll() {
        for (RfTInternetDocument document : mRfTInternetDocumentList) {
            document.setIsChecked(false);
        }

        for (RfTExpressWaybill document : mRfTExpressWaybillList) {
            document.setIsChecked(false);
        }

        mRecipientDataAdapter.notifyDataSetChanged();
    }

    /**
     * May be called before onCreateView; the adapter does not exist yet in that case, and
     * initRecyclerView applies these lists later.
     */
    public void setData(
            List<RfTInternetDocument> rfTInternetDocumentList,
            List<RfTExpressWaybill> rfTExpressWaybillList) {

        mRfTInternetDocumentList = rfTInternetDocumentList;
        mRfTExpressWaybillList = rfTExpressWaybillList;
        setAdapterData();
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scroll touches on the list while an item animation runs.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The adapter's flag is true for post office delivery or a postomat V3 task, the same two
        // cases that hide the create button.
        mRecipientDataAdapter = new RecipientDataAdapter(getActivity(),
                ((TaskDetailsActivity) getActivity()).getTask().isDeliveryPostOffice()
                    || ((TaskDetailsActivity) getActivity()).getPresenter().isPostomatV3(getPresenter().getTask()));

        // Applies any lists that setData delivered before the view was created.
        setAdapterData();

        mRecipientDataAdapter.setListener(new OnRecipientDataInteractionListener() {
            @Override
            public void onSwipeLeft(RfTInternetDocument document) {
                // Paid documents, whether paid fully or paid with problems, cannot be removed by
                // swipe; only the rest reach the activity.
                if (document.isPayed()) {
                    Toast.makeText(getActivity(),
                            R.string.remove_payed_document_forbidden,
                            Toast.LENGTH_LONG).show();
                } else if (document.isPayedWithProblems()) {
                    Toast.makeText(getActivity(),
                            R.string.remove_payed_with_problems_document_forbidden,
                            Toast.LENGTH_LONG).show();
                } else {
                    ((TaskDetailsActivity) getActivity()).onRecipientDataSwipeLeft(document);
                }
            }

            @Override
            public void onActionButtonClick(RfTInternetDocument document) {
                ((TaskDetailsActivity) getActivity()).onActionButtonClick(document);
            }

            @Override
            public void onRecipientDataClick(RfTExpressWaybill document) {
                ((TaskDetailsActivity) getActivity()).onRecipientDataClick(document);
            }

            @Override
            public void onCopyClick(RfTInternetDocument document) {
                ((TaskDetailsActivity) getActivity()).onCopyClick(document);
            }

            @Override
            public void onEditEwClick(String barcode) {
                // Opens the web editor for the given barcode with the current task's id and
                // document reference.
                AwisWebActivity.editEw(barcode,
                        ((TaskDetailsActivity) getActivity()).getTask().getTaskId(),
                        ((TaskDetailsActivity) getActivity()).getTask().getDocumentRef(),
                        getActivity());
            }

            @Override
            public void onSelectionChanged() {
                ((TaskDetailsActivity) getActivity()).updateButtons();
            }
        });
        // The swipe manager wraps the adapter. The wrapper, not the raw adapter, is set on the
        // recycler view, and it is also the one released in clearRecyclerView.
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mRecipientDataAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
    }

    private void setAdapterData() {
        if (mRecipientDataAdapter != null && mRfTInternetDocumentList != null &&
                mRfTExpressWaybillList != null) {
            // The header values come from the presenter's task, so the presenter must already hold
            // a task.
            Task task = ((TaskDetailsActivity) getActivity()).getPresenter().getTask();
            mRecipientDataAdapter.setData(mRfTInternetDocumentList, mRfTExpressWaybillList,
                    task.getFullAddress(), task.getCounterParty(),
                    task.getContactName());
        }
    }

    /**
     * Callbacks the adapter uses to report item actions; the fragment's implementation forwards
     * them to the activity.
     */
    public interface OnRecipientDataInteractionListener {

        void onSwipeLeft(RfTInternetDocument document);

        void onActionButtonClick(RfTInternetDocument document);

        void onRecipientDataClick(RfTExpressWaybill document);

        void onCopyClick(RfTInternetDocument document);

        void onEditEwClick(String barcode);

        void onSelectionChanged();
    }

    /**
     * Releases the swipe and touch-guard managers, detaches the adapter and nulls every list
     * reference. Each step checks for null, so a repeated call does nothing.
     */
    private void clearRecyclerView() {
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            // Releases the wrapper chain once the recycler view no longer holds it.
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mRecipientDataAdapter = null;
        mLayoutManager = null;
    }

    /**
     * Shortcut to the host activity's presenter; throws ClassCastException if the fragment is
     * hosted by another activity.
     */
    private TaskDetailsPresenter getPresenter() {
        return ((TaskDetailsActivity) getActivity()).getPresenter();
    }
}
