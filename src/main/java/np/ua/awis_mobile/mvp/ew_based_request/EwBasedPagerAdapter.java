/*
 * Serves a two-page pager of EwBasedPageFragment instances: page 0 for derived waybills and page 1
 * for requests. It keeps a reference to each live page so EwBasedFragment can push loaded lists
 * into them through the getters.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import np.ua.awis_mobile.R;

public class EwBasedPagerAdapter extends FragmentPagerAdapter {
    private Resources mRes;
    private EwBasedPageFragment mBasedFragment;
    private EwBasedPageFragment mRequestFragment;

    EwBasedPagerAdapter(FragmentManager fm, Resources res) {
        super(fm);
        mRes = res;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem runs only when the pager creates a page. The getters return null until
        // instantiateItem has run for the page and return the live instance afterwards.
        if (position == 0) {
            mBasedFragment = new EwBasedPageFragment();
            return mBasedFragment;
        }
        mRequestFragment = new EwBasedPageFragment();
        return mRequestFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the FragmentManager already holds for this position,
        // such as after recreation. It calls getItem only if none exists, so the fields are
        // refreshed here to point at the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            mBasedFragment = (EwBasedPageFragment) fragment;
        } else {
            mRequestFragment = (EwBasedPageFragment) fragment;
        }
        return fragment;
    }

    public EwBasedPageFragment getBasedFragment() {
        return mBasedFragment;
    }

    public EwBasedPageFragment getRequestFragment() {
        return mRequestFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
       // Any position other than 0 gets the request title, matching getItem.
       return mRes.getString(position == 0 ? R.string.ew_based : R.string.ew_request);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
