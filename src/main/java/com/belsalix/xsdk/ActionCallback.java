/*
 * One callback type serves every plug-in, and the plug-in name tells the results apart.
 */
package com.belsalix.xsdk;

/**
 * Receives the results that the plug-ins report, such as the crash plug-in's init result.
 */
public interface ActionCallback {
	void onActionResult(String pluginName, int code, String msg);
}
