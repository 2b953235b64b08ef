// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
    public void pushMap(WritableMap map) {
        values.add(map);
    }
}
