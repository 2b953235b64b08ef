// Small working replacement of the lzyzsd JsBridge (not served): the page half is stubs/assets/WebViewJavascriptBridge.js.
// The page calls a handler through the url jsbridge://call/<callbackId>/<handler>?<data> and answers
// a callHandler through jsbridge://answer/<callbackId>?<data>; the native side reaches the page by
// running WebViewJavascriptBridge._handleCall and _handleAnswer.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Null until set, so calls to unregistered handlers go unanswered; lzyzsd's BridgeWebView
     * starts with a DefaultHandler.
     */
    private BridgeHandler defaultHandler;
    private int lastCallbackId;

    /**
     * Unlike lzyzsd's, this constructor installs no BridgeWebViewClient, so bridge urls are caught
     * only once one is set.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "native_" + (++lastCallbackId);
        callbacks.put(callbackId, callBack);
        evaluateJavascript("WebViewJavascriptBridge._handleCall(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    boolean handleBridgeUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"jsbridge".equals(uri.getScheme())) {
            return false;
        }
        List<String> path = uri.getPathSegments();
        String data = uri.getQuery() == null ? "" : uri.getQuery();
        if ("call".equals(uri.getHost()) && path.size() == 2) {
            String callbackId = path.get(0);
            BridgeHandler handler = handlers.containsKey(path.get(1)) ? handlers.get(path.get(1)) : defaultHandler;
            if (handler != null) {
                handler.handler(data, answer -> evaluateJavascript("WebViewJavascriptBridge._handleAnswer("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null));
            }
        } else if ("answer".equals(uri.getHost()) && path.size() == 1) {
            CallBackFunction callBack = callbacks.remove(path.get(0));
            if (callBack != null) {
                callBack.onCallBack(data);
            }
        }
        return true;
    }
}
