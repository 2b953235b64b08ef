// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A HashMap here; React Native's WritableMap is an interface.
 */
public class WritableMap extends HashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        put(key, value);
    }
}
