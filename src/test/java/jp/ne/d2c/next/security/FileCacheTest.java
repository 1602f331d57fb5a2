/*
 * Tests that app start scans the app's private files directory for cache files and sets the
 * cache's size budget. It writes three files whose names start with "CC_" and one that does not,
 * fixes the free space seen on the data directory, launches the app, and reads FileCache's private
 * fields by reflection. A second start with less free space checks that the budget follows the
 * free space and that the size total is counted afresh.
 */
package jp.ne.d2c.next.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import jp.ne.d2c.next.activity.AppDriver;
import jp.ne.d2c.next.activity.MainWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    /**
     * Reads a private field of the FileCache singleton by name, so a renamed field makes the test
     * fail with NoSuchFieldException.
     */
    private static Object cache(String field) throws Exception {
        Field f = FileCache.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(FileCache.getInstance());
    }

    /**
     * Writes size zero bytes to a private app file and then sets its modification time, which is
     * the order the scan sorts by.
     */
    private static void file(Context context, String name, int size, long modified) throws Exception {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(new byte[size]);
        }
        new File(context.getFilesDir(), name).setLastModified(modified);
    }

    @Test
    public void startScansCacheFilesOldestFirstAndLimitsToFreeOr32MiBLessUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A minute in the past keeps all three timestamps, up to now + 2000, earlier than the
        // current time.
        long now = System.currentTimeMillis() - 60000;
        file(context, "CC_newest", 300, now + 2000);
        file(context, "CC_oldest", 100, now);
        file(context, "CC_middle", 200, now + 1000);
        // Has no "CC_" prefix, so it must appear in neither the name list nor the 600-byte total.
        file(context, "other", 5000, now);
        // 40960000 bytes free: more than 32 MiB less the 600 used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 20000, 10000, 10000);
        AppDriver.launch();
        assertEquals(Arrays.asList("CC_oldest", "CC_middle", "CC_newest"), cache("fileNames"));
        assertEquals(600L, cache("totalSize"));
        assertEquals(33554432L - 600, cache("maxBytes"));

        // 409600 bytes free: the free space is the limit; a later start counts the files afresh.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 20000, 100, 100);
        // Creating the activity again runs the start scan a second time; totalSize staying at 600
        // shows it is recounted and not added to the first 600.
        Robolectric.buildActivity(MainWebviewActivity.class).create();
        assertEquals(600L, cache("totalSize"));
        assertEquals(409600L, cache("maxBytes"));
    }
}
