/*
 * Shows the express-waybill pages as tabs in the single-pane layout, with a scrollable TabLayout
 * bound to a ViewPager. newInstance puts the start position, a full-tabs flag and an operation
 * code into the arguments bundle, and onCreate reads them back. onViewCreated then builds the
 * inner adapter, selects the start page and picks the background from the operation code. Tab
 * titles come from one of two string arrays, chosen by the full-tabs flag, and the page count
 * depends on the host activity's current operation.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;

public class EwMainOnePaneFragment extends Fragment {

    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_FULL_TABS = "arg_full_tabs";
    private static final String ARG_CURRENT_OPERATIONS = "arg_current_operations";

    private int mPosition;
    private boolean mFullTabs;
    private int mCurrentOperations;

    public static EwMainOnePaneFragment newInstance(int position, int currentOperations, boolean fullTabs) {
        EwMainOnePaneFragment eF = new EwMainOnePaneFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putBoolean(ARG_FULL_TABS, fullTabs);
        eF.setArguments(b);
        // The setter also stores the operation code in the arguments bundle, so onCreate
        // restores it together with position and the full-tabs flag.
        eF.setCurrentOperations(currentOperations);
        return eF;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            mFullTabs = getArguments().getBoolean(ARG_FULL_TABS, false);
            // If the key is absent, the field's present value is used instead, so a value set
            // earlier through setCurrentOperations is kept.
            mCurrentOperations = getArguments().getInt(ARG_CURRENT_OPERATIONS, mCurrentOperations);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new EwTabsAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(mPosition);
        // Makes the pager and its tabs read getCount and the page titles again from the adapter
        // that was just set.
        viewPager.getAdapter().notifyDataSetChanged();
        // Operation code 0 gets the light gray background; every other code gets white.
        if (mCurrentOperations == 0)
            viewPager.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_light));
        else
            viewPager.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ew_for_onepane, container, false);
        return view;
    }

    private class EwTabsAdapter extends FragmentStatePagerAdapter {

        private String[] menuItems;
        /**
         * Read when the adapter is built in onViewCreated, while the fragment is attached and
         * getResources can return a value.
         */
        private Resources res = getResources();

        EwTabsAdapter(FragmentManager fm) {
            super(fm);
            menuItems = mFullTabs
                    ? res.getStringArray(R.array.ew_tabs_string_array_full)
                    : res.getStringArray(R.array.ew_tabs_string_array);
        }

        @Override
        public Fragment getItem(int position) {
            return EwMainFragment.getMenuItem(position, mFullTabs);
        }

        @Override
        public int getCount() {
            // When the host's operation is 1, the last title is dropped: with five titles only
            // four pages are shown, at positions 0 to 3.
            return (isFullMenu()) ? menuItems.length : menuItems.length - 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuItems[position];
        }
    }

    /**
     * Can be called before or after onCreate; the value is also written into the arguments bundle,
     * if there is one, so a recreated fragment reads it back in onCreate.
     */
    public void setCurrentOperations(int currentOperations) {
        mCurrentOperations = currentOperations;
        if (getArguments() != null)
            getArguments().putInt(ARG_CURRENT_OPERATIONS, currentOperations);
    }

    public boolean isFullMenu() {
        // Returns true for every operation except 1; the cast requires the host to be an
        // ExpressWaybillActivity, otherwise it throws ClassCastException.
        return (((ExpressWaybillActivity) getActivity()).getCurrentOperation() != 1);
    }
}
