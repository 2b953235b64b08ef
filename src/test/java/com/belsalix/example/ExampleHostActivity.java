/*
 * A sample host activity. In onCreate it starts the kms core, the plug-in core, shortcuts and
 * login. It passes new intents to Shortcuts, forwards resume, pause and destroy to PluginWrapper,
 * and opens WebViewActivity with a url extra.
 */
package com.belsalix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belsalix.toolkits.Shortcuts;
import com.belsalix.webviewactivity.WebViewActivity;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;
import com.brirenex.kms.auth.AuthActionCallback;
import com.brirenex.kms.auth.AuthService;
import com.brirenex.kms.core.CoreWrapper;

import java.util.HashMap;

/**
 * The game's part, as an example host: starts the SDK, forwards its lifecycle to it and logs what
 * the SDK answers under the tag ExampleHost.
 */
public class ExampleHostActivity extends Activity {
    public static final String TAG = "ExampleHost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is created with it.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // The kms core first: its login module takes the xsdk plug-ins' results.
        CoreWrapper.init(this);
        AgentManger.getInstance().init(this);
        // The lambda only logs each shortcut result; ExampleHostRun waits for the line that has
        // code 10001.
        Shortcuts.getInstance().init(this, (code, msg) -> Log.i(TAG, "shortcuts " + code + " " + msg));
        // Each login outcome is only logged under TAG, where ExampleHostRun picks it up to print.
        AuthService.getInstance().doLogin(this, new AuthActionCallback() {
            @Override
            public void onLoginSuccessed(HashMap userData) {
                Log.i(TAG, "login success " + userData);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "login failed " + errorCode + " " + errorMsg);
            }

            @Override
            public void onRealNameChecked(boolean certificated, HashMap userData) {
                Log.i(TAG, "real name checked " + certificated + " " + userData);
            }
        }, true);
    }

    public void openWebView(String url) {
        // The web screen reads the page to load from the url extra.
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This lets Shortcuts read a ShortcutScheme extra from a launch that reused this activity.
        Shortcuts.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is forwarded after super.onResume, while onPause and onDestroy forward before their
        // super calls. Plug-ins therefore see the activity fully resumed, and still alive during
        // teardown.
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        PluginWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }
}
