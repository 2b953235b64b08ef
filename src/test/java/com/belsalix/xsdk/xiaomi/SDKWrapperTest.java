/*
 * Checks the Xiaomi SDKWrapper against the MiCommplatform stub: init passes only with the
 * developer keys, and each queued platform login answer becomes one callback message and matching
 * account state. Tests queue answers, call userLogin, then idle the main looper before reading the
 * recorded answers.
 */
package com.belsalix.xsdk.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsalix.example.TestSupport;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.PluginWrapper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
    private final List<String> answers = new ArrayList<>();
    private final ILoginCallback callback = new ILoginCallback() {
        @Override
        public void onSuccessed(int code, String msg) {
            answers.add(code + " " + msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };
    private Activity activity;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Clears the static singleton so each test gets a new wrapper with no login state left
        // over from an earlier one.
        TestSupport.reset(SDKWrapper.class, "mInstance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initSDKNeedsThePlatformInitAndTheKeys() {
        assertTrue(MiApplication.getInitResult());
        // An empty key table makes init fail; the keys from PluginWrapper.getDeveloperInfo make it
        // pass.
        assertFalse(SDKWrapper.getInstance().initSDK(activity, new Hashtable<>(), null, callback));
        assertTrue(SDKWrapper.getInstance().initSDK(activity, PluginWrapper.getDeveloperInfo(), null, callback));
        assertTrue(TestSupport.logs("MiCommplatform").contains("onUserAgreed"));
    }

    @Test
    public void userLoginAnswersByThePlatformCode() {
        SDKWrapper sdk = SDKWrapper.getInstance();
        sdk.initSDK(activity, PluginWrapper.getDeveloperInfo(), null, callback);
        // Consumed one per miLogin, in order; the stub's queue is static, so unused answers would
        // reach later tests.
        MiCommplatform.addLoginAnswer(-102, null);
        MiCommplatform.addLoginAnswer(0, new MiAccountInfo("mi-1", "session-1"));
        sdk.userLogin(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // One userLogin used up both queued answers, -102 then 0, yet reported only the success.
        assertEquals(List.of("0 Login Success"), answers);
        assertEquals("mi-1", sdk.getUserId());
        assertEquals("session-1", sdk.getAccessToken());
        assertTrue(sdk.isLoggedIn());

        MiCommplatform.addLoginAnswer(-18006, null);
        // The first call gets -18006; the second finds the queue empty, so the stub answers -1,
        // reported as Login Failed.
        sdk.userLogin(activity, callback);
        sdk.userLogin(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0 Login Success", "-18006 Login Error", "-1 Login Failed"), answers);
        assertFalse(sdk.isLoggedIn());
        // A failed login clears isLoggedIn but keeps the user id of the last success.
        assertEquals("mi-1", sdk.getUserId());
    }
}
