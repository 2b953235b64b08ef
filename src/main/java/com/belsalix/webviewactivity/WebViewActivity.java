package com.belsalix.webviewactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.belsalix.module.paymentcomponent.PaymentWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends Activity {

    /**
     * Set on each onCreate, so getInstance returns the most recently created activity.
     */
    private static WebViewActivity instance;

    /**
     * Captured so the anonymous bridge handlers and callbacks can refer to the activity, since
     * inside them "this" means the handler.
     */
    private Activity mActivity = this;
    private BridgeWebView mWebView;
    private String strUrl;
    private IAPReceiver mIAPReceiver;
    private CallBackFunction mCallbackFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        setNavigationBar(this, View.GONE);

        instance = this;
        mWebView = findViewById(R.id.webview);
        Intent intent = getIntent();
        strUrl = intent.getStringExtra("url");
        mWebView.registerHandler("k7.startPayInIAP", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The local strUrl hides the field. Each key becomes name=encoded value, joined by
                // "&": {"a":"1","b":"x y"} gives "a=1&b=x%20y", in the key order of JSONObject. If
                // parsing fails partway, the query built so far is kept and the picker still
                // opens.
                String strUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> it = jsonObject.keys();

                    while (it.hasNext()) {
                        String name = it.next();
                        strUrl += name + "=" + Uri.encode(jsonObject.getString(name));

                        if (it.hasNext()) {
                            strUrl += "&";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strUrl = "belsalix://open_iap?" + strUrl;

                // PaymentWrapper gets this activity before it is asked to show the picker.
                PaymentWrapper.getInstance().setMainActivity(mActivity);
                PaymentWrapper.getInstance().showSelectPaymentActivity(strUrl);
            }
        });

        mWebView.registerHandler("k7.backToClient", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WeChat pay links are handed to the system as a VIEW intent, and returning true
                // stops the WebView from loading them itself.
                if(url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;

                }
                else if(url.startsWith("alipays")) {

                    // intent: URIs are parsed, limited to activities that accept BROWSABLE, with
                    // any explicit component cleared. Every failure is swallowed and the URL still
                    // counts as handled, so the WebView never tries to load it.
                    try {
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME );
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);

                        startActivity(intent);
                    }
                    catch (Exception e) {
                        return true;
                    }
                    return true;

                } else if(url.startsWith("https://wpa.qq.com")) {

                    // Every link on this host opens the same fixed mqqwpa chat URI, whatever the
                    // original URL contained.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"));
                    startActivity(i);
                    return true;

                }
                else {
                    Log.i("openView", "url");
                    // Tenpay pages are reloaded with a Referer header picked from the field
                    // strUrl, the page first loaded. If neither substring matches, the header map
                    // is empty.
                    if(url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> m = new HashMap<>();
                        if (strUrl.contains("samplestudio")) {
                            m.put("Referer", "https://game.samplestudio.example");
                        } else if (strUrl.contains("samplegames")) {
                            m.put("Referer", "http://samplegames.example");
                        }
                        view.loadUrl(url, m);
                        return true;
                    }else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge script is injected after every page load, so each new page can reach
                // the registered handlers.
                BridgeUtil.webViewLoadLocalJs(view, "WebViewJavascriptBridge.js");
            }
        });
        // Handles bridge messages that name no registered handler.
        mWebView.setDefaultHandler(new DefaultHandler());

        mWebView.loadUrl(strUrl);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true); // 支持js

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        // create filter for bc
        IntentFilter intentFilter = new IntentFilter("com.belsalix.xsdk.iapcallback");
        mIAPReceiver = new IAPReceiver();
        // Registered here and released in onDestroy; the two calls must stay paired.
        registerReceiver(mIAPReceiver, intentFilter);
    }

    /**
     * Only View.GONE changes anything, by hiding the navigation bar. Other values leave the system
     * UI flags as they are.
     */
    public static void setNavigationBar(Activity activity, int visibility) {
        View decorView = activity.getWindow().getDecorView();
        switch (visibility)
        {
            case View.GONE:
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The view is hidden and its children removed before destroy.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);

            //1. remove all subviews

            mWebView.removeAllViews();
            //2. Destroy the webview manually
            mWebView.destroy();
        }

        // release bc
        unregisterReceiver(mIAPReceiver);

        super.onDestroy();
    }

    /**
     * Sends ret as a string and msg through String.valueOf, so a null msg arrives as the text
     * "null". Whatever the page replies is shown as a long toast.
     */
    public void IAPCallback(int ret, String msg) {
        try {
            JSONObject resultData = new JSONObject();
            resultData.put("ret", Integer.toString(ret));
            resultData.put("msg", String.valueOf(msg));
            mWebView.callHandler("k7.iapCallback", resultData.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Toast.makeText(mActivity, data, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WebViewActivity getInstance() {
        return instance;
    }
}
