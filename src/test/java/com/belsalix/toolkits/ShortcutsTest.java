/*
 * Checks Shortcuts under Robolectric. init must publish the two shortcuts from the asset as
 * dynamic shortcuts with the right intents. The ShortcutScheme extra of a launch or a new intent
 * must be what getShortcutScheme returns.
 */
package com.belsalix.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.belsalix.example.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Copy-on-write because results may be added from another thread while the test reads the
     * list.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Shortcuts is a singleton, and clearing its instance makes each test start with a fresh
        // one.
        TestSupport.reset(Shortcuts.class, "instance");
    }

    private Activity init(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        Shortcuts.getInstance().init(activity, (code, msg) -> codes.add(code));
        // Returns only once the 10001 result has arrived.
        TestSupport.waitFor(() -> codes.contains(10001));
        return activity;
    }

    @Test
    public void initAddsTheShippedShortcuts() throws InterruptedException {
        Activity activity = init(new Intent());
        // Exactly this sequence is expected: two 10007 results, then 10001 last.
        assertEquals(Arrays.asList(10007, 10007, 10001), codes);

        List<ShortcutInfo> shortcuts = new ArrayList<>(activity.getSystemService(ShortcutManager.class).getDynamicShortcuts());
        assertEquals(2, shortcuts.size());
        // getDynamicShortcuts gives no set order; sorting by id puts the view shortcut at index 0
        // and the web one at index 1.
        shortcuts.sort(Comparator.comparing(ShortcutInfo::getId));
        Intent view = shortcuts.get(0).getIntent();
        // The view shortcut reopens the class of the activity that set it up.
        assertEquals(Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("belsalix://daily", view.getStringExtra("ShortcutScheme"));
        Intent web = shortcuts.get(1).getIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/news", web.getDataString());
    }

    @Test
    public void shortcutLaunchGivesItsScheme() throws InterruptedException {
        init(new Intent().putExtra("ShortcutScheme", "belsalix://daily"));
        // A launch that carries the extra reports 10006 once.
        assertEquals(1, Collections.frequency(codes, 10006));
        Shortcuts shortcuts = Shortcuts.getInstance();
        assertEquals("belsalix://daily", shortcuts.getShortcutScheme());
        shortcuts.clearShortcutScheme();
        // After clearing, the scheme is the empty string, not null.
        assertEquals("", shortcuts.getShortcutScheme());

        shortcuts.onNewIntent(new Intent().putExtra("ShortcutScheme", "belsalix://event"));
        assertEquals("belsalix://event", shortcuts.getShortcutScheme());
        shortcuts.onNewIntent(new Intent());
        // Unlike clearShortcutScheme, a new intent without the extra sets the scheme to null.
        assertNull(shortcuts.getShortcutScheme());
        // Across the two new intents, the count of 10006 rises from one to two.
        assertEquals(2, Collections.frequency(codes, 10006));
    }
}
