// Stand-in for React Native (the login UI's renderer; its bridge needs a native library that no JVM here loads).
// Each event emitted to JS is logged under the tag RCTDeviceEventEmitter, so that a run can read it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> Log.i("RCTDeviceEventEmitter", eventName + " " + data);

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Unlike React Native, every request gets the logging emitter; other interfaces fail the cast.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(emitter);
    }
}
