/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: a photo taken and the bitmap made from it.
 */
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

/** A decoded photo and how far it must be turned to stand upright. */
class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

/** A result that is handed to a callback on the main thread once it is ready. */
class PendingResult<T> internal constructor(private val produce: () -> T) {
    fun whenAvailable(callback: (T?) -> Unit) {
        val value = produce()
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

class PhotoResult internal constructor(private val photo: () -> BitmapPhoto) {
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(photo)
}
