/*
 * An Application subclass that starts the Mi platform in onCreate with the app id and key from the
 * developer info. It records whether the platform's init finished with result code 0.
 */
package com.belsalix.xsdk.xiaomi;

import android.app.Application;

import com.belsalix.xsdk.PluginWrapper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * Starts the Mi platform when the app starts; SDKWrapper.initSDK reads the result.
 */
public class MiApplication extends Application {
	/**
	 * This stays false until the platform reports, so a read made before init finishes counts as a
	 * failure.
	 */
	private static boolean sInitResult = false;

	public static boolean getInitResult() {
		return sInitResult;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come before getDeveloperInfo, which reads the context stored here.
		PluginWrapper.init(this);
		Hashtable<String, String> cpInfo = PluginWrapper.getDeveloperInfo();
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(cpInfo.get("XiaomiAppID"));
		appInfo.setAppKey(cpInfo.get("XiaomiAppKey"));
		MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
			@Override
			public void onMiSplashEnd() {
			}

			@Override
			public void finishInitProcess(List<String> plugins, int resultCode) {
				// Any result code other than 0 records a failure.
				sInitResult = resultCode == 0;
			}
		});
	}
}
