/*
 * Writes recorded audio to a new file as it is encoded, acting as an Encoder that wraps another
 * one. The constructor creates a timestamp-named .ogg file in a fixed folder on external storage,
 * opens it for reading and writing, and gets from Factory an encoder chosen by the file's
 * extension that writes to that descriptor. Callers then feed buffers through encode and finish
 * with close.
 */
package np.ua.awis_mobile.util.audiorecorder;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.github.axet.androidlibrary.app.Storage;
import com.github.axet.audiolibrary.encoders.Encoder;
import com.github.axet.audiolibrary.encoders.EncoderInfo;
import com.github.axet.audiolibrary.encoders.Factory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OnFlyEncodingUtils implements Encoder {
    private static final String FOLDER = "MK-Audio-115884562";

    private static final String TAG = "OnFlyEncodingUtils";
    /**
     * Owns the open file, and out is taken from it, so it must stay open for as long as e writes.
     */
    private ParcelFileDescriptor fd;
    private Encoder e;
    private Uri targetUri;
    private FileDescriptor out;
    /**
     * Stays empty when the folder or the file could not be created, so no recording file exists.
     */
    private String mFilePath = "";

    public String getFilePath() {
        return mFilePath;
    }

    public OnFlyEncodingUtils(Storage storage, EncoderInfo encoderInfo) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER);
        boolean folderResult = dir.exists();
        if (!folderResult) {
            folderResult = dir.mkdir();
        }

        if (folderResult) {
            String fileFullPath = dir.getAbsolutePath() + "/" + getFileName();
            File file = new File(fileFullPath);

            boolean fileResult = false;
            try {
                // Returns false if the name is already taken, for example when two instances are
                // built in the same millisecond; e then stays null and every encode call only
                // logs.
                fileResult = file.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            if (fileResult) {
                mFilePath = file.getAbsolutePath();
                Context context = storage.getContext();
                targetUri = Uri.fromFile(file);

                int mode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
                try {
                    fd = ParcelFileDescriptor.open(file, mode);
                    out = fd.getFileDescriptor();
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                String ext = Storage.getExt(file);
                e = Factory.getEncoder(context, ext, encoderInfo, out);
            } else {
                Log.e(TAG, "startRecord;!fileResult");
            }
        } else {
            Log.e(TAG, "startRecord;!folderResult");
        }
    }


    @Override
    public void encode(short[] buf, int pos, int gp) {
        if (e != null) {
            e.encode(buf, pos, gp);
        } else {
            Log.e(TAG, "e == null");
        }
    }

    @Override
    public void close() {
        // The encoder is closed first so it can finish writing through out before fd closes
        // underneath it. Nulling both fields makes any later close call do nothing.
        if (e != null) {
            e.close();
            e = null;
        }

        if (fd != null) {
            try {
                fd.close();
            } catch (IOException closeException) {
                throw new RuntimeException(closeException);
            }

            fd = null;
        }
    }


    private String getFileName() {
        String format = ".ogg";
        String dateMs = String.valueOf(System.currentTimeMillis());

        return dateMs + format;
    }
}
