/*
 * Forwards each payment result it receives to the web view screen's singleton, as a code and a
 * message.
 */
package com.belsalix.webviewactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the payment result broadcast com.belsalix.xsdk.iapcallback on to the web view screen.
 */
public class IAPReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without ret gives -1, and one without msg gives null.
        WebViewActivity.getInstance().IAPCallback(intent.getIntExtra("ret", -1), intent.getStringExtra("msg"));
    }
}
