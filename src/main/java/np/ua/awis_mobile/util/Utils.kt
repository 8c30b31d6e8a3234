/*
 * Provides image, file and device helpers that share no state. The two resizeImage overloads work
 * differently: one scales to a width and writes a new temp PNG, leaving the input untouched, while
 * the other samples down through resizeImageToBitmap and overwrites the input as JPEG.
 * getFilePathFromUri copies a content URI into a new image file through the toFile extension.
 */
package np.ua.awis_mobile.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.core.location.LocationManagerCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

import np.ua.awis_mobile.mvp.novapay_frame.utils.photo.MnPhotoUtil

object UtilsKt {

    /**
     * Keeps the aspect ratio and never enlarges; for example, 3000x2000 with requiredWidth 1500
     * gives ratio 2 and a 1500x1000 result. Returns the temp file, or null if creating or writing
     * it throws.
     */
    fun resizeImage(targetFile: File, requiredWidth: Float): File? {

        val imageFile: File? = null
        val bitmap = BitmapFactory.decodeFile(targetFile.absolutePath)
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        val ratio = originalWidth / requiredWidth
        val targetWidth = if(ratio > 1) (originalWidth/ratio).toInt() else originalWidth
        val targetHeight = if(ratio > 1) (originalHeight/ratio).toInt() else originalHeight
        Log.d("VPV UploadImage", "originalWidth:" + originalWidth)
        Log.d("VPV UploadImage", "originalHeight:" + originalHeight)
        Log.d("VPV UploadImage", "targetWidth:" + targetWidth)
        Log.d("VPV UploadImage", "targetHeight:" + targetHeight)

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false)
        val byteArrayOutputStream = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 92, byteArrayOutputStream)

        return try {
            val resizedFile = File.createTempFile("tempClientPhoto", ".png")
            FileOutputStream(resizedFile).use { fileOutputStream ->
                fileOutputStream.write(byteArrayOutputStream.toByteArray())
                fileOutputStream.flush()
            }
            resizedFile
        } catch (e: Exception) {
            e.printStackTrace()
            imageFile
        }

    }

    fun isLocationEnabled(activity: Activity): Boolean {
        val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    fun getOperatingSystem() : String {
        return Build.VERSION.RELEASE
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive; a model that already begins with the manufacturer is
        // returned alone, otherwise the two are joined with a space.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * Replaces the file's contents with the sampled-down image; the bitmap is recycled once
     * written, so nothing is kept in memory.
     */
    fun resizeImage(file: File): File {
        val bitmap = resizeImageToBitmap(file)

        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            bitmap.recycle()
        }

        return file
    }

    fun resizeImageToBitmap(file: File): Bitmap {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // This first pass fills only options.outWidth and outHeight, without allocating pixels.
        BitmapFactory.decodeFile(file.absolutePath, options)

        // Largest power-of-two sample size that keeps both sides at least 480 px after halving
        var scale = 1
        // For example, 4000x3000 passes at scale 1 (2000x1500) and scale 2 (1000x750) but fails at
        // scale 4 (500x375), so it decodes at scale 4, about 1000x750.
        while (options.outWidth / scale / 2 >= 480 && options.outHeight / scale / 2 >= 480) {
            scale *= 2
        }
        options.apply {
            inJustDecodeBounds = false
            inSampleSize = scale
        }

        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    @Throws(FileNotFoundException::class)
    fun InputStream.toFile(file: File) {
        file.outputStream().use { output->
            copyTo(output)
        }
    }

    fun getFilePathFromUri(context: Context, uri: Uri):String {
        val cr = context.contentResolver
        // use closes the input stream; if the resolver gives null, the new file stays empty but
        // its path is still returned.
        return cr.openInputStream(uri).use { parcelFileDescriptor ->
            val file = MnPhotoUtil.createImageFile(context)
            parcelFileDescriptor?.toFile(file)
            file.absolutePath
        }
    }

    fun getFilesRootFolder(context: Context): String {
        // Returns an empty string when the external pictures directory is unavailable, where
        // getFilesRoot returns null.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath ?: ""
    }

    fun getFilesRoot(context: Context): File? {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    }
}
