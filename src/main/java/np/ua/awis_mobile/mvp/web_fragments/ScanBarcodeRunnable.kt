/*
 * Puts the JSON's "source" string and "closeMode" boolean together as a pair and publishes it to
 * toScan.
 */
package np.ua.awis_mobile.mvp.web_fragments

import com.google.gson.JsonObject

internal class ScanBarcodeRunnable(private val jsi: AwisWebViewModel.JSInterface, private val obj: JsonObject) : Runnable {
    override fun run() {
        jsi.viewModel.toScan.value = Pair(obj["source"].asString, obj["closeMode"].asBoolean)
    }
}
