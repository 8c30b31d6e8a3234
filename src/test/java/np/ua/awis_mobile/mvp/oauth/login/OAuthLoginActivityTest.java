/*
 * Drives the OAuth login screen against the backend started before each test, then checks what
 * sign-in leaves behind: a non-empty session in SessionManager, a USER preference whose token
 * equals that session, the seeded courier's name, and the route screen as the next started
 * activity.
 */
package np.ua.awis_mobile.mvp.oauth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.network.SessionManager;
import np.ua.awis_mobile.network.model.new_vision.UserData;

/** Signing in against the backend replacement: OAuth in the web view, token, REST login, stored session and user. */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void signsInToAStoredSessionAndUser() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Activity login = AppHost.launch(new Intent(app, OAuthLoginActivity.class));
        // Login finishing marks the end of the sign-in flow, so the stored values are read only
        // after it.
        AppHost.runUntil(login::isFinishing);

        String session = new SessionManager(app.getSp()).getAwisSession();
        // USER holds the user as JSON; the empty default would make Gson return null and fail the
        // assertions below with a NullPointerException.
        UserData user = new Gson().fromJson(app.getSp().getString("USER", ""), UserData.class);
        assertFalse(session.isEmpty());
        assertEquals(session, user.getToken());
        assertEquals("Петренко Іван Миколайович", user.getUserName());
        assertEquals(RouteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
