/*
 * Sets up the pinpad and then picks what happens next from the update state in updateConfigHelper.
 * A failed setup logs the error and posts T_PINPAD_INIT_FAIL, after which nothing else runs. A
 * successful setup reaches one of four outcomes: an init-success event, loading updates, a
 * low-charge notice, or starting a download.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.events.BusEvent
import ua.tallerex.dio.minipos.events.BusEventType
import ua.tallerex.dio.minipos.pinpad.PinpadInfo

internal suspend fun MiniPosManager.initPinpadProcess() {
    var pinpadInfo: PinpadInfo? = null
    try {
        pinpadInfo = setupPinpad(false)
    } catch (e: Exception) {
        // pinpadInfo stays null here, so the let block below is skipped.
        handleInitPinpadProcessError(e)
        sendToEventChannel(BusEvent(BusEventType.T_PINPAD_INIT_FAIL, 0))
    }
    pinpadInfo?.let { pinpadInfo ->
        updateConfigHelper.setUpdatesVersion(pinpadInfo, null)
        Log.d(
            "MiniPosManager", "-> Pinpad initPinpadProcess :" +
            "\n isExistsUpdates =" + updateConfigHelper.isExitsUpdates() +
            " isFullDownloadsCompleted = " + updateConfigHelper.isFullDownloadsCompleted() +
            " isDownloadsFileExists = " + updateConfigHelper.isDownloadedFileExists()
        )
        Log.d("MiniPosManager", "-> Pinpad init : PINPAD_INIT_SUCCESS  checkPinpadVersionUpdates =" + checkPinpadVersionUpdates)
        // Branches are checked in order and the first match wins. With checking on, updates
        // present, downloads complete and the file present, a capacity of 31 loads updates, while
        // 30 or 25 triggers onLowCharge.
        when {
            checkPinpadVersionUpdates.not() -> {
                sendToEventChannel(BusEvent(BusEventType.T_PINPAD_INIT_SUCCESS, 0))
            }
            updateConfigHelper.isExitsUpdates().not() -> {
                sendToEventChannel(BusEvent(BusEventType.T_PINPAD_INIT_SUCCESS, 0))
            }
            updateConfigHelper.isFullDownloadsCompleted() && updateConfigHelper.isDownloadedFileExists() -> {
                when {
                    pinpadInfo.capacity > 30 -> {
                        Log.d("MiniPosManager", "-> Pinpad init :  LOADUPDATES()")
                        loadUpdates()
                    }
                    else -> {
                        Log.d("MiniPosManager", "-> Pinpad init :  LOWCAPACITY")
                        withContext(Dispatchers.Main) {
                            miniPosUpdateListener?.onLowCharge(context.getString(R.string.low_capacity))
                        }
                    }
                }
            }
            else -> {
                // Reached when updates exist but the downloads are incomplete or the downloaded
                // file is missing; the listener is notified on the main thread before the download
                // starts.
                withContext(Dispatchers.Main) {
                    miniPosUpdateListener?.onStartDownloadUpdates()
                }
                Log.d("MiniPosManager", "-> Pinpad init : DOWNLOADUPDATES()")
                updateConfigHelper.downloadUpdates()
            }
        }
    }
}
