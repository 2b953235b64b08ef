/*
 * The lifecycle hooks that a plug-in registers with PluginWrapper.addListener.
 */
package com.belsalix.xsdk;

import android.content.Intent;

/**
 * Receives the host activity's lifecycle, which the host forwards through PluginWrapper.
 */
public interface PluginListener {
	void onResume();

	void onPause();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRestart();

	void onStop();

	/**
	 * This has an empty default, so listeners that ignore permission results need not implement
	 * it.
	 */
	default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
