/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which cannot be reached
 * from here; see FirebaseRemoteConfig. One config value, held as text.
 */
package com.google.firebase.remoteconfig;

import java.util.Locale;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    /** True for 1, true, t, yes, y and on (any case); false for everything else. */
    public boolean asBoolean() {
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }
}
