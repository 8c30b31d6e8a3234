/*
 * Runs both signature flows on a phone configuration, against the backend that AppHost starts and
 * stops around the test. After sign-in, route launch and the first sync, the courier signature is
 * opened from the route toolbar menu and drawn by sign(). It is then checked twice: the path saved
 * in preferences must name an existing file, and the backend's recorded request must carry that
 * file's bytes Base64-encoded inside a data.File object. The task-1 details screen then collects a
 * client signature the same way, and attachments() counts the backend's attachments for the EW.
 */
package np.ua.awis_mobile.mvp.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;

/**
 * Signatures (J11): the courier's, from the route menu (uploaded, its file's path saved), and a client's, from a
 * delivery's details (attached to the task's EW on the backend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class SignaturesTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void uploadsTheCourierAndClientSignatures() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        // Waits for the first sync so that the route menu and task-1 exist before the menu actions
        // run.
        AppHost.runUntil(AppHost::synced);

        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_courier_signature, 0);
        sign();
        // The route screen on top again means the signature screen has closed; only then is the
        // preference read.
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);
        // The empty default turns a missing preference into a path that is not a file, so the
        // assertion fails with the path as its message.
        File courier = new File(app.getSp().getString("COURIER_SIGNATURE_FILE_PATH__", ""));
        assertTrue(courier.getPath(), courier.isFile());
        // The expected body is rebuilt from the file on disk, so it must match the uploaded bytes
        // exactly.
        assertEquals("{\"data\":{\"File\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(courier.toPath())) + "\"}}",
                RouteTestHost.get("AttachDocument/SignatureCourier"));

        AppHost.launch(RouteTestHost.taskDetails("task-1"));
        AppHost.runUntil(() -> AppHost.top() instanceof TaskDetailsActivity);
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_add_signature, 0);
        sign();
        AppHost.runUntil(() -> AppHost.top() instanceof TaskDetailsActivity);
        // Exactly one attachment for this EW number: zero means the upload missed, two would mean
        // a duplicate.
        assertEquals(1, attachments("20450000000001"));
    }

    /** The signature drawn with a finger, then "done". */
    private static void sign() throws Exception {
        // Touch coordinates are fractions of the pad size, so the wait also requires layout to
        // have given the pad a non-zero width.
        AppHost.runUntil(() -> AppHost.top() instanceof SignatureActivity && AppHost.top().findViewById(R.id.signature_view).getWidth() > 0);
        View pad = AppHost.top().findViewById(R.id.signature_view);
        // All events share down time t; each move is 10 ms after the previous one, and the up at
        // 120 ms comes after the last move at 100 ms.
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.6f, 0));
        for (int i = 1; i <= 10; i++) {
            // x advances by 0.06 of the width per step, from 0.26 at i=1 to 0.8 at i=10; y cycles
            // through 0.5, 0.4 and 0.6 as i % 3 goes 1, 2, 0, so the stroke zigzags.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.2f + i * 0.06f), h * (0.6f - (i % 3) * 0.1f), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0));
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
    }

    /** Files the backend holds for the EW. */
    private static int attachments(String number) throws Exception {
        // Server keeps db in a non-public field, so it is read by reflection; get(null) works
        // because the field is static.
        Field db = Server.class.getDeclaredField("db");
        db.setAccessible(true);
        int n = 0;
        for (JsonElement a : ((JsonObject) db.get(null)).getAsJsonArray("attachments")) {
            // Counts entries whose ExpressWaybill equals the given number exactly, as a string.
            if (number.equals(a.getAsJsonObject().get("ExpressWaybill").getAsString())) n++;
        }
        return n;
    }
}
