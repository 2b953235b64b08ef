// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray {
    protected final ArrayList<Object> values = new ArrayList<>();

    /** Maps come as HashMap (WritableMap is one). */
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
