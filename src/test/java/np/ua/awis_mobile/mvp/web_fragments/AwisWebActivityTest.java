/*
 * Opens the EW search web activity the way an app screen would and inspects what its WebView
 * loaded. A plain AppCompatActivity calls AwisWebActivity.searchEw, and the intent it starts is
 * taken from its shadow and used to build the real activity. After CourierSession.idle the test
 * reads the WebView's last URL, its extra headers and the cookie stored for the host.
 */
package np.ua.awis_mobile.mvp.web_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;

/** EW search web form: the web app is loaded with the courier's session cookie and headers. */
@RunWith(RobolectricTestRunner.class)
public class AwisWebActivityTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void searchEwLoadsWebAppWithSession() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AwisWebActivity.searchEw(host);
        // Robolectric records the started intent instead of launching it, so the activity is built
        // by hand from that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AwisWebActivity activity = Robolectric.buildActivity(AwisWebActivity.class, intent).setup().get();
        // Lets queued work finish, so the page load and the cookie write have happened before they
        // are inspected.
        CourierSession.idle();

        // The WebView is taken as the container's first child.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.web_view_container)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://api.carrier.example/nwp/clients/extjs/index.php", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        // The session token is expected both as a custom header and, below, inside the cookie,
        // while Authorization carries its own bearer value.
        assertEquals(CourierSession.SESSION, headers.get("X-Awis-Session-Token"));
        assertEquals("Bearer courier-access-0001", headers.get("Authorization"));
        String cookie = CookieManager.getInstance().getCookie("https://api.carrier.example/");
        // The cookie string serves as the failure message, so a miss shows what was actually
        // stored.
        assertTrue(cookie, cookie.contains("AwisAccessToken=" + CourierSession.SESSION));
    }
}
