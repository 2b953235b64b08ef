/*
 * The user plug-in as the core holds it, known here only by its name.
 */
package com.belsalix.xsdk;

public interface InterfaceUser {
	String getPluginName();
}
