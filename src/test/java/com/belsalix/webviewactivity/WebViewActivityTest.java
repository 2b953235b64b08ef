/*
 * Drives WebViewActivity's web view client by hand under Robolectric. It covers bridge calls that
 * open the payment choice or close the screen, the url rules for external apps and Referer loads,
 * and a payment result broadcast reaching the page with the page's answer coming back as a toast.
 */
package com.belsalix.webviewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.belsalix.module.paymentcomponent.PaymentWrapper;
import com.belsalix.module.paymentcomponent.SelectPaymentActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://game.samplestudio.example/shop";
    private WebViewActivity activity;
    private BridgeWebView webView;
    private ShadowWebView page;
    private WebViewClient client;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        webView = activity.findViewById(R.id.webview);
        page = shadowOf(webView);
        client = page.getWebViewClient();
    }

    private Intent clickAndGetBroadcast(Activity screen, String button) {
        // Finds the button by resource name in the screen's package, clicks it, and returns the
        // latest broadcast the application recorded.
        screen.findViewById(screen.getResources().getIdentifier(button, "id", screen.getPackageName())).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void startPayInIAPOpensPaymentChoiceThatBroadcastsThePayment() {
        assertEquals(PAGE, page.getLastLoadedUrl());
        // Finishing the page injects the bridge script that defines
        // window.WebViewJavascriptBridge.
        client.onPageFinished(webView, PAGE);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));

        String data = "{\"productId\":\"gem1\",\"amount\":\"6\"}";
        assertTrue(client.shouldOverrideUrlLoading(webView, "jsbridge://call/page_1/k7.startPayInIAP?" + Uri.encode(data)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPaymentActivity.class.getName(), opened.getComponent().getClassName());
        String scheme = "belsalix://open_iap?productId=gem1&amount=6";
        assertEquals(scheme, PaymentWrapper.getInstance().getScheme());

        Activity choice = Robolectric.buildActivity(SelectPaymentActivity.class, opened).setup().get();
        // Each payment button broadcasts com.belsalix.paymentactivity with the stored scheme and
        // the name of the method.
        Intent alipay = clickAndGetBroadcast(choice, "btn_alipay");
        assertEquals("com.belsalix.paymentactivity", alipay.getAction());
        assertEquals(scheme, alipay.getStringExtra("scheme"));
        assertEquals("alipay", alipay.getStringExtra("payment"));
        assertEquals("wxpay", clickAndGetBroadcast(choice, "btn_wxpay").getStringExtra("payment"));
        choice.findViewById(choice.getResources().getIdentifier("close_btn", "id", choice.getPackageName())).performClick();
        assertTrue(choice.isFinishing());

        Activity another = Robolectric.buildActivity(SelectPaymentActivity.class, opened).setup().get();
        // The static finishActivity also closes a choice screen opened elsewhere.
        SelectPaymentActivity.finishActivity();
        assertTrue(another.isFinishing());
    }

    @Test
    public void urlRulesActAsWrittenAndBackToClientCloses() {
        // weixin: urls are handed to the system as ACTION_VIEW intents.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", weixin.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=20000067"));
        Intent alipay = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=20000067", alipay.getDataString());
        // alipays: urls also carry CATEGORY_BROWSABLE.
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wpa.qq.com/msgrd?v=3"));
        // A wpa.qq.com page is rewritten to the mqqwpa chat url asserted here.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/pay"));
        assertEquals("https://wx.tenpay.com/pay", page.getLastLoadedUrl());
        // A wx.tenpay.com page loads in the same view, with the game's origin (no path) sent as
        // Referer.
        assertEquals("https://game.samplestudio.example", page.getLastAdditionalHttpHeaders().get("Referer"));

        // Any other url returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/news"));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "jsbridge://call/page_2/k7.backToClient?"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentResultReachesThePageAndItsAnswerShowsAsToast() {
        // The broadcast reaches the receiver, which calls into this screen; idling the looper runs
        // the script that was posted.
        activity.sendBroadcast(new Intent("com.belsalix.xsdk.iapcallback").putExtra("ret", 0).putExtra("msg", "ok"));
        shadowOf(Looper.getMainLooper()).idle();
        String script = page.getLastEvaluatedJavascript();
        // The result reaches the page handler k7.iapCallback as a quoted JSON string, with ret
        // turned into the string "0".
        assertTrue(script.startsWith("WebViewJavascriptBridge._handleCall(\"k7.iapCallback\","
                + JSONObject.quote("{\"ret\":\"0\",\"msg\":\"ok\"}")));

        Matcher callbackId = Pattern.compile("\"(native_\\d+)\"").matcher(script);
        assertTrue(callbackId.find());
        client.shouldOverrideUrlLoading(webView, "jsbridge://answer/" + callbackId.group(1) + "?" + Uri.encode("paid: gem1"));
        assertEquals("paid: gem1", ShadowToast.getTextOfLatestToast());
    }
}
