/*
 * Stand-in replacement for the courier backend's OAuth sign-in service (oauth.courier.example).
 * A sign-in service is not rebuilt: this plain stand-in serves the OpenID discovery document, an
 * authorization endpoint that signs in a seeded courier at once (login_hint, else the system
 * property backend.login, else the seed's defaultLogin; redirect to redirect_uri with code and
 * state), the token endpoint (authorization_code with PKCE, refresh_token; client_secret_post)
 * and token revocation. Issued access tokens are what POST /mcourier/login
 * accepts as "Authorization: Bearer". Also answers the caller-IP lookup (ipinfo.io/ip).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import static backend.Server.*;

final class OAuth {
    final Routes routes = new Routes(result -> json(200, (JsonElement) result));
    private final JsonObject mState = o(db, "oauth");

    OAuth() {
        routes.on("GET", ".well-known/openid-configuration", r -> {
            String base = "https://" + (r.host.startsWith("oauth.") ? r.host : "oauth.courier.example");
            return obj("issuer", base,
                    "authorization_endpoint", base + "/oauth/authorize",
                    "token_endpoint", base + "/oauth/token",
                    "revocation_endpoint", base + "/oauth/revoke",
                    "userinfo_endpoint", base + "/oauth/userinfo",
                    "jwks_uri", base + "/oauth/jwks",
                    "response_types_supported", arr("code"),
                    "subject_types_supported", arr("public"),
                    "id_token_signing_alg_values_supported", arr("RS256"),
                    "grant_types_supported", arr("authorization_code", "refresh_token"),
                    "token_endpoint_auth_methods_supported", arr("client_secret_post"),
                    "code_challenge_methods_supported", arr("S256", "plain"),
                    "scopes_supported", mState.get("scopes"));
        });
        // Returns an empty key set, whereas a real OpenID provider publishes its signing keys
        // here; the token endpoint also never issues an id_token, even though the discovery
        // document advertises RS256.
        routes.on("GET", "oauth/jwks", r -> obj("keys", arr()));
        routes.on("GET", "oauth/authorize", this::authorize);
        routes.on("POST", "oauth/token", this::token);
        routes.on("POST", "oauth/revoke", r -> {
            Map<String, String> f = r.form();
            // When the form has no client_secret, client() receives null and matches on client_id
            // alone, so revocation then works without the secret; the token endpoint instead
            // defaults a missing secret to "" and so requires a match.
            client(f.get("client_id"), f.get("client_secret"));
            String t = f.getOrDefault("token", "");
            o(mState, "accessTokens").remove(t);
            o(mState, "refreshTokens").remove(t);
            return new JsonObject();
        });
        routes.on("GET", "oauth/userinfo", r -> {
            JsonObject user = Courier.userOfAccessToken(bearer(r));
            if (user == null) throw new Fail(401, "invalid_token");
            return obj("sub", str(user, "login"), "name", str(o(user, "profile"), "UserName"));
        });
        routes.on("GET", "ip", r -> text(200, "text/plain", r.remote + "\n"));
    }

    static String bearer(Req r) {
        String h = r.header("authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    private JsonObject client(String id, String secret) {
        for (JsonElement c : a(mState, "clients"))
            if (str(c, "client_id").equals(id) && (secret == null || str(c, "client_secret").equals(secret)))
                return c.getAsJsonObject();
        throw new Fail(json(401, obj("error", "invalid_client")));
    }

    /**
     * Unlike a real authorization server, no login or consent page is shown: a known client with a
     * registered redirect_uri gets a code at once for the chosen courier.
     */
    private Object authorize(Req r) {
        JsonObject client;
        String redirect = r.q("redirect_uri");
        try {
            client = client(r.q("client_id"), null);
        } catch (Fail f) {
            return text(400, "text/plain; charset=utf-8", "Unknown client");
        }
        boolean allowed = false;
        for (JsonElement u : a(client, "redirect_uris")) allowed |= u.getAsString().equals(redirect);
        if (!allowed) return text(400, "text/plain; charset=utf-8", "redirect_uri is not registered");
        String sep = redirect.contains("?") ? "&" : "?";
        String state = r.query.containsKey("state") ? "&state=" + enc(r.q("state")) : "";
        if (!r.q("response_type").equals("code"))
            return redirect(redirect + sep + "error=unsupported_response_type" + state);
        String login = r.q("login_hint");
        JsonObject user = Courier.userByLogin(login.isEmpty() ? System.getProperty("backend.login", str(mState, "defaultLogin")) : login);
        if (user == null) return redirect(redirect + sep + "error=access_denied" + state);
        String code = newId();
        o(mState, "codes").add(code, obj("login", str(user, "login"), "client_id", r.q("client_id"),
                "redirect_uri", redirect, "scope", r.q("scope"), "code_challenge", r.q("code_challenge"),
                "code_challenge_method", r.q("code_challenge_method")));
        return redirect(redirect + sep + "code=" + code + state);
    }

    private Object token(Req r) throws Exception {
        Map<String, String> f = r.form();
        client(f.get("client_id"), f.getOrDefault("client_secret", ""));
        String login, scope;
        if ("authorization_code".equals(f.get("grant_type"))) {
            JsonElement grant = o(mState, "codes").remove(f.getOrDefault("code", ""));
            if (grant == null || !str(grant, "client_id").equals(f.get("client_id"))
                    || !str(grant, "redirect_uri").equals(f.get("redirect_uri")))
                return json(400, obj("error", "invalid_grant"));
            String challenge = str(grant, "code_challenge"), verifier = f.getOrDefault("code_verifier", "");
            if (!challenge.isEmpty()) {
                String expected = "S256".equals(str(grant, "code_challenge_method"))
                        ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))
                        : verifier;
                if (!expected.equals(challenge)) return json(400, obj("error", "invalid_grant"));
            }
            login = str(grant, "login");
            scope = str(grant, "scope");
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            // The refresh token is removed on use and a new one issued, so each refresh token
            // works only once.
            JsonElement grant = o(mState, "refreshTokens").remove(f.getOrDefault("refresh_token", ""));
            if (grant == null || !str(grant, "client_id").equals(f.get("client_id")))
                return json(400, obj("error", "invalid_grant"));
            login = str(grant, "login");
            scope = str(grant, "scope");
        } else {
            return json(400, obj("error", "unsupported_grant_type"));
        }
        long lifetime = (long) num(mState, "accessTokenLifetime");
        String access = newId(), refresh = newId();
        o(mState, "accessTokens").add(access, obj("login", login, "client_id", f.get("client_id"),
                "expires", System.currentTimeMillis() + lifetime * 1000));
        o(mState, "refreshTokens").add(refresh, obj("login", login, "client_id", f.get("client_id"), "scope", scope));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", lifetime,
                "refresh_token", refresh, "scope", scope);
    }

    private static Resp redirect(String location) {
        Resp r = text(302, "text/plain", "");
        r.headers.put("Location", location);
        return r;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
