/*
 * Shows a WebView test page with one button whose script calls a Java object exposed to
 * JavaScript, and that object logs the values it receives. The page is built in code,
 * Base64-encoded and loaded as data, and link clicks stay inside the same WebView.
 */
package np.ua.awis_mobile.mvp.novapay_frame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import np.ua.awis_mobile.R;

public class TestFrameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novapay_payment_frame);

        WebView webView = findViewById(R.id.wvPaymentFrame);

        // JavaScript must be enabled, or neither the page script nor the bridge calls run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView rather
                // than handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });


        // Only methods marked with JavascriptInterface can be called from the page, under the name
        // jsinterface.
        webView.addJavascriptInterface(new JSInterface(), "jsinterface");

        // The "base64" encoding argument tells loadData that the data string is Base64 text rather
        // than raw HTML.
        webView.loadData(Base64.encodeToString(("<html><body><input type=\"button\" value=\"Say hello\" onClick=\"showAndroidToast('Hello Android!')\" />\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "    function showAndroidToast(toast) {\n" +
                "        jsinterface.showToast(toast, 'false', '234567');\n" +
                "    }\n" +
                "</script> </body></html>").getBytes(), Base64.NO_PADDING), "text/html", "base64");

    }

    private class JSInterface {

        @JavascriptInterface
        public void showToast(String toast, boolean a, String arg) {
            Log.e("111", "toast:" + toast);
            Log.e("111", "a:" + a);
            Log.e("111", "arg:" + arg);

        }

        @JavascriptInterface
        public String getConnectedMpos() {
            Log.e("JSInterface", "getConnectedMpos");
            return "917093754";
        }

        @JavascriptInterface
        public void n() {
            Log.e("JSInterface", "n");
        }

    }
}
