/*
 * Shows a dialog listing saved task patterns (counterparty name and phone number) in one of three
 * modes chosen by an argument: all patterns, patterns whose number appears in today's answered
 * calls, or patterns matching one given phone number. On every resume it restarts three cursor
 * loaders on the activity's loader manager: today's call log, all patterns, and patterns for the
 * last number. onLoadFinished keeps the pattern cursor that belongs to the current mode and turns
 * the call log into a list of normalized numbers. It then copies the matching pattern rows into an
 * in-memory cursor that the list adapter shows. setLastPhoneNumber has to be called before the
 * loaders start for the last-call mode to query the intended number.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.TaskPattern;
import np.ua.awis_mobile.util.SolutionUtils;

public class ListPatternsDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which newInstance stores the FiltersMode value that onStart reads back into
     * mFilter.
     */
    public static final String ARGUMENT_FILTER = "argument_filter";

    /**
     * Filter modes; the value also picks the dialog title and the empty-list message.
     */
    public static final int ALL_PATTERNS = 0;
    public static final int COMPARE_WITH_PHONE_NUMBERS = 1;
    public static final int FROM_LAST_CALL = 2;

    /**
     * Restricts callers of newInstance to the three mode constants at compile time; SOURCE
     * retention keeps the annotation out of the class file.
     */
    @IntDef({ALL_PATTERNS, COMPARE_WITH_PHONE_NUMBERS, FROM_LAST_CALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FiltersMode {
    }

    /**
     * Loader ids; onLoadFinished tells the results apart by these, so they must stay distinct.
     */
    private static final int LOADER_PHONE_CALLS = 10;
    private static final int LOADER_PATTERNS = 11;
    private static final int LOADER_PATTERN_LAST_CALL = 12;
    private SimpleCursorAdapter mAdapter;
    /**
     * Normalized numbers from today's call log, in call order with repeats kept; null until the
     * call loader first delivers.
     */
    private ArrayList<String> mCallNumbers;
    private int mFilter;
    /**
     * Pattern cursor for the current mode, owned by its loader; onLoadFinished only reads it and
     * copies rows out.
     */
    private Cursor mCursorPatterns;
    /**
     * Copy holding only the rows that pass the filter; this is the cursor the adapter displays.
     */
    private MatrixCursor mSelectedPatternsCursor;
    private String mLastPhoneNumber;
    private AlertDialog mDialog;

    /**
     * For FROM_LAST_CALL, chain setLastPhoneNumber onto the result, since that loader reads the
     * field when it is created.
     */
    public static ListPatternsDialog newInstance(@FiltersMode int filter) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_FILTER, filter);

        ListPatternsDialog fragment = new ListPatternsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("TAF", "onCreateDialog");
        // mFilter is read from the arguments only in onStart, which runs after this, so the title
        // set here is the ALL_PATTERNS one until onResume sets it again.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setTitle(getDialogTitle())
                .setView(inflater.inflate(R.layout.item_task_pattern, null))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ListPatternsDialog.this.getDialog().cancel();
                    }
                });
        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            mFilter = getArguments().getInt(ARGUMENT_FILTER);
        }

        // The adapter starts with no cursor. The two pattern columns map to the two text lines of
        // the built-in list item, so any cursor swapped in must contain columns with these names.
        mAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_2, null, new String[]{"patternCounterPartyName", "patternPhoneNumber"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);

        // After super.onStart the dialog has been shown, so the views from the layout given to
        // setView can now be found.
        final ListView lvPatternList = (ListView) mDialog.findViewById(android.R.id.list);
        lvPatternList.setAdapter(mAdapter);

        final TextView emptyView = (TextView) mDialog.findViewById(R.id.internalEmpty);
        emptyView.setText(getEmptyViewText());
        lvPatternList.setEmptyView(emptyView);
        lvPatternList.setOnItemClickListener(this);
    }

    /**
     * Both filtered modes share the no-match message.
     */
    private int getEmptyViewText() {
        switch (mFilter) {
            case ALL_PATTERNS:
                return R.string.msg_not_found_patterns;
            case COMPARE_WITH_PHONE_NUMBERS:
            case FROM_LAST_CALL:
                return R.string.msg_no_matches_found_patterns_phone_numbers;
        }
        return 0;
    }

    private int getDialogTitle() {
        switch (mFilter) {
            case ALL_PATTERNS:
                return R.string.title_list_patterns;
            case COMPARE_WITH_PHONE_NUMBERS:
                return R.string.title_from_calls_history;
            case FROM_LAST_CALL:
                return R.string.title_from_last_call;
        }
        return 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_PHONE_CALLS: {
                // Only calls dated after the start of the current day with a nonzero duration are
                // returned; for example, a zero-second call made today is excluded.
                long dayStarting = SolutionUtils.getCurrentDayStarting();
                // Column order matters here: getPhoneNumbersList reads NUMBER by index 1.
                String callsProjection[] = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION};
                String callsSelection = CallLog.Calls.DATE + ">? AND " + CallLog.Calls.DURATION + ">0";
                return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, callsProjection, callsSelection,
                        new String[]{String.valueOf(dayStarting)}, null);
            }
            case LOADER_PATTERNS: {
                return new CursorLoader(getActivity(), AddressContract.TaskPatternTable.CONTENT_URI, null, null, null, null);
            }
            case LOADER_PATTERN_LAST_CALL: {
                // Exact match on the stored phone number, without the getPhoneQueryPart
                // normalization used in the call-history mode.
                return new CursorLoader(getActivity(), AddressContract.TaskPatternTable.CONTENT_URI, null, "patternPhoneNumber=?",
                        new String[]{String.valueOf(mLastPhoneNumber)}, null);
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDialog.setTitle(getDialogTitle());
        // All three loaders restart on every resume whatever the mode, so results arrive in any
        // order and onLoadFinished must cope with partial data. Restarting also rereads
        // mLastPhoneNumber and the current day start.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_PATTERNS, null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_PHONE_CALLS, null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_PATTERN_LAST_CALL, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each pattern loader writes mCursorPatterns only in its own mode, so the chosen query is
        // the one filtered.
        switch (loader.getId()) {
            case LOADER_PATTERNS:
                if (mFilter != FROM_LAST_CALL) {
                    mCursorPatterns = data;
                }
                break;
            case LOADER_PHONE_CALLS:
                mCallNumbers = getPhoneNumbersList(data);
                break;
            case LOADER_PATTERN_LAST_CALL:
                if (mFilter == FROM_LAST_CALL) {
                    mCursorPatterns = data;
                }
        }

        // An empty pattern result clears the list. Otherwise nothing is rebuilt until patterns
        // exist and, for the filtered modes, at least one call number has loaded. Until then the
        // adapter keeps its previous cursor.
        if (mCursorPatterns != null && mCursorPatterns.getCount() == 0) {
            mAdapter.swapCursor(null);
        }
        if (mCursorPatterns != null && mCursorPatterns.getCount() > 0) {
            if ((mCallNumbers != null && mCallNumbers.size() > 0) || mFilter == ALL_PATTERNS) {
                if (mCursorPatterns.moveToFirst()) {
                    String[] projections = mCursorPatterns.getColumnNames();
                    // The copy keeps the source column names so the adapter's column mapping still
                    // resolves. For example, with COMPARE_WITH_PHONE_NUMBERS, three patterns and a
                    // call list holding only the normalized form of the second pattern's number,
                    // the copy gets one row and the list shows one item.
                    mSelectedPatternsCursor = new MatrixCursor(projections);
                    do {
                        // Built from the current row only to read its phone number for the match
                        // test.
                        TaskPattern pattern = new TaskPattern(mCursorPatterns);
                        // Copy rows whose phone number occurs in the call list (or all rows when not filtering)
                        if (mFilter == ALL_PATTERNS || mCallNumbers.contains(SolutionUtils.getPhoneQueryPart(pattern.getPhoneNumber()))) {
                            MatrixCursor.RowBuilder row = mSelectedPatternsCursor.newRow();
                            for (String col : projections) {
                                // Each value is copied with the getter for its stored type so the
                                // in-memory row keeps that type. The type is looked up per row,
                                // since SQLite values in one column can differ in type from row to
                                // row.
                                int type = mCursorPatterns.getType(mCursorPatterns.getColumnIndex(col));
                                switch (type) {
                                    case Cursor.FIELD_TYPE_BLOB:
                                        row.add(mCursorPatterns.getBlob(mCursorPatterns.getColumnIndex(col)));
                                        break;
                                    case Cursor.FIELD_TYPE_FLOAT:
                                        row.add(mCursorPatterns.getFloat(mCursorPatterns.getColumnIndex(col)));
                                        break;
                                    case Cursor.FIELD_TYPE_INTEGER:
                                        row.add(mCursorPatterns.getInt(mCursorPatterns.getColumnIndex(col)));
                                        break;
                                    case Cursor.FIELD_TYPE_STRING:
                                        row.add(mCursorPatterns.getString(mCursorPatterns.getColumnIndex(col)));
                                        break;
                                    case Cursor.FIELD_TYPE_NULL:
                                        row.add(null);
                                        break;
                                }

                            }
                        }
                    } while (mCursorPatterns.moveToNext());
                    // Swapped only after the whole pass. A filtered mode with no matching rows
                    // therefore installs an empty cursor, and the empty view appears.
                    mAdapter.swapCursor(mSelectedPatternsCursor);
                }
            }
        }
    }

    /**
     * Reads column 1, the NUMBER column of the call-log projection, and normalizes each value with
     * getPhoneQueryPart, the same function applied to pattern numbers, so both sides compare in
     * one form. An empty cursor yields an empty list rather than null.
     */
    private ArrayList<String> getPhoneNumbersList(Cursor callsCursor) {
        ArrayList<String> numbers = new ArrayList<>();
        if (callsCursor.moveToFirst()) {
            do {
                numbers.add(SolutionUtils.getPhoneQueryPart(callsCursor.getString(1)));
            } while (callsCursor.moveToNext());
        }
        return numbers;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset of any of the three loaders clears the list, not only a reset of the pattern
        // loaders.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    /**
     * Returns this so it can be chained after newInstance. The value is not stored in the
     * arguments, so a newly created instance has to be given it again.
     */
    public ListPatternsDialog setLastPhoneNumber(String lastPhoneNumber) {
        this.mLastPhoneNumber = lastPhoneNumber;
        return this;
    }
}
