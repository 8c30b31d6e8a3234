/*
 * Builds the rows of a navigation drawer list for a RecyclerView. Adapter position 0 is a profile
 * header, and the entries in navigationList follow it, so the item row at position p shows entry p
 * - 1. The constructor fills the entries in a fixed order and adds the CALLS and MRRO_MPOS entries
 * only when asked. checkCallsItem and setMrroMposSetting can later add, remove or retitle those
 * two entries through references kept in fields. Tapping a row hands its NavigationDrawerType to
 * the NavigationDrawerInteraction callback. The setters only change stored data, which appears on
 * the next bind after the adapter is notified.
 */
package np.ua.awis_mobile.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * Menu entries in display order, without the header; the list index equals the adapter
     * position minus one.
     */
    private final List<NavigationDrawer> navigationList;
    /**
     * View type codes returned by getItemViewType and passed on to onCreateViewHolder and the
     * ViewHolder constructor to pick the layout and the views to look up.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Receives the type of the tapped entry.
     */
    private final NavigationDrawerInteraction mListener;
    private String mName;
    /**
     * References to the optional entries, null while an entry is absent, so that an entry can be
     * found again for removal or retitling.
     */
    private NavigationDrawer mMrroMposNd;
    private NavigationDrawer mCallsNd;
    private NavigationDrawer mProblemTaskNd;
    /**
     * Number shown on the EW_BASED_REQUEST row; zero or less hides the badge.
     */
    private int mRedirectionCounter = 0;

    /**
     * An mrroMposReportSetting of 0 leaves out the MRRO_MPOS entry. A value of 2 titles it
     * title_mrro_mpos_search, and any other nonzero value titles it title_mrro_search. With both
     * optional entries enabled, the list starts ROUTE, CALLS, MRRO_MPOS, SCANNER.
     */
    public NavigationDrawerAdapter(NavigationDrawerInteraction callBack, int mrroMposReportSetting, boolean showCallsMenuItem) {
        this.navigationList = new ArrayList<>();
        mListener = callBack;
        navigationList.add(new NavigationDrawer(NavigationDrawerType.ROUTE, R.drawable.tms_route, R.string.title_my_route_in_menu));
        if (showCallsMenuItem) {
            navigationList.add(mCallsNd = new NavigationDrawer(NavigationDrawerType.CALLS, R.drawable.ic_action_phone, R.string.title_navigation_calls));
        }
        if (mrroMposReportSetting != 0) {
            navigationList.add(mMrroMposNd = new NavigationDrawer(NavigationDrawerType.MRRO_MPOS, R.drawable.tms_ic_search,
                    mrroMposReportSetting == 2 ? R.string.title_mrro_mpos_search : R.string.title_mrro_search));
        }
        navigationList.add(new NavigationDrawer(NavigationDrawerType.SCANNER, R.drawable.tms_ic_search, R.string.title_scanner));

        navigationList.add(new NavigationDrawer(NavigationDrawerType.DAMAGE_FREIGHT, R.drawable.ic_action_reference_warehouse, R.string.title_damaged_freight));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.EW_BASED_REQUEST, R.drawable.tms_history, R.string.title_ew_based_request));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.CREATED_EW, R.drawable.tms_route, R.string.title_tms_created_ew));


        navigationList.add(new NavigationDrawer(NavigationDrawerType.COMPLETED, R.drawable.tms_done, R.string.title_done));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.CANCELED, R.drawable.tms_rubish, R.string.title_tray));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.TMS_HISTORY, R.drawable.tms_history, R.string.title_tms_history));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.SEARCH, R.drawable.tms_ic_search, R.string.title_search));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.MAP, R.drawable.tms_ic_map, R.string.title_map));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.CASH_REPORT, R.drawable.ic_money, R.string.title_cash_report));

        navigationList.add(new NavigationDrawer(NavigationDrawerType.CALCULATE_COST, R.drawable.ic_money, R.string.title_calculate_cost));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.CALCULATOR, R.drawable.tms_ic_calculator, R.string.title_calc));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.LMS, R.drawable.ic_action_reference_warehouse, R.string.title_lms));
        navigationList.add(new NavigationDrawer(NavigationDrawerType.REFERENCE_WAREHOUSE, R.drawable.ic_action_reference_warehouse, R.string.title_reference_warehouse));

    }

    /**
     * Only stored; the badge changes when the EW_BASED_REQUEST row is bound again.
     */
    public void setRedirectionCounter(int counter) {
        mRedirectionCounter = counter;
    }

    /**
     * Shown in the header on its next bind.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * When enabled and absent, adds the CALLS entry at index 1, directly after ROUTE; when
     * disabled, removes it. Repeating a call with the same flag changes nothing, because mCallsNd
     * records whether the entry is present.
     */
    public void checkCallsItem(boolean enable) {
        if (enable) {
            if (mCallsNd == null) {
                mCallsNd = new NavigationDrawer(NavigationDrawerType.CALLS, R.drawable.ic_action_phone, R.string.title_navigation_calls);
                navigationList.add(1, mCallsNd);
            }
        } else if (mCallsNd != null) {
            navigationList.remove(mCallsNd);
            mCallsNd = null;
        }
    }

    /**
     * Uses the same presence logic as checkCallsItem, but an existing entry is retitled rather
     * than recreated. A new entry goes in at index 1, so if CALLS is present the order becomes
     * ROUTE, MRRO_MPOS, CALLS, unlike the constructor order.
     */
    public void setMrroMposSetting(int value) {
        if (value == 0) {
            if (mMrroMposNd != null) {
                navigationList.remove(mMrroMposNd);
                mMrroMposNd = null;
            }
        } else {
            if (mMrroMposNd == null) {
                mMrroMposNd = new NavigationDrawer(NavigationDrawerType.MRRO_MPOS, R.drawable.tms_ic_search,
                        value == 2 ? R.string.title_mrro_mpos_search : R.string.title_mrro_search);
                navigationList.add(1, mMrroMposNd);
            } else
                mMrroMposNd.setTitle(value == 2 ? R.string.title_mrro_mpos_search : R.string.title_mrro_search);
        }
    }

    /**
     * i is a view type from getItemViewType, which returns only TYPE_HEADER or TYPE_ITEM, so the
     * final null return is not reached.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_navigation, viewGroup, false);
            return new ViewHolder(view,i);
        } else if (i == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_navigation_header, viewGroup, false);
            return new ViewHolder(view,i);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        if (getItemViewType(i) == TYPE_ITEM) {
            // position 0 is the header, so items are shifted by one
            final NavigationDrawer navigationItem = navigationList.get(i - 1);

            viewHolder.textView.setText(viewHolder.textView.getContext().getString(navigationItem.titleResId));
            viewHolder.imageView.setImageResource(navigationItem.iconResId);

            // The lambda captures this entry, and each bind replaces the listener of a recycled
            // holder.
            viewHolder.itemView.setOnClickListener(view -> mListener.openArticle(navigationItem.type));
            // Visibility is set in every branch because a recycled holder may still show a badge
            // from an earlier EW_BASED_REQUEST binding.
            if (navigationItem.type == NavigationDrawerType.EW_BASED_REQUEST) {
                if (mRedirectionCounter > 0) {
                    viewHolder.counter.setVisibility(View.VISIBLE);
                    viewHolder.counter.setText(String.valueOf(mRedirectionCounter));
                } else {
                    viewHolder.counter.setVisibility(View.GONE);
                }
            } else {
                viewHolder.counter.setVisibility(View.GONE);
            }
        } else if (getItemViewType(i) == TYPE_HEADER) {
            viewHolder.profile.setImageResource(R.drawable.ic_profile);
            viewHolder.name.setText(mName);
        }
    }


    @Override
    public int getItemCount() {

        // Adds one row for the header at position 0.
        return navigationList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Identifies a menu destination; this is the value passed to openArticle.
     */
    public enum NavigationDrawerType {

        ROUTE, MRRO_MPOS, SCANNER, SEARCH_DEBTOR, ROUTE_MAP, ROUTE_TABLE, COMPLETED, CREATED_EW, PAYMENT_CONFIRMATION, TMS_HISTORY,
        EW_BASED_REQUEST, CANCELED, PROBLEM_TASK, SEARCH, MAP, CASH_REPORT, CALCULATE_COST, CALCULATOR, REFERENCE_WAREHOUSE,
        LMS, RATING, DAMAGE_FREIGHT, CALLS

    }

    /**
     * Holds the views of either layout. Only the fields for its own view type are looked up and
     * the rest stay null, which is why binding checks the view type before touching them.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        TextView name;
        ImageView profile;
        TextView counter;
        View routeMapView;
        View routeTableView;
        View routeLayout;

        public ViewHolder(View itemView, int isItem) {
            super(itemView);

            if (isItem == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                counter = (TextView) itemView.findViewById(R.id.counter);
            } else {
                name = (TextView) itemView.findViewById(R.id.name);
                profile = (ImageView) itemView.findViewById(R.id.circleView);
            }
        }
    }

    public interface NavigationDrawerInteraction {
        void openArticle(NavigationDrawerType type);
    }

    /**
     * One menu entry: a destination type plus icon and title resource ids, which are turned into
     * an image and text when bound.
     */
    private class NavigationDrawer {
        NavigationDrawerType type;
        int iconResId;
        int titleResId;
        int counter;

        NavigationDrawer(NavigationDrawerType type, int iconResId, int titleResId) {
            this.type = type;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.counter = 0;
        }

        void setTitle(int title) {
            titleResId = title;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }
    }
}
