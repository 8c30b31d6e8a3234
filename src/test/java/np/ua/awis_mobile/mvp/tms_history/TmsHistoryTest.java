/*
 * Checks that changes arriving in a repeated sync are recorded as shift history and shown by the
 * history fragment. setUp starts the route test backend and runs one sync as the baseline. The
 * test then edits the backend's in-memory db, removes the stored last-update time, syncs again and
 * polls the history content provider until both expected change fragments appear. It finally opens
 * RouteActivity with the show-history extra and waits for the history fragment's list to hold at
 * least one row.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

/**
 * The shift change history, opened as the sync notification opens it, lists the changes the sync recorded (a task's new
 * address and a cost's payment confirmation among them; the app keeps its first history store in a static, so one test).
 */
@RunWith(RobolectricTestRunner.class)
public class TmsHistoryTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(0);
        // The baseline sync stores the original shift, so the later edits show up as changes.
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        RouteTestHost.stop();
    }

    @Test
    public void listsSyncedShiftChanges() {
        // the backend moves task-2 to building 102 and drops the payment confirmation of EW 20450000000001
        for (JsonElement t : Server.db.getAsJsonArray("shifts").get(0).getAsJsonObject().getAsJsonArray("Tasks")) {
            // Only task-2's building changes; the expected full address in the history ends in the
            // new 102.
            if (t.getAsJsonObject().get("id").getAsString().equals("task-2")) t.getAsJsonObject().addProperty("BuildingDescription", "102");
        }
        for (JsonElement ew : Server.db.getAsJsonArray("expressWaybills")) {
            // Replaces CostDetails wholesale with an object whose ElectronicMoneyForward is false,
            // which the history records as isPaymentConfirmation false.
            if (ew.getAsJsonObject().get("Number").getAsString().equals("20450000000001")) ew.getAsJsonObject().add("CostDetails", JsonParser.parseString("{\"ElectronicMoneyForward\":false}"));
        }
        // the route's refresh (RoutePresenter.clearLastUpdateTime, then the sync)
        ((Application) RuntimeEnvironment.getApplication()).getSp().edit().remove("last_update_tms").commit();
        RouteTestHost.sync();
        // changes() joins every row, so contains finds a fragment in any row; both fragments must
        // be present before the screen is opened.
        RouteTestHost.waitFor(() -> changes().contains("{\"fullAddress\":\"м. Київ, вул. Велика Васильківська 102\"}")
                && changes().contains("{\"isPaymentConfirmation\":\"false\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra(RouteActivity.SHOW_HISTORY, true);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        // Each link in the chain can still be null while the fragment attaches and its adapter is
        // set, so every one is checked before the next is dereferenced.
        RouteTestHost.waitFor(() -> history(activity) != null && history(activity).getView() != null
                && ((RecyclerView) history(activity).requireView().findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) history(activity).requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    /** The changes the history rows hold. */
    private static String changes() {
        // Rows are appended without separators, since callers only search for substrings.
        StringBuilder out = new StringBuilder();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AddressContract.TmsHistoryTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) out.append(c.getString(c.getColumnIndexOrThrow(AddressContract.TmsHistoryTable.COLUMN_TASK_CHANGES)));
        }
        return out.toString();
    }

    private static Fragment history(RouteActivity activity) {
        // Returns the first TmsHistoryFragment among the activity's fragments, or null while none
        // is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TmsHistoryFragment) return f;
        }
        return null;
    }
}
