/*
 * Opens the pick-up "task-3" after sign-in and a synced route, then identifies the client by
 * scanning a loyalty card: an unknown code must bring up the failure dialog and a known one the
 * success toast. A note is then written from the toolbar menu, and the local database is polled
 * until the task's courier note matches. scanCard goes menu, scanner, code read, exit, and waits
 * until the details screen is back on top so the next step acts on it.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.notbytes.barcode_reader.BarcodeReaderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

/** A pick-up's details (J5): the client identified by a scanned loyalty card (an unknown card refused); a note kept on the task. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class TaskDetailsActionsTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void identifiesTheClientAndKeepsANote() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-3"));
        AppHost.runUntil(() -> AppHost.top() == details);

        // Refused with a dialog, unlike the accepted card below, which is confirmed only by a
        // toast.
        scanCard(details, "0000000000000");
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogShows(app.getString(R.string.loyalty_card_load_fail)));
        // Dismissed before the second scan, so the latest dialog read later is the note dialog.
        ShadowDialog.getLatestDialog().dismiss();
        scanCard(details, "1234567890123");
        AppHost.runUntil(() -> app.getString(R.string.loyalty_card_load_success).equals(ShadowToast.getTextOfLatestToast()));

        ((Toolbar) details.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_write_note, 0);
        // Taken as the latest dialog right after the menu action, so the note dialog must be shown
        // synchronously.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.dialog_note_et)).setText("Дзвонити за 30 хв");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The note is checked in the local task record, read through a new repository on each
        // poll.
        AppHost.runUntil(() -> "Дзвонити за 30 хв".equals(new DataBaseRepository(app).getTaskByIdWithoutException("task-3").getCourierNote()));
    }

    private static boolean dialogShows(String text) {
        // A latest dialog with no message view counts as not showing the text.
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message != null && text.contentEquals(message.getText());
    }

    /** The menu's "identify the client", the camera reading the card, "back". */
    private static void scanCard(Activity details, String code) throws Exception {
        ((Toolbar) details.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_identify_client, 0);
        // Waits for both the scanner activity and its fragment tagged "BarcodeReaderFragment"
        // before feeding it a code.
        AppHost.runUntil(() -> AppHost.top() instanceof SimpleScanActivity
                && ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment") != null);
        ((BarcodeReaderFragment) ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment")).onBarcodeRead(code);
        AppHost.top().findViewById(R.id.btn_exit).performClick();
        // Returns only when the details screen is back on top.
        AppHost.runUntil(() -> AppHost.top() == details);
    }
}
