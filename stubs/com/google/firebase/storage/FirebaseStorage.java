/*
 * Stand-in for Firebase Storage (com.google.firebase.storage): the Firebase service cannot be
 * reached from here, so the bucket is a local folder named by the Java system property
 * "firebase.storage.dir" (a run points it at a folder on this machine). An object's path is its
 * path under that folder. With the property unset every request fails as an unreachable service does.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static final String STORAGE_DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage sInstance;

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) sInstance = new FirebaseStorage();
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
