/*
 * Signs in through AppHost, grants both location permissions, opens the route, and waits for the
 * sync before opening the map from the drawer. It reads the route's groups and task-3's group
 * address from DataBaseRepository, so the expected markers come from the same data the map draws.
 * The map is reached through PlayServicesMaps.mapsOf. After its info-window listener is set, the
 * toolbar's tasks item is pressed and the test waits for one marker per group. Clicking the info
 * window of task-3's marker has to open DetailToAddressActivity, showing one name and not another.
 */
package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.PlayServicesMaps;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressActivity;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/** The route's map (J21): the groups' addresses as markers; a marker's info window opens its group's address screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class MapsFragmentTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void markerOpensItsGroupsAddressScreen() throws Exception {
        Application app = AppHost.signedIn();
        // The permissions are granted before launchRoute, so the route starts with location
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.launchRoute();
        // The database reads below need the synced data, so nothing is read before synced holds.
        AppHost.runUntil(AppHost::synced);
        RouteActivity route = (RouteActivity) AppHost.top();
        DataBaseRepository db = new DataBaseRepository(app);
        // Selects the groups whose groupSequence is not -1; their count is the number of markers
        // awaited below.
        HashSet<TaskGroup> groups = db.getGroupsBySelection("groupSequence<>-1");
        // Goes from the task to its group to the address, whose text ends the title of the marker
        // searched for below.
        String address = db.getGroupByID(db.getTaskByIdWithoutException("task-3").getGroupId()).getAddress();

        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.MAP);
        // values records what was set on the map; the OnInfoWindowClickListener key means the
        // handler the later click relies on is in place.
        AppHost.runUntil(() -> !PlayServicesMaps.mapsOf(route).isEmpty() && PlayServicesMaps.mapsOf(route).get(0).values.containsKey("OnInfoWindowClickListener"));
        PlayServicesMaps.GoogleMapStandIn map = PlayServicesMaps.mapsOf(route).get(0);
        Toolbar toolbar = route.getSupportFragmentManager().findFragmentByTag(MapsFragment.class.getSimpleName()).requireView().findViewById(R.id.toolbar_title);
        // performIdentifierAction runs the tasks item as a tap would, and that is what draws the
        // markers.
        toolbar.getMenu().performIdentifierAction(R.id.menu_show_tasks_on_map, 0);
        // groups is a HashSet, so each group is counted once.
        AppHost.runUntil(() -> map.markers.size() == groups.size());

        // The marker is matched on the end of its title; get() throws if no title ends with the
        // address.
        PlayServicesMaps.MarkerStandIn marker = map.markers.stream().filter(m -> m.title().endsWith(address)).findFirst().get();
        assertEquals(new LatLng(50.439, 30.512), marker.position());
        // clickInfoWindow invokes the listener awaited above for this marker.
        map.clickInfoWindow(marker);
        AppHost.runUntil(() -> AppHost.top() instanceof DetailToAddressActivity);
        // The screen's texts arrive asynchronously, so the expected name is awaited first; the
        // absence check on its own would also pass on an empty screen.
        AppHost.runUntil(() -> AppHost.texts(AppHost.top()).contains("Литвиненко Оксана"));
        assertTrue(AppHost.texts(AppHost.top()).toString(), !AppHost.texts(AppHost.top()).contains("Коваленко Олена Петрівна"));
    }
}
