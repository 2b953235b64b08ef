/*
 * Emits events to JavaScript through React Native's device event emitter, either one at a time or
 * from a map of stored events.
 */
package com.brirenex.kms.auth.module;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the login module's events to the React Native login UI.
 */
public class AuthReactEventModule {
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    public static void sendEvents(ReactContext reactContext, HashMap<String, WritableMap> events) {
        // A HashMap has no fixed order, so stored events reach JavaScript in no set order.
        for (Map.Entry<String, WritableMap> event : events.entrySet()) {
            sendEvent(reactContext, event.getKey(), event.getValue());
        }
    }
}
