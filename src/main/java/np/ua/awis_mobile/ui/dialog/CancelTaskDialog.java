/*
 * Lets the user pick why a delivery or pickup task is being cancelled, and reports the choice to
 * the hosting activity through OnCancelDlgListener. The task type passed to newInstance sets both
 * the title and the reason list. A pickup reason is final on one tap. A delivery reason restarts
 * loader 6 with that reason's subtypes, and the second tap reports "reason-subreason". The field
 * reason also marks the step: empty means the top-level list is shown, non-empty means subtypes
 * are shown. Cancel and back report isCanceled false, while the optional need-to-plan block calls
 * onToInboxDone instead.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

/**
 * Dialog gives possibility to select reasons of cancelation of delivery or pickup on order
 */
public class CancelTaskDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String REASON_KEY = "reason_key";
    private static final String REASON_UID_KEY = "reason_uid_key";
    private static final String TYPE_OF_DELIVERY_KEY = "typeOfDelivery";
    private static final String DELIVERY_TYPE_KEY = "tasks_key";
    private static final String REASON_FILTER_KEY = "reason";
    private static final String NEED_MOVE_TO_INBOX = "need_move_to_inbox";
    private static final String NUMBERS_TO_SHOW = "numbers_to_show";
    /**
     * When true, the need-to-plan block is shown, and the flag is passed back unchanged in every
     * onToCancelDone call.
     */
    private boolean isNeedMoveToInboxButton = false;

    public static final String TAG = CancelTaskDialog.class.getSimpleName();

    /**
     * Empty while top-level reasons are listed. onCreateLoader sets it from the loader args, so
     * while subtypes are listed it holds the chosen top-level reason, and the final tap appends
     * "-" plus the subtype name.
     */
    private String reason = "";
    private String numbersToShow = "";
    /**
     * Set to the host activity in onAttach; setCallback can replace it afterwards.
     */
    private OnCancelDlgListener callback;

    private SimpleCursorAdapter cursorAdapter;
    private AppCompatDialog dialog;

    /**
     * Compared with the DELIVERING and PICKING ids. It must be non-null, because onCreateDialog
     * and onCreateLoader call equals on it.
     */
    private String typeOfDelivery;
    private String[] arrayNotPickingUp = {
            "Відсутність часу",
            "Повне завантаження автомобіля",
            "Відсутність під'їзду до адреси",
            "Інше"
    };
    private Loader<Cursor> loader;
    private View needToPlanView;

    /**
     * numbersToShow is placed as-is into both number views, and the flag decides whether the
     * need-to-plan block appears.
     */
    public static CancelTaskDialog newInstance(String deliveryType, String numbersToShow, boolean isNeedMoveToInboxButton) {
        final CancelTaskDialog fragment = new CancelTaskDialog();
        final Bundle args = new Bundle();
        args.putString(DELIVERY_TYPE_KEY, deliveryType);
        args.putString(NUMBERS_TO_SHOW, numbersToShow);
        args.putBoolean(NEED_MOVE_TO_INBOX, isNeedMoveToInboxButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback listener
     */
    public interface OnCancelDlgListener {

        void onToCancelDone(boolean isCanceled, String deliveryType, String reason, boolean isNeedMoveToInboxBtn);

        void onToInboxDone();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // OnCancelDlgListener.
        callback = (CancelTaskDialog.OnCancelDlgListener) activity;
    }

    public void setTypeOfDelivery(String typeOfDelivery) {
        this.typeOfDelivery = typeOfDelivery;
    }

    public void setCallback(OnCancelDlgListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfDelivery = getArguments().getString(DELIVERY_TYPE_KEY);
            numbersToShow = getArguments().getString(NUMBERS_TO_SHOW);
            isNeedMoveToInboxButton = getArguments().getBoolean(NEED_MOVE_TO_INBOX);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        /** Restore after recreation **/
        if (savedInstanceState != null) {
            // Saved values override those read from the arguments in onCreate. onResume later
            // restarts the loader without args, which resets reason to empty again.
            typeOfDelivery = savedInstanceState.getString(TYPE_OF_DELIVERY_KEY);
            reason = savedInstanceState.getString(REASON_FILTER_KEY);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View myInflate = inflater.inflate(R.layout.dialog_cancel_task, null);
        builder.setView(myInflate);

        /** Cancel button **/
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // Clearing the state before reporting means the dialog starts from the top-level list
            // next time. Destroying the loader also triggers onLoaderReset, which detaches the
            // cursor.
            resetToInitialState();
            dismissDialog();
        });
        dialog = (AppCompatDialog) builder.create();
        dialog.setCanceledOnTouchOutside(false);

        /** Set dialog animation **/
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftLeft;
        }

        /** Back key listener **/
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                resetToInitialState();
                dismissDialog();
                return true;
            }
            return false;
        });

        /** Set title String with capital letters **/
        TextView title = (TextView) myInflate.findViewById(R.id.title);
        // Every type other than DELIVERING gets the not-picked title.
        title.setText(getActivity().getString(typeOfDelivery.equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId()) ? R.string.select_cancel_reason_not_delivery : R.string.select_cancel_reason_not_picked));
        title.setText(title.getText().toString().toUpperCase());

        /** Fill the list of reasons depending on the type of the task */
        ListView listDocument = (ListView) myInflate.findViewById(R.id.list_view);
        // If the type matches neither id, no adapter is created and cursorAdapter stays null, so
        // onLoadFinished ignores results and the list stays empty.
        if (typeOfDelivery.equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId())) {
            setPickupReasons(listDocument);
        } else if (typeOfDelivery.equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
            setDeliveryReasons(listDocument);
        }

        /**Customize data for isNeedMoveToInboxButton **/
        if (isNeedMoveToInboxButton) {
            TextView titleNeedToPlanTextView = (TextView) myInflate.findViewById(R.id.title_need_to_plan);
            titleNeedToPlanTextView.setText(titleNeedToPlanTextView.getText().toString().toUpperCase());
            TextView numbersToShowTextView = (TextView) myInflate.findViewById(R.id.ew_numbers_need_to_plan);
            numbersToShowTextView.setText(numbersToShow);
            needToPlanView = myInflate.findViewById(R.id.need_to_plan_layout);
            needToPlanView.setVisibility(View.VISIBLE);
            // Reports a move to the inbox instead of a cancellation. It dismisses without calling
            // onToCancelDone, so the listener gets only onToInboxDone.
            needToPlanView.setOnClickListener(v -> {
                callback.onToInboxDone();
                resetToInitialState();
                dialog.dismiss();
            });
        }

        /**Show the task numbers **/
        TextView numbersToShowTextView = (TextView) myInflate.findViewById(R.id.ew_numbers);
        numbersToShowTextView.setText(numbersToShow);

        // Loader id 6 is shared by both steps. Null args make onCreateLoader query the top-level
        // reasons.
        loader = getActivity().getLoaderManager().initLoader(6, null, this);

        return dialog;
    }

    /**
     * Returns the reason step to empty and drops loader 6, so the next initLoader builds a fresh
     * top-level query.
     */
    public void resetToInitialState() {
        reason = "";
        getActivity().getLoaderManager().destroyLoader(6);
    }

    /**
     * create list of reasons for delivery
     *
     * @param listDocument list to fill with reasons
     */
    private void setDeliveryReasons(ListView listDocument) {
        String[] columnsIn = new String[]{"reason_name"};
        int[] idviews = new int[]{android.R.id.text1};

        cursorAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, columnsIn, idviews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listDocument.setAdapter(cursorAdapter);
        listDocument.setOnItemClickListener((parent, view, position, id) -> {

            // On the first tap, reason is empty. Restarting with the reason name and uid makes
            // onCreateLoader switch to the subtype table, and the list is refilled in
            // onLoadFinished.
            if (reason.equals("")) {
                Cursor cur = (Cursor) cursorAdapter.getItem(position);
                String reasonText = cur.getString(cur.getColumnIndex("reason_name"));
                String reasonUid = cur.getString(cur.getColumnIndex("reason_uid"));

                Bundle args = new Bundle();
                args.putString(REASON_KEY, reasonText);
                args.putString(REASON_UID_KEY, reasonUid);
                getActivity().getLoaderManager().restartLoader(6, args, this);
            } else {
                if (needToPlanView != null && needToPlanView.getVisibility() == View.VISIBLE) {
                    needToPlanView.setVisibility(View.GONE);
                }
                Cursor cur = (Cursor) cursorAdapter.getItem(position);
                // getColumnIndex returns -1 if the cursor has no such column, and then reason is
                // reported without a suffix. For example, reason "A" and subtype "B" are reported
                // as "A-B".
                int index = cur.getColumnIndex("subtype_reason_name");
                if (index != -1) {
                    String subReasonText = cur.getString(cur.getColumnIndex("subtype_reason_name"));
                    reason = reason + "-" + subReasonText;
                }

                callback.onToCancelDone(true, typeOfDelivery, reason, isNeedMoveToInboxButton);
                resetToInitialState();
                getDialog().dismiss();
            }
        });
    }

    /**
     * Create list of reasons for pick up
     *
     * @param listDocument list to fill with reasons
     */
    private void setPickupReasons(ListView listDocument) {
        String[] columnsIn = new String[]{"reason_name"};
        int[] idviews = new int[]{android.R.id.text1};

        cursorAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, columnsIn, idviews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listDocument.setAdapter(cursorAdapter);
        listDocument.setOnItemClickListener((parent, view, position, id) -> {
            // Pickup has no subtype step: the tapped reason_name is reported directly.
            final Cursor cur = (Cursor) cursorAdapter.getItem(position);
            String reasonText = cur.getString(cur.getColumnIndex("reason_name"));
            callback.onToCancelDone(true, typeOfDelivery, reasonText, isNeedMoveToInboxButton);
            resetToInitialState();
            getDialog().dismiss();
        });
    }

    /**
     * dismisses dialog
     */
    private void dismissDialog() {
        // isCanceled false with an empty reason tells the listener that nothing was chosen.
        // cancel() then closes the dialog.
        callback.onToCancelDone(false, typeOfDelivery, "", isNeedMoveToInboxButton);
        dialog.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // By the time the fragment resumes, onCreateDialog has usually already set loader, so this
        // branch restarts it with null args. That reloads the top-level reasons and clears reason,
        // even after a restore.
        if (loader == null) {
            loader = getActivity().getLoaderManager().initLoader(6, null, this);
        } else {
            loader = getActivity().getLoaderManager().restartLoader(6, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> returnLoader = null;
        // This assignment is what moves the dialog between steps: a loader started with REASON_KEY
        // puts it in subtype mode.
        reason = (args == null) ? "" : args.getString(REASON_KEY, "");
        if (!reason.equals("")) {
            // Subtypes are matched by their owner uid, passed as a bound selection argument.
            String reasonUID = args.getString(REASON_UID_KEY, "");
            String selection = "subtype_reason_owner_uid=?";
            returnLoader = new CursorLoader(getActivity(), AddressContract.SubtypeOfReasonsTable.CONTENT_URI,
                    null, selection, new String[]{reasonUID}, null);
        } else {
            // 1 selects delivery reasons; any other type, PICKING included, gets 0.
            int delivery = 0;
            if (typeOfDelivery.equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                delivery = 1;
            }
            returnLoader = new CursorLoader(getActivity(), AddressContract.ReasonsTable.CONTENT_URI,
                    null, "reason_for_delivery=" + delivery, null, null);
        }
        return returnLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results are ignored when no adapter was built for the current type.
        if (loader.getId() == 6 && cursorAdapter != null) {
            // A chosen reason with no subtypes is final, so it is reported alone. Posting runs the
            // callback after onLoadFinished returns, while the loader is destroyed and the dialog
            // dismissed right away. An empty top-level result falls through to the next branch and
            // just shows an empty list.
            if (data.getCount() == 0 && !reason.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onToCancelDone(true, typeOfDelivery, reason, isNeedMoveToInboxButton));
                getActivity().getLoaderManager().destroyLoader(6);
                getDialog().dismiss();
            } else if (reason.equals("")) {
                String[] columnsIn = new String[]{"reason_name"};
                int[] idviews = new int[]{android.R.id.text1};
                // The adapter's bound column is swapped to match the table that was queried:
                // reason_name for top-level reasons, subtype_reason_name for subtypes.
                cursorAdapter.changeCursorAndColumns(data, columnsIn, idviews);
            } else {
                String[] columnsIn = new String[]{"subtype_reason_name"};
                int[] idviews = new int[]{android.R.id.text1};
                cursorAdapter.changeCursorAndColumns(data, columnsIn, idviews);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the old cursor so the list does not read from a cursor the loader is releasing.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keeps the type and the current step so that onCreateDialog can restore them after
        // recreation.
        outState.putString(TYPE_OF_DELIVERY_KEY, typeOfDelivery);
        outState.putString(REASON_FILTER_KEY, reason);
        super.onSaveInstanceState(outState);
    }

}
