/*
 * Shows the side menu of an express-waybill screen and swaps the page shown in R.id.ew_container
 * when the user picks an item. newInstance stores the selected position and a full-tabs flag.
 * onCreateView picks the label array by that flag, and onViewCreated builds the list, dropping the
 * last label when the host's operation code is 1. onItemClick highlights the row, notifies the
 * host through OnMenuPositionChangedListener and replaces the page with the fragment chosen by
 * getMenuItem.
 */
package np.ua.awis_mobile.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.mvp.ew.OnMenuPositionChangedListener;
import np.ua.awis_mobile.util.ViewUtils;

public class EwMainFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_FULL_TABS = "arg_full_tabs";

    private String[] menuItems;
    private boolean mFullTabs = false;
    private ListView listViewMenu;
    private MenuArrayAdapter adapterMenu;

    private OnMenuPositionChangedListener mCallback;


    public static EwMainFragment newInstance(int position, boolean fullTabs) {
        EwMainFragment fragment = new EwMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_FULL_TABS, fullTabs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In full mode, positions 0–3 map to sender, recipient, payment and cargo. In short mode, 0–2
     * map to recipient, payment and cargo. Any other position falls back to sender, so position 3
     * in short mode gives the sender page.
     */
    public static Fragment getMenuItem(int position, boolean full) {
        if (full) {
            if (position == 0) {
                return EwSenderFragment.newInstance();
            } else if (position == 1) {
                return EwRecipientFragment.newInstance();
            } else if (position == 2) {
                return EwPaymentFragment.newInstance();
            } else if (position == 3) {
                return EwCargoInfoFragment.newInstance();
            }
        } else {
            if (position == 0) {
                return EwRecipientFragment.newInstance();
            } else if(position == 1) {
                return EwPaymentFragment.newInstance();
            } else if(position == 2) {
                return EwCargoInfoFragment.newInstance();
            }
        }
        return EwSenderFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the short label array is used.
        mFullTabs = (args != null) && args.getBoolean(ARG_FULL_TABS, false);
        View rootView = inflater.inflate(R.layout.fragment_ew_main, container, false);
        menuItems = rootView.getResources().getStringArray(mFullTabs ? R.array.ew_tabs_string_array_full : R.array.ew_tabs_string_array);
        return rootView;
    }

    public boolean isFullMenu() {
        // Depends on the host's current operation, not on the full-tabs argument, so it can
        // disagree with mFullTabs.
        return ((ExpressWaybillActivity)getActivity()).getCurrentOperation() != 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listViewMenu = (ListView) view.findViewById(R.id.listViewMenu);
        if (!isFullMenu()) {
            String[] menuItemsTmp;
            // Copies every label except the last one. For example, 5 labels give a 4-row menu.
            menuItemsTmp = new String[menuItems.length - 1];
            System.arraycopy(menuItems, 0, menuItemsTmp, 0, menuItems.length - 1);
            adapterMenu = new MenuArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, menuItemsTmp);
        } else {
            adapterMenu = new MenuArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, menuItems);
        }
        listViewMenu.setAdapter(adapterMenu);
        listViewMenu.setOnItemClickListener(this);
        // Starts at row 0 and is then replaced by ARG_POSITION, which getInt also reads as 0 when
        // the key is absent.
        adapterMenu.setSelectedItem(0);
        if (getArguments() != null) {
            adapterMenu.setSelectedItem(getArguments().getInt(ARG_POSITION));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnMenuPositionChangedListener. Otherwise the cast failure is
            // rethrown with a message naming the activity.
            mCallback = (OnMenuPositionChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMenuPositionChangedListener");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ViewUtils.hideKeyboard(listViewMenu, getActivity());

        // The selected row is stored before notifyDataSetChanged, so getView repaints the new
        // highlight.
        adapterMenu.setSelectedItem(position);
        adapterMenu.notifyDataSetChanged();
        // The host is told about the new position before the page is replaced. The page itself is
        // chosen with mFullTabs, not with the isFullMenu check used to build the rows.
        mCallback.onMenuChangedListener(position, false);
        fm.beginTransaction().replace(R.id.ew_container, getMenuItem(position, mFullTabs)).commit();
    }

    private class MenuArrayAdapter extends ArrayAdapter<String> {
        /**
         * A value of -1 means no row is highlighted until setSelectedItem is called.
         */
        int selectedItem = -1;
        String[] menuText;

        MenuArrayAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            menuText = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Recycled rows reuse the
            // TextView kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_em_menu, parent, false);
                holder.menuAdapterText = (TextView) convertView.findViewById(R.id.menu_row_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind because a recycled row keeps the colour of the
            // position it showed before.
            if (selectedItem == position) {
                holder.menuAdapterText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
            } else {
                holder.menuAdapterText.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
            holder.menuAdapterText.setText(menuText[position]);
            return convertView;
        }

        void setSelectedItem(int position) {
            selectedItem = position;
        }

        class ViewHolder {
            TextView menuAdapterText;
        }
    }

    /**
     * Visible rows are the list's children, indexed from the first visible position. With first
     * visible 3 and 5 children, positions 3–7 are on screen and position 5 is child 2. Positions
     * outside that range get a fresh row built by the adapter, which is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
