/*
 * Turns each plug-in result into a map with PluginName, Code and Msg under one event name. It then
 * either emits the map to React at once or hands it to AuthService to keep.
 */
package com.brirenex.kms.auth.module;

import com.belsalix.xsdk.ActionCallback;
import com.brirenex.kms.auth.AuthService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Sends each xsdk plug-in result to React; until React has started, it is kept and sent with the
 * other stored events.
 */
public class XsdkActionCallback implements ActionCallback {
    public static final String EVENT_NAME = "AUTH_NATIVE_XSDK_ACTION_RESULT";

    @Override
    public void onActionResult(String pluginName, int code, String msg) {
        WritableMap params = Arguments.createMap();
        params.putString("PluginName", pluginName);
        params.putInt("Code", code);
        params.putString("Msg", msg);
        AuthService authService = AuthService.getInstance();
        // Both the check and the emit go through the same AuthService singleton, whose current
        // React context is the target.
        if (authService.isInitSuccess()) {
            AuthReactEventModule.sendEvent(authService.getCurrentReactContext(), EVENT_NAME, params);
        } else {
            authService.setEvent(EVENT_NAME, params);
        }
    }
}
