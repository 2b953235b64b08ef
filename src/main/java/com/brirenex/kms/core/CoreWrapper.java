/*
 * Parses the settings asset and keeps its modules object. For each entry it loads the class named
 * by the class key and calls its Context constructor with the activity. getModuleParams later
 * returns an entry's params object.
 */
package com.brirenex.kms.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belsalix.toolkits.JsonBuild;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The kms core that the host starts: it creates the modules that the settings file names, each
 * through its (Context) constructor, and keeps their params.
 */
public class CoreWrapper {
    private static final String LOG_TAG = "CoreWrapper";
    // Modules and their params, in src/main/assets
    private static final String SETTINGS_FILE = "kms_settings.json";
    private static JSONObject mModules;

    public static void init(Activity activity) {
        // One catch covers the whole loop, so the first module that fails stops the rest, while
        // modules created before it remain. mModules stays set once the file has parsed.
        try {
            mModules = new JSONObject(JsonBuild.getJson(activity, SETTINGS_FILE)).getJSONObject("modules");
            Iterator<String> names = mModules.keys();
            while (names.hasNext()) {
                String className = mModules.getJSONObject(names.next()).getString("class");
                // The new instance is not stored here.
                Class.forName(className).getConstructor(Context.class).newInstance(activity);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "modules not started", e);
        }
    }

    public static JSONObject getModuleParams(String moduleName) {
        // Returns null when the module or its params are missing, or when init failed before the
        // file parsed.
        JSONObject module = mModules == null ? null : mModules.optJSONObject(moduleName);
        return module == null ? null : module.optJSONObject("params");
    }
}
