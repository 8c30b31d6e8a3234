/*
 * Verifies that the web page's print call for an EW ends at the fiscal printer. The route test
 * host starts with argument 1 and syncs. The test opens the task-1 details screen, connects the
 * MRRO helper to a device address and waits for the connection, then launches the web activity
 * through the open-EW menu item and builds it from the recorded intent. It calls the page's
 * JavaScript bridge method directly, waits for a new dialog to be dismissed, and compares the
 * printer's document counter from documents() before and after.
 */
package np.ua.awis_mobile.mvp.web_fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.datecs.fiscalprinter.FPBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;

/** The web form's "print EW" (JS printExpressWaybill) prints the EW's print form on the connected fiscal registrar. */
@RunWith(RobolectricTestRunner.class)
public class PageEwPrintTest {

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
    public void pagesPrintEwReachesTheFiscalPrinter() throws Exception {
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, RouteTestHost.taskDetails("task-1")).setup().get();
        Application app = Application.getInstance();
        app.getMrroHelper().connectToDevice(details, "00:11:22:33:44:66");
        // The test waits on isMrroConnected so that the printer is connected before anything
        // prints.
        RouteTestHost.waitFor(() -> app.getMrroHelper().isMrroConnected());
        ((Toolbar) details.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_action_open_ew, 0);
        AwisWebActivity page = Robolectric.buildActivity(AwisWebActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.web_view_container)).getChildAt(0);
        // The counter and the latest dialog are captured here, so both later checks compare
        // against the state just before the print call.
        int documents = documents();
        Dialog before = ShadowDialog.getLatestDialog();

        // the page's button, as its script calls the app
        Object js = shadowOf(webView).getJavascriptInterface("jsinterface");
        js.getClass().getMethod("printExpressWaybill", String.class).invoke(js, "20450000000001");

        // the page shows its progress while the print form is fetched and printed
        RouteTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // The expected rise of two includes the document that the earlier read in documents()
        // opened and closed itself.
        assertEquals(documents + 2, documents());
    }

    /** The fiscal printer stand-in's document counter, read by opening and closing one more (empty) non-fiscal document. */
    private static int documents() {
        try {
            // Each read builds a new FPBase, so the test keeps no printer object between reads.
            FPBase printer = new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0);
            String opened = printer.customCommand(0x26, "");
            printer.customCommand(0x27, "");
            // The reply is comma-separated; its second field, trimmed, is parsed as the counter,
            // and any failure is rethrown unchecked.
            return Integer.parseInt(opened.split(",")[1].trim());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
