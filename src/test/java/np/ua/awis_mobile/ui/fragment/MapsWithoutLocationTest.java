/*
 * Disables every location provider, grants no location permission, opens the route's map from the
 * drawer, and checks that it still comes up. The map counts as open when PlayServicesMaps has
 * recorded a map for the activity and the address search field has an adapter. The toolbar's tasks
 * item is never pressed, and no marker at all is expected.
 */
package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.PlayServicesMaps;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/** The route's map (J21) with location not allowed and no location provider on: the map and its address search still open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class MapsWithoutLocationTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void mapOpensWithLocationOff() throws Exception {
        // Only signedIn and launchRoute are called; no permission is granted here.
        AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        RouteActivity route = (RouteActivity) AppHost.top();
        LocationManager locationManager = (LocationManager) route.getSystemService(Context.LOCATION_SERVICE);
        // Each provider that getAllProviders reports is switched off through the shadow, so no
        // provider can supply a location.
        for (String provider : locationManager.getAllProviders()) shadowOf(locationManager).setProviderEnabled(provider, false);

        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.MAP);
        // Both conditions together mark the screen as opened: a map has been created and the
        // search field has been given its adapter.
        AppHost.runUntil(() -> !PlayServicesMaps.mapsOf(route).isEmpty()
                && ((AutoCompleteTextView) route.findViewById(R.id.map_edit_search)).getAdapter() != null);
        // Zero markers: nothing was drawn for tasks or for a location.
        assertEquals(0, PlayServicesMaps.mapsOf(route).get(0).markers.size());
    }
}
