/*
 * Runs the reasons reference sync against a local backend on a free port. A test Application
 * subclass points the saved server URL at that port and sets a session. Before each test the
 * backend starts and androidx startup's InitializationProvider is set up after the process name is
 * set. The test seeds one pick-up reason, starts UpdateReasonsService, and polls for up to about
 * ten seconds for two pick-up reasons sorted by name. It then expects the whole table to hold four
 * rows.
 */
package np.ua.awis_mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import backend.Server;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

/**
 * The daily reference-data sync of cancel reasons from the backend replacement into tb_reason:
 * pick-up reasons are kept, delivery reasons only where a MobileCourier reason has the same code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateReasonsServiceTest.App.class)
public class UpdateReasonsServiceTest {

    /**
     * Picked once when the class loads; both the App's URL and Server.start use this port.
     */
    private static final int PORT = freePort();

    /** The app with its server setting pointing at the backend replacement, the courier signed in. */
    public static class App extends Application {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so the URL is already stored when the base
            // Application initialises.
            getSharedPreferences("mobile_awis", MODE_PRIVATE).edit()
                    .putString("saved_url", "http://127.0.0.1:" + PORT + "/mcourier/").commit();
            super.onCreate();
            // The session is set after super.onCreate, since getSessionManager belongs to the base
            // class.
            getSessionManager().setAwisSession("courier-session-0001");
        }
    }

    private static int freePort() {
        // Binding port 0 makes the system pick a free port, which is released again when the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void startBackendAndWorkManager() throws Exception {
        Server.start(PORT, null, null, null);
        // What Android does before the app starts: the default process, the startup provider.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "np.ua.awis_mobile.androidx-startup");
    }

    @After
    public void stopBackend() {
        Server.stop();
    }

    @Test
    public void reasonsAreReplacedByTheCouriersOnes() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The seeded reason with uid old must be gone after the sync, which the exact name list
        // below checks.
        app.getContentResolver().insert(AddressContract.ReasonsTable.CONTENT_URI, reason("old", "Стара причина"));

        UpdateReasonsService.start();
        List<String> names = new ArrayList<>();
        // At most 100 rounds of 100 ms; each round idles the main looper so posted work runs, then
        // re-reads the pick-up reasons, stopping once two are present.
        for (int i = 0; i < 100 && names.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            names.clear();
            try (Cursor cursor = app.getContentResolver().query(AddressContract.ReasonsTable.CONTENT_URI,
                    null, "reason_for_delivery=0", null, "reason_name")) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(cursor.getColumnIndex("reason_name")));
                }
            }
        }

        // Exactly these two, in name order; the seeded old reason must not remain.
        assertEquals(List.of("Відправник не підготував вантаж", "Відправник скасував заявку"), names);
        try (Cursor all = app.getContentResolver().query(AddressContract.ReasonsTable.CONTENT_URI, null, null, null, null)) {
            // Four rows in all: the two pick-up reasons and two delivery reasons kept by code
            // matching.
            assertEquals(4, all.getCount());
        }
    }

    private static android.content.ContentValues reason(String uid, String name) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("reason_uid", uid);
        values.put("reason_name", name);
        // 0 marks a pick-up reason, the same filter the polling query uses.
        values.put("reason_for_delivery", 0);
        return values;
    }
}
