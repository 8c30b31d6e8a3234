package np.ua.awis_mobile.mvp.route.main;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;

/** The route of a signed-in courier after the shift sync: the server's shift tasks, grouped by address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class RouteActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void showsTheShiftTasksByGroupAfterTheSync() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        // the shift's eight tasks: one cancelled by its same-day redirection order, the others to plan, one group an address (two at Велика Васильківська 100, two pick-ups at Саксаганського 5)
        String route = String.join("\n", app.getString(R.string.need_to_plan), app.getString(R.string.one_in, 5, 7),
                app.getString(R.string.title_delivery_list), app.getString(R.string.one_in, 4, 5),
                "м. Київ, вул. Велика Васильківська 100", app.getString(R.string.shackles_decimal, 2), "м. Київ, вул. Хрещатик 22", "м. Київ, вул. Хрещатик 24", "м. Київ, шосе Пирогівський шлях 135",
                app.getString(R.string.title_picking_list), app.getString(R.string.one_in, 1, 2),
                "м. Київ, вул. Саксаганського 5", app.getString(R.string.shackles_decimal, 2),
                app.getString(R.string.route), app.getString(R.string.one_in, 0, 0));
        AppHost.runUntil(() -> AppHost.synced()
                && String.join("\n", AppHost.texts(AppHost.top())).replaceAll("\n\\d\\d:\\d\\d", "").contains(route));
    }
}
