/*
 * Supplies the five form steps to the pager at fixed positions 0 to 4 and reveals them gradually.
 * getCount returns a limit that starts at 1 or 2 and grows by one per addNewPage, up to 5. Every
 * fragment the pager creates or restores is recorded in a position map, so the typed getters reach
 * the live instances. The services fragment is built from the list given to
 * setAvailableServicesList, so that list must be set before position 4 is first created.
 */
package np.ua.awis_mobile.mvp.ew_create;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreateDescriptionFragment;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreatePaymentFragment;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreateSenderRecipientFragment;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreateServicesFragment;
import np.ua.awis_mobile.network.model.create_ew.AvailableServices;

public class EwCreatePagerAdapter extends FragmentPagerAdapter {

    /**
     * Number of steps; the titles and the getItem cases cover exactly positions 0 to 4.
     */
    private final int PAGE_LIMIT = 5;
    private final String[] mTitles;
    /**
     * Filled by getItem and instantiateItem; the typed getters return null for positions that have
     * not been created yet.
     */
    private final Map<Integer, Fragment> mPositionToFragmentMap;

    private ArrayList<AvailableServices> mAvailableServicesList;

    private int mCurrentPageLimit;

    EwCreatePagerAdapter(FragmentManager fm, Resources resources, boolean needSkipSender) {
        super(fm);
        mTitles = new String[PAGE_LIMIT];
        mPositionToFragmentMap = new HashMap<>();

        mTitles[0] = resources.getString(R.string.ewc_title_sender);
        mTitles[1] = resources.getString(R.string.ewc_title_recipient);
        mTitles[2] = resources.getString(R.string.ewc_title_description);
        mTitles[3] = resources.getString(R.string.ewc_title_payment);
        mTitles[4] = resources.getString(R.string.ewc_title_services);

        // Skipping the sender reveals both the sender and recipient pages from the start, so the
        // pager can open directly on position 1.
        mCurrentPageLimit = needSkipSender ? 2 : 1;
    }

    /**
     * Capped at PAGE_LIMIT; notifyDataSetChanged lets the pager and its tabs pick up the new
     * count.
     */
    void addNewPage() {
        if (mCurrentPageLimit < PAGE_LIMIT) {
            mCurrentPageLimit++;
            notifyDataSetChanged();
        }
    }

    void setAvailableServicesList(ArrayList<AvailableServices> availableServicesList) {
        mAvailableServicesList = availableServicesList;
    }

    EwCreateSenderRecipientFragment getEwCreateSenderFragment() {
        return (EwCreateSenderRecipientFragment) mPositionToFragmentMap.get(0);
    }

    EwCreateSenderRecipientFragment getEwCreateRecipientFragment() {
        return (EwCreateSenderRecipientFragment) mPositionToFragmentMap.get(1);
    }

    EwCreateDescriptionFragment getEwCreateDescriptionFragment() {
        return (EwCreateDescriptionFragment) mPositionToFragmentMap.get(2);
    }

    EwCreatePaymentFragment getEwCreatePaymentFragment() {
        return (EwCreatePaymentFragment) mPositionToFragmentMap.get(3);
    }

    EwCreateServicesFragment getEwCreateServicesFragment() {
        return (EwCreateServicesFragment) mPositionToFragmentMap.get(4);
    }

    /**
     * Returns the cached fragment for a position if there is one, otherwise builds that step and
     * caches it; position 4 uses whatever services list is set at that moment.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mPositionToFragmentMap.get(position);

        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = EwCreateSenderRecipientFragment.createFragment(true);
                    break;

                case 1:
                    fragment = EwCreateSenderRecipientFragment.createFragment(false);
                    break;

                case 2:
                    fragment = EwCreateDescriptionFragment.createFragment();
                    break;

                case 3:
                    fragment = EwCreatePaymentFragment.createFragment();
                    break;

                case 4:
                    fragment = EwCreateServicesFragment.createFragment(mAvailableServicesList);
                    break;
            }
            mPositionToFragmentMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager may hand back a restored fragment without calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Overwrites the map entry with the fragment the pager actually attached, so the getters
        // return it even after restoration.
        mPositionToFragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mCurrentPageLimit;
    }
}
