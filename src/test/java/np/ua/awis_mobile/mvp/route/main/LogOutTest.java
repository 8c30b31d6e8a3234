/*
 * Starts a courier session, stores a printer MAC address and builds the route screen. It then
 * picks Exit from the toolbar menu and checks that the session, the in-memory user, the USER
 * preference and the saved MAC are gone, and that the OAuth login screen starts next.
 */
package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginActivity;

/** Log out from the route screen's menu: session, user and saved device data cleared, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void exitClearsSessionAndOpensLogin() throws Exception {
        Application app = CourierSession.app();
        // Saved before the exit, so its absence afterwards shows that logout removed device data,
        // not that it was never there.
        app.getSp().edit().putString("_mrro_mac_address_", "00:11:22:33:44:55").commit();
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        CourierSession.idle();
        // Drops activities started while the route screen was set up, so getNextStartedActivity
        // below returns the one the exit starts.
        shadowOf(app).clearNextStartedActivities();

        ((Toolbar) activity.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_action_exit, 0);
        CourierSession.idle();

        assertTrue(app.getSessionManager().isSessionEmpty());
        assertNull(app.getUser_2());
        assertFalse(app.getSp().contains("USER"));
        assertFalse(app.getSp().contains("_mrro_mac_address_"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OAuthLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
