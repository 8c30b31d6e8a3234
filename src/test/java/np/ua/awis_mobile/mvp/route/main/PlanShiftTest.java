package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.ui.dialog.ColorGroupDialog;

/**
 * Planning the shift (J3): each group to plan is moved to the route with a predicted interval, which gives it that
 * interval's colour; "start the shift" sends the tasks' intervals, and the next sync (the courier's refresh) their
 * colours, keeping the plan and sending the planned tasks' order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PlanShiftTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void pickedIntervalsAndColoursReachTheBackend() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        DataBaseRepository db = new DataBaseRepository(app);
        AppHost.runUntil(() -> !db.getGroupsNeedToPlanDelivery().isEmpty() && AppHost.synced());
        RouteActivity route = (RouteActivity) AppHost.top();

        Map<String, String> intervals = new HashMap<>();
        Map<String, Integer> colours = new HashMap<>();
        for (TaskGroup group : db.getGroupsNeedToPlanDelivery()) {
            // the group swiped to the route: the colour dialog offers the day's intervals still ahead; the courier plans
            // in the morning, so while the dialog is built the device's clock reads 09:00
            TimeZone zone = TimeZone.getDefault();
            TimeZone.setDefault(new SimpleTimeZone((int) (9 * 3_600_000L - System.currentTimeMillis() % 86_400_000L), "morning"));
            try {
                route.onPinnedTaskGroup(group, true, PredefinedValues.TMSTaskStatuses.PENDING);
                AppHost.runUntil(() -> route.getFragmentManager().findFragmentByTag(ColorGroupDialog.TAG) != null);
            } finally {
                TimeZone.setDefault(zone);
            }
            View dialog = ((DialogFragment) route.getFragmentManager().findFragmentByTag(ColorGroupDialog.TAG)).getDialog().getWindow().getDecorView();
            ViewGroup chips = dialog.findViewById(R.id.groupNew0);
            int colour = 0;
            while (chips.getChildAt(colour).getAlpha() < 1f) colour++;
            String interval = ((TextView) chips.getChildAt(colour).findViewById(R.id.taskTimeInterval)).getText().toString();
            for (Task task : db.getTasksListFromGroup(group)) {
                intervals.put(task.getTaskId(), interval);
                colours.put(task.getTaskId(), colour);
            }
            chips.getChildAt(colour).performClick();
            AppHost.runUntil(() -> db.getGroupsNeedToPlanDelivery().stream().noneMatch(g -> g.getId() == group.getId()));
        }

        View start = route.findViewById(R.id.btn_start_continue_shift);
        AppHost.runUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> route.getPresenter().isCanCompleteTasks());
        // the next sync (the courier's refresh) sends the tasks' colours
        ((Toolbar) route.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);

        AppHost.runUntil(() -> shift().entrySet().stream().allMatch(t -> !intervals.containsKey(t.getKey())
                || t.getValue().has("PredictInterval") && t.getValue().has("GroupId")));
        assertTrue(intervals.size() > 0);
        for (Map.Entry<String, JsonObject> task : shift().entrySet()) {
            if (!intervals.containsKey(task.getKey())) continue;
            assertTrue(task.getValue().toString(), task.getValue().get("PredictInterval").toString().contains(intervals.get(task.getKey())));
            assertEquals(String.valueOf(colours.get(task.getKey())), task.getValue().get("GroupId").getAsString());
        }
        // the refresh keeps the plan: the planned tasks' order reaches the backend, and nothing is left to plan
        AppHost.runUntil(() -> intervals.keySet().stream().allMatch(id -> tasksOrder().contains("\"" + id + "\"")));
        assertTrue(db.getGroupsNeedToPlanDelivery().isEmpty());
    }

    /** The order of the planned tasks the app last sent the backend (TMS/MyTasks/TasksOrder; the shift's GET leaves it out). */
    private static String tasksOrder() {
        return String.valueOf(Server.db.getAsJsonArray("shifts").get(0).getAsJsonObject().get("TasksOrder"));
    }

    /** The shift's tasks on the backend, by id. */
    private static Map<String, JsonObject> shift() {
        Map<String, JsonObject> tasks = new HashMap<>();
        try {
            for (JsonElement t : JsonParser.parseString(RouteTestHost.get("TMS/MyShift")).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("Tasks")) {
                tasks.put(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return tasks;
    }
}
