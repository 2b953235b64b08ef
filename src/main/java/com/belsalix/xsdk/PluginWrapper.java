/*
 * Static state shared by all plug-ins. init stores the application context. getDeveloperInfo loads
 * the properties asset once and returns the same table to every caller. Listeners get the
 * lifecycle calls the host forwards, runOnMainThread queues work on the main looper, and one
 * result callback is kept for others to read.
 */
package com.belsalix.xsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The plug-ins' link to the host: developer info, lifecycle listeners, the main thread and the
 * result callback.
 */
public class PluginWrapper {
	private static final String LOG_TAG = "PluginWrapper";
	// Developer info of the plug-ins, in src/main/assets
	private static final String DEVELOPER_INFO_FILE = "xsdk_developer_info.properties";
	private static Context sContext;
	private static Hashtable<String, String> sDeveloperInfo;
	/**
	 * Nothing here removes a listener, so each one stays registered as long as the class is
	 * loaded.
	 */
	private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();
	/**
	 * The handler is bound to the main looper when the class loads, so posted work runs on the
	 * main thread whichever thread posts it.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private static ActionCallback sCallback;

	public static void init(Context context) {
		// Only the application context is stored, so the static field does not keep the activity
		// that was passed in alive.
		sContext = context.getApplicationContext();
	}

	/**
	 * Read once from the settings file; init must have been called.
	 */
	public static Hashtable<String, String> getDeveloperInfo() {
		if (sDeveloperInfo == null) {
			// The table is assigned before loading, so a failed read still caches an empty table
			// and the file is never read again.
			sDeveloperInfo = new Hashtable<String, String>();
			Properties properties = new Properties();
			try (InputStream in = sContext.getAssets().open(DEVELOPER_INFO_FILE)) {
				properties.load(in);
			} catch (IOException e) {
				PluginHelper.logE(LOG_TAG, "developer info not read", e);
			}
			for (String name : properties.stringPropertyNames()) {
				sDeveloperInfo.put(name, properties.getProperty(name));
			}
		}
		return sDeveloperInfo;
	}

	public static void addListener(PluginListener listener) {
		sListeners.add(listener);
	}

	public static void runOnMainThread(Runnable runnable) {
		sMainHandler.post(runnable);
	}

	public static void setCallback(ActionCallback callback) {
		sCallback = callback;
	}

	public static ActionCallback getCallback() {
		return sCallback;
	}

	// The host forwards its activity's lifecycle to each plug-in's listener.
	public static void onResume() {
		for (PluginListener listener : sListeners) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (PluginListener listener : sListeners) {
			listener.onPause();
		}
	}

	public static void onDestroy() {
		for (PluginListener listener : sListeners) {
			listener.onDestroy();
		}
	}
}
