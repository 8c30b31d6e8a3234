/*
 * Renders one rating page: a statistics block filled from a TaskStatistic, and on page 1 a table
 * of rating values. The PAGE argument, read in onCreateView, sets mPage. Page 0 shows the "left"
 * counts and the day layout. Page 1 hides the "left" counts and the day layout and builds the
 * table. The hosting fragment calls initStatistic and setContent once the page is added, and both
 * write into views bound in onCreateView.
 */
package np.ua.awis_mobile.mvp.rating;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.tms.TaskStatistic;
import np.ua.awis_mobile.storage.model.Rating;

public class RatingPageFragment extends Fragment {

    /**
     * Argument key for the page index. onCreateView calls getArguments() without a null check, so
     * the arguments must be set.
     */
    public static final String PAGE = "PAGE";
    /**
     * Optional argument key. When it is absent, getParcelable returns null and every statistic
     * shows "-".
     */
    public static final String STATISTIC = "STATISTIC";

    private TextView tonnageDay, deliveredEwCount, deliveredEwAddressCount;
    private TextView sDeliveringCompleted, sDeliveringCancelled, sDeliveringLeft, sDeliveringTotalCount,
            sPickingCompleted, sPickingCancelled, sPickingLeft, sPickingTotalCount, statisticCompletionPercentage;

    private TableLayout mTableLayout;
    private View dayLayout;

