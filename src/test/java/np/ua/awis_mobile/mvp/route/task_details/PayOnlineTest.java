/*
 * Signs in, syncs and opens task-5's details, then confirms the online payment in its dialog and
 * waits for the pay container to go GONE. The waybill read back through ew() must then show
 * Preauthorized at 0 and Paid raised by exactly the 80 held, measured against the baseline read
 * after the sync.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/**
 * A delivery paid on the site with a preauthorisation (J5): the courier confirms the online payment on the task's
 * details; the backend takes the held sum and the pay block goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PayOnlineTest {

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
    public void confirmsTheOnlinePayment() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        // Baseline read after the sync; the confirmation must add 80 to it.
        double paid = ew().get("Paid").getAsDouble();
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-5"));
        // The null check comes first because isShown on a missing view would throw.
        AppHost.runUntil(() -> AppHost.top() == details && details.findViewById(R.id.do_pay_online) != null
                && details.findViewById(R.id.do_pay_online).isShown());

        details.findViewById(R.id.do_pay_online).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for GONE lets the confirmation finish before the backend state is read.
        AppHost.runUntil(() -> details.findViewById(R.id.container_online_pay).getVisibility() == View.GONE);
        JsonObject ew = ew();
        assertEquals(0, ew.get("Preauthorized").getAsDouble(), 0);
        // 0.001 tolerance absorbs floating-point error in the sum.
        assertEquals(paid + 80, ew.get("Paid").getAsDouble(), 0.001);
    }

    private static JsonObject ew() throws Exception {
        // Unwraps the response's data object, which holds the waybill's Paid and Preauthorized
        // fields.
        return JsonParser.parseString(RouteTestHost.get(EW)).getAsJsonObject().getAsJsonObject("data");
    }
}
