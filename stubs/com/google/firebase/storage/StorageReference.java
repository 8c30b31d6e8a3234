/*
 * Stand-in for Firebase Storage (com.google.firebase.storage); see FirebaseStorage. A path in the
 * bucket folder: getMetadata reports the object's real MD5 (Base64, as Firebase does) and getFile
 * copies the object to a local file.
 */
package com.google.firebase.storage;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StorageReference {
    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(mPath.isEmpty() ? child : mPath + "/" + child);
    }

    public Task<StorageMetadata> getMetadata() {
        try {
            byte[] content = Files.readAllBytes(object().toPath());
            byte[] md5 = MessageDigest.getInstance("MD5").digest(content);
            return Tasks.forResult(new StorageMetadata(Base64.encodeToString(md5, Base64.NO_WRAP)));
        } catch (IOException | NoSuchAlgorithmException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Firebase returns a FileDownloadTask that downloads in the background, but this stub returns
     * a plain Task whose copy has already finished or failed when the call returns.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        try {
            Files.copy(object().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File object() throws IOException {
        String dir = System.getProperty(FirebaseStorage.STORAGE_DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            throw new IOException("Storage is not reachable: " + FirebaseStorage.STORAGE_DIR_PROPERTY + " is not set");
        }
        File file = new File(dir, mPath);
        if (!file.isFile()) throw new FileNotFoundException("Object does not exist at location: " + mPath);
        return file;
    }
}
