/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: resolution selectors.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

@JvmSuppressWildcards
fun highestResolution(): (Iterable<Resolution>) -> Resolution? = { options -> options.maxByOrNull { it.area } }
