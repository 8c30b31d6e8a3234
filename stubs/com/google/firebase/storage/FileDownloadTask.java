/*
 * Stand-in for Firebase Storage (com.google.firebase.storage); see FirebaseStorage. The result of a
 * finished download.
 */
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
