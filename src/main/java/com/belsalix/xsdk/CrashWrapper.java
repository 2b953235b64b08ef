/*
 * Routes crash plug-in results to the single shared plug-in callback.
 */
package com.belsalix.xsdk;

public class CrashWrapper {
	/**
	 * Hands a crash plug-in's result on to the callback set with PluginWrapper.setCallback.
	 */
	public static void onAdsResult(InterfaceCrash adapter, int code, String msg) {
		ActionCallback callback = PluginWrapper.getCallback();
		// When no callback is set, the result is dropped.
		if (callback != null) {
			callback.onActionResult(adapter.getPluginName(), code, msg);
		}
	}
}
