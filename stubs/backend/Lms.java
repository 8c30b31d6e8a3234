/*
 * Stand-in replacement for the couriers' learning site (lms.example), which cannot be had here: a
 * plain stand-in. The login page takes the courier's OAuth access token (the one the OAuth stand-in
 * issued and still holds): a valid token opens a session and redirects to the page listing the
 * courses of seed.json's "lms"; any other token is refused.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Server.*;

final class Lms {
    final Routes routes = new Routes(result -> text(200, "text/html; charset=utf-8", (String) result));
    private final JsonObject mState = o(db, "lms");

    Lms() {
        routes.on("GET", "mc/index.php/usr/login/login", r -> {
            JsonObject user = Courier.userOfAccessToken(r.q("token"));
            if (user == null) return text(403, "text/html; charset=utf-8", "<html><body><h1>Доступ заборонено</h1></body></html>");
            String session = newId();
            o(mState, "sessions").addProperty(session, str(user, "login"));
            Resp resp = text(302, "text/plain", "");
            resp.headers.put("Location", "/mc/index.php/courses?session=" + session);
            return resp;
        });
        routes.on("GET", "mc/index.php/courses", r -> {
            if (!o(mState, "sessions").has(r.q("session"))) return text(403, "text/html; charset=utf-8", "<html><body><h1>Доступ заборонено</h1></body></html>");
            StringBuilder html = new StringBuilder("<html><body><h1>Мої курси</h1><ul>");
            for (JsonElement course : a(mState, "courses")) html.append("<li>").append(course.getAsString()).append("</li>");
            return html.append("</ul></body></html>").toString();
        });
    }
}
