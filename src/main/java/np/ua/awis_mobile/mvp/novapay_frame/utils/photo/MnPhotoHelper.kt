/*
 * Connects the web page's photo requests to the Android camera and gallery. In init it registers
 * itself as the JS interface's photo listener, so the page can call takePhotos or fromGallery.
 * Those methods check permissions, build an intent and hand it to OnPhotoListener, which starts
 * it. The host must pass results back into onActivityResult, which encodes each chosen image to
 * Base64 through MnPhotoUtil and sends them to the page in two JS commands. photoURI carries the
 * camera's output file from intent creation to result handling.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJSListener
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJsInterface

class MnPhotoHelper(
    private val context: Activity,
    private val listener: OnPhotoListener,
    private val jsListener: MnJSListener,
    jsInterface: MnJsInterface
) : MnJsInterface.PhotoJsListener {

    /**
     * Implemented by the host, which starts the intent for a result; that result has to come back
     * through onActivityResult with the same request code.
     */
    interface OnPhotoListener {
        fun onStartPhotoIntent(intent: Intent, requestCode: Int)
    }

    private val tag: String = "MnPhotoHelper"
    /**
     * Content URI of the file the camera writes into; set by getCapturePhotoIntent, then read and
     * deleted in onActivityResult.
     */
    private var photoURI: Uri? = null

    init {
        jsInterface.photoJsListener = this
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed capture leaves an empty file behind; deleting it and clearing the
        // field stops a later result from picking it up.
        if (resultCode != Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            photoURI?.let { context.contentResolver.delete(it, null, null) }
            photoURI = null
        }
        if (resultCode == Activity.RESULT_OK) {
            // Unknown request codes return early, so results meant for other helpers cause no JS
            // calls.
            val listUri: List<Uri?> = when (requestCode) {
                PHOTO_REQUEST_CODE -> { MnPhotoUtil.getUriListFromIntent(data) }
                CAMERA_REQUEST_CODE -> { mutableListOf<Uri?>().apply { photoURI?.let { add(it) } } }
                else -> { return }
            }

            // The page is told that a selection happened before the Base64 encoding, which may be
            // slow, starts.
            jsListener.onSimpleJsCommand("nativeAppInterface.photoIsSelect()")

            val photosJson = StringBuilder()
            // Builds a comma-separated run of single-quoted Base64 strings, e.g. two URIs give
            // 'AAA', 'BBB', which becomes the photos array below.
            for ((index, uri) in listUri.withIndex()) {
                if (uri != null) {
                    photosJson.append("'").append(MnPhotoUtil.uriToBase64(context, uri)).append("'")
                    if (index < listUri.size - 1) {
                        photosJson.append(", ")
                    }
                }
            }

            // The camera file is removed once its bytes have been encoded.
            if (photoURI != null){
                context.contentResolver.delete(photoURI!!, null, null)
            }

            jsListener.onSimpleJsCommand("nativeAppInterface.setPhotos({'photos': [$photosJson]})")
        }
    }

    private fun getGalleryIntent(): Intent {
        return Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
    }

    /**
     * Returns null when the output file can't be created; the return inside apply leaves the whole
     * function, not just the lambda.
     */
    private fun getCapturePhotoIntent(): Intent? {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Asks the camera app for landscape orientation through an intent extra.
            putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            resolveActivity(context.packageManager)

            val photoFile: File
            try {
                photoFile = MnPhotoUtil.createImageFile(context)
            } catch (ex: IOException) {
                ex.printStackTrace()
                return null
            }

            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            photoURI = FileProvider.getUriForFile(context, AUTHORITY, photoFile)
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        }
    }

    /**
     * Both permissions must be granted. If either is missing, both are requested under
     * REQUEST_WRITE_EXTERNAL and no intent is started during this call.
     */
    override fun takePhotos() {
        Log.e(tag, "takePhotos")

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = getCapturePhotoIntent()
            if (intent != null) {
                listener.onStartPhotoIntent(intent, CAMERA_REQUEST_CODE)
            }
        } else {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                REQUEST_WRITE_EXTERNAL
            )
        }
    }

    /**
     * Uses the same permission gate as takePhotos; the picker allows multiple selection, so its
     * result may carry several URIs in clipData.
     */
    override fun fromGallery() {
        Log.e(tag, "fromGallery")

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        ) {
            listener.onStartPhotoIntent(getGalleryIntent(), PHOTO_REQUEST_CODE)
        } else {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                REQUEST_WRITE_EXTERNAL
            )
        }
    }

    /**
     * The request codes let onActivityResult tell camera results from gallery results;
     * REQUEST_WRITE_EXTERNAL is used only for the permission request.
     */
    private companion object {
        const val REQUEST_WRITE_EXTERNAL = 9
        const val CAMERA_REQUEST_CODE = 11
        const val PHOTO_REQUEST_CODE = 12
        const val AUTHORITY = "np.ua.awis_mobile.fileprovider"
    }

}
