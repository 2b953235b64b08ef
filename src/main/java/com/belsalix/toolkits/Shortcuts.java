/*
 * Loads launcher dynamic shortcuts from an asset JSON file and reports every outcome to one
 * ActionCallback as a numeric code with a localized message. init stores the activity and
 * callback, then parses "shortcut/info.json" on a worker thread, builds each entry through
 * addShortcutInfo into the shared infos list, and publishes the list with setDynamicShortcuts.
 * View-type shortcuts relaunch the host activity with a "ShortcutScheme" extra, which init and
 * onNewIntent capture for getShortcutScheme and clearShortcutScheme. init must run before any
 * other method, since all of them use the activity, callback and manager it sets up.
 */
package com.belsalix.toolkits;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shortcuts {

    /**
     * Created on the first getInstance call; every caller shares the same callback, activity, list
     * and scheme.
     */
    private static Shortcuts instance = null;

    private Activity mainActivity;

    ShortcutManager shortcutManager;

    /**
     * Entries are only ever appended, and setDynamicShortcuts replaces the app's whole dynamic set
     * with this list each time it is published.
     */
    List<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();

    private ActionCallback callback;

    private String scheme;

    public static Shortcuts getInstance(){
        if(instance == null){
            instance = new Shortcuts();
        }
        return instance;
    }

    /**
     * Codes sent to the callback: 10001 loaded, 10002 bad JSON entry, 10003 OS older than 7.1,
     * 10004 file missing or empty, 10005 empty object, 10006 launched with a shortcut scheme,
     * 10007 entry added.
     */
    public void init(Activity activity, ActionCallback actionCallback){

        callback = actionCallback;
        mainActivity = activity;

        // Codes 10001 to 10005 and 10007 from loading arrive on this worker thread, not the UI
        // thread. The 10006 check after start() runs on the calling thread and can be reported
        // before loading finishes.
        new Thread(new Runnable() {
            public void run() {
                //NOTE: If the version of SDK is lower than 7.1, it shouldn't execute the following codes.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
                    // ShortcutManager only exists from API 25 (N_MR1), so the whole load stops
                    // with code 10003 on older devices.
                    callback.onActionResult(10003
                            ,mainActivity.getResources().getString(R.string.shortcuts_system_low_over));

                    return;
                }

                //从文件中读取 shortcut 数据
                String jsonString = JsonBuild.getJson(mainActivity, "shortcut/info.json");

                //转化为对象
                JSONObject JObj = new JSONObject();
                try {
                    // Null or empty file content is reported as 10004. A JSONException is only
                    // printed, leaving JObj as the empty object created above, so that case ends
                    // in the 10005 check below.
                    if(jsonString == null || jsonString.isEmpty()){
                        callback.onActionResult(10004
                                ,mainActivity.getResources().getString(R.string.shortcuts_info_file_read_wrong));
                        return;
                    }
                    JObj = JsonBuild.JsonToObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(JObj.length() <= 0){
                    callback.onActionResult(10005
                            ,mainActivity.getResources().getString(R.string.shortcuts_info_file_empty));
                    return;
                }

                // This is the only place the manager is assigned, so updateShortcutList works only
                // after this worker has reached this line.
                shortcutManager = mainActivity.getSystemService(ShortcutManager.class);

                //解析得到 shortcuts 数组信息
                try {
                    JSONArray shortcuts =   JObj.getJSONArray("shortcuts");
                    if(shortcuts.length() > 0){
                        // At most five entries are read: with eight entries in the array, only
                        // indices 0 to 4 are used. A missing key or wrong type throws and ends the
                        // loop with 10002 before anything is published, though entries already
                        // added stay in infos.
                        for(int i=0; i<shortcuts.length() && i<5; i++){
                            JSONObject shortcutObj = shortcuts.getJSONObject(i);

                            ShortcutItemInfo aInfo = new ShortcutItemInfo();
                            aInfo.type = shortcutObj.getInt("type");
                            // getIcon yields null when the asset cannot be opened, and that null
                            // is passed on to the builder.
                            aInfo.icon = getIcon(shortcutObj.getString("icon"));
                            aInfo.rank = shortcutObj.getInt("rank");
                            aInfo.title = shortcutObj.getString("title");
                            aInfo.scheme = shortcutObj.getString("scheme");
                            aInfo.shortLabel = shortcutObj.getString("short_label");
                            aInfo.longLabel = shortcutObj.getString("long_label");

                            // Each entry reports 10007 as it is added, so loading three entries
                            // yields three 10007 callbacks followed by 10001.
                            addShortcutInfo(aInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onActionResult(10002
                            ,mainActivity.getResources().getString(R.string.shortcuts_init_failed));
                    return;
                }

                //设置
                shortcutManager.setDynamicShortcuts(infos);

                // Reached only after the dynamic shortcuts have been replaced by the full infos
                // list.
                callback.onActionResult(10001
                        , mainActivity.getResources().getString(R.string.shortcuts_init_succeed));
            }
        }).start();

        //针对Launcher shortcuts
        scheme = mainActivity.getIntent().getStringExtra("ShortcutScheme");
        // A non-empty extra means the activity was started from a view-type shortcut. The value
        // stays available through getShortcutScheme until cleared.
        if(scheme != null && !scheme.isEmpty()) {
            callback.onActionResult(10006,
                    mainActivity.getResources().getString(R.string.shortcuts_has_new_scheme));
        }
    }

    /**
     * The host activity must forward its own onNewIntent here. A relaunch without the extra
     * overwrites the stored scheme with null.
     */
    public void onNewIntent(Intent intent) {
        //针对Launcher shortcuts
        scheme = intent.getStringExtra("ShortcutScheme");
        if(scheme != null && !scheme.isEmpty()){
            callback.onActionResult(10006,
                    mainActivity.getResources().getString(R.string.shortcuts_has_new_scheme));
        }
    }

    /**
     * Only builds the entry and appends it to infos. A caller adding entries after init must then
     * call updateShortcutList to publish them.
     */
    public void addShortcutInfo(ShortcutItemInfo aInfo){
        //NOTE: If the version of SDK is lower than 7.1, it shouldn't execute the following codes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            callback.onActionResult(10003,
                    mainActivity.getResources().getString(R.string.shortcuts_system_low_over));
            return;
        }

        Intent anIntent = null;
        // Unknown types fall back to a view intent with an empty scheme, which init and
        // onNewIntent treat as no scheme because of their isEmpty checks.
        if(aInfo.type == ShortcutItemInfo.SHORTCUTS_TYPE_VIEW){
            anIntent = getViewIntent(aInfo.scheme);
        }
        else if(aInfo.type == ShortcutItemInfo.SHORTCUTS_TYPE_WEB){
            anIntent = getWebIntent(aInfo.scheme);
        }
        else {
            anIntent = getViewIntent("");
        }

        // The title doubles as the shortcut ID, so two entries with the same title share one ID.
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mainActivity, aInfo.title)
                .setShortLabel(aInfo.shortLabel)
                .setLongLabel(aInfo.longLabel)
                .setRank(aInfo.rank)
                .setIcon(aInfo.icon)
                .setIntent(anIntent)
                .build();

        infos.add(shortcutInfo);

        callback.onActionResult(10007
                , mainActivity.getResources().getString(R.string.shortcuts_add_succeed));
    }

    /**
     * Republishes the current infos list. It depends on shortcutManager, which is set only by
     * init's worker thread.
     */
    public void updateShortcutList(){
        //NOTE: If the version of SDK is lower than 7.1, it shouldn't execute the following codes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            callback.onActionResult(10003,
                    mainActivity.getResources().getString(R.string.shortcuts_system_low_over));
            return;
        }

        shortcutManager.setDynamicShortcuts(infos);
    }

    /**
     * Loads an image from the app's assets by relative path. Returns null below API 23 or when
     * opening throws IOException, for example for a missing asset.
     */
    private Icon getIcon(String bitmapNameInAssets){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Bitmap bitmap = null;
            try {
                InputStream imageIns = mainActivity.getAssets().open(bitmapNameInAssets);
                if (imageIns != null) {
                    // 从 assets 解码图片
                    bitmap = BitmapFactory.decodeStream(imageIns);
                    imageIns.close();
                } else {
                    bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.outline_apps_black_48);
                }

                return Icon.createWithBitmap(bitmap);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    private Intent getViewIntent(String scheme){
        // An explicit intent to the host activity's own class, so choosing the shortcut reopens
        // the host with the scheme in "ShortcutScheme". ShortcutInfo requires its intent to carry
        // an action, hence ACTION_VIEW.
        Intent anIntent = new Intent(mainActivity, mainActivity.getClass());
        anIntent.putExtra("ShortcutScheme", scheme);

        anIntent.setAction(Intent.ACTION_VIEW);
        return anIntent;
    }

    private Intent getWebIntent(String uriString){
        // Hands the stored string to whichever app handles the URI; the host activity is not
        // involved.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    }

    public String getShortcutScheme(){
        return this.scheme;
    }

    public void clearShortcutScheme(){
        // Reset to empty rather than null; callers of getShortcutScheme should test for both,
        // since onNewIntent can store null.
        this.scheme = "";
    }
}
