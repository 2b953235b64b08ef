/*
 * The outcome of a login: success or failure, each with a code and a message.
 */
package com.belsalix.xsdk;

public interface ILoginCallback {
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