    /**
     * 0 means the day page. initStatistic branches on it to decide whether the "left" counts are
     * shown or hidden.
     */
    private int mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rating_page, container, false);

        mTableLayout = rootView.findViewById(R.id.table);
        dayLayout = rootView.findViewById(R.id.day_layout);

        deliveredEwCount = rootView.findViewById(R.id.delivered_ew_count);
        deliveredEwAddressCount = rootView.findViewById(R.id.delivered_ew_address_count);
        tonnageDay = rootView.findViewById(R.id.tonnage_day);

        statisticCompletionPercentage = rootView.findViewById(R.id.statistic_completion_percentage);

        sDeliveringCancelled = rootView.findViewById(R.id.statistic_delivering_cancelled);
        sDeliveringCompleted = rootView.findViewById(R.id.statistic_delivering_completed);
        sDeliveringLeft = rootView.findViewById(R.id.statistic_delivering_left);
        sDeliveringTotalCount = rootView.findViewById(R.id.statistic_delivering_total_count);

        sPickingCancelled = rootView.findViewById(R.id.statistic_picking_cancelled);
        sPickingCompleted = rootView.findViewById(R.id.statistic_picking_completed);
        sPickingLeft = rootView.findViewById(R.id.statistic_picking_left);
        sPickingTotalCount = rootView.findViewById(R.id.statistic_picking_total_count);

        // mPage has to be read before initStatistic runs, because that method branches on it.
        mPage = getArguments().getInt(PAGE);
        initStatistic(getArguments().getParcelable(STATISTIC));

        return rootView;
    }

    /**
     * Each field formats its string resource with the value as text, or with "-" when
     * taskStatistic is null. For example, a completion percentage of 75 is passed in as "75". A
     * later call overwrites the texts, but a row hidden on a non-day page stays GONE.
     */
    public void initStatistic(TaskStatistic taskStatistic) {
        statisticCompletionPercentage.setText(String.format(getString(R.string.statistic_completion_percentage), taskStatistic != null ? String.valueOf(taskStatistic.getCompletionPercentage()) : "-"));

        sDeliveringCancelled.setText(String.format(getString(R.string.statistic_delivering_cancelled), taskStatistic != null ? String.valueOf(taskStatistic.getDeliveringCancelled()) : "-"));
        sDeliveringCompleted.setText(String.format(getString(R.string.statistic_delivering_completed), taskStatistic != null ? String.valueOf(taskStatistic.getDeliveringCompleted()) : "-"));
        // Remaining deliveries only make sense for the day page. Every other page hides the row
        // instead of filling it.
        if (mPage == 0) {
            sDeliveringLeft.setText(String.format(getString(R.string.statistic_delivering_left), taskStatistic != null ? String.valueOf(taskStatistic.getDeliveringLeft()) : "-"));
        } else {
            sDeliveringLeft.setVisibility(View.GONE);
        }
        sDeliveringTotalCount.setText(String.format(getString(R.string.statistic_delivering_total_count), taskStatistic != null ? String.valueOf(taskStatistic.getDeliveringTotalCount()) : "-"));

        sPickingCancelled.setText(String.format(getString(R.string.statistic_picking_cancelled), taskStatistic != null ? String.valueOf(taskStatistic.getPickingCancelled()) : "-"));
        sPickingCompleted.setText(String.format(getString(R.string.statistic_picking_completed), taskStatistic != null ? String.valueOf(taskStatistic.getPickingCompleted()) : "-"));
        if (mPage == 0) {
            sPickingLeft.setText(String.format(getString(R.string.statistic_picking_left), taskStatistic != null ? String.valueOf(taskStatistic.getPickingLeft()) : "-"));
        } else {
            sPickingLeft.setVisibility(View.GONE);
        }
        sPickingTotalCount.setText(String.format(getString(R.string.statistic_picking_total_count), taskStatistic != null ? String.valueOf(taskStatistic.getPickingTotalCount()) : "-"));
    }

    /**
     * Only page 1 builds the table, and the rows are appended rather than replaced. Each call
     * therefore adds one header row and three value rows, and 0 or 1 is expected as page.
     */
    public void setContent(int page, Rating rating) {
        if (page == 1) {

            TableRow row = new TableRow(getContext());
            // Three header columns. Every following row has a label cell in column one and two
            // value cells.
            row.addView(getHeaderView(R.string.rating_name));
            row.addView(getHeaderView(R.string.rating_filia));
            row.addView(getHeaderView(R.string.rating_ukraine));
            mTableLayout.addView(row);

            row = new TableRow(getContext());
            // The label uses step 0. The two value cells use step 1, which adds one trailing
            // newline to each value.
            row.addView(getFieldView(getString(R.string.rating_ew_deviver_perc), 0));
            // Inside this branch page is always 1, so each ternary here and below picks the month
            // getter.
            row.addView(getFieldView(page == 0 ? rating.getRatingDayDivEWDeliverPerc() : rating.getRatingMonthDivEWDeliverMonthPerc(), 1));
            row.addView(getFieldView(page == 0 ? rating.getRatingDayEWDeliverPerc() : rating.getRatingMonthEWDeliverMonthPerc(), 1));
            mTableLayout.addView(row);

            row = new TableRow(getContext());
            row.addView(getFieldView(getString(R.string.rating_ew_address_perc), 0));
            row.addView(getFieldView(page == 0 ? rating.getRatingDayDivEWAddressPerc() : rating.getRatingMonthDivEWAddressMonthPerc(), 1));
            row.addView(getFieldView(page == 0 ? rating.getRatingDayEWAddressPerc() : rating.getRatingMonthEWAddressMonthPerc(), 1));
            mTableLayout.addView(row);

            row = new TableRow(getContext());
            row.addView(getFieldView(getString(R.string.rating_tonna_address), 0));
            row.addView(getFieldView(page == 0 ? rating.getRatingDayDivTonnaAddress() : rating.getRatingMonthDivTonnaAddress(), 1));
            row.addView(getFieldView(page == 0 ? rating.getRatingDayTonnaAddress() : rating.getRatingMonthTonnaAddress(), 1));
            mTableLayout.addView(row);

        }

        // This runs for any page: the day layout shows only on page 0 and is GONE otherwise.
        dayLayout.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a centered header cell from a string resource, with the cell_shape background and a
     * padding of 10 by 5 pixels.
     */
    private TextView getHeaderView(int header) {
        TextView textView = new TextView(getContext());
        textView.setText(header);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

    /**
     * Appends step newlines before setting the text. For example, "12.5" with step 1 becomes
     * "12.5\n", which makes the cell one line taller. The styling matches getHeaderView.
     */
    private TextView getFieldView(String text, int step) {
        TextView textView = new TextView(getContext());

        for (int i = 0; i < step; i++) text = text + "\n";

        textView.setText(text);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

}
