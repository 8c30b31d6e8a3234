package np.ua.awis_mobile.mvp.cash_stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.CompletedTask;

/**
 * Cash report: the completed tasks of the shift, as closing stored them, summed by kind.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Test
    public void cashReportSumsTheCashTasksClosedInTheShift() throws Exception {
        DataBaseRepository db = new DataBaseRepository(RuntimeEnvironment.getApplication());
        db.saveCompletedTask(new CompletedTask("t1", "20450000000001", 120.4f, 15.3f, 50.25f, 0f, false));
        db.saveCompletedTask(new CompletedTask("t2", "20450000000002", 80f, 0f, 0f, 300f, false));
        // paid by card: not cash in hand
        db.saveCompletedTask(new CompletedTask("t3", "20450000000003", 999f, 0f, 0f, 0f, true));

        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        TextView all = activity.findViewById(R.id.all);
        String expected = activity.getString(R.string.title_UAH, "566.25");
        for (int i = 0; i < 100 && !expected.equals(all.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(expected, all.getText().toString());
        assertEquals(activity.getString(R.string.for_services_UAH, "216"),
                ((TextView) activity.findViewById(R.id.services)).getText().toString());
        assertEquals(activity.getString(R.string.money_transfer_UAH, "50.25"),
                ((TextView) activity.findViewById(R.id.money_transfer)).getText().toString());
        assertEquals(activity.getString(R.string.control_payment_UAH, "300"),
                ((TextView) activity.findViewById(R.id.control_payment)).getText().toString());
    }
}
