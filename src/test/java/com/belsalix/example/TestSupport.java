/*
 * Robolectric helpers shared by the tests: polling the main looper, reading logged messages for a
 * tag and resetting a static field.
 */
package com.belsalix.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

public class TestSupport {
    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, run before the test fails.
        for (int i = 0; i < 500; i++) {
            // The looper is idled each round so that work posted to it runs before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The messages logged under a tag, such as the events sent to React. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Forgets a singleton, so that a test starts as a new process would. */
    public static void reset(Class<?> type, String field) throws ReflectiveOperationException {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        // The target is null because the field is static; setAccessible lets the call reach a
        // private field.
        instance.set(null, null);
    }
}
