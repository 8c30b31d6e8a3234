/*
 * Runs an OAuth authorization request inside an embedded WebView and returns the outcome as an
 * activity result. getIntent packs the request URI, its JSON form and the redirect prefix into
 * extras. onCreate first sets a user-canceled result, then initWebView loads the URI. When
 * navigation reaches a URL starting with the redirect prefix, the client rebuilds the request from
 * JSON, checks the redirect for an error and a matching state, sets either an error result or an
 * AppAuth response, and finishes.
 */
package np.ua.awis_mobile.mvp.oauth.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import np.ua.awis_mobile.R
import org.json.JSONException

class OAuthWebViewActivity : AppCompatActivity() {
    private val tag: String = "OAuthWebViewActivity"

    companion object {
        const val URL = "url"
        const val AUTH_REQUEST = "authRequest"
        const val REDIRECT_URL = "redirectUrl"

        /**
         * Launch the returned intent for a result; the request JSON is kept so the request and its
         * state can be rebuilt when the redirect arrives.
         */
        fun getIntent(context: Context, authRequest: AuthorizationRequest, redirectUrl: String): Intent {
            val intent = Intent(context, OAuthWebViewActivity::class.java)
            intent.putExtra(URL, authRequest.toUri().toString())
            intent.putExtra(AUTH_REQUEST, authRequest.jsonSerializeString())
            intent.putExtra(REDIRECT_URL, redirectUrl)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set cancel result
        val responseIntent: Intent = AuthorizationException.fromTemplate(
            AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW,
            null
        ).toIntent()
        // If the user leaves before any redirect, this preset result remains, so the caller
        // receives a cancel.
        setResult(Activity.RESULT_CANCELED, responseIntent)
        setContentView(R.layout.activity_oauth_webview)
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initWebView() {
        // Content debugging is switched on only for debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Missing extras become empty strings; with an empty redirect prefix every URL passes the
        // startsWith check below.
        val authRequestJson: String = intent?.getStringExtra(AUTH_REQUEST) ?: ""
        val redirectUrl: String = intent?.getStringExtra(REDIRECT_URL) ?: ""
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val webView = findViewById<WebView>(R.id.webView)
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportMultipleWindows(true)
        }
        webView.isSaveEnabled = false
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    if (!url.startsWith(redirectUrl)) {
                        return false
                    }
                    val webView = findViewById<WebView>(R.id.webView)
                    // The WebView is hidden so the redirect target is not rendered while the
                    // result is built.
                    webView.visibility = View.INVISIBLE

                    val authRequest: AuthorizationRequest = try {
                        AuthorizationRequest.jsonDeserialize(authRequestJson)
                    } catch (ex: JSONException) {
                        // If the stored JSON cannot be parsed, the activity closes with the cancel
                        // result set in onCreate.
                        finish()
                        return false
                    }

                    val uri = Uri.parse(url)
                    val error = uri.getQueryParameter("error")
                    // TextUtils.isEmpty treats both null and "" as empty, so a redirect without an
                    // error parameter moves on to the state check.
                    if (!TextUtils.isEmpty(error)) {
                        // in case of redirect with error
                        setResult(Activity.RESULT_CANCELED, AuthorizationException.fromOAuthRedirect(uri).toIntent())
                    } else if (uri.getQueryParameter("state") != authRequest.state) {
                        // The returned state must match the state of the original request.
                        setResult(
                            Activity.RESULT_CANCELED,
                            AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.toIntent()
                        )
                    } else {
                        // AppAuth reads the authorization code and state from the redirect URI.
                        val authResponse = AuthorizationResponse.Builder(authRequest)
                            .fromUri(uri)
                            .build()
                        setResult(Activity.RESULT_OK, authResponse.toIntent())
                    }
                    // Every handled redirect closes the activity with whichever result was set.
                    // Returning true stops the WebView from loading the redirect URL.
                    finish()
                    return true
                }
                return false
            }
        }
        // Load UI
        val url = intent?.getStringExtra(URL) ?: ""
        Log.d(tag, "url:$url")
        val wv = findViewById<WebView>(R.id.webView)
        wv.loadUrl(url)
    }
}
