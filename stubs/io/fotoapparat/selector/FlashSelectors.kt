/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: flash selectors.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

@JvmSuppressWildcards
fun autoFlash(): (Iterable<Flash>) -> Flash? = { options -> options.firstOrNull { it == Flash.Auto } }
