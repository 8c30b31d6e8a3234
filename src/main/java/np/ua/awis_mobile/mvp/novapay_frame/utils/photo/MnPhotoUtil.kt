/*
 * Provides static helpers for MnPhotoHelper. They pull URIs out of a picker result, turn a content
 * URI into a Base64 string by way of a temporary file, and create uniquely named image files in
 * the app's external pictures directory.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils.photo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log

import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object MnPhotoUtil {

    /**
     * Multi-select results arrive in clipData and single ones in data; a null intent, or one with
     * neither, gives an empty list.
     */
    fun getUriListFromIntent(data: Intent?): MutableList<Uri> {
        val listUri = mutableListOf<Uri>()
        if (data?.clipData != null) {
            for (index in 0 until data.clipData!!.itemCount) {
                listUri.add(data.clipData?.getItemAt(index)?.uri!!)
            }
        } else if (data != null) {
            if (data.data != null) {
                listUri.add(data.data!!)
            }
        }

        return listUri
    }

    /**
     * Copies the content into a temp file, reads it back whole, encodes it and deletes the file. A
     * failed copy deletes the file and rethrows, and the input stream is closed in either case.
     */
    fun uriToBase64(context: Context, uri: Uri): String {
        val input: InputStream = context.contentResolver.openInputStream(uri)!!

        val file: File = createImageFile(context)
        try {
            file.outputStream().use { input.copyTo(it) }
        } catch (e: Throwable) {
            file.delete()
            throw e
        } finally {
            input.close()
        }

        val byteArray: ByteArray = file.readBytes()
        // NO_WRAP keeps the string on one line so it can sit inside a single-quoted JS literal;
        // NO_PADDING drops trailing '=' characters.
        val result = Base64.encodeToString(byteArray, Base64.NO_WRAP or Base64.NO_CLOSE or Base64.NO_PADDING)
        val delete = file.delete()
        Log.d("MnPhotoUtil", "file ${file.absolutePath} delete result $delete")

        return result
    }

    fun createImageFile(context: Context): File {
        // createTempFile adds a random part after the prefix, so two files made in the same second
        // still get different names, as in PNG_<timestamp>_<random>.png.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("PNG_${timeStamp}_", ".png", storageDir)
    }
}
