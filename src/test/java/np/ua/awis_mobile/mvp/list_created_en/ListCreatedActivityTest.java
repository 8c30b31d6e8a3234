package np.ua.awis_mobile.mvp.list_created_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Server;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;

/**
 * The waybills the courier created today (drawer "created"), from the backend replacement, and a
 * request made on one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCreatedActivityTest {

    @Before
    public void startBackend() throws Exception {
        Server.start(443, new File("target/tls/server.p12"), "changeit", null);
    }

    @After
    public void stopBackend() {
        Server.stop();
    }

    /** The waybill the courier made today, as the web form would have made it. */
    private static String createWaybill() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.courier.example/mcourier/Documents/ExpressWaybill").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"Sender\":{\"Phone\":\"380501112233\",\"Settlement\":\"sett-1\"},\"Recipient\":{\"Phone\":\"380671112233\",\"Settlement\":\"sett-2\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject reply = JsonParser.parseString(body.next()).getAsJsonObject();
            return (reply.has("data") ? reply.getAsJsonObject("data") : reply).get("Number").getAsString();
        }
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void todaysWaybillIsListedAndGetsARequest() throws Exception {
        String number = createWaybill();
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.CREATED_EW);
        ShadowActivity.IntentForResult started = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(ListCreatedActivity.class.getName(), started.intent.getComponent().getClassName());

        ListCreatedActivity list = Robolectric.buildActivity(ListCreatedActivity.class, started.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        runUntil(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(number, ((TextView) rv.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());

        rv.getChildAt(0).findViewById(R.id.addEwToNewRfT).performClick();
        runUntil(list::isFinishing);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
