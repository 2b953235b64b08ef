/*
 * The contract for the crash-reporting plug-in: developer settings, the user id and custom keys
 * attached to reports, exception reports, debug mode and a check of which functions the plug-in
 * supports.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceCrash {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void setUserIdentifier(String identifier);

	void setCustomKey(Hashtable<String, String> customKeys);

	void setCustomKeys(Hashtable<String, Object> customKeys);

	void reportException(Exception e);

	void setDebugMode(boolean isDebugMode);

	boolean isFunctionSupported(String functionName);

	String getPluginName();

	String getPluginVersion();

	String getSDKVersion();
}
