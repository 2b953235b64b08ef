/*
 * Connects the Sentry Android SDK to the InterfaceCrash plugin contract. The constructor reads
 * developer info from PluginWrapper and initializes Sentry with it: a DSN, an optional environment
 * and a filter that drops debug events. It also registers a lifecycle listener that ends the
 * session on destroy, then starts a session. The other methods pass the user id, tags, extras and
 * exceptions to the static Sentry API, so they depend on that initialization having run.
 */
package com.belsalix.xsdk.sentry;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belsalix.xsdk.CrashWrapper;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

public class CrashAdapter implements InterfaceCrash {
	final private static String PLUGIN_VERSION = "0.1.1";
	final private static String PLUGIN_NAME = "sentry";
	final private static String SDK_VERSION = "6.5.0";
	protected static String LOG_TAG = "Sentry.CrashAdapter";
	private Context mContext;
	private String env= "production";
	/**
	 * Points to this same object and is passed to CrashWrapper as the source of the init result.
	 */
	CrashAdapter mInstance;
	private String dsn;

	public CrashAdapter(Context ctx){
		this.mContext = ctx;
		mInstance = this;

		Hashtable<String, String> cpInfo = PluginWrapper.getDeveloperInfo();
		configDeveloperInfo(cpInfo);
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Hashtable.get returns null when the key is absent, so the DSN may be null.
		this.dsn = cpInfo.get("SentryDSN");

		// The listener and the success callback run inside the options callback, so they happen as
		// part of SentryAndroid.init; the session starts once init has set Sentry up.
		SentryAndroid.init(this.mContext, options -> {
			options.setDsn(dsn);
			// A rate of 1.0 sends every event that passes the filter.
			options.setSampleRate(1.0);
			options.setSessionTrackingIntervalMillis(6000);
			// Drop debug-level events
			options.setBeforeSend((event, hint) -> {
				return (SentryLevel.DEBUG.equals(event.getLevel()))?null:event;
			});
			// Looks up the key exactly as spelled here. When the key is absent, the environment is
			// not set and the env field keeps "production".
			if(cpInfo.get("SentrytEnv")!=null){
				this.env = cpInfo.get("SentrytEnv");
				options.setEnvironment(this.env);
			}
			setPluginListener();
			// Status 0 with the message "init success" is what this adapter reports to
			// CrashWrapper.
			CrashWrapper.onAdsResult(mInstance, 0, "init success");
		});
		Sentry.startSession();
	};

	private void setPluginListener() {
		PluginWrapper.addListener(new PluginListener() {
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			}

			@Override
			public void onNewIntent(Intent intent) {
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onDestroy() {
				// Closes the session started after SentryAndroid.init.
				Sentry.endSession();
			}

			public void onConfigurationChanged(Configuration newConfig) {

			}
		});
	}

	@Override
	public void setUserIdentifier(String identifier) {
		// Each call replaces the whole Sentry user with a new one that carries only the id.
		User user = new User();
		user.setId(identifier);
		Sentry.setUser(user);
	}

	@Override
	public void setCustomKey(Hashtable<String, String> customKeys) {
		// Each pair is set as a tag, so the reports that follow carry it.
		Iterator<String> iterator = customKeys.keySet().iterator();
        while(iterator.hasNext()){
             String key = iterator.next();
             Sentry.setTag(key, customKeys.get(key));
        }
	}
	
	@Override
	public void setCustomKeys(Hashtable<String, Object> customKeys) {
		Iterator<String> iterator = customKeys.keySet().iterator();
        while(iterator.hasNext()){
             String key = iterator.next();
             // A Hashtable never holds null values, so toString cannot fail on a stored value.
             Sentry.setExtra(key, customKeys.get(key).toString());
        }
	}

	@Override
	public void reportException(Exception e) {
        Sentry.captureException(e);
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
	}

	@Override
	public boolean isFunctionSupported(String functionName) {
        // getMethods includes inherited public methods and matches by name only, so
        // "reportException" and also "hashCode" both return true.
        Method[] methods =  CrashAdapter.class.getMethods();
        for(Method t : methods){
            if(t.getName().equals(functionName)){
                return true;
            }
        }
        return false;
	}

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
}
