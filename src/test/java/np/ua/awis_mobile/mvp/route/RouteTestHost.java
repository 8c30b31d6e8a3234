package np.ua.awis_mobile.mvp.route;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

/** Shared setup of the route tests: the backend replacement on the app's https hosts, a signed-in courier, one sync. */
public final class RouteTestHost {
    public static final String TOKEN = "courier-session-0001";

    private RouteTestHost() {
    }

    public static void start(int deviceMode) throws Exception {
        start(deviceMode, "cash");
    }

    /** As start(deviceMode), signed in as the seed's courier with that login. */
    public static void start(int deviceMode, String login) throws Exception {
        // Port 443 is shared with other test runs on this machine: wait for it to be free.
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(500)) {
            try {
                Server.start(443, new File("target/tls/server.p12"), "changeit", null);
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.signedIn(login);
        com.google.gson.JsonObject oauth = Server.db.getAsJsonObject("oauth");
        app.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit()
                .putString("OAUTH_TOKEN_", AppHost.token(oauth.getAsJsonObject("accessTokens"), login))
                .putString("OAUTH_REFRESH_TOKEN_", AppHost.token(oauth.getAsJsonObject("refreshTokens"), login))
                .putLong("TOKEN_EXPIRED_TIME", System.currentTimeMillis() + 3_600_000L)
                .commit();
        // What WorkManager's startup provider does on a device (as WorkManagerTestInitHelper would).
        // A new WorkManager for each test's application (the previous test's one is static).
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().setExecutor(Runnable::run).setDefaultProcessName(android.app.Application.getProcessName()).build());
        app.restoreUser();
        app.setMrroMposType(deviceMode);
    }

    public static void stop() {
        Server.stop();
    }

    /** Runs the shift sync as the app does (WorkManager UpdateTmsService) until the tasks and costs are stored. */
    public static void sync() {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        app.startUpdateService();
        waitFor(() -> count(AddressContract.TaskTable.CONTENT_URI) >= 5 && count(AddressContract.TaskCostTable.CONTENT_URI) > 0);
    }

    public static int count(android.net.Uri uri) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The intent the address screen starts the task details with. */
    public static Intent taskDetails(String taskId) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        DataBaseRepository db = new DataBaseRepository(context);
        np.ua.awis_mobile.storage.model.Task task = db.getTaskByIdWithoutException(taskId);
        Intent intent = new Intent(context, TaskDetailsActivity.class);
        intent.putExtra("task_key", task);
        intent.putExtra("task_cost_key", db.getCostByDocumentNumber(task.getDocumentNumber()));
        return intent;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET to the backend replacement's REST API as the courier. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.courier.example/mcourier/" + path).openConnection();
        c.setRequestProperty("x-awis-session-token", ((Application) org.robolectric.RuntimeEnvironment.getApplication()).getSessionManager().getAwisSession());
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
