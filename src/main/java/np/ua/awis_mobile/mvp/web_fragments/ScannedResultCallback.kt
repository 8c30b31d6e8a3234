/*
 * Shared receiver that discards script results needing no handling.
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.webkit.ValueCallback

object ScannedResultCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // Ignore
    }
}
