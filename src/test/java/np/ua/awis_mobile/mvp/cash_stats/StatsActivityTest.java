/*
 * Saves three completed tasks straight into the database inside a courier session, builds the cash
 * report activity, waits for its total to be filled in, and then checks the two totals.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.CompletedTask;

/** Cash report: totals of the completed cash tasks in the DB; card-paid tasks are left out. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void sumsCompletedCashTasks() throws Exception {
        DataBaseRepository db = new DataBaseRepository(CourierSession.app());
        db.saveCompletedTask(new CompletedTask("t1", "20450000000001", 120.4f, 15.3f, 50.25f, 0f, false));
        db.saveCompletedTask(new CompletedTask("t2", "20450000000002", 100f, 0f, 0f, 30f, false));
        // t3, with its large 999 sum and the last flag set, must not show up in either total.
        db.saveCompletedTask(new CompletedTask("t3", "20450000000003", 999f, 0f, 0f, 0f, true));

        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        TextView all = activity.findViewById(R.id.all);
        // The totals are filled in asynchronously, so the test waits for non-empty text instead of
        // reading the view right after setup.
        CourierSession.await(() -> all.getText().length() > 0);

        // The expected strings go through the same format resources, so the check is on the
        // numbers, not on the wording.
        assertEquals(activity.getString(R.string.title_UAH, "316.25"), all.getText().toString());
        assertEquals(activity.getString(R.string.for_services_UAH, "236"), ((TextView) activity.findViewById(R.id.services)).getText().toString());
    }
}
