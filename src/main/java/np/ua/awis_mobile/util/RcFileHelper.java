/*
 * Manages a folder of sticker image files under the app's files root, where each RcSticker maps to
 * one path built from the folder, the sticker name and an extension taken from its URL. Saving
 * copies a source file in only when no file exists at that path yet, while deleting, existence
 * checks and cleanup of files not in the current sticker list all rebuild the same path.
 * compressFile writes a scaled PNG copy beside the stored file, and getMd5Base64 hashes the stored
 * file itself, not that copy.
 */
package np.ua.awis_mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import np.ua.awis_mobile.network.model.remote_config.RcSticker;

public class RcFileHelper {

    private static final String TAG = RcFileHelper.class.getSimpleName();
    /**
     * Every sticker path is built as files root + "/" + FOLDER + "/" + name + extension, so the
     * methods below must keep this layout in step.
     */
    private static final String FOLDER = "MK-Rc-Marking";
    /**
     * Fallback used when the sticker URL yields no usable suffix.
     */
    private static final String DEFAULT_EXTENSION = ".png";

    /**
     * Clears every entry listed directly in the getFilesRoot directory, not only FOLDER; a
     * non-empty subdirectory is not removed, since File.delete returns false for it, and any
     * exception is swallowed.
     */
    public static void deleteAllUnusedPhotos(Context context) {
        try {
            File storageDir = UtilsKt.INSTANCE.getFilesRoot(context);
            if (storageDir != null && storageDir.exists()) {
                String[] files = storageDir.list();
                if (files != null) {
                    for (String name : files) {
                        File file = new File(storageDir, name);
                        boolean isDeleted = file.delete();
                        Log.d(TAG, "deleteAllUnusedPhotos| file.delete result is " + isDeleted);
                    }
                }
            } else {
                Log.e(TAG, "deleteAllUnusedPhotos| storageDir == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list does nothing, so an empty sticker list never wipes the folder;
     * otherwise each file whose name matches no sticker's name plus extension is deleted, e.g. a
     * sticker "a" with URL ending ".jpg" keeps "a.jpg" but "a_TEMP.jpg" from compressFile is
     * removed.
     */
    public static void deleteAllUnusedRcMarkings(List<RcSticker> stickerList, Context context) {
        if (stickerList != null && stickerList.size() > 0) {
            File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);
            if (storageDir.exists()) {
                String[] files = storageDir.list();
                if (files != null) {
                    for (String name : files) {
                        File file = new File(storageDir, name);
                        boolean isUnused = true;
                        for (RcSticker sticker : stickerList) {
                            // Exact, case-sensitive match, checked against every sticker for every
                            // file.
                            if (file.getName().equals(sticker.getName() + getExtension(sticker))) {
                                isUnused = false;
                                break;
                            }
                        }
                        if (isUnused) {
                            Log.d(TAG, "File:" + file.getPath() + " was deleted");
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when the folder is missing or the file is absent or cannot be deleted.
     */
    public static boolean deleteFile(RcSticker sticker, Context context) {
        File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);

        boolean isSuccess = false;
        if (storageDir.exists()) {
            String extension = getExtension(sticker);
            String targetPath = storageDir.getAbsolutePath() + "/" + sticker.getName() + extension;
            final File targetFile = new File(targetPath);
            isSuccess = targetFile.delete();
        }
        return isSuccess;
    }

    public static boolean isFileExist(RcSticker sticker, Context context) {
        File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);

        if (storageDir.exists()) {
            String extension = getExtension(sticker);
            String targetPath = storageDir.getAbsolutePath() + "/" + sticker.getName() + extension;
            final File targetFile = new File(targetPath);
            return targetFile.exists();
        }
        return false;
    }

    /**
     * mkdir creates only the last folder level, so the files root must already exist.
     */
    public static boolean saveFile(RcSticker sticker, File sourceFile, Context context) {
        File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);
        boolean isDir = storageDir.exists();
        if (!isDir) {
            isDir = storageDir.mkdir();
        }
        if (isDir) {
            String extension = getExtension(sticker);

            String targetPath = storageDir.getAbsolutePath() + "/" + sticker.getName() + extension;
            final File targetFile = new File(targetPath);
            boolean newFile = false;
            try {
                // createNewFile returns false when the target already exists, so an existing file
                // is never overwritten and the method returns false; call deleteFile first to
                // replace it.
                newFile = targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (newFile) {
                return copyFile(sourceFile, targetFile);
            }
        }
        return false;
    }

    /**
     * When the folder is missing the result has an empty path, so it does not point into FOLDER.
     */
    private static File getFileByRcSticker(RcSticker sticker, Context context) {
        File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);
        String targetPath = "";

        if (storageDir.exists()) {
            String extension = getExtension(sticker);
            targetPath = storageDir.getAbsolutePath() + "/" + sticker.getName() + extension;
        }
        return new File(targetPath);
    }

    /**
     * Copies in 1024-byte chunks until read signals end of stream; returns true only after the
     * whole copy, and any exception gives false.
     */
    private static boolean copyFile(File sourceFile, File targetFile) {
        InputStream inputStream;
        OutputStream outputStream;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compress size of specified image
     *
     * @param sticker from which will be get image
     * @param context in which will be compress image size
     * @return file with compressed image
     */
    public static File compressFile(RcSticker sticker, Context context) {
        File inputFile = getFileByRcSticker(sticker, context);

        Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
        // No stored file, or one that is not an image: nothing to compress.
        if (bitmap == null) return null;

        // Forces 804x804 whatever the source aspect ratio; filtering is off.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 804, 804, false);

        FileOutputStream fOut;
        try {
            File storageDir = new File(UtilsKt.INSTANCE.getFilesRootFolder(context) + "/" + FOLDER);
            File outputFile = null;

            if (storageDir.exists()) {
                String extension = getExtension(sticker);
                // Written next to the original as name + "_TEMP" + extension, e.g. "a_TEMP.jpg",
                // although the content is always PNG.
                outputFile = new File(storageDir.getAbsolutePath() + "/" + sticker.getName() + "_TEMP" + extension);
                outputFile.createNewFile();
            }

            // If the folder is missing, outputFile is still null and this throws, which the catch
            // turns into a null result.
            fOut = new FileOutputStream(outputFile);

            // The quality value has no effect for PNG, which is lossless.
            resized.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();

            // Both bitmaps are used no further, so their pixel memory is released here.
            bitmap.recycle();
            resized.recycle();

            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the text after the last dot of the whole URL, e.g. "s.png" gives ".png"; a URL with no
     * dot, or ending in a dot such as "s.", gives DEFAULT_EXTENSION because split drops trailing
     * empty pieces.
     */
    private static String getExtension(RcSticker sticker) {
        String[] array = sticker.getUrl().split("\\.");
        String extension = "";
        if (array.length > 1 && !TextUtils.isEmpty(array[array.length - 1])) {
            extension = "." + array[array.length - 1];
        }
        if (TextUtils.isEmpty(extension)) {
            extension = DEFAULT_EXTENSION;
        }
        return extension;
    }

    /**
     * Hashes the stored sticker file with MD5; the 16-byte digest encodes to 22 Base64 characters
     * since padding and line breaks are dropped.
     */
    public static String getMd5Base64(RcSticker sticker, Context context) throws
            NoSuchAlgorithmException {
        File compressedFile = getFileByRcSticker(sticker, context);

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytesArray = getBytesFromFile(compressedFile);
        md.update(bytesArray);
        byte[] digest = md.digest();
        return Base64.encodeToString(digest, Base64.NO_CLOSE | Base64.NO_PADDING |
                Base64.NO_WRAP);
    }

    /**
     * The array is sized from file.length(), so a missing file yields an empty array and thus the
     * digest of empty input; if readFully fails part way, the unread bytes stay zero.
     */
    private static byte[] getBytesFromFile(File file) {
        int length = (int) file.length();
        byte[] array = new byte[length];

        BufferedInputStream buffered;
        try {
            buffered = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            buffered = null;
        }

        if (buffered != null) {
            DataInputStream datainputstream = new DataInputStream(buffered);
            try {
                datainputstream.readFully(array);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
