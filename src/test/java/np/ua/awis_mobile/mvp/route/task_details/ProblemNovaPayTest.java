package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.config.VdCardData;
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType;
import np.ua.awis_mobile.mvp.np_validate.config.VdPhotoConfigs;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotoViewActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.take.DocumentPhotoFrameActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest;
import np.ua.awis_mobile.storage.db.RfTDataSource;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;

/**
 * A pick-up's document whose card payment went through on the pinpad while NovaPay has not taken the payment (paid
 * status 20): the problem action's "pay again" from the task details. NovaPay asks for the payer's document photos,
 * which are taken on the photo frame screen and sent, then takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.PHONE)
public class ProblemNovaPayTest {
    private static final String EW = "20450000000009";
    private static final String ROW = "task-3" + EW;
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** The backend on the app's hosts, a signed-in NovaPay courier on a device with a camera, one sync. */
    static void start() throws Exception {
        RouteTestHost.start(1);
        // the operator has linked the EW whose payment needs the payer's document photos to the pick-up's request
        backend.Server.db.getAsJsonArray("requestsForTransportation").get(0).getAsJsonObject().getAsJsonArray("Linked").add(EW);
        Application app = (Application) RuntimeEnvironment.getApplication();
        // a NovaPay courier: the profile's cash mode as the sign-in stores it
        app.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit()
                .putString("USER", "{\"UserName\":\"Петренко Іван Миколайович\",\"SessionToken\":\"" + RouteTestHost.TOKEN + "\",\"CashMode\":\"NovaPay\"}")
                .commit();
        app.restoreUser();
        // the device: a camera the courier has allowed
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void paysAgainWithThePayersDocumentPhotos() throws Exception {
        TaskDetailsActivity details = openWithCardPaidDocument("105.0");
        payAgain(details);
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity);

        RecyclerView photos = AppHost.top().findViewById(R.id.recyclerView);
        int count = photos.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            int slot = i;
            photos.scrollToPosition(slot);
            AppHost.runUntil(() -> photos.findViewHolderForAdapterPosition(slot) != null);
            photos.findViewHolderForAdapterPosition(slot).itemView.performClick();
            AppHost.runUntil(() -> AppHost.top() instanceof DocumentPhotoFrameActivity);
            AppHost.top().findViewById(R.id.iv_capture).performClick();
            AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity && photos.findViewHolderForAdapterPosition(slot) != null
                    && photos.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.ivRefresh).getVisibility() == View.VISIBLE);
        }
        // a photo taken, opened to look at and closed
        photos.scrollToPosition(0);
        AppHost.runUntil(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotoViewActivity);
        AppHost.top().onBackPressed();
        AppHost.runUntil(() -> AppHost.top() instanceof ValidatePhotosActivity);

        ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
        inDialog(R.id.tvYes).performClick();

        AppHost.runUntil(() -> AppHost.top() == details && ew().contains("NovaPayPayment"));
        assertTrue(ew().contains("\"Paid\":105"));
        assertEquals(RfTInternetDocument.PAID_STATUS_PAID, row().getPaidStatus());
    }

    /**
     * The pick-up's details as the courier finds them after the card payment: the document's row holds the NovaPay
     * request with the card data, the photos its payer's document needs, paid status 20 (as the pinpad's success
     * leaves it); the client's and the courier's signatures are on the device.
     */
    static TaskDetailsActivity openWithCardPaidDocument(String cost) throws Exception {
        TaskDetailsActivity details = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-3"));
        AppHost.runUntil(() -> row() != null && row().isEwCreated() && row().getPaidStatus() == RfTInternetDocument.PAID_STATUS_NEED_TO_PAY);

        Context context = RuntimeEnvironment.getApplication();
        RfTInternetDocument row = row();
        JSONArray types = new JSONArray();
        for (VdDescriptionType type : VdPhotoConfigs.getUkrainianPassportPhotoConfig("", "")) {
            types.put(new JSONObject(new Gson().toJson(type)));
        }
        row.setVdDescriptionTypeListJson(types.toString());
        row.setNovaPayRequestJson(new Gson().toJson(new PaymentNovaPayRequest("Sender", true, false, cost, "ew-9",
                "Оксана", "Литвиненко", null, "380501112233",
                new VdCardData("PP00000001", "4111********1111", "5001", "123456789012", "A1B2C3", "5001", "1001", "2026-12-17 08:00:00"))));
        row.setPaidStatus(RfTInternetDocument.PAID_STATUS_CARD_PAID);
        row.setTransactionId("5001");
        row.setTransactionSn("PP00000001");
        RfTDataSource.getInstance(context).saveRfTInternetDocument(row);
        for (String key : new String[]{"CLIENT_SIGNATURE_FILE_PATH", "COURIER_SIGNATURE_FILE_PATH__"}) {
            File file = File.createTempFile(key, ".png", context.getFilesDir());
            Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
            context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit().putString(key, file.getAbsolutePath()).commit();
        }
        details.onUpdateView();
        AppHost.runUntil(() -> actionButton(details.getWindow().getDecorView()) != null);
        return details;
    }

    /** The document's problem action, then "pay again" in its dialog. */
    static void payAgain(Activity details) {
        actionButton(details.getWindow().getDecorView()).performClick();
        inDialog(R.id.action_1_button).performClick();
    }

    /** The view in the latest dialog on screen that has it. */
    private static View inDialog(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        throw new AssertionError("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    private static View actionButton(View view) {
        if (view.getId() == R.id.action_button && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static RfTInternetDocument row() {
        return RfTDataSource.getInstance(RuntimeEnvironment.getApplication()).getRfTInternetDocumentByUniqueId(ROW);
    }

    static String ew() {
        try {
            return RouteTestHost.get("Documents/ExpressWaybill/" + EW);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
