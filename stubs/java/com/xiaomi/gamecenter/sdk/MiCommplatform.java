// Stand-in for the Xiaomi game center SDK (a sign-in service that no registry serves); each call is logged under the tag MiCommplatform.
// Init succeeds (code 0) only when the app id and key are set. miLogin answers with the codes and
// accounts that a run queued with addLoginAnswer, one each call; with none queued, the login fails.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int FAILED = -1;
    private static MiCommplatform instance;
    private static final Queue<Object[]> loginAnswers = new ArrayDeque<>();

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        boolean set = appInfo.getAppId() != null && !appInfo.getAppId().isEmpty()
                && appInfo.getAppKey() != null && !appInfo.getAppKey().isEmpty();
        Log.i(TAG, "Init " + (set ? "success" : "failed: app id or key missing"));
        listener.finishInitProcess(new ArrayList<>(), set ? 0 : FAILED);
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void addLoginAnswer(int code, MiAccountInfo accountInfo) {
        loginAnswers.add(new Object[] {code, accountInfo});
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Object[] answer = loginAnswers.poll();
        int code = answer == null ? FAILED : (Integer) answer[0];
        Log.i(TAG, "miLogin " + code);
        // Answers at once on the calling thread with no login screen; the Xiaomi SDK shows its
        // login UI and answers after the player acts.
        listener.finishLoginProcess(code, answer == null ? null : (MiAccountInfo) answer[1]);
    }
}
