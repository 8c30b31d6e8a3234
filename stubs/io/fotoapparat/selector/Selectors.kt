/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: a selector picks one of the options a camera offers, or null.
 */
package io.fotoapparat.selector

/** The choice of the first selector that finds one. */
@JvmSuppressWildcards
fun <T> firstAvailable(vararg selectors: (Iterable<T>) -> T?): (Iterable<T>) -> T? = { options ->
    selectors.asSequence().mapNotNull { it(options) }.firstOrNull()
}
