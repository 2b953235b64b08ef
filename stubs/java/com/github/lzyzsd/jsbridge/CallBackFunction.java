// Small working replacement of the lzyzsd JsBridge (not served): the page half is stubs/assets/WebViewJavascriptBridge.js.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
