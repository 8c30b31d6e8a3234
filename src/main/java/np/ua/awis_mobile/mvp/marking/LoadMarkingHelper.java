/*
 * The folder is resolved from the app's files root, and getFolder returns null when there is no
 * root. saveMarking creates the folder on demand and copies the stream into it.
 * deleteAllSavedMarkings removes the files the folder lists. The presenter calls saveMarking once
 * for each downloaded response.
 */
package np.ua.awis_mobile.mvp.marking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import np.ua.awis_mobile.util.UtilsKt;

/**
 * Keeps the loaded marking images in the MK-Marking folder under the files root, one file per
 * waybill barcode, named waybill number, underscore, barcode.
 */
public class LoadMarkingHelper {

    private static final String TAG = LoadMarkingHelper.class.getSimpleName();
    private static final String FOLDER = "MK-Marking";
    private static final String EXTENSION = ".png";

    private static File getFolder(Context context) {
        String root = UtilsKt.INSTANCE.getFilesRootFolder(context);
        return TextUtils.isEmpty(root) ? null : new File(root, FOLDER);
    }

    /**
     * Writes the stream to the marking's file, replacing an earlier copy, and closes the stream.
     */
    static File saveMarking(Context context, String ewNumber, String barcode, InputStream input) throws IOException {
        // The try-with-resources closes the input on every path, including when no storage is
        // found.
        try (InputStream in = input) {
            File folder = getFolder(context);
            // This fails when there is no root, or when the folder neither exists nor can be
            // created.
            if (folder == null || (!folder.exists() && !folder.mkdirs())) {
                throw new IOException("No storage for markings");
            }
            // Waybill 123 with barcode 456 gives 123_456.png, and saving the same pair again
            // overwrites that file.
            File file = new File(folder, ewNumber + "_" + barcode + EXTENSION);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                // The copy runs 8 KB at a time until read returns -1 at the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            return file;
        }
    }

    public static void deleteAllSavedMarkings(Context context) {
        File folder = getFolder(context);
        // listFiles gives null when the folder is missing, and then nothing happens. Subfolders
        // are not entered, and a non-empty one stays because delete fails on it.
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                Log.d(TAG, "deleteAllSavedMarkings|" + file.getName() + " deleted: " + file.delete());
            }
        }
    }
}
