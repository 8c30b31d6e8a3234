/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity. The camera is a device and is not rebuilt (see Fotoapparat): the
 * camera settings the selectors choose from.
 */
package io.fotoapparat.parameter

/** A picture size in pixels. */
data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
    val aspectRatio: Float get() = width.toFloat() / height
}

enum class ScaleType { CenterCrop, CenterInside }

enum class LensPosition { Back, Front }

enum class Flash { Off, On, Auto }

enum class FocusMode { Fixed, Auto, ContinuousFocusPicture }
