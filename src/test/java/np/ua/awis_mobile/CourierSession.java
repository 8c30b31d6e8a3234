package np.ua.awis_mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

/** Test helper: the seed courier signed in (prefs as the OAuth flow leaves them) and the backend on the app's https hosts. */
public final class CourierSession {

    public static final String SESSION = "courier-session-0001";

    private CourierSession() {
    }

    /** Starts the backend replacement on 443 and signs the seed courier in without the login screen. */
    public static void start() throws Exception {
        // Port 443 is one per machine: wait while another test run holds it.
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                Server.start(443, new File("target/tls/server.p12"), "changeit", null);
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
        Application app = app();
        // The app's content providers (WorkManager's initialisation among them), which the system creates when the process starts.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        app.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit()
                .putString("USER", "{\"UserName\":\"courier\",\"SessionToken\":\"" + SESSION + "\"}")
                .putLong("TOKEN_EXPIRED_TIME", System.currentTimeMillis() + 3_600_000L)
                .commit();
        app.getSessionManager().setAwisSession(SESSION);
        app.getSessionManager().setOAuthToken("courier-access-0001");
        app.getSessionManager().setOAuthRefreshToken("courier-refresh-0001");
        app.restoreUser();
    }

    /**
     * This test's application. Application.getInstance() keeps the first instance made in the JVM
     * (one per process on a device), so a later test would get an earlier test's.
     */
    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    public static void stop() {
        Server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Replies come on io threads and are handed to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /** POST of a JSON body to the backend replacement as the courier; returns the reply. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.courier.example/mcourier/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("x-awis-session-token", SESSION);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** GET on the backend replacement as the courier. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.courier.example/mcourier/" + path).openConnection();
        c.setRequestProperty("x-awis-session-token", SESSION);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
