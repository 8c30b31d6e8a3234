/*
 * Stand-in for the axet android library (com.github.axet.androidlibrary), written from its caller
 * OnFlyEncodingUtils: the app storage helper (its context, file extensions).
 */
package com.github.axet.androidlibrary.app;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Storage {
    private final Context context;

    public Storage(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The file's extension in lower case without the dot, or "" when it has none. */
    public static String getExt(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
