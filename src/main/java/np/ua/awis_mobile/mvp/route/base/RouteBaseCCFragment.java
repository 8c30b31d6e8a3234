/*
 * Shows tasks from the content provider through a CursorLoader and filters them by document number
 * as the user types in a search field. A subclass supplies the loader id, selection and sort
 * order, which onCreate reads once, and sets mAdapter; the base runs the loader and updates the
 * empty view, top layout and count. The loader lives on the host activity's LoaderManager: it is
 * restarted in onResume and on each query change, destroyed in onStop, and results with another id
 * are ignored.
 */
package np.ua.awis_mobile.mvp.route.base;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.OnDoneCancelInteraction;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.ui.adapter.DraggableSwipeAbleAdapter;

public abstract class RouteBaseCCFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected DataBaseRepository mDataBaseRepository;
    protected DraggableSwipeAbleAdapter mAdapter;

    protected String mSelectionString;
    protected String mSortOrderString;
    protected OnDoneCancelInteraction listener;
    /**
     * Cached from getLoaderId in onCreate; because the activity's LoaderManager is shared,
     * fragments in the same activity need distinct ids.
     */
    protected int mLoaderId;

    protected TextView mEmptyView;
    protected View mTopLayout;
    private SearchView mSearchView;
    protected TextView mAllEwCount;
    private String mSearchString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        mDataBaseRepository = new DataBaseRepository(getActivity());
        // The three abstract getters are called once here, so their values must be ready in
        // onCreate and later changes to them are not picked up.
        mSelectionString = getSelectionString();
        mSortOrderString = getSortOrderString();
        mLoaderId = getLoaderId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initializing forces a fresh query each time the fragment comes
        // back to the foreground.
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying the loader while stopped releases its cursor, and the manager then calls
        // onLoaderReset, which detaches the cursor from the adapter.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
    }

    public abstract int getLoaderId();

    public abstract String getSelectionString();

    public abstract String getSortOrderString();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API level 23 this deprecated callback also hands the activity to
        // onAttachToContext; from 23 up only onAttach(Context) does so.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof RouteActivity) {
            listener = (OnDoneCancelInteraction) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_done_cancel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopLayout = view.findViewById(R.id.top_layout);
        mEmptyView = view.findViewById(R.id.empty_view);
        mAllEwCount = view.findViewById(R.id.all_ew_count);
        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.setOnClickListener(view1 -> mSearchView.setIconified(false));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke stores the text and requeries; the loader takes no arguments, so
                // the search text reaches onCreateLoader only through this field.
                mSearchString = query;
                restartLoader();
                return true;
            }
        });
    }

    private void restartLoader() {
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, RouteBaseCCFragment.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = mSelectionString;
        // For search text ab"c the clause becomes LIKE "%ab""c%", matching document numbers that
        // contain ab"c; it is joined with AND, so the subclass's selection must be a complete
        // condition on its own.
        if (!TextUtils.isEmpty(mSearchString)) {
            // double quotes are escaped so the search text stays inside the literal
            selection += (" AND tb_tms_tasks.taskDocumentNumber LIKE \"%" + mSearchString.replace("\"", "\"\"") + "%\"");
        }
        // Loader id 4 reads the TaskTable URI; every other id reads the TaskWithCost URI.
        Uri uri = getLoaderId() == 4 ? AddressContract.TaskTable.CONTENT_URI : AddressContract.TaskWithCost.CONTENT_URI;
        return new CursorLoader(getActivity(), uri,
                null, selection, null, mSortOrderString);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results from other loaders on the shared activity manager are ignored, as are all
        // results while the subclass has not set mAdapter.
        if (loader.getId() == mLoaderId) {


            if (mAdapter != null) {
                mAdapter.changeCursor(data);
                // With 3 rows the empty view hides and the count shows 3; with no rows or a null
                // cursor it shows and the count reads 0.
                mEmptyView.setVisibility(data != null && data.getCount() > 0 ? View.GONE : View.VISIBLE);
                // The top layout hides only when nothing matched and no search text is set, so a
                // search that finds nothing keeps it visible.
                mTopLayout.setVisibility((data == null || data.getCount() <= 0) && TextUtils.isEmpty(mSearchString)
                        ? View.GONE : View.VISIBLE);
                mAllEwCount.setText(getString(R.string.all_ew_pattern, data == null || data.getCount() <= 0 ? 0 : data.getCount()));

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null)
            mAdapter.swapCursor(null);
    }
}
