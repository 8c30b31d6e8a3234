package np.ua.awis_mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Server;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;
import np.ua.awis_mobile.ui.fragment.MapsFragment;

/**
 * The app's host here (README "Start"): `mvn -B test -Dtest=AppHost`. It does what the device does: starts the backend
 * replacement (stubs/backend) on 127.0.0.1:443, where the run's hosts file points the app's servers; launches
 * RouteActivity as the launcher would; opens each activity the app starts (pausing the one below, handing results back
 * when one finishes); plays each WebView page the way the page would (follows the loaded URL's redirects and hands each
 * to the WebViewClient); runs the main looper while the app's background work goes on. Then it prints the texts the
 * route screen shows and saves target/route.png. Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.PHONE)
public class AppHost {

    /** The device's screen: a phone's, tall enough for the whole route of the seeded shift. */
    public static final String PHONE = "w412dp-h1100dp-xhdpi";

    /** The activities on screen, top first, each with the request code it was started for (-1: none). */
    private static final List<Object[]> sStack = new ArrayList<>();
    private static final Map<WebView, String> sPlayed = new HashMap<>();
    private static volatile boolean sSynced;
    private static rx.Subscription sSyncEnd;

    @Before
    public void startBackend() throws Exception {
        start();
    }

    @After
    public void stopBackend() {
        stop();
    }

    @Test
    public void run() throws Exception {
        launchRoute();
        runUntil(() -> top() instanceof RouteActivity && synced());
        // the route's list reloads from the synced data
        List<String> shown = new ArrayList<>();
        long[] changed = {0};
        runUntil(() -> {
            if (!texts(top()).equals(shown)) {
                shown.clear();
                shown.addAll(texts(top()));
                changed[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - changed[0] > 1000;
        });
        System.out.println("---- the screen: " + top().getClass().getSimpleName());
        for (String text : texts(top())) System.out.println(text);
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/route.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/route.png");

        // the drawer's map, and its toolbar's "show the tasks"
        RouteActivity route = (RouteActivity) top();
        route.openArticle(NavigationDrawerAdapter.NavigationDrawerType.MAP);
        runUntil(() -> !PlayServicesMaps.mapsOf(route).isEmpty() && PlayServicesMaps.mapsOf(route).get(0).values.containsKey("OnInfoWindowClickListener"));
        Toolbar toolbar = route.getSupportFragmentManager().findFragmentByTag(MapsFragment.class.getSimpleName()).requireView().findViewById(R.id.toolbar_title);
        toolbar.getMenu().performIdentifierAction(R.id.menu_show_tasks_on_map, 0);
        runUntil(() -> !PlayServicesMaps.mapsOf(route).get(0).markers.isEmpty());
        System.out.println("---- the map's markers");
        for (PlayServicesMaps.MarkerStandIn marker : PlayServicesMaps.mapsOf(route).get(0).markers) System.out.println(marker.title() + " " + marker.position());
    }

    /** The seed's cash courier signed in before. */
    public static np.ua.awis_mobile.Application signedIn() {
        return signedIn("cash");
    }

    /** The seed's courier with that login signed in before: its seeded session and the user a sign-in stores (its profile). */
    public static np.ua.awis_mobile.Application signedIn(String login) {
        np.ua.awis_mobile.Application app = (np.ua.awis_mobile.Application) RuntimeEnvironment.getApplication();
        String session = token(Server.db.getAsJsonObject("sessions"), login);
        for (JsonElement user : Server.db.getAsJsonArray("users")) {
            if (!user.getAsJsonObject().get("login").getAsString().equals(login)) continue;
            JsonObject profile = user.getAsJsonObject().getAsJsonObject("profile").deepCopy();
            profile.addProperty("SessionToken", session);
            app.getSp().edit().putString("USER", new Gson().toJson(new Gson().fromJson(profile, UserData.class))).commit();
        }
        app.getSessionManager().setAwisSession(session);
        return app;
    }

    /** The seeded token (session, OAuth access or refresh token) of the courier with that login. */
    public static String token(JsonObject tokens, String login) {
        for (Map.Entry<String, JsonElement> t : tokens.entrySet()) if (t.getValue().getAsJsonObject().get("login").getAsString().equals(login)) return t.getKey();
        return null;
    }

    /** The launcher starts the app: its route screen. */
    public static Activity launchRoute() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), RouteActivity.class));
    }

    /**
     * The backend replacement on 127.0.0.1:443 (TLS files from stubs/backend/make-tls.sh); the app's content providers
     * (WorkManager's initialisation among them), which the system creates when the app's process starts; a web browser.
     */
    public static void start() throws Exception {
        Server.start(443, new File("target/tls/server.p12"), "changeit", null);
        Application app = RuntimeEnvironment.getApplication();
        sSynced = false;
        sSyncEnd = ((np.ua.awis_mobile.Application) app).getAppComponent().bus().toObserverable()
                .filter(event -> "notification_data_message".equals(event.first) && (Integer.valueOf(100).equals(event.second) || Integer.valueOf(300).equals(event.second)))
                .subscribe(event -> sSynced = true);
        // the process runs under the package's name (WorkManager runs work in that process only)
        app.getApplicationInfo().processName = app.getPackageName();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
    }

    public static void stop() {
        if (!sStack.isEmpty()) controller(0).pause().stop();
        closeAll();
        sPlayed.clear();
        if (sSyncEnd != null) sSyncEnd.unsubscribe();
        Server.stop();
    }

    /** The shift sync has loaded the shift and told the app so (the end of the update on the app's bus). */
    public static boolean synced() {
        return sSynced;
    }

    public static Activity top() {
        return sStack.isEmpty() ? null : controller(0).get();
    }

    /**
     * Opens the activity as the system does: the one below pauses, the new one comes up, the one below stops. A
     * permission request is granted, as the courier does.
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        int requestCode = forResult != null && forResult.intent.filterEquals(intent) ? shadowOf(app).getNextStartedActivityForResult().requestCode : -1;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("host: nothing here opens " + intent);
            return null;
        }
        if (!sStack.isEmpty()) controller(0).pause();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        if (!sStack.isEmpty()) controller(0).stop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) closeAll();
        sStack.add(0, new Object[]{opened, requestCode});
        return opened.get();
    }

    /**
     * Runs the app until done: the main looper (its clock going on as the real one does), started activities opened,
     * finished ones closed, web pages played. The app's background work runs on its own threads meanwhile.
     */
    public static void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                launch(started);
            } else if (top() != null && top().isFinishing()) {
                close();
            } else if (!play(top() == null ? null : top().getWindow().getDecorView())) {
                assertTrue("timed out; the screen: " + (top() == null ? "none" : top().getClass().getSimpleName() + " " + texts(top())),
                        System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }

    /** The finished activity on top goes; its result goes to the one below, which comes back. */
    private static void close() {
        ActivityController<? extends Activity> done = controller(0);
        int requestCode = (Integer) sStack.remove(0)[1];
        done.pause();
        if (!sStack.isEmpty()) {
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            controller(0).restart().resume();
        }
        done.stop().destroy();
    }

    /** Destroys the stopped activities. */
    private static void closeAll() {
        while (!sStack.isEmpty()) ((ActivityController<?>) sStack.remove(0)[0]).destroy();
    }

    /** Plays a WebView page that has not been played yet: follows its redirects, handing each to the WebViewClient. */
    private static boolean play(View view) throws Exception {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (play(((ViewGroup) view).getChildAt(i))) return true;
        }
        if (!(view instanceof WebView)) return false;
        WebView webView = (WebView) view;
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url == null || url.equals(sPlayed.get(webView))) return false;
        sPlayed.put(webView, url);
        while (url != null && url.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            url = location == null ? null : URI.create(url).resolve(location).toString();
            if (url != null && shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) break;
        }
        return true;
    }

    /** The texts the activity's screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @SuppressWarnings("unchecked")
    /** The screen turns: the activity on top is made again, as the system does on a configuration change. */
    public static Activity recreate() {
        return controller(0).recreate().get();
    }

    private static ActivityController<? extends Activity> controller(int i) {
        return (ActivityController<? extends Activity>) sStack.get(i)[0];
    }
}
