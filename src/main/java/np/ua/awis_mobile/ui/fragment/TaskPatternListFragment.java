/*
 * Lists the saved task patterns from the task pattern table and reports choices to the host
 * activity through Callbacks. A CursorLoader on the activity's LoaderManager fills a two-line
 * SimpleCursorAdapter. Each finished load with rows also matches the last incoming call number
 * against the patterns and tells the host whether one matched. mCursor is the same cursor the
 * adapter shows, so moving it affects the row the next click reads. The checked row survives
 * recreation through the saved state.
 */
package np.ua.awis_mobile.ui.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.TaskPattern;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.SolutionUtils;

public class TaskPatternListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private SimpleCursorAdapter mAdapter;
    /**
     * Kept so that onListItemClick can move it to the clicked row and build a TaskPattern from
     * that row.
     */
    private Cursor mCursor;
    private Callbacks mCallbacks;
    /**
     * Checked row. INVALID_POSITION means no row is checked, and only other values are written in
     * onSaveInstanceState.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    public interface Callbacks {

        void onItemSelected(TaskPattern id);

        void onFoundPatternByLastCall(boolean needCreateTask, TaskPattern id);
    }

    /**
     * Returns the first pattern whose phone number, after getPhoneQueryPart, equals the stored
     * last incoming number after the same step. Returns null when the stored number is empty or no
     * row matches. The do-while reads the first row before testing moveToNext, so the cursor must
     * hold at least one row; onLoadFinished checks getCount() first. The cursor is left on the
     * matched row or past the last row.
     */
    public static TaskPattern getTaskPatternByCallNumber(Cursor cursor) {
        String incomingNumber = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.LAST_INCOMING_CALL_NUMBER);
        incomingNumber = SolutionUtils.getPhoneQueryPart(incomingNumber);
        if (!incomingNumber.isEmpty()) {
            cursor.moveToFirst();
            do {
                TaskPattern taskPattern = new TaskPattern(cursor);
                String patternNumber = SolutionUtils.getPhoneQueryPart(taskPattern.getPhoneNumber());
                if (patternNumber.equals(incomingNumber)) {
                    return taskPattern;
                }
            }
            while (cursor.moveToNext());
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with a null cursor, so the list is empty until onLoadFinished swaps one in.
        // Column patternCounterPartyName fills text1 and patternPhoneNumber fills text2.
        mAdapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_list_item_2,
                null,
                new String[]{"patternCounterPartyName", "patternPhoneNumber"},
                new int[]{android.R.id.text1, android.R.id.text2},
                0
        );

        setListAdapter(mAdapter);
        // Loader id 0 lives on the activity's LoaderManager, which is why onDetach destroys that
        // same id.
        getActivity().getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so later callback calls never meet a host that lacks the
        // interface.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        // Destroying loader 0 before detaching stops later load results from reaching this
        // fragment.
        getActivity().getLoaderManager().destroyLoader(0);
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        mCursor.moveToPosition(position);
        TaskPattern taskPattern = new TaskPattern(mCursor);

        mCallbacks.onItemSelected(taskPattern);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean b) {
        getListView().setChoiceMode(
                b ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // Clearing unchecks the previously stored row, since INVALID_POSITION itself names no row.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of every task pattern, with no selection and no sort order.
        return new CursorLoader(
                getActivity(),
                AddressContract.TaskPatternTable.CONTENT_URI,
                null,
                null, null, null
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mCursor = cursor;
        // Only a non-empty cursor is searched, which meets the precondition of
        // getTaskPatternByCallNumber. The host gets needCreateTask true together with the match,
        // or false together with null.
        if (cursor.getCount() > 0) {
            TaskPattern taskPattern = getTaskPatternByCallNumber(cursor);
            mCallbacks.onFoundPatternByLastCall(taskPattern != null, taskPattern);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
