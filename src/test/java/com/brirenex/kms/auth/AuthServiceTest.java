/*
 * Drives the AuthService singleton inside ExampleHostActivity under Robolectric and checks what it
 * sends to React and to the host: the consent steps (user agreement, then privacy policy, then
 * auto login), refusals, login results, settings and the native alert dialog. React events are
 * read from the RCTDeviceEventEmitter log, stored consents from the KMS_SHARED_PROPERTIES
 * preferences, and the login view from the activity's content container. Some UI changes land
 * after the call returns, so those checks poll with TestSupport.waitFor.
 */
package com.brirenex.kms.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belsalix.example.ExampleHostActivity;
import com.belsalix.example.TestSupport;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    private ExampleHostActivity host;
    private AuthService auth;

    /** The host starts the kms core and logs in, as a game does on a fresh install. */
    @Before
    public void startHost() {
        // Cleared before the host is built, since building the host already starts the login flow,
        // which must run on a fresh instance.
        AuthService.mAuthService = null;
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        auth = AuthService.getInstance();
    }

    /**
     * Each entry reads "eventName data", e.g. "AUTH_NATIVE_AUTO_LOGIN {AutoLogin=true}".
     */
    private List<String> events() {
        return TestSupport.logs("RCTDeviceEventEmitter");
    }

    private String lastEvent() {
        List<String> events = events();
        return events.get(events.size() - 1);
    }

    /**
     * The login view counts as showing while the content container has any child; closing it
     * empties the container.
     */
    private boolean loginViewShows() {
        return ((ViewGroup) host.findViewById(android.R.id.content)).getChildCount() > 0;
    }

    private SharedPreferences consents() {
        return host.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
    }

    @Test
    public void freshInstallAsksBothConsentsThenLogsIn() {
        // Building the host alone emitted exactly one event, the user agreement request, and put
        // the login view up.
        assertEquals(Arrays.asList("AUTH_NATIVE_OPEN_USER_AGREEMENT_WITH_CALLBACK {}"), events());
        assertTrue(loginViewShows());
        auth.onCheckUserAgreementResult(true);
        assertEquals("AUTH_NATIVE_OPEN_PRIVACY_POLICY_WITH_CALLBACK {}", lastEvent());
        // Accepting privacy after the agreement moves on to auto login with AutoLogin=true, and
        // both answers are stored as true.
        auth.onCheckPrivacyResult(true);
        assertEquals("AUTH_NATIVE_AUTO_LOGIN {AutoLogin=true}", lastEvent());
        assertTrue(consents().getBoolean("Agreement_Checked", false));
        assertTrue(consents().getBoolean("Privacy_Checked", false));

        auth.tryCloseLoginView();
        // With both consents stored, a manual login with false skips the consent steps, sends
        // AutoLogin=false and shows the view again.
        auth.doLogin(host, auth.mCallback, false);
        assertEquals("AUTH_NATIVE_AUTO_LOGIN {AutoLogin=false}", lastEvent());
        assertTrue(loginViewShows());
    }

    @Test
    public void privacyAcceptedEarlierLogsInOnceTheAgreementIsAccepted() {
        consents().edit().putBoolean("Privacy_Checked", true).commit();
        // Only the agreement is missing, so only it is asked, and accepting it goes straight to
        // auto login.
        auth.doLogin(host, auth.mCallback, true);
        assertEquals("AUTH_NATIVE_OPEN_USER_AGREEMENT_WITH_CALLBACK {}", lastEvent());
        auth.onCheckUserAgreementResult(true);
        assertEquals("AUTH_NATIVE_AUTO_LOGIN {AutoLogin=true}", lastEvent());
    }

    @Test
    public void refusalClosesTheViewAndKeepsAgreementsUnsent() throws InterruptedException {
        auth.onCheckUserAgreementResult(false);
        // Polled, since the view closes some time after the refusal is handled.
        TestSupport.waitFor(() -> !loginViewShows());
        // The default is true, so reading false shows a false value was stored, not just a missing
        // key.
        assertFalse(consents().getBoolean("Agreement_Checked", true));

        auth.doLogin(host, auth.mCallback, true);
        auth.onCheckUserAgreementResult(true);
        auth.onCheckPrivacyResult(false);
        TestSupport.waitFor(() -> !loginViewShows());
        assertFalse(consents().getBoolean("Privacy_Checked", true));
        // Privacy was refused, so neither this update nor any auto login reaches React.
        auth.tryUpdateAgreement(Arguments.createArray());
        assertFalse(events().toString().contains("AUTH_NATIVE_AUTO_LOGIN"));
        assertFalse(events().toString().contains("AUTH_NATIVE_UPDATE_AGREEMENTS"));
    }

    @Test
    public void loginResultsReachTheCallbackAndReact() throws InterruptedException {
        HashMap<String, String> user = new HashMap<>();
        user.put("uid", "mi-1");
        auth.onLoginSuccess(user);
        TestSupport.waitFor(() -> !loginViewShows());
        auth.onLoginFailed(-18006, "Login Error");
        auth.onCheckRealNameSuccess(true, user);
        // Results go to the host's callback, which logs them under ExampleHostActivity.TAG;
        // entries starting with "shortcuts" are left out of the comparison.
        assertEquals(Arrays.asList("login success {uid=mi-1}", "login failed -18006 Login Error",
                "real name checked true {uid=mi-1}"), TestSupport.logs(ExampleHostActivity.TAG).stream()
                .filter(answer -> !answer.startsWith("shortcuts")).collect(Collectors.toList()));

        auth.refreshOAuthToken("mi-1");
        assertEquals("AUTH_NATIVE_REFRESH_TOKEN {UserId=mi-1}", lastEvent());
        auth.Logout();
        assertEquals("AUTH_NATIVE_USER_LOGOUT {}", lastEvent());
        assertTrue(loginViewShows());
    }

    @Test
    public void eventsKeptUntilReactStartsAreSentTogether() {
        WritableMap params = Arguments.createMap();
        params.putString("DeviceId", "device-1");
        auth.setEvent("AUTH_NATIVE_DEVICE_READY", params);
        assertFalse(events().toString().contains("AUTH_NATIVE_XSDK_ACTION_RESULT"));
        auth.initSuccessed(true);
        assertTrue(events().contains("AUTH_NATIVE_XSDK_ACTION_RESULT {Msg=init success, PluginName=sentry, Code=0}"));
        assertTrue(events().contains("AUTH_NATIVE_DEVICE_READY {DeviceId=device-1}"));
        int sent = events().size();
        // After clearEvents a second initSuccessed emits nothing at all, not even another init
        // result, so the count stays the same.
        auth.clearEvents();
        auth.initSuccessed(true);
        assertEquals(sent, events().size());
    }

    @Test
    public void settingsAndDocumentsGoToReact() throws InterruptedException {
        assertEquals("{AppId=10001, Channel=xiaomi}", auth.getParams().toString());
        auth.setBackgroundColor(0x80FF0000);
        // 0x80FF0000 is ARGB with alpha 0x80 and red 0xFF; the getter writes RGB first and alpha
        // last, giving #ff000080.
        assertEquals("#ff000080", auth.getBackgroundColor());

        auth.tryOpenUserAgreement();
        auth.tryOpenPrivacyPolicy();
        auth.tryOpenRealNameView();
        // Four events: the agreement request from setup plus the three documents, which arrive
        // some time after the calls.
        TestSupport.waitFor(() -> events().size() == 4);
        assertTrue(events().containsAll(Arrays.asList("AUTH_NATIVE_OPEN_USER_AGREEMENT {}",
                "AUTH_NATIVE_OPEN_PRIVACY_POLICY {}", "AUTH_NATIVE_OPEN_REAL_NAME_VIEW {}")));
        auth.tryOpenAgreement();
        assertEquals("AUTH_NATIVE_OPEN_AGREEMENTS {}", lastEvent());

        // Both consents are given first; without them tryUpdateAgreement sends nothing, as the
        // refusal test shows.
        auth.onCheckUserAgreementResult(true);
        auth.onCheckPrivacyResult(true);
        WritableMap agreement = Arguments.createMap();
        agreement.putString("name", "privacy");
        WritableArray agreements = Arguments.createArray();
        agreements.pushMap(agreement);
        auth.tryUpdateAgreement(agreements);
        assertEquals("AUTH_NATIVE_UPDATE_AGREEMENTS {agreements=[{name=privacy}]}", lastEvent());
    }

    @Test
    public void alertDialogShowsAndCallsBackTheClickedButton() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", "Network");
        params.put("msg", "Retry the login?");
        params.put("buttonPositive", "Retry");
        params.put("buttonNegative", "Cancel");
        List<Object> clicked = new ArrayList<>();
        // The callback gets the dialog's answer as varargs, collected into one list.
        auth.showAlertDialog(params, args -> clicked.addAll(Arrays.asList(args)));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Retry the login?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // After the main looper runs, the click comes back as "buttonClicked" with
        // DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("buttonClicked", DialogInterface.BUTTON_POSITIVE), clicked);
    }
}
