/*
 * Collects counter values from counterLoadUpdatesBroadcastChannel and turns each one into a
 * progress message for miniPosUpdateListener and the debug log.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

internal suspend fun MiniPosManager.observeCounterLoadUpdates() {
    var message = ""
    counterLoadUpdatesBroadcastChannel.asFlow().collect {
        // A positive count is formatted into R.string.load_counter together with
        // getTotalCountUpdates(); zero or a negative count sends an empty message.
        message = if (it > 0) {
            context.getString(
                R.string.load_counter,
                it, updateConfigHelper.getTotalCountUpdates()
            )
        } else {
            ""
        }
        miniPosUpdateListener?.onLoadUpdatesProgress(message)
        Log.d("MiniPosManager", message)
    }
}
