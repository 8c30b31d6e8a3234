package np.ua.awis_mobile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.api.ContentService;
import np.ua.awis_mobile.network.model.new_vision.UserData;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiModuleTest {

    @Test
    public void restCallsCarryTheCourierSessionAndOAuthTokenOnceSignedIn() throws Exception {
        List<Headers> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mcourier/login", exchange -> {
            seen.add(exchange.getRequestHeaders());
            byte[] body = "{\"data\":{\"UserName\":\"courier\",\"SessionToken\":\"s2\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            SessionManager session = new SessionManager(context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE));
            ApiModule module = new ApiModule("http://127.0.0.1:" + server.getAddress().getPort() + "/mcourier/", session);
            ContentService api = module.provideRetrofit(module.provideHttpClient(context, module.provideInterceptor()),
                    module.provideGson(), Runnable::run).create(ContentService.class);

            api.getRestLoginFromOAuth().toBlocking().first();
            session.setOAuthToken("oauth-1");
            session.setAwisSession("session-1");
            UserData user = api.getRestLoginFromOAuth().toBlocking().first();

            assertNull(seen.get(0).getFirst("X-Awis-Session-Token"));
            assertNull(seen.get(0).getFirst("Authorization"));
            assertEquals("session-1", seen.get(1).getFirst("X-Awis-Session-Token"));
            assertEquals("Bearer oauth-1", seen.get(1).getFirst("Authorization"));
            assertEquals("courier", user.getUserName());
        } finally {
            server.stop(0);
        }
    }
}
