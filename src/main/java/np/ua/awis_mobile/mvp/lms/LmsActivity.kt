/*
 * Opens a learning web page in a WebView under a toolbar whose back icon calls onBackPressed. It
 * signs in by putting the session's OAuth token, without its Bearer prefix, into the login URL as
 * a query parameter.
 */
package np.ua.awis_mobile.mvp.lms

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R

/**Экран обучения.*/
class LmsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lms)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_action_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // DOM storage and JavaScript are switched on before the first load so that the page's
        // scripts and stored state work from the start.
        findViewById<WebView>(R.id.webView).settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps every link inside this WebView, so the
            // token session is not handed to an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                findViewById<WebView>(R.id.webView).loadUrl(url!!)
                return true
            }
        }


        val oAuthTokenWithoutBearer = (application as Application).sessionManager.oAuthTokenWithoutBearer
        // A null token still loads the page, with an empty token parameter.
        val url = "https://lms.example/mc/index.php/usr/login/login?token=" + (oAuthTokenWithoutBearer ?: "")
        // The token is left out of the log
        Log.e("LmsActivity", "url:${url.substringBefore("?")}")
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }
}
