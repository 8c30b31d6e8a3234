/*
 * Edits the backend's seeded waybill before the app syncs, then drives task-5's details. Pressing
 * pay-online and confirming must leave the cancel button showing with 80 still held. Pressing
 * cancel must hide the pay container, bring Preauthorized to 0 and leave Paid as it was read after
 * the sync. Backend state is fetched through RouteTestHost.get on the waybill's document path and
 * unwrapped by ew().
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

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

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/**
 * A delivery whose online preauthorisation has expired (J5): the backend refuses its confirmation, and the courier
 * cancels the online payment on the task's details; the backend drops the hold, takes nothing, and the pay block goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CancelOnlinePayTest {

    private static final String EW = "Documents/ExpressWaybill/20450000000005";

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void cancelsTheOnlinePaymentWhoseConfirmationIsRefused() throws Exception {
        Application app = AppHost.signedIn();
        // The change is made before launchRoute so the sync already carries it, and only the entry
        // whose Number matches is touched.
        for (JsonElement ew : Server.db.getAsJsonArray("expressWaybills")) {
            if (ew.getAsJsonObject().get("Number").getAsString().equals("20450000000005")) ew.getAsJsonObject().addProperty("PreauthorizedUntil", "2026-01-01 00:00:00");
        }
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        // Paid is read after the sync as the baseline, which the cancel must leave unchanged.
        double paid = ew().get("Paid").getAsDouble();
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-5"));
        // The null check comes first because isShown on a missing view would throw.
        AppHost.runUntil(() -> AppHost.top() == details && details.findViewById(R.id.do_pay_online) != null
                && details.findViewById(R.id.do_pay_online).isShown());

        details.findViewById(R.id.do_pay_online).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel button appearing shows the confirmation was refused, and the hold of 80 must
        // still stand.
        AppHost.runUntil(() -> details.findViewById(R.id.cancel_pay_online).isShown());
        assertEquals(80, ew().get("Preauthorized").getAsDouble(), 0);

        details.findViewById(R.id.cancel_pay_online).performClick();
        // Waiting for GONE before reading the backend ensures the cancel has completed.
        AppHost.runUntil(() -> details.findViewById(R.id.container_online_pay).getVisibility() == View.GONE);
        JsonObject ew = ew();
        assertEquals(0, ew.get("Preauthorized").getAsDouble(), 0);
        // Preauthorized is compared exactly, while Paid gets a 0.001 tolerance against
        // floating-point error.
        assertEquals(paid, ew.get("Paid").getAsDouble(), 0.001);
    }

    private static JsonObject ew() throws Exception {
        // Unwraps the response's data object; a response without it gives null, and the callers'
        // get would then fail.
        return JsonParser.parseString(RouteTestHost.get(EW)).getAsJsonObject().getAsJsonObject("data");
    }
}
