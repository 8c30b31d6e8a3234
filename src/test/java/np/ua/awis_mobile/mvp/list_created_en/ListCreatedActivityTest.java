/*
 * Posts one waybill to the session's backend and opens the list of today's waybills. It waits for
 * the single row, presses that row's new-request button and waits for the activity to finish. It
 * then reads today's waybills back to see that one now carries a request-for-transportation
 * number.
 */
package np.ua.awis_mobile.mvp.list_created_en;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;

/** EWs created today: the list comes from the server and "new request" makes a request for transportation from one. */
@RunWith(RobolectricTestRunner.class)
public class ListCreatedActivityTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void createsRequestFromTodaysEw() throws Exception {
        // Only the sender and recipient phones, with empty cargo information, are sent.
        CourierSession.post("Documents/ExpressWaybill",
                "{\"Sender\":{\"Phone\":\"380441234567\"},\"Recipient\":{\"Phone\":\"380661112233\"},\"CargoInformation\":{}}");

        ListCreatedActivity activity = Robolectric.buildActivity(ListCreatedActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Exactly one row is expected, so a waybill left over from another test would stall this
        // wait.
        CourierSession.await(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.addEwToNewRfT).performClick();
        // The activity finishing is the signal awaited; the backend is read only after it.
        CourierSession.await(activity::isFinishing);

        String created = CourierSession.get("Documents/ExpressWaybill/CreateInCurrentDay");
        // (?s) lets .* cross line breaks, and the number must be a non-empty quoted string.
        assertTrue(created, created.matches("(?s).*\"DocumentRequestForTransportationNumber\":\"[^\"]+\".*"));
    }
}
