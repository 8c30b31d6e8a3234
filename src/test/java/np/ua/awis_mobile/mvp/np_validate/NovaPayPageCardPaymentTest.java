/*
 * Starts a route host and syncs, then sets up what the card reader needs: Joda time is initialized
 * by hand, Bluetooth is on with one named, bonded device, and coarse location is granted. The test
 * connects that device from the task screen, waits for the log line that marks the connection
 * done, and goes through the payment-type dialog and the validate screen to the payment page.
 * There it releases the reader and calls the page's JavaScript bridge by reflection, then checks
 * the single stored transaction. tearDown releases the reader again so that no connection carries
 * into the next test.
 */
package np.ua.awis_mobile.mvp.np_validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.startup.AppInitializer;

import net.danlew.android.joda.JodaTimeInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import ua.tallerex.dio.minipos.MiniPosManager;

/**
 * A card payment started by the NovaPay page (its script calls the app's callDevice "startTransaction") after the
 * pinpad has dropped: the app reconnects the pinpad, makes the page's payment and answers the page once, while the
 * validate screen below (which registered its own pinpad listener) starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaPayPageCardPaymentTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(2, "courier");
        Application app = Application.getInstance();
        RouteTestHost.sync();
        // on a device the app-startup provider does this before the app starts
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        // The device is enabled, named and bonded before connectToDevice runs, and the test
        // answers its chooser dialog with the first item.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("PP00000001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pinpad));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // The reader is released here as well because the test may stop before its own release,
        // and the MiniPosManager instance outlives the test.
        MiniPosManager.instance().pinpadRelease();
        AppHost.stop();
    }

    @Test
    public void cardPaymentAfterAReconnectAnswersThePageOnce() throws Exception {
        Application app = Application.getInstance();
        TaskDetailsActivity details = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-1"));
        app.getMposHelper().connectToDevice(details);
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The "onSuccessLoadUpdates" line under the MposHelper tag is the signal that the
        // connection is ready, so the payment flow starts only after it.
        AppHost.runUntil(() -> ShadowLog.getLogsForTag("MposHelper").stream().anyMatch(item -> item.msg.equals("onSuccessLoadUpdates")));

        // cash in the payment-type dialog: the client pays on the NovaPay page
        details.findViewById(R.id.btn_close).performClick();
        // Waits for the dialog that holds the cash layout, since the latest dialog may still be
        // the earlier chooser.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cash_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cash_layout).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidateDocumentActivity);
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
        AppHost.runUntil(() -> AppHost.top() instanceof NovaPayPaymentFrameActivity);
        WebView webView = AppHost.top().findViewById(R.id.webView);

        // the pinpad drops (switched off), then the client chooses card on the page
        MiniPosManager.instance().pinpadRelease();
        // The bridge is fetched by its registered name and called by reflection with the arguments
        // the page's script passes: the action, a flag and a JSON body with an amount of 150.
        Object js = shadowOf(webView).getJavascriptInterface("jsinterface");
        js.getClass().getMethod("callDevice", String.class, boolean.class, String.class)
                .invoke(js, "startTransaction", true, "{\"mAmount\":150,\"mPurpose\":\"\"}");

        // The answer to the page shows up as evaluated JavaScript in the web view that mentions
        // onTransactionFinish.
        AppHost.runUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("onTransactionFinish"));
        // Successful transactions are stored as JSON under keys "0", "1" and so on. One entry for
        // 150 on the first waybill, and no key "1", shows the payment ran once, even with the
        // validate screen's own listener registered.
        JSONObject answered = new JSONObject(app.getSp().getString("LAST_SUCCESSFUL_TRANSACTIONS", "{}"));
        assertEquals("20450000000001", answered.getJSONObject("0").getString("ewNumber"));
        assertEquals(150.0, answered.getJSONObject("0").getDouble("ewSum"), 0.001);
        assertFalse(answered.has("1"));
        // The payment page is still on top after answering.
        assertTrue(AppHost.top() instanceof NovaPayPaymentFrameActivity);
    }
}
