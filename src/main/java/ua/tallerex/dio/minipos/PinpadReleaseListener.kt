/*
 * Forwards a pinpad release to the manager's connection listener on the main thread, unless the
 * manager reports that the pinpad was updated.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import com.datecs.pinpad.Pinpad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class PinpadReleaseListener(private val manager: MiniPosManager) : Pinpad.PinpadListener {
    override fun onPinpadRelease() {
        Log.d("MiniPosManager", "onPinpadRelease()")
        if (manager.isPinpadUpdated.not()) {
            // Each callback starts its coroutine in a new scope, and the SupervisorJob keeps it
            // from depending on any other job.
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                manager.getPinpadConnectionListener()?.onDeviceRelease()
            }
        }
    }
}
