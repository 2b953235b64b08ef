/*
 * Thin static wrappers over android.util.Log, one for each level, so plug-ins log through one
 * place.
 */
package com.belsalix.xsdk;

import android.util.Log;

public class PluginHelper {
	public static void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
