package np.ua.awis_mobile.mvp.tms_history;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;

/** The shift change history, opened as the sync notification opens it, lists the changes the sync recorded. */
@RunWith(RobolectricTestRunner.class)
public class TmsHistoryTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(0);
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        RouteTestHost.stop();
    }

    @Test
    public void listsSyncedShiftChanges() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra(RouteActivity.SHOW_HISTORY, true);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        RouteTestHost.waitFor(() -> history(activity) != null && history(activity).getView() != null
                && ((RecyclerView) history(activity).requireView().findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) history(activity).requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    private static Fragment history(RouteActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TmsHistoryFragment) return f;
        }
        return null;
    }
}
