/*
 * The companion startActivity passes a URL extra, which the activity loads in a WebView with
 * JavaScript and DOM storage turned on. The progress bar is hidden when a page finishes loading,
 * and the toolbar's back icon acts like the system back button.
 */
package np.ua.awis_mobile.mvp.np_validate.frame

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import np.ua.awis_mobile.R

/**
 * Shows the NovaPay frame whose URL the backend gave for closing the courier's NovaPay shift.
 */
class NovaPayFrameActivity : AppCompatActivity() {

    companion object {
        private const val URL = "URL"

        /**
         * This makes the function callable from Java as a static method.
         */
        @JvmStatic
        fun startActivity(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, NovaPayFrameActivity::class.java).putExtra(URL, url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novapay_frame)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.close_shift)
        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The check leaves the bar alone once the activity is destroyed. The callback also
                // fires for later pages, which simply keeps the bar hidden.
                if (!isDestroyed) progressBar.visibility = View.GONE
            }
        }
        // A missing extra loads an empty URL instead of throwing.
        webView.loadUrl(intent?.getStringExtra(URL) ?: "")
    }
}
