// Small working replacement of the lzyzsd JsBridge (not served): the page half is stubs/assets/WebViewJavascriptBridge.js.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Unlike lzyzsd's client, it has no onPageFinished that injects the bridge script.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /** Takes the bridge's own urls from the page; other urls load as before. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webView.handleBridgeUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }
}
