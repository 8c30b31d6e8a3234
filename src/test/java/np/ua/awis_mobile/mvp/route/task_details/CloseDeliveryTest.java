package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.datecs.fiscalprinter.FPBase;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/**
 * Closing a delivery paid in cash from its details screen with the fiscal registrar (MRRO) connected:
 * the cheque is printed on the fiscal printer and the waybill is closed on the backend.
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
        dialog.requireDialog().findViewById(R.id.close_express_waybills).performClick();

        RouteTestHost.waitFor(() -> ewState().contains("Delivered"));
        assertEquals(receiptsBefore + 1, receipts());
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
        return Integer.parseInt(new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0).customCommand(0x71, "").trim());
    }
}
