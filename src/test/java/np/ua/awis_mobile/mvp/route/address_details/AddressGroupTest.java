/*
 * Opens the address-details screen for the group holding task-2, connects the fiscal printer at a
 * fixed address, selects the group and prints. It then closes the group through the document-check
 * and signature screens, and waits until the backend reports both ew-2 and ew-7 as Delivered.
 * Setup starts the backend in device mode 1 and runs one sync, so the group and its tasks are in
 * the local database before the screen opens.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.datecs.fiscalprinter.FPBase;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.signature.SignatureActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

/**
 * An address group (two deliveries to one client at Велика Васильківська 100): both EWs printed on the fiscal printer, then both
 * closed together with one client signature, which the backend attaches to each EW (one of them needs it to close).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class AddressGroupTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1);
        // The sync must finish first, because getGroupByID and getTaskByIdWithoutException below
        // read the tasks it stores.
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void printsAndClosesTwoDeliveriesTogether() throws Exception {
        Application app = Application.getInstance();
        DataBaseRepository db = new DataBaseRepository(app);
        DetailToAddressActivity activity = (DetailToAddressActivity) AppHost.launch(new Intent(app, DetailToAddressActivity.class)
                .putExtra("group_key", db.getGroupByID(db.getTaskByIdWithoutException("task-2").getGroupId())));
        app.getMrroHelper().connectToDevice(activity, "00:11:22:33:44:66");
        // The checkbox is clicked only once the printer is connected and the view exists; clicking
        // earlier would hit a null view.
        AppHost.runUntil(() -> app.getMrroHelper().isMrroConnected() && activity.findViewById(R.id.chb_select_groups) != null);
        activity.findViewById(R.id.chb_select_groups).performClick();

        // both EWs printed: one non-fiscal document each
        int before = documents();
        activity.findViewById(R.id.btnPrint).performClick();
        Dialog printing = ShadowDialog.getLatestDialog();
        AppHost.runUntil(() -> !printing.isShowing());
        // Each documents() reading opens one document itself, so the two EW prints plus the
        // reading taken before them give before + 3.
        assertEquals(before + 3, documents());

        // closed together: no document needed, the client's one signature, both EWs delivered
        activity.findViewById(R.id.btn_close).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidateDocumentActivity);
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
        AppHost.runUntil(() -> AppHost.top() instanceof SignatureActivity);
        View pad = AppHost.top().findViewById(R.id.signature_view);
        // A down, move and up sequence gives the pad a stroke to submit when Done is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        // Each check is a fresh GET, so this waits until the backend shows both EWs Delivered and
        // the screen has left the address activity.
        AppHost.runUntil(() -> AppHost.top() != activity && delivered("ew-2") && delivered("ew-7"));
    }

    private static boolean delivered(String ew) {
        try {
            // Matches raw JSON text, so it depends on State being written with no space after the
            // colon.
            return RouteTestHost.get("Documents/ExpressWaybill/" + ew).contains("\"State\":\"Delivered\"");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The number of the fiscal printer stand-in's next non-fiscal document (opening one to read it). */
    private static int documents() throws Exception {
        FPBase printer = new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0);
        printer.customCommand(0x26, "");
        // Two custom commands are sent on an empty input; the second comma-separated field of the
        // second reply is parsed as the number, and a reply with fewer fields throws.
        return Integer.parseInt(printer.customCommand(0x27, "").split(",")[1].trim());
    }
}
