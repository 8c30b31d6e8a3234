/*
 * Before each test, starts the route backend in mode 0, syncs, and loads the reason catalog,
 * waiting until the reasons table has rows. The test opens task-1's details directly, opens the
 * cancel dialog, and picks the first reason and then the first subtype from the same list view. It
 * then waits until the local database marks the task Cancelled.
 */
package np.ua.awis_mobile.mvp.route.task_details;


import android.app.DialogFragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.sync.UpdateReasonsService;
import np.ua.awis_mobile.ui.dialog.CancelTaskDialog;

/** Cancelling a delivery from its details screen with a reason and subtype taken from the synced catalog. */
@RunWith(RobolectricTestRunner.class)
public class CancelTaskTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(0);
        RouteTestHost.sync();
        UpdateReasonsService.start();
        // The dialog's list is fed from this table, so the test must not start before the catalog
        // has arrived.
        RouteTestHost.waitFor(() -> RouteTestHost.count(AddressContract.ReasonsTable.CONTENT_URI) > 0);
    }

    @After
    public void tearDown() {
        RouteTestHost.stop();
    }

    @Test
    public void cancelsTaskWithReason() {
        TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class, RouteTestHost.taskDetails("task-1")).setup().get();
        activity.findViewById(R.id.btn_cancel).performClick();
        RouteTestHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag(CancelTaskDialog.TAG) != null);
        ListView list = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(CancelTaskDialog.TAG)).getDialog().findViewById(R.id.list_view);
        RouteTestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // After the first click the same list is refilled with subtypes, detected by the cursor
        // gaining a subtype_reason_name column, and only then is the second click made.
        RouteTestHost.waitFor(() -> list.getAdapter().getCount() > 0 && ((android.database.Cursor) list.getAdapter().getItem(0)).getColumnIndex("subtype_reason_name") != -1);
        list.performItemClick(null, 0, 0);

        // Status is read from the local database through a fresh repository, not from the backend.
        RouteTestHost.waitFor(() -> "Cancelled".equals(new DataBaseRepository(activity).getTaskByIdWithoutException("task-1").getStatus()));
    }
}
