// Small working replacement of the lzyzsd JsBridge (not served): the page half is stubs/assets/WebViewJavascriptBridge.js.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BridgeUtil {
    /** Runs the named asset in the page. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        try (InputStream in = view.getContext().getAssets().open(path)) {
            // lzyzsd's BridgeUtil runs the script through loadUrl with a javascript: url instead.
            view.evaluateJavascript(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            throw new IllegalStateException("bridge script " + path + " not found", e);
        }
    }
}
