package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import com.datecs.fiscalprinter.FPBase;
import com.google.gson.JsonParser;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

/**
 * Closing a delivery the recipient pays in cash from its details screen with the fiscal registrar (MRRO) connected:
 * the sale's cheque for the waybill's sum is printed on the fiscal printer, the payment recorded once and the waybill
 * closed on the backend. A name suggestion list still due when the dialog closes does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseDeliveryTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1);
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        RouteTestHost.stop();
    }

    @Test
    public void closesPaidDeliveryWithFiscalCheque() throws Exception {
        int receiptsBefore = receipts();
        TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class, RouteTestHost.taskDetails("task-1")).setup().get();
        Application app = Application.getInstance();
        app.getMrroHelper().connectToDevice(activity, "00:11:22:33:44:66");
        RouteTestHost.waitFor(() -> app.getMrroHelper().isMrroConnected());

        activity.findViewById(R.id.btn_close).performClick();
        RouteTestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CloseDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CloseDialogFragment");
        // the first name's suggestions narrow as the courier types on; the one left is the one picked
        AutoCompleteTextViewCustom firstName = dialog.requireDialog().findViewById(R.id.et_first_name);
        RouteTestHost.waitFor(() -> RouteTestHost.count(AddressContract.NameMiddlenameTable.CONTENT_URI) > 0);
        Thread.sleep(600); // the field's own filling (the task's name) settles first
        firstName.setText("Оле");
        RouteTestHost.waitFor(() -> firstName.getAdapter() != null && firstName.getAdapter().getCount() > 1);
        firstName.setText("Олен");
        RouteTestHost.waitFor(() -> firstName.getAdapter().getCount() == 1);
        firstName.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Олена", firstName.getText().toString());
        dialog.requireDialog().findViewById(R.id.close_express_waybills).performClick();

        RouteTestHost.waitFor(() -> ewState().contains("Delivered"));
        // the registration's zero cheque, then the sale's
        assertEquals(receiptsBefore + 2, receipts());
        assertEquals("150.00", command(0x7A).split(",")[3]);
        assertEquals(150, JsonParser.parseString(ewState()).getAsJsonObject().getAsJsonObject("data").get("Paid").getAsDouble(), 0);
        // the dialog closed before its last suggestions' dropdown was due: it does not open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(firstName.isPopupShowing());
    }

    private static String ewState() {
        try {
            return RouteTestHost.get("Documents/ExpressWaybill/20450000000001");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fiscal receipts the printer stand-in has closed. */
    private static int receipts() throws Exception {
        return Integer.parseInt(command(0x71).trim());
    }

    private static String command(int command) throws Exception {
        return new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0).customCommand(command, "");
    }
}
