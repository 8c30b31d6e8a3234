/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: selectors that keep the resolutions of one aspect ratio.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

private const val TOLERANCE = 0.02f

/** 16:9 resolutions only. */
@JvmSuppressWildcards
fun wideRatio(selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    aspectRatio(16f / 9f, selector)

/** 4:3 resolutions only. */
@JvmSuppressWildcards
fun standardRatio(selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    aspectRatio(4f / 3f, selector)

private fun aspectRatio(ratio: Float, selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    { options -> selector(options.filter { abs(it.aspectRatio - ratio) <= ratio * TOLERANCE }) }
