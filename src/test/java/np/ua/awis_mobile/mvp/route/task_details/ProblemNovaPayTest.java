/*
 * Sets up a courier device with signatures, a camera and one paired pinpad, then pays EW
 * 20450000000009 of "task-8" by card on the validate screen. The static helpers are also called
 * from ProblemNovaPaySumTest, in a fixed order: start() prepares backend and device,
 * openWithThePinpad() opens the details and connects the pinpad, payByCard() fills in the payer's
 * passport and confirms. The test here then takes a photo for every slot of the photo list,
 * finishes, and checks the backend EW text and the local row's paid status. row() and ew() read
 * fresh state on every call, so the polling waits see each change.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.viewpager.widget.ViewPager;

import net.danlew.android.joda.JodaTimeInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.NovaPayDeliveryTest;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotoViewActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.take.DocumentPhotoFrameActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.db.RfTDataSource;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import ua.tallerex.dio.minipos.MiniPosManager;

/**
 * A NovaPay courier in device mode 2 pays a pick-up's EW by card on the validate screen: the payer's document chosen
 * and typed in, the pinpad takes the card (paid status 20), the courier confirms; NovaPay asks for the payer's
 * document photos, which are taken on the photo frame screen and sent, then takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.PHONE)
public class ProblemNovaPayTest {
    private static final String EW = "20450000000009";
    /**
     * The local document's unique id: task id followed by the EW number.
     */
    private static final String ROW = "task-8" + EW;
    /**
     * Base64 text decoded in start() and written as the content of both signature files.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** The backend on the app's hosts, a signed-in NovaPay courier on a device with a camera and a pinpad, one sync. */
    static void start() throws Exception {
        // Static so the sibling test can call it from its own setUp.
        RouteTestHost.start(2, "courier");
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the courier's and a client's signatures are on the device
        for (String key : new String[]{"CLIENT_SIGNATURE_FILE_PATH", "COURIER_SIGNATURE_FILE_PATH__"}) {
            File file = File.createTempFile(key, ".png", app.getFilesDir());
            Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
            app.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit().putString(key, file.getAbsolutePath()).commit();
        }
        // Called only after both signature paths are stored in preferences.
        app.restoreUser();
        // the device: a camera the courier has allowed, the pinpad paired
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The only bonded device, named "PP00000001"; openWithThePinpad later picks item 0 of the
        // device chooser.
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("PP00000001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pinpad));
        // The sync comes after all device setup.
        RouteTestHost.sync();
        // on a device the app-startup provider does this before the app starts
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
    }

    @After
    public void tearDown() {
        // The pinpad is released before the host stops.
        MiniPosManager.instance().pinpadRelease();
        AppHost.stop();
    }

    @Test
    public void paysByCardWithThePayersDocumentPhotos() throws Exception {
        payByCard(openWithThePinpad());
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity);

        RecyclerView photos = AppHost.top().findViewById(R.id.recyclerView);
        // The slot count is read once; the loop visits each slot.
        int count = photos.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // A copy of i that the lambdas below can capture.
            int slot = i;
            // findViewHolderForAdapterPosition returns null for a position that is not bound, so
            // each slot is scrolled to and waited for before its click.
            photos.scrollToPosition(slot);
            AppHost.runUntil(() -> photos.findViewHolderForAdapterPosition(slot) != null);
            photos.findViewHolderForAdapterPosition(slot).itemView.performClick();
            AppHost.runUntil(() -> AppHost.top() instanceof DocumentPhotoFrameActivity);
            AppHost.top().findViewById(R.id.iv_capture).performClick();
            // Done when the photos screen is back on top and the slot's ivRefresh icon is visible,
            // taken as the sign that its photo is in place.
            AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity && photos.findViewHolderForAdapterPosition(slot) != null
                    && photos.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.ivRefresh).getVisibility() == View.VISIBLE);
        }
        // a photo taken, opened to look at and closed
        photos.scrollToPosition(0);
        AppHost.runUntil(() -> photos.findViewHolderForAdapterPosition(0) != null);
        // Opens slot 0's photo in ValidatePhotoViewActivity; back returns to the list before
        // finishing.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotoViewActivity);
        AppHost.top().onBackPressed();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity);

        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
        // The yes button of the confirm dialog that the done action brings up.
        inDialog(R.id.tvYes).performClick();

        // Polls the backend EW text until it carries a NovaPayPayment entry, then checks the paid
        // sum of 105 and the local PAID status.
        AppHost.runUntil(() -> AppHost.top() instanceof TaskDetailsActivity && ew().contains("NovaPayPayment"));
        assertTrue(ew().contains("\"Paid\":105"));
        assertEquals(RfTInternetDocument.PAID_STATUS_PAID, row().getPaidStatus());
    }

    /** The pick-up of the EW from the route, its document loaded, the pinpad connected. */
    static TaskDetailsActivity openWithThePinpad() throws Exception {
        TaskDetailsActivity details = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-8"));
        // row() can be null until the document is stored, hence the null check before reading it.
        AppHost.runUntil(() -> row() != null && row().isEwCreated() && row().getPaidStatus() == RfTInternetDocument.PAID_STATUS_NEED_TO_PAY);
        ((Application) RuntimeEnvironment.getApplication()).getMposHelper().connectToDevice(details);
        // The device chooser is an AlertDialog whose first list item, clicked next, is the single
        // bonded pinpad.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Connection is judged by the "onSuccessLoadUpdates" message logged under the "MposHelper"
        // tag.
        AppHost.runUntil(() -> ShadowLog.getLogsForTag("MposHelper").stream().anyMatch(item -> item.msg.equals("onSuccessLoadUpdates")));
        return details;
    }

    /**
     * The EW paid by card: the payer's passport chosen and typed in, the pinpad's payment (paid status 20), confirmed
     * for NovaPay.
     */
    static void payByCard(TaskDetailsActivity details) throws Exception {
        ((ViewPager) details.findViewById(R.id.vp_tabs)).setCurrentItem(2);
        // Reuses PickUpTest's row search on the EW tab.
        AppHost.runUntil(() -> PickUpTest.row(details.getWindow().getDecorView(), EW) != null);
        PickUpTest.row(details.getWindow().getDecorView(), EW).performClick();
        details.findViewById(R.id.ew_pay).performClick();
        // inDialog, not the latest dialog, is used to find the card option.
        inDialog(R.id.card_layout).performClick();
        // Returns the validate activity once the named document type is chosen.
        ValidateDocumentActivity validate = NovaPayDeliveryTest.chooseDocument("Паспорт громадянина України");
        ((TextView) validate.findViewById(R.id.etPassportSeries)).setText("АБ");
        ((TextView) validate.findViewById(R.id.etPassportNumber)).setText("123456");
        ((TextView) validate.findViewById(R.id.etPassportPlace)).setText("Печерський РВ");
        ((TextView) validate.findViewById(R.id.etBirthPlace)).setText("м. Київ");
        ((Toolbar) validate.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);

        // Both the CARD_PAID status on the local row and a latest dialog holding confirm_layout
        // are needed before confirming.
        AppHost.runUntil(() -> row().getPaidStatus() == RfTInternetDocument.PAID_STATUS_CARD_PAID && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
    }

    /** The view in the latest dialog on screen that has it. */
    private static View inDialog(int id) {
        // Searches from newest to oldest and skips dialogs no longer showing; if none has the
        // view, the error names its resource entry.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        throw new AssertionError("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    static RfTInternetDocument row() {
        // Reads the document from the local database on each call, so waits see its current state.
        return RfTDataSource.getInstance(RuntimeEnvironment.getApplication()).getRfTInternetDocumentByUniqueId(ROW);
    }

    static String ew() {
        try {
            // Raw JSON text of the backend EW; checked exceptions become RuntimeException so it
            // can be called inside the wait lambdas.
            return RouteTestHost.get("Documents/ExpressWaybill/" + EW);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
