/*
 * What every kms module exposes: init with the activity, its name and its version.
 */
package com.brirenex.kms.core;

import android.app.Activity;

public interface ModuleBaseInterface {
    void initModule(Activity context);

    String getModuleName();

    String getModuleVersion();
}
