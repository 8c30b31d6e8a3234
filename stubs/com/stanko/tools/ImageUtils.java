/*
 * Stand-in for the com.stanko.tools helpers, written from its caller DocumentPhotoFrameActivity:
 * writes a bitmap as a JPEG file.
 */
package com.stanko.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
    private ImageUtils() {
    }

    /** Returns false when the file cannot be written. */
    public static boolean saveBitmapToJPEGFile(Bitmap bitmap, File file, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
