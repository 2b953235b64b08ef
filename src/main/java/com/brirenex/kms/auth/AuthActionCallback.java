/*
 * The results of the login flow: success with user data, failure with a code and a message, and
 * the real-name check.
 */
package com.brirenex.kms.auth;

import java.util.HashMap;

public interface AuthActionCallback {
    void onLoginSuccessed(HashMap userData);

    void onLoginFailed(int errorCode, String errorMsg);

    void onRealNameChecked(boolean certificated, HashMap userData);
}
