/*
 * A coroutine exception handler that only logs uncaught exceptions together with their suppressed
 * exceptions, and does nothing else with them.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private class MiniPosExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Suppressed exceptions are printed as an array string, for example [] when there are
        // none.
        Log.d("MiniPosManager", "CoroutineExceptionHandler  $exception with suppressed ${exception.suppressed.contentToString()}")
    }
}
