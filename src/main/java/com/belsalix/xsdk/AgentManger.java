/*
 * A singleton that wires the plug-ins to the host activity in a fixed order.
 */
package com.belsalix.xsdk;

import android.app.Activity;

import com.belsalix.xsdk.sentry.CrashAdapter;
import com.belsalix.xsdk.xiaomi.SDKWrapper;

/**
 * The plug-in core that the host starts: it creates the crash plug-in and sets up the user plug-in.
 */
public class AgentManger {
	private static AgentManger mInstance = null;
	private InterfaceCrash mCrashPlugin = null;
	private InterfaceUser mUserPlugin = null;

	public static AgentManger getInstance() {
		if (mInstance == null) {
			mInstance = new AgentManger();
		}
		return mInstance;
	}

	/**
	 * PluginWrapper.init must run first, because getDeveloperInfo below reads the context it
	 * stores. Each call builds a new crash adapter and initializes the user plug-in again.
	 */
	public void init(Activity activity) {
		PluginWrapper.init(activity);
		mCrashPlugin = new CrashAdapter(activity);
		SDKWrapper userPlugin = SDKWrapper.getInstance();
		userPlugin.initSDK(activity, PluginWrapper.getDeveloperInfo(), null, null);
		mUserPlugin = userPlugin;
	}

	/**
	 * Null until init has run.
	 */
	public InterfaceCrash getCrashPlugin() {
		return mCrashPlugin;
	}

	public InterfaceUser getUserPlugin() {
		return mUserPlugin;
	}
}
