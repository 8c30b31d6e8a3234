/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: lens selectors.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.LensPosition

@JvmSuppressWildcards
fun back(): (Iterable<LensPosition>) -> LensPosition? = { options -> options.firstOrNull { it == LensPosition.Back } }
