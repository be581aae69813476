/*
 * Launch screen that decides where the app goes next. It clears the cache about once a week and
 * takes the country from preferences or, failing that, from the SIM. With no known country it
 * opens City. Otherwise it opens MainActivity, once the base url is in preferences or has been
 * read from Url/<country> in Firebase and stored. Back presses are ignored here.
 */
package com.melvobex.currentproducts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Start extends AppCompatActivity {

    private final ArrayList<String> languageList = new ArrayList<>();
    private final Context context = this;
    private String url;

    /**
     * Any exception while deleting is logged and ignored, so a cache that cannot be cleared does
     * not stop startup.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories, and removes the
     * directory passed in as well. It returns false at the first child that fails, leaving the
     * remaining entries and the directory in place. It also returns false for null and for a path
     * that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Zero means no stamp yet, so the first launch only records the time, and the first
        // clearing comes at least seven days later.
        long last = preferences.getLong("lastTimeCache", 0);
        if (last == 0)
            editor.putLong("lastTimeCache", System.currentTimeMillis()).apply();
        else {
            // 86,400,000 ms is one day, so the threshold is 604,800,000 ms. An offline launch
            // skips clearing and keeps the old stamp, so the next online launch past the threshold
            // clears the cache.
            if (isOnline() && (System.currentTimeMillis() - last) > (86400000L * 7)) {
                editor.putLong("lastTimeCache", System.currentTimeMillis()).apply();
                deleteCache(context);
            }
        }

        // The SIM country is used only if it appears in this resource array.
        languageList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.languageList)));
        String country = preferences.getString("country", null);
        String simCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

        // A country already stored in preferences always wins over the SIM.
        if (country == null && simCountryIso != null && languageList.contains(simCountryIso)) {
            editor.putString("country", simCountryIso).apply();
            country = simCountryIso;
        }

        // On this path City opens and no layout is set here.
        if (country == null) {
            startActivity(new Intent(context, City.class));
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {

            setContentView(R.layout.start);

            // This local path shadows the field url, which holds the base url read below.
            String url = "Url/" + country;

            Query query = FirebaseDatabase.getInstance().getReference(url);

            this.url = preferences.getString("url", null);

            // The database is read only when no url is stored; once one is stored, later launches
            // go straight to MainActivity.
            if (this.url == null) {
                // The listener stays registered, so a later change to the node runs this callback
                // again while it is attached.
                query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The node must hold a string for the cast to succeed. A missing node
                        // gives null, and putString with null removes the key, so the read happens
                        // again on the next launch.
                        Start.this.url = (String) dataSnapshot.getValue();

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("url", Start.this.url);
                        editor.apply();
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                    // A failed lookup stores nothing, so it runs again on the next launch, and
                    // MainActivity opens as with a missing value.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            } else {
                startActivity(new Intent(context, MainActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Back does nothing on the launch screen.
     */
    @Override
    public void onBackPressed() {
    }
}
