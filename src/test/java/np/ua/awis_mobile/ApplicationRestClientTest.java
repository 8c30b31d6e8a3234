/*
 * Checks that the app's Retrofit client calls the server URL stored under "saved_url" and adds the
 * session and OAuth headers only once SessionManager holds them. The nested App stores that URL
 * before the application starts. A local HttpServer records each request's headers in SEEN and
 * answers login with a fixed user. The test then compares the first, unsigned request with the
 * second, signed one.
 */
package np.ua.awis_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.SessionManager;
import np.ua.awis_mobile.network.api.ContentService;
import np.ua.awis_mobile.network.model.new_vision.UserData;

/**
 * The REST client the app builds at start: it goes to the server URL stored in the settings and
 * sends the courier's session and OAuth token once the courier is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationRestClientTest.App.class)
public class ApplicationRestClientTest {

    /**
     * Filled on the server's thread in request order: entry 0 is the call before sign-in, entry 1
     * the call after it.
     */
    private static final List<Headers> SEEN = new ArrayList<>();
    /**
     * Created during class initialisation, so its port is known by the time App.onCreate builds
     * the URL.
     */
    private static final HttpServer SERVER = server();

    /** The app as started after SettingsActivity stored another server URL. */
    public static class App extends Application {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the stored URL is already in place while the
            // application starts up.
            getSharedPreferences("mobile_awis", MODE_PRIVATE).edit()
                    .putString("saved_url", "http://127.0.0.1:" + SERVER.getAddress().getPort() + "/mcourier/").commit();
            super.onCreate();
        }
    }

    private static HttpServer server() {
        try {
            // Port 0 lets the system pick a free port; backlog 0 takes the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/mcourier/login", exchange -> {
                SEEN.add(exchange.getRequestHeaders());
                // The user sits under "data"; the last assertion reads its UserName.
                byte[] body = "{\"data\":{\"UserName\":\"courier\",\"SessionToken\":\"s2\"}}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        SERVER.stop(0);
    }

    @Test
    public void restCallsGoToTheStoredServerWithTheCourierSessionOnceSignedIn() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ContentService api = app.getAppComponent().retrofit().create(ContentService.class);
        SessionManager session = app.getSessionManager();

        // Sent before any token is set, giving entry 0 with no auth headers.
        api.getRestLoginFromOAuth().toBlocking().first();
        session.setOAuthToken("oauth-1");
        session.setAwisSession("session-1");
        // toBlocking().first() waits for the reply, so entry 1 exists before the assertions run.
        UserData user = api.getRestLoginFromOAuth().toBlocking().first();

        assertNull(SEEN.get(0).getFirst("X-Awis-Session-Token"));
        assertNull(SEEN.get(0).getFirst("Authorization"));
        assertEquals("session-1", SEEN.get(1).getFirst("X-Awis-Session-Token"));
        // The OAuth token goes out with a "Bearer " prefix, while the session goes bare in
        // X-Awis-Session-Token.
        assertEquals("Bearer oauth-1", SEEN.get(1).getFirst("Authorization"));
        assertEquals("courier", user.getUserName());
    }
}
