/*
 * Stand-in for Firebase Storage (com.google.firebase.storage); see FirebaseStorage. What is known
 * about a stored object.
 */
package com.google.firebase.storage;

public class StorageMetadata {
    private final String md5Hash;

    StorageMetadata(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    /** The Base64 MD5 of the object's content. */
    public String getMd5Hash() {
        return md5Hash;
    }
}
