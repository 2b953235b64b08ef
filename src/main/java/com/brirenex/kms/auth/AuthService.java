/*
 * Drives the native side of a login flow shared with a React Native login view, through one lazily
 * created instance. initAuthService must run first: it builds the LoginView that supplies the
 * React context for every event, and it registers the plugin callback. doLogin starts a consent
 * chain. If the user agreement and privacy flags stored in shared preferences are not both set, it
 * asks the JavaScript side to show each document, and the matching result handlers persist the
 * answer and either send the auto-login event or close the view. Login results come back through
 * onLoginSuccess and onLoginFailed, which forward them to the caller's AuthActionCallback and then
 * either close the view or request a real-name check.
 */
package com.brirenex.kms.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginWrapper;
import com.brirenex.kms.auth.module.AuthReactEventModule;
import com.brirenex.kms.auth.module.XsdkActionCallback;
import com.brirenex.kms.auth.view.LoginView;
import com.brirenex.kms.core.CoreWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
    static AuthService mAuthService;
    /**
     * Created when the class is first loaded, so its runnables run on that thread's looper; the
     * try* methods post to it from a background thread to get back onto that thread.
     */
    private static Handler handler = new Handler();
    String mDeviceId;
    private String mOAuthToken = "";
    LoginView mLoginView;
    private boolean isInitSuccess = false;
    /**
     * Holds events queued by setEvent, keyed by name so that a repeated name replaces the earlier
     * params; they are sent in one batch when initSuccessed(true) is called.
     */
    private HashMap<String, WritableMap> events = new HashMap<String, WritableMap>();
    private Activity mActivity;
    AuthActionCallback mCallback;
    boolean mAutoLogin;
    String mSpm = "";

    String mBackgroundColor = "";
    /**
     * Set by refreshOAuthToken so the next onLoginSuccess closes the view instead of asking for a
     * real-name check; it is cleared at the start of doLogin and after each success.
     */
    boolean mRefreshingToken = false;
    /**
     * True only while a doLogin call is waiting for consent; it lets checkPrivacy and
     * onCheckPrivacyResult fire the auto-login event for that call and not for consent checks
     * opened elsewhere.
     */
    boolean isLogining = false;

    public static AuthService getInstance() {
        if (mAuthService == null) {
            mAuthService = new AuthService();
        }
        return mAuthService;
    }

    public void initAuthService(Activity context){
        // The view must exist before any event is sent, since getCurrentReactContext reads the
        // React context from it.
        mLoginView = new LoginView(context);
        mLoginView.initLoginView(context);
        initXsdkActionCallback();
        mActivity = context;
    }

    public void initXsdkActionCallback() {
        PluginWrapper.setCallback(new XsdkActionCallback());
    }

    public void doLogin(Activity activity, AuthActionCallback callback, boolean autoLogin) {
        mActivity = activity;
        mCallback = callback;
        mRefreshingToken = false;
        mAutoLogin = autoLogin;
        isLogining = true;
        // Without initAuthService nothing is shown, and isLogining stays true.
        if(mLoginView == null)
            return;
        SharedPreferences pre = activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        boolean tempAgreementChecked = pre.getBoolean("Agreement_Checked", false);
        boolean tempPrivacyChecked = pre.getBoolean("Privacy_Checked", false);
        // When both consents are stored, the view is shown and the auto-login event goes out at
        // once; otherwise the consent chain starting at checkAgreement decides whether it goes
        // out.
        if(tempAgreementChecked && tempPrivacyChecked) {
            mLoginView.showLoginView(activity);
            isLogining = false;
            autoLogin(autoLogin);
        } else{
            checkAgreement();
        }

    }

    public void Logout() {
        WritableMap params = Arguments.createMap();
        // Tells the JavaScript side that the user logged out, then shows the view again for a new
        // login.
        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_USER_LOGOUT", params);
        mLoginView.showLoginView(mActivity);
    }

    public void refreshOAuthToken(String userId) {
        mRefreshingToken = true;
        WritableMap params = Arguments.createMap();
        params.putString("UserId", userId);
        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_REFRESH_TOKEN", params);
    }

    public void tryCloseLoginView() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoginView.tryCloseLoginView();
                    }
                });
            }
        }).start();
    }

    public void tryShowLoginView() {
        if(mLoginView != null && mActivity != null)
            mLoginView.showLoginView(mActivity);
    }

    public void tryOpenRealNameView() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap params = Arguments.createMap();
                        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_REAL_NAME_VIEW", params);
                        mLoginView.showLoginView(mActivity);
                    }
                });
            }
        }).start();
    }


    public void checkAgreement() {
        SharedPreferences pre = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        // If the agreement is not yet accepted, the JavaScript side is asked to open it and reply
        // through onCheckUserAgreementResult; if it is accepted, the flow moves straight to the
        // privacy check.
        if(!pre.getBoolean("Agreement_Checked", false)) {
            WritableMap params = Arguments.createMap();
            AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_USER_AGREEMENT_WITH_CALLBACK", params);
            mLoginView.showLoginView(mActivity);
        } else {
            checkPrivacy();
        }
    }

    public void onCheckUserAgreementResult(boolean result) {
        SharedPreferences pre = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // The answer is stored even when it is false, so the check repeats on the next doLogin;
        // commit writes synchronously before the flow continues.
        editor.putBoolean("Agreement_Checked", result);
        editor.commit();
        // A refusal ends the pending login and closes the view without sending any login event.
        if(!result) {
            isLogining = false;
            tryCloseLoginView();
        } else {
            checkPrivacy();
        }
    }

    public void checkPrivacy() {
        SharedPreferences pre = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        if(!pre.getBoolean("Privacy_Checked", false)) {
            WritableMap params = Arguments.createMap();
            AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_PRIVACY_POLICY_WITH_CALLBACK", params);
            mLoginView.showLoginView(mActivity);
        } else {
            // With privacy already accepted, auto-login fires only if this check came from a
            // pending doLogin, and the pending state is cleared either way.
            if(isLogining) {
                autoLogin(mAutoLogin);
            }
            isLogining = false;
        }
    }

    public void onCheckPrivacyResult(boolean result) {
        SharedPreferences pre = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("Privacy_Checked", result);
        editor.commit();
        if(!result) {
            isLogining = false;
            tryCloseLoginView();
        } else {
            // Acceptance completes the consent chain. For example, doLogin with neither flag
            // stored sends the agreement event; a true agreement result leads to the privacy
            // event; a true privacy result then sends AUTH_NATIVE_AUTO_LOGIN with the saved
            // autoLogin value.
            if(isLogining) {
                autoLogin(mAutoLogin);
            }
            isLogining = false;
        }
    }

    public void tryOpenUserAgreement() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap params = Arguments.createMap();
                        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_USER_AGREEMENT", params);
                        mLoginView.showLoginView(mActivity);
                    }
                });
            }
        }).start();
    }

    public void tryOpenPrivacyPolicy() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap params = Arguments.createMap();
                        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_PRIVACY_POLICY", params);
                        mLoginView.showLoginView(mActivity);
                    }
                });
            }
        }).start();
    }

    public void tryUpdateAgreement(ReadableArray agreements) {
        SharedPreferences pre = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        boolean tempPrivacyChecked = pre.getBoolean("Privacy_Checked", false);
        boolean tempAgreementCheck = pre.getBoolean("Agreement_Checked", false);
        // Agreements are forwarded only after both consents are stored; otherwise the call does
        // nothing.
        if(tempPrivacyChecked && tempAgreementCheck) {
            WritableMap params = Arguments.createMap();
            List agreementList = agreements.toArrayList();
            WritableArray agreementArray = Arguments.createArray();
            for(int i=0; i<agreementList.size(); i++) {
                // Each element must be a map whose values are Strings, or the casts throw; every
                // key is copied into a new map for the event.
                HashMap agreementObj = (HashMap) agreementList.get(i);
                WritableMap agreementMap = Arguments.createMap();
                Set<String> agreementSet = agreementObj.keySet();
                for(String key:agreementSet) {
                    agreementMap.putString(key, (String)agreementObj.get(key));
                }
                agreementArray.pushMap(agreementMap);
            }

            params.putArray("agreements", agreementArray);

            AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_UPDATE_AGREEMENTS", params);
            // After the event has been sent, the view is shown through the handler from a
            // background thread, as in the other try* methods.
            new Thread (new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoginView.showLoginView(mActivity);
                        }
                    });
                }
            }).start();
        }
    }

    public void tryOpenAgreement() {
        WritableMap params = Arguments.createMap();
        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_OPEN_AGREEMENTS", params);
        mLoginView.showLoginView(mActivity);
    }
    // ARGB颜色值转换为 #RRGGBBAA 字符串
    public void setBackgroundColor(int color) {
        // For example, 0x80FF0000 formats as "80ff0000", whose last six digits followed by its
        // first two give "#ff000080"; %08x pads small values, so 0xFF becomes "#0000ff00".
        String tempColor = String.format("%08x", color);
        mBackgroundColor = "#" + tempColor.substring(2, 8) + tempColor.substring(0, 2);
    }

    public void setSpm(String spm) {
        mSpm = spm;
    }
    public String getSpm() {
        return mSpm;
    }
    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public ReactContext getCurrentReactContext() {
        // Requires initAuthService to have created the view first.
        return mLoginView.getCurrentReactContext();
    }

    public void autoLogin(boolean autoLogin) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("AutoLogin", autoLogin);
        AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_AUTO_LOGIN", params);
    }

    public void onLoginSuccess(HashMap userData) {
        // With no callback the result is dropped and the view stays open.
        if(mCallback == null)
            return;
        mCallback.onLoginSuccessed(userData);
        InterfaceUser xsdkUser =AgentManger.getInstance().getUserPlugin();
        // If the plugin is named "wechat" or "OPPO", or there is no plugin at all, the real-name
        // check event is sent unless a token refresh is in progress; any other plugin name closes
        // the view.
        if((xsdkUser!=null && !"wechat".equals(xsdkUser.getPluginName()) && !"OPPO".equals(xsdkUser.getPluginName())) || mRefreshingToken) {
            tryCloseLoginView();
        } else {
            WritableMap params = Arguments.createMap();
            AuthReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_SAFETY_CHECK_REAL_NAME", params);
        }
        mRefreshingToken = false;
    }

    public void onLoginFailed(int errorCode, String errorMsg) {
        if(mCallback != null) {
            mCallback.onLoginFailed(errorCode, errorMsg);
        }
        if(mLoginView != null) {
            tryCloseLoginView();
        }
    }

    public void onCheckRealNameSuccess(boolean certificated, HashMap userDataDic) {
        tryCloseLoginView();
        // mCallback must already have been set by doLogin.
        mCallback.onRealNameChecked(certificated, userDataDic);
    }

    public void setEvent(String eventName, WritableMap params) {
        events.put(eventName, params);
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void initSuccessed(boolean result) {
        isInitSuccess = result;
        // Only a successful init flushes the queued events, and the queue is kept until
        // clearEvents is called.
        if(isInitSuccess) {
            AuthReactEventModule.sendEvents(getCurrentReactContext(), events);
        }
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void clearEvents() {
        events.clear();
    }

    public WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        // Copies each key of the auth module parameters as a string. A key whose value cannot be
        // read is logged and skipped, and missing parameters yield an empty map.
        JSONObject authParams = CoreWrapper.getModuleParams("auth");
        if(authParams == null)
            return params;
        Iterator<String> keys = authParams.keys();
        while(keys.hasNext()) {
            try {
                String key = keys.next();
                String value = authParams.getString(key);
                params.putString(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  params;
    }

    public void tryExitApp() {
        // Finishes the activity, then ends the process with status 0.
        mActivity.finish();
        System.exit(0);
    }

    public void showAlertDialog(HashMap params, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String title = (String)params.get("title");
        // The title, the message and each button are added only when the value is non-null and
        // non-empty.
        if(title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        String msg = (String)params.get("msg");
        if(msg != null && !msg.isEmpty()) {
            builder.setMessage(msg);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All three buttons share this listener, so which tells them apart:
                // DialogInterface reports positive as -1, negative as -2 and neutral as -3.
                callback.invoke("buttonClicked", which);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        };
        String buttonPositive = (String)params.get("buttonPositive");
        if(buttonPositive != null && !buttonPositive.isEmpty()) {
            builder.setPositiveButton(buttonPositive, listener);
        }
        String buttonNegative = (String)params.get("buttonNegative");
        if(buttonNegative != null && !buttonNegative.isEmpty()) {
            builder.setNegativeButton(buttonNegative, listener);
        }
        String buttonNeutral = (String)params.get("buttonNeutral");
        if(buttonNeutral != null && !buttonNeutral.isEmpty()) {
            builder.setNeutralButton(buttonNeutral, listener);
        }
        AlertDialog alertDialog = builder.create();
        // Touching outside does not cancel the dialog. The back key finishes the activity and
        // dismisses the dialog, and returning false leaves the key event unconsumed.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    mActivity.finish();
                    dialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.show();
    }
}
