/*
 * Callbacks for the update flow, giving start, progress, success and error signals for loading and
 * downloading updates, plus low-charge and app-start notices, with download progress reported as
 * an integer percent.
 */
package ua.tallerex.dio.minipos.interfaces

interface MiniPosUpdateListener {
    fun onLowCharge(errorMessage: String)
    fun onStartLoadUpdates()
    fun onLoadUpdatesProgress(errorMessage: String)
    fun onStartDownloadUpdates()
    fun onDownloadUpdateProgress(percent: Int)
    fun onSuccessLoadUpdates()
    fun onErrorLoadUpdates()
    fun onStartApp()
}
