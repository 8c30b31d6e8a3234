/*
 * Drives the details screen of "task-3" to print marking labels for one EW: a bluetooth printer is
 * paired and its address stored in the app's preferences, the EW tab is opened, the EW row
 * selected and all marking barcodes chosen in the print dialog. LoadMarkingActivity must come up
 * and then hand back to the details screen before anything is checked. The stored document is then
 * read from the local database, and every dialog shown during the test is searched for the printer
 * error text. row is the same recursive view search as PickUpTest.row.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.marking.LoadMarkingActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.db.RfTDataSource;

/**
 * Marking labels of a pick-up's EW: its barcodes chosen, the images loaded by LoadMarkingActivity from the backend,
 * recorded on the request's document and printed on the paired Zebra printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PrintMarkingTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1);
        // One sync before each test so the route's tasks exist locally; the test still polls the
        // presenter's lists instead of assuming they are filled when the activity starts.
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void loadsAndPrintsTheMarkingOfTheChosenBarcodes() throws Exception {
        // the Zebra printer paired and chosen before
        Application app = Application.getInstance();
        // Granted before any bluetooth call so the app may use the bonded device.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // Exactly one bonded device, with the same address the next line writes to preferences, so
        // the stored printer address matches a paired device.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:77")));
        // commit() writes synchronously, so the address is in place before the details activity
        // launches.
        app.getSp().edit().putString("_zebra_mac_address_", "00:11:22:33:44:77").commit();

        TaskDetailsActivity activity = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-3"));
        TaskDetailsPresenter presenter = (TaskDetailsPresenter) activity.getPresenter();
        // Both the single document in the EW list and the EW model "ew-4" must be loaded;
        // selecting the row and printing rely on them.
        AppHost.runUntil(() -> presenter.getRfTInternetDocumentListForEwFragment().size() == 1
                && presenter.getExpressWaybillModelByRefId("ew-4") != null);
        ((ViewPager) activity.findViewById(R.id.vp_tabs)).setCurrentItem(2);
        // The row only exists once the pager's page 2 has been laid out, so it is polled for, not
        // looked up once.
        AppHost.runUntil(() -> row(activity.getWindow().getDecorView(), "20450000000004") != null);
        row(activity.getWindow().getDecorView(), "20450000000004").performClick();

        activity.findViewById(R.id.ew_print_sticker).performClick();
        // Read straight after the click, so the sticker choice dialog must be shown synchronously
        // by that click.
        Dialog choice = ShadowDialog.getLatestDialog();
        ((CheckBox) choice.findViewById(R.id.all_marking)).setChecked(true);
        ((AlertDialog) choice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two waits in this order: the details screen is already on top, so waiting only for it to
        // be on top could pass before the loading screen had started.
        AppHost.runUntil(() -> AppHost.top() instanceof LoadMarkingActivity);
        AppHost.runUntil(() -> AppHost.top() == activity);

        // The unique id is the task id joined to the document number, "task-3" + "20450000000004"
        // giving "task-320450000000004".
        List<String> files = RfTDataSource.getInstance(activity).getRfTInternetDocumentByUniqueId("task-3" + "20450000000004").getMarkingFileList();
        assertEquals(2, files.size());
        // Each file must decode as a bitmap and its name must begin with the document number and
        // an underscore; the path doubles as the failure message.
        for (String file : files) assertTrue(file, BitmapFactory.decodeFile(file) != null && new File(file).getName().startsWith("20450000000004_"));
        // printed on the Zebra printer: its progress ends with no printer error
        Dialog printing = ShadowDialog.getLatestDialog();
        // Captured as the latest dialog right after returning to the details; the wait ends when
        // that progress dialog is dismissed.
        AppHost.runUntil(() -> !printing.isShowing());
        String error = activity.getString(R.string.error_zebra_printer);
        // Every dialog shown during the test is checked, not only the latest; dialogs with no
        // android.R.id.message view pass.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            assertTrue(message == null || !error.contentEquals(message.getText()));
        }
    }

    /** The clickable row of the list that shows this document number. */
    private static View row(View view, String number) {
        // All three must hold (a TextView, the exact text, the tv_id_number id), so other text
        // views showing the same number are skipped.
        if (view instanceof TextView && number.equals(((TextView) view).getText().toString()) && view.getId() == R.id.tv_id_number) {
            View v = view;
            while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
            // Climbs toward the root until a view has a click listener; if none up the chain has
            // one, null is returned.
            return v.hasOnClickListeners() ? v : null;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the first matching row found wins.
                View r = row(((ViewGroup) view).getChildAt(i), number);
                if (r != null) return r;
            }
        return null;
    }
}
