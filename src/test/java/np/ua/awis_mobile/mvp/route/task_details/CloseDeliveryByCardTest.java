package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.startup.AppInitializer;

import com.google.gson.JsonObject;

import net.danlew.android.joda.JodaTimeInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import ua.tallerex.dio.minipos.MiniPosManager;

/**
 * Closing a delivery in device mode 2 (fiscal registrar and pinpad): the pinpad, connected, loads the payment server's
 * pending configuration update (the seed's), the courier picks card in the payment-type
 * dialog, the pinpad stand-in takes the card; the courier confirms the payment, and the waybill is closed on the backend
 * with the card's payment document, or reverses it on the payment server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseDeliveryByCardTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(2);
        RouteTestHost.sync();
        Application app = (Application) RuntimeEnvironment.getApplication();
        // on a device the app-startup provider does this before the app starts
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("PP00000001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pinpad));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        MiniPosManager.instance().pinpadRelease();
        AppHost.stop();
    }

    @Test
    public void closesDeliveryPaidByCardOnThePinpad() throws Exception {
        payByCard();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_payment).performClick();

        RouteTestHost.waitFor(() -> ewState().contains("Delivered"));
        // the payment document of the close carries the pinpad's card, transaction and terminal
        JsonObject tx = Server.db.getAsJsonObject("mpos").getAsJsonArray("transactions").get(0).getAsJsonObject();
        JsonObject payment = Server.db.getAsJsonArray("payments").get(Server.db.getAsJsonArray("payments").size() - 1).getAsJsonObject().getAsJsonObject("Request");
        assertEquals(tx.get("masked_pan").getAsString(), payment.get("NumberOfPaymentCard").getAsString());
        assertEquals(tx.get("id").getAsString(), payment.get("TransactionNumber").getAsString());
        assertEquals("PP00000001", payment.get("TerminalNumber").getAsString());
    }

    @Test
    public void reversesTheCardPaymentOnThePinpad() throws Exception {
        payByCard();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss_payment).performClick();

        JsonObject tx = Server.db.getAsJsonObject("mpos").getAsJsonArray("transactions").get(0).getAsJsonObject();
        RouteTestHost.waitFor(() -> tx.get("reversed").getAsBoolean());
        assertFalse(ewState().contains("Delivered"));
    }

    /** Card in the close dialog: the pinpad takes the card, the terminal's progress gives way to confirm or reverse. */
    private static void payByCard() throws Exception {
        TaskDetailsActivity activity = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-1"));
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.getMrroHelper().connectToDevice(activity, "00:11:22:33:44:66");
        RouteTestHost.waitFor(() -> app.getMrroHelper().isMrroConnected());
        app.getMposHelper().connectToDevice(activity);
        RouteTestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the update's download and loading run on the main looper's clock (a pinpad that has it already starts at once)
        AppHost.runUntil(() -> ShadowLog.getLogsForTag("MposHelper").stream().anyMatch(item -> item.msg.equals("onSuccessLoadUpdates") || item.msg.equals("onStartApp")));

        activity.findViewById(R.id.btn_close).performClick();
        RouteTestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CloseDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CloseDialogFragment");
        dialog.requireDialog().findViewById(R.id.close_express_waybills).performClick();
        RouteTestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.card_layout).performClick();
        RouteTestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_payment) != null);
    }

    private static String ewState() {
        try {
            return RouteTestHost.get("Documents/ExpressWaybill/20450000000001");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
