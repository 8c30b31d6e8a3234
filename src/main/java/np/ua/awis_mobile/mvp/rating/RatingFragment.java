/*
 * Hosts a two-tab pager of RatingPageFragment pages and routes presenter results into them.
 * onViewCreated starts three independent loads: ratings, day statistics and month statistics. Each
 * result comes back through a RatingView callback and goes to the page stored in fragmentsMap at
 * the matching position, 0 for day and 1 for month. A page that is not yet added is skipped, so
 * this class does not resend that result to it later. setupFragmentComponent has to build the
 * injector before the presenter can be created or injected.
 */
package np.ua.awis_mobile.mvp.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.HashMap;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.network.model.document.tms.TaskStatistic;
import np.ua.awis_mobile.storage.model.Rating;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;

public class RatingFragment extends BaseViewStateMvpFragment<RatingView, RatingPresenter> implements RatingView, OnLinkedViewInteraction {

    /**
     * The order here fixes the page positions: index 0 is the day tab and index 1 the month tab,
     * matching the fixed keys 0 and 1 used by onDayStatisticsLoad and onMonthStatisticsLoad.
     */
    private final int[] tabTitles = {R.string.by_day, R.string.by_month};
    private final int PAGE_COUNT = tabTitles.length;
    /**
     * Keyed by pager position. It is filled in instantiateItem, so a page the adapter restores from
     * saved state without calling getItem is also present and gets updates.
     */
    private final Map<Integer, RatingPageFragment> fragmentsMap = new HashMap<>();

    private TextView nameText;

    /**
     * Built in setupFragmentComponent; createPresenter and injectPresenter dereference it, so it
     * must be set before either runs.
     */
    private EventsComponent injector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fragmentsMap, the injector and the presenter across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rating, container, false);

        nameText = rootView.findViewById(R.id.name);

        ViewPager mViewPager = rootView.findViewById(R.id.viewpager_stats);

        // With only two pages, this limit keeps both pages created and added whichever tab is
        // selected, so both stay reachable through fragmentsMap for updates.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Only PAGE is put in the arguments, so the page's initStatistic in onCreateView
                // gets no STATISTIC value and shows "-" until a load callback arrives.
                RatingPageFragment fragment = new RatingPageFragment();

                Bundle args = new Bundle();
                args.putInt(RatingPageFragment.PAGE, position);
                fragment.setArguments(args);
                fragmentsMap.put(position, fragment);

                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The cast assumes every page this adapter produces is a RatingPageFragment.
                RatingPageFragment fragment = (RatingPageFragment) super.instantiateItem(container, position);
                fragmentsMap.put(position, fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Needs the fragment to be attached, because getActivity() is dereferenced
                // directly.
                return getActivity().getResources().getString(tabTitles[position]);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });

        TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs_stats);
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These run each time the view is created, and the three results can arrive in any order.
        // Each callback only touches the page it targets.
        getPresenter().loadRatings((Application) getActivity().getApplication());
        getPresenter().loadStatistic(true);
        getPresenter().loadStatistic(false);

        nameText.setText(getPresenter().getUserName((Application) getActivity().getApplication()));
    }

    @Override
    public void onNewViewStateInstance() {}

    @Override
    public void updateExchangeStatus(int what) {}

    @Override
    public void updateView() {}

    @Override
    public void onContentLoad() {
        // Every known page gets the same first Rating. setContent builds the table only on page 1
        // and toggles the day layout on both, so page 0 only gets a visibility change.
        for (int page : fragmentsMap.keySet()) {
            RatingPageFragment fragment = fragmentsMap.get(page);
            if (fragment != null && fragment.isAdded()) {
                Rating ratingInstance = getPresenter().getRatingInstance();

                if (ratingInstance != null) {
                    fragment.setContent(page, ratingInstance);
                }
            }
        }
    }

    @Override
    public void onDayStatisticsLoad(TaskStatistic taskStatistic) {
        // Position 0 is the day tab, as set by tabTitles.
        RatingPageFragment fragment = fragmentsMap.get(0);

        if (fragment != null && fragment.isAdded()) {
            fragment.initStatistic(taskStatistic);
        }
    }

    @Override
    public void onMonthStatisticsLoad(TaskStatistic taskStatistic) {
        // Position 1 is the month tab.
        RatingPageFragment fragment = fragmentsMap.get(1);

        if (fragment != null && fragment.isAdded()) {
            fragment.initStatistic(taskStatistic);
        }
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        // Built from the shared AppComponent with a new DbModule each time this fragment sets up
        // its component.
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(new DbModule())
                .build();
    }

    @Override
    protected void injectPresenter(RatingPresenter presenter) {
        injector.inject(presenter);
    }

    @Override
    public RatingPresenter createPresenter() {
        // The presenter is injected here as soon as it is created. injectPresenter performs the
        // same injection when the base class calls it.
        RatingPresenter presenter = new RatingPresenter();

        injector.inject(presenter);

        return presenter;
    }

    @Override
    public ViewState createViewState() {
        return new CommonViewState();
    }
}
