/*
 * Resumes a suspended coroutine with the location a Play services success callback delivers, which
 * may be null.
 */
package ua.tallerex.dio.minipos

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class LastLocationListener<TResult> (private val continuation: CancellableContinuation<Location?>) :
    OnSuccessListener<Location> {

    override fun onSuccess(location: Location?) {
        continuation.resume(location)
    }

}
