/*
 * Lets the user assign one colour group to a list of task groups and reports the result to the
 * host activity. The choice comes either from up to ten fixed colour buttons or from predicted
 * time intervals. The factories put the task groups, and optionally the intervals, into the
 * arguments; onCreate reads them, onCreateDialog builds the window, and onStart wires the views,
 * switching to interval rows when any interval is present. A choice writes the matching GroupEnums
 * value into every TaskGroup in place, calls back with that same list and the move-to-first
 * checkbox state, then dismisses. Cancel and back report false with a null list.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.predict.PredictTimeInterval;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.SharedPreferencesManager;

/**
 * Dialog fragment for select group of the task
 */
public class ColorGroupDialog extends DialogFragment implements
		View.OnClickListener {

	public static final String TAG = "ColorGroupDialog";

	private static final String GROUPS_KEY = "groupID";

	private static final String TIME_INTERVALS_KEY = "timeIntervalsKey";

	/**
	 * These task groups have their colour tag rewritten in place on selection, and the same
	 * objects are passed to the callback.
	 */
	private ArrayList<TaskGroup> groups;
	private Dialog dialog;

	/**
	 * Null when the one-argument factory was used, which makes onStart show the fixed colour
	 * buttons instead of interval rows.
	 */
	private ArrayList<PredictTimeInterval> mPredictTimeIntervals;

	private OnColorGroupInteraction callback;

	private CheckBox chbMoveToFirst;

	/**
	 * Button ids indexed 0 to 9: position i maps to GROUPi in onClick and is compared with the
	 * visible-button count in setVisibilityGroups.
	 */
	private final int idsGroup[] = { R.id.ib_group0, R.id.ib_group1,
			R.id.ib_group2, R.id.ib_group3, R.id.ib_group4, R.id.ib_group5,
			R.id.ib_group6, R.id.ib_group7, R.id.ib_group8, R.id.ib_group9 };

	public static ColorGroupDialog newInstance(List<TaskGroup> selectedTaskGroups) {

		ColorGroupDialog fragment = new ColorGroupDialog();
		Bundle args = new Bundle();

		// Copies into an ArrayList because the Bundle stores a concrete ArrayList of Parcelables.
		args.putParcelableArrayList(GROUPS_KEY, new ArrayList<>(selectedTaskGroups));
		fragment.setArguments(args);
		return fragment;

	}

	public static ColorGroupDialog newInstance(List<TaskGroup> selectedTaskGroups, ArrayList<PredictTimeInterval> timeIntervalsList) {

		ColorGroupDialog fragment = new ColorGroupDialog();
		Bundle args = new Bundle();

		args.putParcelableArrayList(GROUPS_KEY, new ArrayList<>(
				selectedTaskGroups));

		// Stored as Serializable, so onCreate reads it back with a cast.
		args.putSerializable(TIME_INTERVALS_KEY, timeIntervalsList);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Implemented by the host activity. ok is false only for cancel or back, and then groups is
	 * null and moveToFirst is false.
	 */
	public interface OnColorGroupInteraction {
		public void onColorGroupSelected(boolean ok, List<TaskGroup> groups, boolean moveToFirst);

		public void onColorGroupSelectedWithTimeInterval(List<TaskGroup> groups, boolean moveToFirst,
														 PredictTimeInterval predictTimeInterval);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnColorGroupInteraction, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		callback = (OnColorGroupInteraction) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Groups and intervals come only from the factory arguments; with no arguments both fields
		// stay null.
		if(getArguments() != null) {
			groups = getArguments().getParcelableArrayList(GROUPS_KEY);
			mPredictTimeIntervals = (ArrayList<PredictTimeInterval>) getArguments().getSerializable(
					TIME_INTERVALS_KEY);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_task_accepted, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationRightRight;
		// Back is consumed here and routed through dismissDialog so the host is told of the
		// cancellation; returning true stops the default back handling.
		dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog();
                return true;
            } else {
                return false;
            }
        });
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		// Touches outside no longer close the dialog; back is still handled by the key listener
		// set in onCreateDialog.
		dialog.setCancelable(false);

		setMoveToFirstCheckBox();

        // With predicted intervals the groups are picked by interval; without them, by the fixed
        // colour buttons.
		if (mPredictTimeIntervals != null && mPredictTimeIntervals.size() > 0) {
			dialog.findViewById(R.id.groupsOld).setVisibility(View.GONE);
			dialog.findViewById(R.id.groupsNew).setVisibility(View.VISIBLE);
			initNewGroups();
		} else {
			dialog.findViewById(R.id.groupsOld).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.groupsNew).setVisibility(View.GONE);
			setVisibilityGroups();
		}

	}

	private void setMoveToFirstCheckBox() {
		// Must run before any selection, since both click paths read chbMoveToFirst.isChecked().
		chbMoveToFirst = (CheckBox) dialog.findViewById(R.id.set_first_in_route);
	}

	private void setVisibilityGroups() {

		// Stored count of visible colour buttons; 0 (unset) falls back to 6.
		int numberGroups = SharedPreferencesManager
				.getIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS);

		if (numberGroups == 0) {
			numberGroups = 6;
		}

		// Buttons below the count get the click listener and the rest are hidden. For example, a
		// count of 4 leaves ib_group0 to ib_group3 clickable and hides 4 to 9, and any count above
		// 10 shows all ten.
		for (int i = 0; i < idsGroup.length; i++) {
			View view = dialog.findViewById(idsGroup[i]);
			if (numberGroups > i) {
				view.setOnClickListener(this);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Initialize set ui of the new groups
	 */
	private void initNewGroups() {

		if (mPredictTimeIntervals != null && mPredictTimeIntervals.size() > 0) {

			// Row boundaries as list indices: row one holds 0 to 3, row two 4 to 7, row three 8
			// and 9; intervals from index 10 on are not shown.
			final int offsetForFourGroup = 4;
			final int offsetForFiveGroup = 8;
			final int offsetForMaxSixGroup = 10;

			LinearLayout linearLayoutFourGroup = (LinearLayout) dialog.findViewById(R.id.groupNew0);
			// Each row is emptied first because onStart can run more than once, and every run adds
			// the interval views again.
			linearLayoutFourGroup.removeAllViews();

			int sizeForFourGroup = mPredictTimeIntervals.size() <= offsetForFourGroup ? mPredictTimeIntervals.size() : offsetForFourGroup;

			for (int i = 0; i < sizeForFourGroup; i++) {
				addTimeIntervalView(i, linearLayoutFourGroup);
			}

			LinearLayout linearLayoutFiveGroup = (LinearLayout) dialog.findViewById(R.id.groupNew1);
			linearLayoutFiveGroup.removeAllViews();

			// Each row's end is capped by the list size. With 6 intervals, row one gets 0 to 3,
			// row two loops over 4 and 5, and row three's loop from 8 to 6 never runs.
			int sizeForFiveGroup = mPredictTimeIntervals.size() <= offsetForFiveGroup ? mPredictTimeIntervals.size() : offsetForFiveGroup;

			for (int i = offsetForFourGroup; i < sizeForFiveGroup; i++) {
				addTimeIntervalView(i, linearLayoutFiveGroup);
			}

			LinearLayout linearLayoutMaxSixGroup = (LinearLayout) dialog.findViewById(R.id.groupNew2);
			linearLayoutMaxSixGroup.removeAllViews();

			int sizeForMaxSixGroup = mPredictTimeIntervals.size() <= offsetForMaxSixGroup ? mPredictTimeIntervals.size() : offsetForMaxSixGroup;

			for (int i = offsetForFiveGroup; i < sizeForMaxSixGroup; i++) {
				addTimeIntervalView(i, linearLayoutMaxSixGroup);
			}
		} else {
			Log.e(TAG, "mTaskTimeIntervalList == null || mTaskTimeIntervalList == 0");
		}
	}

	private void addTimeIntervalView(final int index, LinearLayout layout) {

		// index is both the list position and the group number used on click and in the drawable
		// name.
		final PredictTimeInterval predictTimeInterval = mPredictTimeIntervals.get(index);
		String timeIntervalEnd = predictTimeInterval.getTimeIntervalEnd();

		// Both the end time and the current time are parsed against the same base date, so only
		// the clock time takes part in the difference.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		boolean isPreviousElapsedDate = false;

		try {
			Date d1 = sdf.parse(timeIntervalEnd);
			Date d2 = sdf.parse(sdf.format(new Date()));

			long difference = d1.getTime() - d2.getTime();
			difference = (difference / 1000) / 60; // minutes

			// An interval ending less than 15 minutes from now counts as elapsed. An end of 10:20
			// read at 10:10 gives 10 and is blocked, while 10:40 gives 30 and stays selectable. If
			// parsing fails, the flag stays false.
			if (difference < 15) {

				isPreviousElapsedDate = true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.item_task_time_interval, null);

		final boolean finalIsPreviousElapsedDate = isPreviousElapsedDate;
		view.setOnClickListener(v -> {
			// Clicks on an elapsed interval do nothing and leave the dialog open.
			if (!finalIsPreviousElapsedDate) {
				switch (index) {
					case 0:
						setColorTag(PredefinedValues.GroupEnums.GROUP0);
						break;
					case 1:
						setColorTag(PredefinedValues.GroupEnums.GROUP1);
						break;
					case 2:
						setColorTag(PredefinedValues.GroupEnums.GROUP2);
						break;
					case 3:
						setColorTag(PredefinedValues.GroupEnums.GROUP3);
						break;
					case 4:
						setColorTag(PredefinedValues.GroupEnums.GROUP4);
						break;
					case 5:
						setColorTag(PredefinedValues.GroupEnums.GROUP5);
						break;
					case 6:
						setColorTag(PredefinedValues.GroupEnums.GROUP6);
						break;
					case 7:
						setColorTag(PredefinedValues.GroupEnums.GROUP7);
						break;
					case 8:
						setColorTag(PredefinedValues.GroupEnums.GROUP8);
						break;
					case 9:
						setColorTag(PredefinedValues.GroupEnums.GROUP9);
						break;
                    default:
                        break;
				}

				// Reports the chosen interval with the retagged groups; unlike the colour buttons,
				// no ok flag is passed here.
				callback.onColorGroupSelectedWithTimeInterval(groups, chbMoveToFirst.isChecked(), predictTimeInterval);
				dialog.dismiss();
			}

		});

		TextView time = (TextView) view.findViewById(R.id.taskTimeInterval);
		time.setText(predictTimeInterval.getValue());

        // Resolves the drawable by name at runtime, so index 3 looks up ti_time_interval_circle_3;
        // a name with no matching drawable gives id 0.
        time.setBackgroundResource(getResources().getIdentifier(
                "ti_time_interval_circle_" + index,
                "drawable", getActivity().getPackageName()));

		if (finalIsPreviousElapsedDate) {
			// Elapsed intervals stay in the row but are dimmed to half opacity.
			view.setAlpha(0.5f);
		}

		layout.addView(view);

	}

	@Override
	public void onClick(View v) {

		// Each colour button retags all groups, reports ok with the moveToFirst flag, then
		// dismisses; cancel goes through dismissDialog.
		switch (v.getId()) {

		case R.id.ib_group0:
			setColorTag(PredefinedValues.GroupEnums.GROUP0);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group1:
			setColorTag(PredefinedValues.GroupEnums.GROUP1);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group2:
			setColorTag(PredefinedValues.GroupEnums.GROUP2);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group3:
			setColorTag(PredefinedValues.GroupEnums.GROUP3);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group4:
			setColorTag(PredefinedValues.GroupEnums.GROUP4);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group5:
			setColorTag(PredefinedValues.GroupEnums.GROUP5);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group6:
			setColorTag(PredefinedValues.GroupEnums.GROUP6);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group7:
			setColorTag(PredefinedValues.GroupEnums.GROUP7);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group8:
			setColorTag(PredefinedValues.GroupEnums.GROUP8);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.ib_group9:
			setColorTag(PredefinedValues.GroupEnums.GROUP9);
			callback.onColorGroupSelected(true, groups, chbMoveToFirst.isChecked());
			dialog.dismiss();
			break;
		case R.id.btn_cancel:
            dismissDialog();
			break;
        default:
            break;

		}
	}

	/**
	 * Writes the same colour tag id into every group; an empty list changes nothing.
	 */
	private void setColorTag(PredefinedValues.GroupEnums groupEnums) {
		for (TaskGroup group : groups) {
			group.setColorTagID(groupEnums.getValue());
		}
	}

    /**
     * Shared exit for cancel and back: it reports ok as false with a null list, so receivers must
     * not read groups in that case.
     */
    private void dismissDialog() {
        callback.onColorGroupSelected(false, null, false);
        dialog.dismiss();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current, possibly retagged, groups under the same key the arguments use.
		outState.putParcelableArrayList(GROUPS_KEY, groups);
		super.onSaveInstanceState(outState);
	}
}
