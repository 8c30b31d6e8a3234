/*
 * Manages a list of photo slots: it builds them, captures or renders a photo into each one, and
 * uploads them one after another to CommonRepository. initPhotoList fills photoList, and
 * getCapturePhotoIntent or initPhotoUri sets photoURI for the camera output.
 * saveFileWithWatermarks then turns a rendered view into a grayscale WebP file and stores it in
 * the slot at adapterPosition, so adapterPosition must be set first. startUploading runs a chain
 * of uploads driven by loadPhotoIndex and reports progress through the updateList and
 * uploadSuccess LiveData. The injected commonRepository and sp must be set before any method that
 * reads them.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View

import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType
import np.ua.awis_mobile.mvp.np_validate.config.VdPhoto
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.model_util.Ref

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class ValidatePhotosVm : ViewModel() {
    /**
     * Target height-to-width ratio, used both for the layout margin and to force the height of
     * saved photos.
     */
    private val targetPhotoRatio = 1.41f

    /**
     * Index of the slot the running upload chain is on; it returns to 0 after a full pass or on
     * startUploading.
     */
    private var loadPhotoIndex = 0
    /**
     * Slot that saveFileWithWatermarks writes into; it stays -1 until the caller sets it.
     */
    var adapterPosition = -1
    var photoList = ArrayList<VdPhoto>()

    @Inject lateinit var commonRepository: CommonRepository
    @Inject lateinit var sp: SharedPreferences

    private var file: File? = null
    /**
     * Set to true whenever a slot's file or upload state changes.
     */
    val updateList = MutableLiveData<Boolean>()
    /**
     * Set to true once every slot is processed, or to false on the first failed upload.
     */
    val uploadSuccess = MutableLiveData<Boolean>()

    var photoURI: Uri? = null

    /**
     * The same text is logged as both the request and the response.
     */
    fun logNoSignature(ewNumber: String, isClient: Boolean) {
        var request = ""
        if (isClient) {
            request = "No client signature"
        } else {
            request = "No courier signature"
        }
        commonRepository.logRequestResponse(ewNumber, request, request)
    }

    /**
     * Example: width 1000 and height 1600 give a ratio of 1.6, above 1.41, so the correct height
     * is 1410 and the method returns 190; a ratio at or below 1.41 returns 0.
     */
    fun getPhotoLayoutTopMargin(width: Float, height: Float): Int {
        val realRatio = height / width

        return if (realRatio > targetPhotoRatio) {
            val correctHeight = width * targetPhotoRatio
            (height - correctHeight).toInt()
        } else {
            0
        }
    }

    fun initPhotoList(list: ArrayList<VdDescriptionType>) {
        for (i in list) {
            // A slot is premium when its type equals one of the listed identifiers; every slot
            // starts with no URI, not uploaded, and with a size of 0.
            val isPremium = i.type == "61fc3eee-3cc4-49c6-9699-3319d88046f4"
                    || i.type == "f0ace80a-e5f8-45b3-adc0-4740fcc18833"
                    || i.type == "c942ab27-8185-4acb-8366-b39e8540ede8"
                    || i.type == "0311cde2-98de-4e9c-9c1e-543ae37770ff"
                    || i.type == "b4a1bd08-9de9-4793-8d12-6a32f0e17b03"
                    || i.type == "c719fe5a-c765-4e5a-89c2-bb6a914517ca"
                    || i.type == "65142b4c-019c-49b2-9483-da2f3dc022eb"
                    || i.type == "3403b502-1f74-4ec3-b329-cdd084b43ec8"
            photoList.add(VdPhoto(i.description, i.type, null, false, isPremium, i.isMandatory, 0L))
        }
    }

    /**
     * Only mandatory slots without a URI block the upload, so an empty list returns true.
     */
    fun isCanStartPhotosUpload(): Boolean {
        for (i in photoList) {
            if (i.isMandatory && i.uri == null) {
                return false
            }
        }
        return true
    }

    fun startUploading(ewRefId: String) {
        loadPhotoIndex = 0
        uploadPhoto(ewRefId)
    }

    /**
     * Keeps the first word whole and reduces each later non-empty word to an initial, so "Smith
     * John Paul" becomes "Smith J. P."; empty parts from repeated spaces are dropped.
     */
    fun getFioString(value: String): String {
        val sb = StringBuilder()
        val list = value.split(" ")
        for (i in list.indices) {
            if (i == 0) {
                sb.append(list[i])
            }else {
                if (list[i].isNotEmpty()) {
                    sb.append(" ").append((list[i].substring(0, 1))).append(".")
                }
            }
        }

        return sb.toString()
    }

    /**
     * Returns a file URI only when the stored path is non-empty and the file exists; otherwise it
     * returns null.
     */
    fun getCourierSignatureUri(): Uri? {
        val path = sp.getString("COURIER_SIGNATURE_FILE_PATH__", "") ?: ""
        if (path.isNotEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return Uri.fromFile(file)
            }
        }

        return null
    }

    fun getClientSignatureUri(): Uri? {
        val path = sp.getString("CLIENT_SIGNATURE_FILE_PATH", "") ?: ""
        if (path.isNotEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return Uri.fromFile(file)
            }
        }

        return null
    }

    fun getTodayDate(): String {
        return SimpleDateFormat("dd-MM-yy", Locale("ua", "UK")).format(Date(System.currentTimeMillis()))
    }

    /**
     * Walks photoList from loadPhotoIndex. Slots that are already uploaded, or optional with no
     * URI, are passed over at once. Any other slot is uploaded on the io scheduler, and the chain
     * continues from the success callback on the main thread, so uploads never overlap. Because
     * uploaded slots are passed over, a later startUploading sends only what remains.
     */
    private fun uploadPhoto(ewRefId: String) {
        if (loadPhotoIndex < photoList.size) {
            val vdPhoto = photoList[loadPhotoIndex]
            val skip = !vdPhoto.isMandatory && vdPhoto.uri == null
            if (!vdPhoto.uploaded && !skip) {
                // toFile accepts only file-scheme URIs, such as those set by
                // saveFileWithWatermarks.
                val file = vdPhoto.uri!!.toFile()
                commonRepository.uploadImageNovaPay(ewRefId, vdPhoto.typeRefId, file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1<Ref> {
                            vdPhoto.uploaded = true
                            updateList.value = true
                            if (vdPhoto.uploaded) {
                                loadPhotoIndex++
                                if (loadPhotoIndex == photoList.size) {
                                    uploadSuccess.value = true
                                    loadPhotoIndex = 0
                                    return@Action1
                                } else {
                                    uploadPhoto(ewRefId)
                                }
                            }
                        }, Action1<Throwable> {
                            // On failure the chain stops and loadPhotoIndex stays at the failed
                            // slot.
                            it.printStackTrace()
                            uploadSuccess.value = false
                        })

            } else {
                // A passed-over slot goes straight to the next one through a direct recursive
                // call.
                loadPhotoIndex++
                if (loadPhotoIndex == photoList.size) {
                    uploadSuccess.value = true
                    loadPhotoIndex = 0
                } else {
                    uploadPhoto(ewRefId)
                }
            }
        }
    }

    /**
     * Asks the camera for a landscape photo written into a new temporary file exposed through
     * FileProvider. It returns null if the file can't be created, and keeps the URI in photoURI so
     * the caller can find the result.
     */
    fun getCapturePhotoIntent(context: Context): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        intent.resolveActivity(context.packageManager)

        val file: File? = try {
            createImageFile(context)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        photoURI = FileProvider.getUriForFile(context, "np.ua.awis_mobile.fileprovider", file!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        return intent
    }

    /**
     * Renders the view, scales it so the width is at most 600 while keeping its ratio, then sets
     * the height to width × 1.41. For example, 1200×1800 gives realRatio 2, which scales it to
     * 600×900; the actual ratio of 1.5 is not 1.41, so the height becomes 846.
     */
    fun saveFileWithWatermarks(view: View) {
        val orig = loadBitmapFromView(view)

        var maxWidth = 600
        val realWidth = orig.width
        val realHeight = orig.height
        val realRatio = realWidth.toFloat() / maxWidth.toFloat()
        var width = if (realRatio > 1) (realWidth / realRatio).toInt() else realWidth
        var height = if (realRatio > 1) (realHeight / realRatio).toInt() else realHeight
        val actualRatio = height / width.toFloat()
        // Any other ratio resets the height, so the image is stretched or squashed rather than
        // cropped.
        if (actualRatio != targetPhotoRatio) {
            height = (width * targetPhotoRatio).toInt()
        }
        Log.d("VPV UploadImage", "actualRatio:$actualRatio")
        Log.d("VPV UploadImage", "originalWidth:$realWidth")
        Log.d("VPV UploadImage", "originalHeight:$realHeight")
        Log.d("VPV UploadImage", "targetWidth:$width")
        Log.d("VPV UploadImage", "targetHeight:$height")
        val out = Bitmap.createScaledBitmap(orig, width, height, false)
        val stream = ByteArrayOutputStream()

        // Grayscale WebP at quality 92.
        toGrayscaleBitmap(out).compress(Bitmap.CompressFormat.WEBP, 92, stream)

        try {
            // Created in the default temp directory with a unique suffix.
            file = File.createTempFile(CLIENT_PHOTO_NAME, ".webp")
            val fos = FileOutputStream(file!!)
            fos.write(stream.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            file = null
            e.printStackTrace()
        }
        // Marking the slot not uploaded makes the next upload pass send the new file.
        if (file != null) {
            photoList[adapterPosition].fileSize = file!!.length()
            photoList[adapterPosition].uri = Uri.fromFile(file)
            photoList[adapterPosition].uploaded = false
            updateList.value = true
        }
    }

    /**
     * Zero saturation removes all colour while drawing into a new ARGB_8888 bitmap of the same
     * size.
     */
    private fun toGrayscaleBitmap(src: Bitmap): Bitmap {
        val bmOut = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmOut)
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)

        val colorFilter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = colorFilter

        c.drawBitmap(src, 0f, 0f, paint)

        return bmOut
    }

    /**
     * Also true for an empty list.
     */
    fun isAllPhotosUploaded(): Boolean {
        for (i in photoList) {
            if (!i.uploaded) {
                return false
            }
        }
        return true
    }

    fun isPhotoFrameEnable(): Boolean {
        // Defaults to true when the key has never been stored.
        return sp.getBoolean("CAMERA_FRAME_ENABLE", true)
    }

    /**
     * Wraps an existing path in a FileProvider URI without creating the file.
     */
    fun initPhotoUri(context: Context, fileName: String) {
        val file: File? = File(fileName)
        photoURI = FileProvider.getUriForFile(context, "np.ua.awis_mobile.fileprovider", file!!)
    }

    /**
     * Draws the view at its current bounds; a view of zero width or height makes createBitmap
     * throw.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.layout(v.left, v.top, v.right, v.bottom)
        v.draw(c)
        return b
    }

    companion object {
        const val CLIENT_PHOTO_NAME = "tempClientPhoto"

        /**
         * Names the file with a timestamp in the app's external Pictures directory, and
         * createTempFile adds a unique suffix. If that directory is null, the default temp
         * directory is used.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createImageFile(context: Context): File {
            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            return File.createTempFile(imageFileName, ".jpg", storageDir)
        }
    }
}
