/*
 * Makes a smaller upload copy of a photo and hands back the file, or null on any failure. It
 * decodes a downsampled bitmap through UtilsKt, optionally drains its colour, then writes it to
 * the cache folder as WebP or JPEG. Both choices are read from the Application flags on every
 * call.
 */
package np.ua.awis_mobile.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.util.UtilsKt;

/**
 * Shrinks photos before upload, in the compression mode Application sets (greyscale, WebP).
 */
public class ImageUtils {

    /**
     * Writes a downsampled copy of the photo into the cache folder and returns it; null when the
     * photo can't be read or written.
     */
    public static File resizeFile(File file, Context context) {
        try {
            // A null bitmap means the source could not be decoded, so no output file is created.
            Bitmap bitmap = UtilsKt.INSTANCE.resizeImageToBitmap(file);
            if (bitmap == null) {
                return null;
            }
            if (Application.MODE_PHOTO_GREYSCALE) {
                Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 makes the colour matrix map every pixel to its grey value; drawing
                // through this paint into a blank ARGB_8888 bitmap produces the grey copy.
                matrix.setSaturation(0);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
                // The colour bitmap is released as soon as its grey copy exists, so only one full
                // bitmap stays in memory.
                bitmap.recycle();
                bitmap = grey;
            }
            boolean webp = Application.MODE_PHOTO_WEBP;
            // Name example: photo.jpg in WebP mode becomes upload_photo.jpg.webp. A second call
            // for a source with the same name overwrites the earlier copy.
            File resized = new File(context.getCacheDir(), "upload_" + file.getName() + (webp ? ".webp" : ".jpg"));
            try (FileOutputStream out = new FileOutputStream(resized)) {
                // Quality 80 applies to both formats; try-with-resources closes the stream before
                // the file is returned.
                bitmap.compress(webp ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
            return resized;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
