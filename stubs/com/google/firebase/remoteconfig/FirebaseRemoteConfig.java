/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the Firebase service
 * cannot be reached from here, so fetch() reads the values from a local JSON file instead. The
 * file is named by the Java system property "remote.config.file" (a run points it at a file on this
 * machine); it holds one JSON object whose members are the config keys, each a string (used as is)
 * or any other JSON value (used as its JSON text). With the property unset or the file unreadable,
 * the fetch fails as an unreachable service does. As in Firebase, fetched values take effect on
 * activate(), and a fetch within the minimum interval of the last one keeps the fetched values.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "remote.config.file";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mFetched;
    private long mFetchedAt;
    private Map<String, String> mActive = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(mSettings.getMinimumFetchIntervalInSeconds());
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (mFetched != null && now - mFetchedAt < minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(null);
        try {
            mFetched = readConfigFile();
            mFetchedAt = now;
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the fetched values the active ones; the result tells whether they changed. */
    public synchronized Task<Boolean> activate() {
        if (mFetched == null || mFetched.equals(mActive)) return Tasks.forResult(false);
        mActive = new HashMap<>(mFetched);
        return Tasks.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        if (!fetch.isSuccessful()) return Tasks.forException(fetch.getException());
        return activate();
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        HashMap<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : mActive.entrySet()) {
            all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        }
        return all;
    }

    /** The active value, or "" when the key has none. */
    public synchronized String getString(String key) {
        String value = mActive.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> readConfigFile() throws IOException, JSONException {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty()) throw new IOException("Remote config is not reachable: " + CONFIG_FILE_PROPERTY + " is not set");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            values.put(key, value instanceof String ? (String) value : String.valueOf(value));
        }
        return values;
    }
}
