/*
 * Starts the backend and signs in, launches the route and opens the intro from the toolbar menu.
 * It then steps the pager from page 1 to the last, letting main-thread work run after each step
 * and checking the close button's visibility. Finally it presses close and waits for the route to
 * come back on top.
 */
package np.ua.awis_mobile.mvp.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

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

/** "What's new" (J2), opened from the route's menu: paged through to its last page, which closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class IntroActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void pagesThroughToTheEnd() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_innovations, 0);
        AppHost.runUntil(() -> AppHost.top() instanceof IntroActivity);

        IntroActivity intro = (IntroActivity) AppHost.top();
        ViewPager pager = intro.findViewById(R.id.pager);
        String[] titles = app.getResources().getStringArray(R.array.intro_titles);
        // The last index comes from the adapter, so the loop follows however many pages there are;
        // a one-page adapter gives 0, and the loop never runs.
        int last = pager.getAdapter().getCount() - 1;
        // Starts at 1 because the pager opens on page 0. With four pages it visits 1, 2 and 3, and
        // only page 3 expects the button to be visible.
        for (int page = 1; page <= last; page++) {
            pager.setCurrentItem(page, false);
            // A condition that is already true is used here just to let pending main-thread work
            // run before the visibility check.
            AppHost.runUntil(() -> true);
            // the close button only on the last page
            assertEquals(page == last ? View.VISIBLE : View.GONE, intro.findViewById(R.id.btn_close).getVisibility());
        }
        // The titles array is indexed by page, so the last page's title must be on screen.
        assertTrue(AppHost.texts(intro).contains(titles[last]));
        intro.findViewById(R.id.btn_close).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);
    }
}
