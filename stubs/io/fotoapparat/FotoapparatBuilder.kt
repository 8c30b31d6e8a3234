/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: collects the camera settings, then builds the Fotoapparat.
 */
package io.fotoapparat

import android.content.Context
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.view.CameraView

@JvmSuppressWildcards
class FotoapparatBuilder internal constructor(private val context: Context) {
    private var view: CameraView? = null
    private var scaleType = ScaleType.CenterCrop
    private var previewResolution: (Iterable<Resolution>) -> Resolution? = highestResolution()
    private var photoResolution: (Iterable<Resolution>) -> Resolution? = highestResolution()
    private var lensPosition: (Iterable<LensPosition>) -> LensPosition? = back()
    private var flash: (Iterable<Flash>) -> Flash? = { options -> options.firstOrNull { it == Flash.Off } }
    private var focusMode: (Iterable<FocusMode>) -> FocusMode? = autoFocus()

    fun into(view: CameraView) = apply { this.view = view }

    fun previewScaleType(scaleType: ScaleType) = apply { this.scaleType = scaleType }

    fun previewResolution(selector: (Iterable<Resolution>) -> Resolution?) = apply { previewResolution = selector }

    fun photoResolution(selector: (Iterable<Resolution>) -> Resolution?) = apply { photoResolution = selector }

    fun lensPosition(selector: (Iterable<LensPosition>) -> LensPosition?) = apply { lensPosition = selector }

    fun flash(selector: (Iterable<Flash>) -> Flash?) = apply { flash = selector }

    fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = apply { focusMode = selector }

    fun build(): Fotoapparat = Fotoapparat(
        context,
        view ?: throw IllegalStateException("A CameraView must be set with into()"),
        scaleType, previewResolution, photoResolution, lensPosition, flash, focusMode
    )
}
