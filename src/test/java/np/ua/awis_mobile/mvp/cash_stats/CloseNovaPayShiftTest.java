/*
 * Starts the local backend before each test and stops it after. The test launches the route and
 * waits for the first sync, then opens the cash report through the route's drawer entry. It
 * presses close shift and checks both the URL the web view loaded and that the backend answers
 * that URL with 200.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.frame.NovaPayFrameActivity;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/** A NovaPay courier closes the NovaPay shift from the cash report: the backend's shift-close page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CloseNovaPayShiftTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void closeShiftOpensTheNovaPayPage() throws Exception {
        AppHost.launchRoute();
        // Waits for the route to be on top and the sync to finish before the drawer entry is
        // opened.
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && AppHost.synced());

        ((RouteActivity) AppHost.top()).openArticle(NavigationDrawerAdapter.NavigationDrawerType.CASH_REPORT);
        AppHost.runUntil(() -> AppHost.top() instanceof StatsActivity);
        AppHost.top().findViewById(R.id.btn_close_shift).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof NovaPayFrameActivity);

        // The web view's shadow records the last URL it was asked to load instead of rendering it,
        // so the URL is fetched directly to see that the backend serves it.
        String url = shadowOf((WebView) AppHost.top().findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://api.courier.example/novapay/frame?login=courier", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
