/*
 * Signs in, launches the route and waits for the sync, then drives the navigation drawer through
 * its RecyclerView rows, found by title with item. It checks the badge, leaves the request page
 * for the route before that page's delayed list load, confirms the route stays, and then reopens
 * the page to check the listed request's lines.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.mvp.route.main.RouteFragment;

/**
 * The shift's same-day redirection (the seed's service order on 20450000000005) comes with the sync: the drawer's
 * "EWs based on requests" item shows the count, and its page lists the request with the new recipient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class EwBasedRequestTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void listsTheSyncedRedirectionWithTheDrawerBadge() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);

        DrawerLayout drawer = AppHost.top().findViewById(R.id.drawer_layout);
        // Opening without animation means no animation has to be idled through before the rows are
        // laid out.
        drawer.openDrawer(GravityCompat.START, false);
        String title = app.getString(R.string.title_ew_based_request);
        // The row is looked up again on each check because the RecyclerView can rebind its
        // children; the badge counts only once its counter view is visible.
        AppHost.runUntil(() -> item(title) != null && item(title).findViewById(R.id.counter).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) item(title).findViewById(R.id.counter)).getText().toString());

        // the page left for the route before its list loads (half a second after it comes up): the route shows
        item(title).performClick();
        // idle runs what is due now without moving the clock, so the page's delayed list load is
        // still pending when the drawer reopens.
        shadowOf(Looper.getMainLooper()).idle();
        drawer.openDrawer(GravityCompat.START, false);
        String routeTitle = app.getString(R.string.title_my_route_in_menu);
        AppHost.runUntil(() -> item(routeTitle) != null);
        item(routeTitle).performClick();
        // One second passes after the route is picked, past the half-second delay, so any load
        // left queued by the exited page has fired before the fragment check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The container must still hold the route fragment after that delayed work has run.
        assertTrue(((RouteActivity) AppHost.top()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof RouteFragment);

        drawer.openDrawer(GravityCompat.START, false);
        AppHost.runUntil(() -> item(title) != null);
        item(title).performClick();
        String counterparty = app.getString(R.string.ew_request_counterparty, "Ткаченко Сергій Васильович");
        // Waits for the counterparty line, which shows only once the list has loaded. It then
        // takes one snapshot of all texts for the remaining checks, and shown.toString() prints
        // that snapshot if a check fails.
        AppHost.runUntil(() -> AppHost.texts(AppHost.top()).contains(counterparty));
        List<String> shown = AppHost.texts(AppHost.top());
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ew_based_ew_number, 1, "20450000000005")));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ew_request_address, "м. Київ, вул. Велика Васильківська, 100, кв. 40")));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ew_based_type, app.getString(R.string.title_same_day_redirecting))));
    }

    /** The drawer's row with this title. */
    private static View item(String title) {
        // Only rows currently attached as children are searched, so an unbound row gives null and
        // callers retry inside runUntil. assertNotNull fails the test if the top activity has no
        // drawer list.
        RecyclerView drawer = AppHost.top().findViewById(R.id.rv_navigation_drawer);
        assertNotNull(drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            TextView text = row.findViewById(R.id.rowText);
            // contentEquals compares against the CharSequence directly, so styled text matches
            // too.
            if (text != null && title.contentEquals(text.getText())) return row;
        }
        return null;
    }
}
