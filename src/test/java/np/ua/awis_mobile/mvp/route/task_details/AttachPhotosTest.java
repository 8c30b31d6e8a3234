/*
 * Runs the photo-attach flow from the task's details. A signed-in courier's route syncs, task-1's
 * details open, and the attach-document menu brings up a dialog whose camera button starts an
 * image-capture request. The test acts as the camera by writing a JPEG into the URI the app passed
 * in EXTRA_OUTPUT, then delivers RESULT_OK with an empty intent. Confirming the dialog sends the
 * photo, and attachments reads the backend's store by reflection to count the files held for the
 * waybill number.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/** Attaching a photo to a delivery from its details (J10): taken with the camera, sent, held by the backend for the EW. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.PHONE)
public class AttachPhotosTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void sendsACameraPhotoToTheBackend() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-1"));
        AppHost.runUntil(() -> AppHost.top() == details);

        ((Toolbar) details.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_attach_document, 0);
        // No wait comes before this, so the dialog is expected to be the latest shown right after
        // the menu action.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.camera_btn).performClick();
        // the camera app: a photo into the file the app gave
        ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
        // The started request must be an image capture, otherwise EXTRA_OUTPUT below would not
        // carry the target file.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // The photo must land in the file the app named in EXTRA_OUTPUT, because the result intent
        // sent back is empty and holds no image.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The condition is already true here; this gives queued work from the result a pass before
        // the dialog is confirmed.
        AppHost.runUntil(() -> true);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload does not finish inside the click, so the loop waits until exactly one
        // attachment is held for the waybill.
        AppHost.runUntil(() -> attachments("20450000000001") == 1);
    }

    /** Files the backend holds for the EW. */
    private static int attachments(String number) {
        try {
            // db is reached by reflection, and get(null) below reads it as a static field.
            Field db = Server.class.getDeclaredField("db");
            db.setAccessible(true);
            int n = 0;
            // Counts the attachments entries whose ExpressWaybill string equals number; an entry
            // missing that key would fail on getAsString.
            for (JsonElement a : ((JsonObject) db.get(null)).getAsJsonArray("attachments")) {
                if (number.equals(a.getAsJsonObject().get("ExpressWaybill").getAsString())) n++;
            }
            return n;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so that callers of this helper need not
            // declare them.
            throw new RuntimeException(e);
        }
    }
}
