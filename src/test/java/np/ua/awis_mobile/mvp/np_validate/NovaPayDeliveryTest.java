package np.ua.awis_mobile.mvp.np_validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.SelectDocumentActivity;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;

/**
 * A NovaPay courier's delivery (J6, chain B): the EW is issued by document, so the courier picks the client's document
 * and fills it in (a wrong field is refused), the client pays on the NovaPay page, and the task is closed on the
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaPayDeliveryTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1, "courier");
        // the backend with the first EW issued by document only
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("expressWaybills").get(0).getAsJsonObject().add("CostDetails",
                JsonParser.parseString("{\"IssueByDocuments\":true}"));
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Server.stop();
        Server.start(443, new File("target/tls/server.p12"), "changeit", file);
        // the NovaPay courier has signed before
        Application app = Application.getInstance();
        File signature = new File(app.getFilesDir(), "courier_signature.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            out.write(Files.readAllBytes(new File("src/main/res/drawable/bg_item_normal_state.png").toPath()));
        }
        app.getSp().edit().putString("COURIER_SIGNATURE_FILE_PATH__", signature.getPath()).commit();
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void deliveryPaidOnTheNovaPayPageIsClosed() throws Exception {
        TaskDetailsActivity details = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-1"));
        details.findViewById(R.id.btn_close).performClick();
        // the client's name and phone come from the task; the courier types the passport, one digit short (a paid
        // delivery takes no client signature here: the payment stands for it)
        ValidateDocumentActivity validate = chooseDocument("Паспорт громадянина України для виїзду за кордон");
        type(validate, R.id.etPassportSeries, "AB");
        type(validate, R.id.etPassportNumber, "12345");
        done(validate);
        AppHost.runUntil(() -> true);
        assertTrue(AppHost.top() == validate);
        assertEquals("Ведіть в поле лише цифри. Всього 6 цифр",
                String.valueOf(((TextInputLayout) validate.findViewById(R.id.tiPassportNumber)).getError()));
        type(validate, R.id.etPassportNumber, "123456");
        done(validate);

        // the page's own links stay in the frame; a link to another site opens in the browser
        AppHost.runUntil(() -> AppHost.top() instanceof NovaPayPaymentFrameActivity);
        WebView frame = AppHost.top().findViewById(R.id.webView);
        String url = shadowOf(frame).getLastLoadedUrl();
        shadowOf(frame).getWebViewClient().shouldOverrideUrlLoading(frame, url + "#card");
        shadowOf(frame).getWebViewClient().shouldOverrideUrlLoading(frame, "https://elsewhere.example/offer");
        assertEquals(url + "#card", shadowOf(frame).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/offer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        payOnThePage();
        AppHost.runUntil(() -> AppHost.top() == details && ewState().contains("Delivered"));
    }

    /** The courier picks the client's document in the list that opens; its validate screen comes up. */
    public static ValidateDocumentActivity chooseDocument(String title) throws Exception {
        AppHost.runUntil(() -> AppHost.top() instanceof SelectDocumentActivity);
        RecyclerView documents = AppHost.top().findViewById(R.id.recyclerView);
        documents.measure(0, 0);
        documents.layout(0, 0, 1000, 5000);
        for (int i = 0; i < documents.getChildCount(); i++) {
            TextView row = documents.getChildAt(i).findViewById(R.id.tvDocument);
            if (row.getText().toString().equals(title)) row.performClick();
        }
        AppHost.runUntil(() -> AppHost.top() instanceof ValidateDocumentActivity);
        return (ValidateDocumentActivity) AppHost.top();
    }

    /** The client pays on the NovaPay page (its button posts the page's form), then the courier closes the page. */
    public static void payOnThePage() throws Exception {
        AppHost.runUntil(() -> AppHost.top() instanceof NovaPayPaymentFrameActivity);
        NovaPayPaymentFrameActivity page = (NovaPayPaymentFrameActivity) AppHost.top();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        HttpURLConnection pay = (HttpURLConnection) new URL(url).openConnection();
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        pay.getOutputStream().close();
        assertEquals(200, pay.getResponseCode());
        page.findViewById(R.id.tvClose).performClick();
    }

    private static void type(ValidateDocumentActivity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private static void done(ValidateDocumentActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
    }

    private static String ewState() {
        try {
            return RouteTestHost.get("Documents/ExpressWaybill/20450000000001");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
