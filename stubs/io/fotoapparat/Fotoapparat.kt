/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity. The camera is a device and is not rebuilt: a plain stand-in camera
 * with a back and a front lens, a few resolutions, auto flash and focus modes. Selectors choose
 * among them; taking a picture yields a generated plain bitmap at the chosen photo resolution,
 * with the rotation the back sensor (mounted at 90 degrees) needs for the current display rotation.
 */
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Surface
import android.view.WindowManager
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView

@JvmSuppressWildcards
class Fotoapparat internal constructor(
    private val context: Context,
    private val view: CameraView,
    private val scaleType: ScaleType,
    private val previewResolution: (Iterable<Resolution>) -> Resolution?,
    private val photoResolution: (Iterable<Resolution>) -> Resolution?,
    private val lensPosition: (Iterable<LensPosition>) -> LensPosition?,
    private val flash: (Iterable<Flash>) -> Flash?,
    private val focusMode: (Iterable<FocusMode>) -> FocusMode?
) {
    private var started = false
    private var photoSize: Resolution? = null

    fun isAvailable(selector: (Iterable<LensPosition>) -> LensPosition?): Boolean = selector(LENSES) != null

    fun start() {
        lensPosition(LENSES) ?: throw IllegalStateException("No camera matches the lens selector")
        previewResolution(RESOLUTIONS) ?: throw IllegalStateException("No preview resolution matches")
        photoSize = photoResolution(RESOLUTIONS) ?: throw IllegalStateException("No photo resolution matches")
        flash(FLASH_MODES)
        focusMode(FOCUS_MODES)
        started = true
        view.showPreview(true)
    }

    fun stop() {
        started = false
        view.showPreview(false)
    }

    fun takePicture(): PhotoResult {
        check(started) { "The camera is not started" }
        val size = photoSize!!
        val rotation = sensorRotation()
        return PhotoResult {
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.LTGRAY)
            BitmapPhoto(bitmap, rotation)
        }
    }

    @Suppress("DEPRECATION")
    private fun sensorRotation(): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val displayDegrees = when (display.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (SENSOR_ORIENTATION - displayDegrees + 360) % 360
    }

    companion object {
        private const val SENSOR_ORIENTATION = 90
        private val LENSES = listOf(LensPosition.Back, LensPosition.Front)
        private val RESOLUTIONS = listOf(
            Resolution(1920, 1080), Resolution(1280, 720), Resolution(1600, 1200), Resolution(640, 480)
        )
        private val FLASH_MODES = listOf(Flash.Off, Flash.On, Flash.Auto)
        private val FOCUS_MODES = listOf(FocusMode.Fixed, FocusMode.Auto, FocusMode.ContinuousFocusPicture)

        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}
