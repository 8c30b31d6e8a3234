/*
 * Callback contract through which the postomat Bluetooth flow reports attempt numbers, signal
 * level, log lines, the reply and failures.
 */
package np.ua.awis_mobile.mvp.postomat.utils

interface OnPostamatListener {
    fun onConnectionAttempt(attempt : Int)
    fun onSearchAttempt(attempt : Int)
    fun onRssiLevel(rssi : Int)
    fun onOpenSuccess(response : String)
    fun onConnectionError()
    fun onOpenError()
    fun onSearchError()
    fun onNewLog(message : String)
}
