/*
 * Holds one payment url between screens: showSelectPaymentActivity stores it and starts
 * SelectPaymentActivity from the activity given to setMainActivity, which must be set first, and
 * that screen reads it back through getScheme. getUrlParams splits any url's query into an ordered
 * map.
 */
package com.belsalix.module.paymentcomponent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentWrapper {
    /**
     * Created on the first getInstance call, without locking.
     */
    private static PaymentWrapper instance = null;

    private Activity mainActivity;

    // The url of the payment that SelectPaymentActivity shows and broadcasts
    private String scheme;

    public static PaymentWrapper getInstance() {
        if (instance == null) {
            instance = new PaymentWrapper();
        }
        return instance;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public void showSelectPaymentActivity(String url) {
        scheme = url;
        mainActivity.startActivity(new Intent(mainActivity, SelectPaymentActivity.class));
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The url's query parameters by name, in their order.
     */
    public Map<String, String> getUrlParams(String url) {
        // Insertion order keeps the url's parameter order; a repeated name gives one entry holding
        // its first value, since getQueryParameter returns the first.
        Map<String, String> params = new LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
