/*
 * A plain data holder for one launcher shortcut, whose public fields are filled by the code that
 * reads it.
 */
package com.belsalix.toolkits;

import android.graphics.drawable.Icon;

/**
 * One launcher shortcut, as read from shortcut/info.json.
 */
public class ShortcutItemInfo {
    // Reopens the activity with the scheme as extra ShortcutScheme
    public static final int SHORTCUTS_TYPE_VIEW = 1;
    // Views the scheme as a web url
    public static final int SHORTCUTS_TYPE_WEB = 2;

    /**
     * One of the SHORTCUTS_TYPE constants above.
     */
    public int type;
    public Icon icon;
    public int rank;
    public String title;
    public String scheme;
    public String shortLabel;
    public String longLabel;
}
