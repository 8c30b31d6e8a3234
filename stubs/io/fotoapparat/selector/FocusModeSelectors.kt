/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity: focus mode selectors.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

@JvmSuppressWildcards
fun continuousFocusPicture(): (Iterable<FocusMode>) -> FocusMode? =
    { options -> options.firstOrNull { it == FocusMode.ContinuousFocusPicture } }

@JvmSuppressWildcards
fun autoFocus(): (Iterable<FocusMode>) -> FocusMode? = { options -> options.firstOrNull { it == FocusMode.Auto } }
