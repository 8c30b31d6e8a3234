/*
 * Follows an outgoing client call from the address screen to the call record stored by the
 * backend. The test signs the courier in through preferences with gateway calls off, opens
 * task-1's address screen, taps the phone button and reads the dialed number from the started
 * activity. It then grants call-log access and broadcasts an off-hook and then an idle phone
 * state, with a one-row call log installed in between. runServices keeps running the recorded
 * service starts until the backend holds courierCalls and the local call table is empty. Last,
 * every field of the one stored call is checked.
 */
package np.ua.awis_mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressActivity;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.util.calls.CallsService;

/** Calling a client from the address screen (J31): when the phone goes idle the call is recorded and reaches the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CallReceiverTest {

    /**
     * One controller per service class name, so repeated starts reach the same created instance,
     * as they would on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void outgoingCallToClientIsRecordedAndSynced() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Sign-in is set up directly: the session, plus the stored USER JSON whose staff id is
        // later expected on the call record.
        app.getSessionManager().setAwisSession(RouteTestHost.TOKEN);
        app.getSp().edit().putString("USER", "{\"UserName\":\"Петренко Іван Миколайович\",\"SessionToken\":\"" + RouteTestHost.TOKEN
                + "\",\"Staff\":{\"object\":\"Catalog.Staff\",\"id\":\"staff-1\",\"name\":\"Петренко Іван Миколайович\"}}")
                .putBoolean("_GATEWAY_ENABLE_", false).commit();   // the courier calls clients directly (Settings)
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);

        DataBaseRepository db = new DataBaseRepository(app);
        Task task = db.getTaskByIdWithoutException("task-1");
        ((RouteActivity) AppHost.top()).onDetailGroup(db.getGroupByID(task.getGroupId()));
        AppHost.runUntil(() -> AppHost.top() instanceof DetailToAddressActivity && AppHost.top().findViewById(R.id.img_btn_phone) != null);
        // Earlier starts and activities are cleared, so the next started activity is the dial
        // intent and the next services are the ones the tap started.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        AppHost.top().findViewById(R.id.img_btn_phone).performClick();
        // The number is the scheme-specific part of the dial URI, so tel:X gives X; the same
        // string feeds the broadcasts, the call log row and the Phone assertion.
        String number = Uri.parse(shadowOf(app).getNextStartedActivity().getDataString()).getSchemeSpecificPart();
        // Runs the services the tap started before any phone state is broadcast.
        runServices(app);

        // the courier has let the app read the call log (system settings); the phone: the call goes off-hook, is answered for 42 s, is logged and ends
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        // Off-hook comes first; the call-log cursor is installed only after it, and idle follows.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number));
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION));
        // One outgoing row with the current time and a 42-second duration, matched below by Out
        // and Duration 42.
        log.setResults(new Object[][]{{number, String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(System.currentTimeMillis()), 42L}});
        // From here any query of the call-log URI returns this cursor.
        shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, number));
        // Each poll also drains new service starts, since in this test the recorded starts run
        // only through runServices.
        AppHost.runUntil(() -> {
            runServices(app);
            // Done only when the backend has the array and the local call table is empty, so the
            // record was both made and sent.
            return Server.db.has("courierCalls") && RouteTestHost.count(AddressContract.CourierCallTable.CONTENT_URI) == 0;
        });

        JsonArray calls = Server.db.getAsJsonArray("courierCalls");
        assertEquals(1, calls.size());
        JsonObject call = calls.get(0).getAsJsonObject();
        assertEquals(number, call.get("Phone").getAsString());
        assertEquals("Out", call.get("TypeOfCall").getAsString());
        assertEquals("Taken", call.get("StatusOfCall").getAsString());
        assertEquals("42", call.get("Duration").getAsString());
        assertEquals("staff-1", call.get("Staff").getAsString());
        assertEquals(task.getDocumentNumber(), call.get("ExpressWaybill").getAsString());
        // Period depends on the clock, so only a non-empty value is required.
        assertNotEquals(0, call.get("Period").getAsString().length());
    }

    private static Intent phoneState(String state, String number) {
        // Both states use the same extras; the number goes in the incoming-number extra even for
        // this outgoing call.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** The system runs the call's services: one instance of each, every start handed to it. */
    private void runServices(Application app) {
        Intent started;
        // Drains every recorded start; any class outside the three listed services is skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (!Arrays.asList(AlertTasksService.class.getName(), CallsService.class.getName(), CallsSyncService.class.getName()).contains(name)) continue;
            if (!services.containsKey(name)) {
                try {
                    // Created once, from the first start seen for that class.
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // withIntent hands this start's intent to the existing instance before startCommand
            // runs.
            services.get(name).withIntent(started).startCommand(0, 1);
        }
    }
}
