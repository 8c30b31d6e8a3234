/*
 * Reproduces a client call from the address screen and checks the overlay that the alert service
 * adds to the window manager. After sign-in and sync, the test opens task-1's address group
 * through RouteActivity.onDetailGroup and notes the amount owed shown there. It clears the
 * recorded service starts, taps the phone button, then builds and starts each recorded
 * AlertTasksService start by hand. Finally it finds the window view holding the to-pay field and
 * compares contact, address, EW count and sum with the task and the address screen.
 */
package np.ua.awis_mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressActivity;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;

/** Calling a client from the address screen (J31): the overlay shows the client's tasks and what they owe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class AlertTasksServiceTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void callShowsTheClientsTasksAndSum() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);

        DataBaseRepository db = new DataBaseRepository(app);
        // task-1's group decides which address screen opens, and its contact name and address are
        // the values the overlay must show.
        Task task = db.getTaskByIdWithoutException("task-1");
        ((RouteActivity) AppHost.top()).onDetailGroup(db.getGroupByID(task.getGroupId()));
        AppHost.runUntil(() -> AppHost.top() instanceof DetailToAddressActivity && AppHost.top().findViewById(R.id.img_btn_phone) != null
                && AppHost.top().findViewById(R.id.tv_sum_for_delivery) != null);
        // Read from the address screen, so the overlay's sum is compared with what the courier
        // already saw rather than with a fixed number.
        String owed = ((TextView) AppHost.top().findViewById(R.id.tv_sum_for_delivery)).getText().toString();
        // Clearing earlier starts leaves only the ones the tap triggers.
        shadowOf(app).clearStartedServices();
        AppHost.top().findViewById(R.id.img_btn_phone).performClick();

        // the system starts the services the call started
        Intent started;
        // Robolectric records startService calls without running them; each recorded start of the
        // alert service gets its own built service, and starts of other services are drained and
        // ignored.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(AlertTasksService.class.getName())) {
                Robolectric.buildService(AlertTasksService.class, started).create().startCommand(0, 1);
            }
        }
        View overlay = null;
        // The overlay is the window view that contains the to-pay field; if several views do, the
        // last one found is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.tv_for_pay) != null) overlay = view;
        }
        assertNotNull(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Contact and address must come from the same task the address screen was opened for.
        assertEquals(task.getContactName(), ((TextView) overlay.findViewById(R.id.tv_contact_person)).getText().toString());
        assertEquals(task.getFullAddress(), ((TextView) overlay.findViewById(R.id.tv_address)).getText().toString());
        // the client's two deliveries (task-1 here, task-6 at the office, paid by its sender)
        assertEquals("2", ((TextView) overlay.findViewById(R.id.tv_quantity_ew)).getText().toString());
        // Equal to the amount shown on the address screen, even though the overlay counts two
        // deliveries.
        assertEquals(owed, ((TextView) overlay.findViewById(R.id.tv_for_pay)).getText().toString());
    }
}
