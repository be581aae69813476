package com.melvobex.currentproducts;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** What the tests share: a database file of their own, preferences, days and the main looper. */
public final class TestData {

    private TestData() {
    }

    /** Points the database stand-in at a file holding this JSON (single quotes stand for double). */
    public static void database(String json) {
        try {
            File file = File.createTempFile("database", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.database", file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A country and a picture url, as Start leaves them. */
    public static void country(String country) {
        prefs().edit().putString("country", country).putString("url", "https://pictures.test").commit();
    }

    /** The day that is this many days from today, in the database's "dd MM yyyy" form. */
    public static String day(int fromToday) {
        return new SimpleDateFormat("dd MM yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /**
     * Runs the listener that a pull on this refresh layout calls (the pull's spinner animation
     * does not run under Robolectric), and not yet what it loads.
     */
    public static void pull(View refreshLayout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A pull and what it loads. */
    public static void refresh(View refreshLayout) {
        pull(refreshLayout);
        idle();
    }

    /** Runs what is due on the main thread: database answers, ads, layout. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
