package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/**
 * The route's map (J21) with the coarse location permission alone: the tasks button tapped before the map is ready draws
 * nothing; the location updates stop when the map leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class MapsWithCoarseLocationTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void mapWithCoarseLocationOnly() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        // the courier allowed the approximate location only (the route's start asks for both)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RouteActivity route = (RouteActivity) AppHost.top();
        LocationManager locationManager = (LocationManager) route.getSystemService(Context.LOCATION_SERVICE);

        // the toolbar's tasks button, tapped before the map is ready, draws nothing
        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.MAP);
        while (maps(route) == null || !maps(route).isResumed()) shadowOf(Looper.getMainLooper()).runOneTask();
        MapsFragment maps = maps(route);
        AutoCompleteTextView search = maps.requireView().findViewById(R.id.map_edit_search);
        assertNull(search.getAdapter());
        ((Toolbar) maps.requireView().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_show_tasks_on_map, 0);

        // ready: the location updates that the coarse permission allows stop when the map leaves the screen
        AppHost.runUntil(() -> search.getAdapter() != null);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.ROUTE);
        AppHost.runUntil(() -> !maps.isResumed());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    private static MapsFragment maps(RouteActivity route) {
        return (MapsFragment) route.getSupportFragmentManager().findFragmentByTag(MapsFragment.class.getSimpleName());
    }
}
