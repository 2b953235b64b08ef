// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
