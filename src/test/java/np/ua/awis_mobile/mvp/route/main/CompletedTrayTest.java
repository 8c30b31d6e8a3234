package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.datecs.fiscalprinter.FPBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

/**
 * The completed tray (J14): a task the operator completed on the backend comes with the next sync; its EW is printed
 * on the fiscal printer from the tray, and a swipe puts the task back on the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CompletedTrayTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void printsAndRestoresAnOperatorCompletedTask() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        RouteActivity route = (RouteActivity) AppHost.top();
        DataBaseRepository db = new DataBaseRepository(app);

        // the operator completes the delivery of 20450000000003 on the backend; the courier refreshes
        put("TMS/MyTasks/MassUpdating", "{\"data\":[{\"id\":\"task-4\",\"CourierStatus\":{\"_type\":\"Ref\",\"object\":\"Enum.TMSTaskStatuses\",\"id\":\"Completed\",\"name\":\"Выполнено\"}}]}");
        ((Toolbar) route.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppHost.runUntil(() -> "Completed".equals(db.getTaskByIdWithoutException("task-4").getStatus()));

        app.getMrroHelper().connectToDevice(route, "00:11:22:33:44:66");
        AppHost.runUntil(() -> app.getMrroHelper().isMrroConnected());
        ((DrawerLayout) route.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        String completed = app.getString(R.string.title_done);
        AppHost.runUntil(() -> item(completed) != null);
        item(completed).performClick();
        AppHost.runUntil(() -> row() != null);

        // each look at the printer's counter opens one document: the EW's print shows as a step of two
        int[] documents = {documents()};
        row().findViewById(R.id.chb_select_groups).performClick();
        route.findViewById(R.id.btnPrint).performClick();
        AppHost.runUntil(() -> documents[0] + 2 == (documents[0] = documents()));

        swipeLeft(route.findViewById(R.id.rv_pending), row());
        AppHost.runUntil(() -> "Pending".equals(db.getTaskByIdWithoutException("task-4").getStatus()));
        // the courier's next refresh sends it to the backend, and it stays on the route
        ((Toolbar) route.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppHost.runUntil(() -> !"Completed".equals(backendStatus("task-4")));
        assertEquals("Pending", backendStatus("task-4"));
    }

    /** The tray's one row. */
    private static View row() {
        RecyclerView list = AppHost.top().findViewById(R.id.rv_pending);
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** The drawer's row with this title. */
    private static View item(String title) {
        RecyclerView drawer = AppHost.top().findViewById(R.id.rv_navigation_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.rowText);
            if (text != null && title.contentEquals(text.getText())) return drawer.getChildAt(i);
        }
        return null;
    }

    /** The courier's finger drawn from the row's right side off its left edge. */
    private static void swipeLeft(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Documents the fiscal printer stand-in has opened, counted by opening (and closing) one more. */
    private static int documents() {
        try {
            FPBase printer = new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0);
            int n = Integer.parseInt(printer.customCommand(0x26, "").trim().split(",")[1]);
            printer.customCommand(0x27, "");
            return n;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The task's status on the backend. */
    private static String backendStatus(String id) {
        try {
            JsonObject shift = JsonParser.parseString(RouteTestHost.get("TMS/MyShift")).getAsJsonObject().getAsJsonObject("data");
            for (JsonElement task : shift.getAsJsonArray("Tasks")) {
                if (id.equals(task.getAsJsonObject().get("id").getAsString())) {
                    return task.getAsJsonObject().getAsJsonObject("CourierStatus").get("id").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The operator's change, on the backend. */
    private static void put(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.courier.example/mcourier/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("x-awis-session-token", RouteTestHost.TOKEN);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }
}
