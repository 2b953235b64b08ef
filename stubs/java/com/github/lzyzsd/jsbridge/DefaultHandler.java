// Small working replacement of the lzyzsd JsBridge (not served): the page half is stubs/assets/WebViewJavascriptBridge.js.
// Answers a page's call of a handler that no one registered with an empty answer.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // lzyzsd's version skips a null function.
        function.onCallBack("");
    }
}
