/*
 * Keeps the session value, the OAuth access token and the refresh token in fields mirrored to
 * SharedPreferences. The constructor loads all three, and each setter updates the field and the
 * stored entry together. The revoke token is kept only in preferences and is read on every call.
 * clearSession resets the three mirrored values but leaves the revoke token untouched.
 */
package np.ua.awis_mobile.network;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class SessionManager {

    private SharedPreferences mSharedPreferences;

    private String mAwisSession;
    private String mOAuthToken;
    private String mOAuthRefreshToken;
    private final String AWIS_SESSION = "AWIS_SESSION_";
    private final String OAUTH_TOKEN = "OAUTH_TOKEN_";
    private final String OAUTH_TOKEN_REVOKE = "OAUTH_TOKEN_REVOKE";
    private final String OAUTH_REFRESH_TOKEN = "OAUTH_REFRESH_TOKEN_";

    public SessionManager(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        // A missing key loads as an empty string, so before anything is stored isSessionEmpty and
        // isOAuthTokenEmpty return true.
        mAwisSession = mSharedPreferences.getString(AWIS_SESSION, "");
        mOAuthToken = mSharedPreferences.getString(OAUTH_TOKEN, "");
        mOAuthRefreshToken = mSharedPreferences.getString(OAUTH_REFRESH_TOKEN, "");
    }

    public void setAwisSession(String awisSession) {
        mAwisSession = awisSession;
        // The field is set first, so getters see the new value at once even though apply writes to
        // disk asynchronously; the remove and the put are in one edit, and the put wins.
        mSharedPreferences.edit().remove(AWIS_SESSION).putString(AWIS_SESSION, awisSession).apply();
    }

    public void setOAuthToken(String oAuthToken) {
        mOAuthToken = oAuthToken;
        mSharedPreferences.edit().remove(OAUTH_TOKEN).putString(OAUTH_TOKEN, oAuthToken).apply();
    }

    /**
     * No field backs this value; getOAuthTokenForRevoke reads preferences each time.
     */
    public void setOAuthTokenForRevoke(String oAuthToken) {
        mSharedPreferences.edit().remove(OAUTH_TOKEN_REVOKE).putString(OAUTH_TOKEN_REVOKE, oAuthToken).apply();
    }

    public String getOAuthTokenForRevoke() {
        return mSharedPreferences.getString(OAUTH_TOKEN_REVOKE, "");
    }

    public void clearOAuthTokenForRevoke() {
        setOAuthTokenForRevoke("");
    }

    public void setOAuthRefreshToken(String oAuthRefreshToken) {
        mOAuthRefreshToken = oAuthRefreshToken;
        mSharedPreferences.edit().remove(OAUTH_REFRESH_TOKEN).putString(OAUTH_REFRESH_TOKEN, oAuthRefreshToken).apply();
    }

    public String getAwisSession() {
        return mAwisSession;
    }

    public String getOAuthToken() {
        // Prefixes the raw token for an Authorization header: a token abc gives "Bearer abc".
        // After clearSession it still returns "Bearer " followed by nothing, so check
        // isOAuthTokenEmpty rather than this result.
        return "Bearer " + mOAuthToken;
    }

    public String getOAuthTokenWithoutBearer() {
        return mOAuthToken;
    }

    public String getOAuthRefreshToken() {
        return mOAuthRefreshToken;
    }

    /**
     * Three separate edits, each applied asynchronously; the revoke token needs
     * clearOAuthTokenForRevoke.
     */
    public void clearSession() {
        setAwisSession("");
        setOAuthToken("");
        setOAuthRefreshToken("");
    }

    /**
     * TextUtils.isEmpty is true for null or empty, so it also covers a setter called with null.
     */
    public boolean isSessionEmpty() {
        return TextUtils.isEmpty(mAwisSession);
    }

    /**
     * Package-private, so only code in the network package can call it.
     */
    boolean isOAuthTokenEmpty() {
        return TextUtils.isEmpty(mOAuthToken);
    }

}
