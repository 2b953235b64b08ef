/*
 * Registers the Auth module with the core module system. Construction casts the given Context to
 * an Activity and immediately initializes the shared AuthService with it, and the module reports a
 * fixed name and version.
 */
package com.brirenex.kms.auth;

import android.app.Activity;
import android.content.Context;

import com.brirenex.kms.core.ModuleBaseInterface;

public class AuthAdapter implements ModuleBaseInterface {
    private Activity mActivity;

    public AuthAdapter(Context context) {
        mActivity = (Activity) context;
        initModule(mActivity);
    }

    @Override
    public void initModule(Activity context) {
        AuthService.getInstance().initAuthService(context);
    }


    @Override
    public String getModuleName() {
        return "Auth";
    }

    @Override
    public String getModuleVersion() {
        return "2.4.2";
    }
}
