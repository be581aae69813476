/*
 * Checks Start's startup rules through repeated fresh launches against the default preferences.
 * These cover where the picture url comes from, when the cache directory is emptied, and how
 * deleteDir treats null, missing and nested paths. The database contents are set before each
 * launch with TestData.database, and connectivity is set through Robolectric's ConnectivityManager
 * shadow.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Start's rules: the url from the database or preferences, and the weekly cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * This gives the class name of the next activity Start launched, taken from Robolectric's
     * record of started intents.
     */
    private static String started(Start start) {
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void urlComesFromDatabaseOnceThenFromPreferences() {
        // This text is not valid JSON, so the query fails; Start still goes to MainActivity but
        // stores no url.
        TestData.database("{'Url'");
        TestData.prefs().edit().putString("country", "de").commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        TestData.idle();
        assertEquals(MainActivity.class.getName(), started(start));
        assertNull(TestData.prefs().getString("url", null));

        // With a Url entry for the saved country "de", Start copies that url into the preferences.
        TestData.database("{'Url':{'de':'https://de.test/'}}");
        start = Robolectric.buildActivity(Start.class).setup().get();
        TestData.idle();
        assertEquals("https://de.test/", TestData.prefs().getString("url", null));
        assertEquals(MainActivity.class.getName(), started(start));

        // The url is now saved, and no idle runs before the check, so Start reaches MainActivity
        // without waiting for a database answer.
        TestData.database("{}");
        start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(start));
    }

    @Test
    public void weekOldCacheIsClearedOnlyOnline() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getCacheDir(), "picture");
        // This saves a country and a url, so the launches below do not depend on a database
        // answer.
        TestData.country("de");

        assertTrue(cached.createNewFile());
        // The first launch only records the time in lastTimeCache and leaves the cached file in
        // place.
        Robolectric.buildActivity(Start.class).setup();
        long first = TestData.prefs().getLong("lastTimeCache", 0);
        assertTrue(first > System.currentTimeMillis() - 60000);
        assertTrue(cached.exists());

        // Eight days ago is more than a week ago, so the cache counts as old.
        long old = System.currentTimeMillis() - 8 * 86400000L;
        TestData.prefs().edit().putLong("lastTimeCache", old).commit();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the old cache is kept and the timestamp is not renewed.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Start.class).setup();
        assertTrue(cached.exists());
        assertEquals(old, TestData.prefs().getLong("lastTimeCache", 0));

        // Back online, the file is deleted and lastTimeCache moves forward past the old value.
        shadowOf(network).setActiveNetworkInfo(online);
        Robolectric.buildActivity(Start.class).setup();
        assertFalse(cached.exists());
        assertTrue(TestData.prefs().getLong("lastTimeCache", 0) > old);
    }

    @Test
    public void deleteDirRemovesTreeDepthFirst() throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
        File inner = new File(root, "a/b");
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "f").createNewFile());
        // deleteDir gives false for null and for a path that does not exist. It gives true after
        // removing a directory that holds subdirectories and a file.
        assertFalse(Start.deleteDir(null));
        assertFalse(Start.deleteDir(new File(root, "missing")));
        assertTrue(Start.deleteDir(root));
        assertFalse(root.exists());
    }
}
