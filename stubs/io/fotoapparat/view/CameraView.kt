/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat, v2 API), written from its caller
 * DocumentPhotoFrameActivity (inflated from layout as R.id.camera_view). The camera is a device and
 * is not rebuilt: the view shows a blank preview while the camera runs.
 */
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal fun showPreview(running: Boolean) {
        setBackgroundColor(if (running) Color.DKGRAY else Color.BLACK)
    }
}
