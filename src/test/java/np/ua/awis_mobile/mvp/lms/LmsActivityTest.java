package np.ua.awis_mobile.mvp.lms;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/** The drawer's learning page: the learning site signs the courier in with the OAuth token of the sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class LmsActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void learningPageOpensWithTheCourierToken() throws Exception {
        AppHost.launchRoute();
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && AppHost.synced());

        ((RouteActivity) AppHost.top()).openArticle(NavigationDrawerAdapter.NavigationDrawerType.LMS);
        // the login page redirects to the courses only for the token the OAuth sign-in issued
        AppHost.runUntil(() -> AppHost.top() instanceof LmsActivity
                && String.valueOf(shadowOf((WebView) AppHost.top().findViewById(R.id.webView)).getLastLoadedUrl()).contains("/mc/index.php/courses?"));
    }
}
