// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
