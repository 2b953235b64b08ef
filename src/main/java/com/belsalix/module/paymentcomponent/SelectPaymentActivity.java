/*
 * Shows a payment-method picker and passes the user's choice on by broadcast instead of returning
 * a result. The layout and every view are found by resource name at runtime, and the item and
 * price text come from the parameters of the scheme held by PaymentWrapper. Each payment button
 * broadcasts action "com.belsalix.paymentactivity" with that scheme and the method name, and the
 * screen stays open. A static weak reference to the latest created instance lets other code close
 * the screen through finishActivity.
 */
package com.belsalix.module.paymentcomponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public class SelectPaymentActivity extends Activity {
    private final static String LOG_TAG = "SelectPaymentActivity";

    /**
     * Weak, so this static field does not keep a destroyed activity from being collected. Each
     * onCreate overwrites it, so finishActivity only reaches the most recently created instance.
     */
    private static WeakReference<SelectPaymentActivity> sActivityRef;

    final Hashtable<String, Boolean> isClick = new Hashtable<>();

    /**
     * Returns quietly when no instance has been created yet or the last one has already been
     * collected.
     */
    public static void finishActivity()
    {
        if (sActivityRef == null || sActivityRef.get() == null) {
            return;
        }
        sActivityRef.get().finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityRef = new WeakReference<>(this);
        // Names are resolved against the host package's resources through getIdentifier, which
        // returns 0 for a name it cannot find.
        setContentView(getResources().getIdentifier("select_payment_active", "layout", getPackageName()));
        String strUrl = PaymentWrapper.getInstance().getScheme();
        // The parameter map comes from the scheme PaymentWrapper holds at creation time, which is
        // the same value the payment buttons later put in their broadcasts.
        Map<String, String> map = PaymentWrapper.getInstance().getUrlParams(strUrl);

        TextView title=findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        title.setText("请选择支付方式");

        TextView item=findViewById(getResources().getIdentifier("item", "id", getPackageName()));
        if(map.get("") != ""){
            item.setText(map.get(""));
        }

        TextView price=findViewById(getResources().getIdentifier("price", "id", getPackageName()));
        if(map.get("") != ""){
            price.setText(map.get(""));
        }

        Button btnClose = findViewById(getResources().getIdentifier("close_btn", "id", getPackageName()));
        // Closing only finishes this screen and sends no broadcast, so a listener for the payment
        // action hears nothing when the user backs out.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                // finish() only schedules the close, so the click-tracking call after it still
                // runs.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        Button btnAlipay = findViewById(getResources().getIdentifier("btn_alipay", "id", getPackageName()));
        Button btnWxPay = findViewById(getResources().getIdentifier("btn_wxpay", "id", getPackageName()));

        // The broadcast hands the scheme and "alipay" to whatever receiver listens for this
        // action, and the screen stays open until it is closed by the close button or
        // finishActivity.
        btnAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.belsalix.paymentactivity");
                intent.putExtra("scheme", PaymentWrapper.getInstance().getScheme());
                intent.putExtra("payment", "alipay");
                sendBroadcast(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Same broadcast as the Alipay button, differing only in the "payment" value "wxpay".
        btnWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.belsalix.paymentactivity");
                intent.putExtra("scheme", PaymentWrapper.getInstance().getScheme());
                intent.putExtra("payment", "wxpay");
                sendBroadcast(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        isClick.put("isClick", false);


    }

    @Override
    protected void onDestroy() {

        if(isClick.containsKey("isClick")){
            isClick.get("isClick").booleanValue();
        }

        super.onDestroy();
    }
}
