/*
 * Waits for the next byte array sent on the broadcast channel and returns it, logging what
 * arrived.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlinx.coroutines.channels.BroadcastChannel

internal suspend fun receiveMposResponse(broadcast: BroadcastChannel<ByteArray>): ByteArray? {
    val subscription = broadcast.openSubscription()
    try {
        val mposResponse: ByteArray? = subscription.receive()
        Log.d("MiniPosManager", "Receve Broadcast -> $mposResponse")
        return mposResponse
    } finally {
        // Cancelling releases the subscription even when receive throws.
        subscription.cancel()
    }
}
