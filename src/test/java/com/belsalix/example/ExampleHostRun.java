/*
 * Drives the example host through start-up, login, a web-view launch and teardown under
 * Robolectric. It then prints the log lines of the host, the React event emitter and the Mi
 * platform, and the screen the host asked to open.
 */
package com.belsalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.xiaomi.SDKWrapper;
import com.brirenex.kms.auth.AuthService;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example host under Robolectric and prints what each part of the SDK answered:
 * mvn -q test -Dtest=ExampleHostRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {
    @Test
    public void run() throws Exception {
        // The Mi account that this run signs in with.
        MiCommplatform.addLoginAnswer(0, new MiAccountInfo("mi-10086", "session-1"));
        // setup runs create, start and resume, so the onCreate start-up calls and
        // PluginWrapper.onResume have all run when it returns.
        ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        ExampleHostActivity host = controller.get();
        // The shortcut result arrives later, so the main looper is pumped until the host has
        // logged code 10001.
        TestSupport.waitFor(() -> TestSupport.logs(ExampleHostActivity.TAG).contains("shortcuts 10001 Shortcuts are set up"));

        // What the React login UI does: it starts, the player accepts both documents and signs in.
        AuthService auth = AuthService.getInstance();
        auth.initSuccessed(true);
        auth.onCheckUserAgreementResult(true);
        auth.onCheckPrivacyResult(true);
        // This callback turns the Mi login outcome into the AuthService outcome; on success it
        // passes the signed-in user id under uid.
        SDKWrapper.getInstance().userLogin(host, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                HashMap<String, String> userData = new HashMap<>();
                userData.put("uid", SDKWrapper.getInstance().getUserId());
                auth.onLoginSuccess(userData);
            }

            @Override
            public void onFailed(int code, String msg) {
                auth.onLoginFailed(code, msg);
            }
        });
        // Runs what the login posted to the main looper before the web view is opened.
        shadowOf(Looper.getMainLooper()).idle();

        host.openWebView("https://game.samplestudio.example/shop");
        // Robolectric records the start instead of launching the screen, so the intent is taken
        // from the shadow.
        Intent screen = shadowOf(host).getNextStartedActivity();
        // Pause, stop and destroy are forwarded through PluginWrapper, so plug-in teardown logs
        // are in place before printing.
        controller.pause().stop().destroy();

        List<String> tags = Arrays.asList(ExampleHostActivity.TAG, "RCTDeviceEventEmitter", "MiCommplatform");
        // Only the three listed tags are printed; log lines from other components are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tags.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("screen opened: " + screen.getComponent().getClassName() + " " + screen.getStringExtra("url"));
    }
}
