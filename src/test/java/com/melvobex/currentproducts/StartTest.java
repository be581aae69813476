/*
 * Follows the launch path from start to finish. Start gets only the SIM country "tr" and the
 * sample database read when the firebase.database property is unset. It saves that country's
 * picture url and starts MainActivity. The intent Start sent is then used to build MainActivity,
 * and the rows of its first fragment's list are checked by name and date.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: Start, with the SIM's country and the sample database in stubs/, reaches
 * MainActivity, which shows the latest brochures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StartTest {

    @Test
    public void sampleDatabaseStartReachesLatestBrochures() {
        // Clearing the property makes queries read the default database file instead of a file set
        // by an earlier test.
        System.clearProperty("firebase.database");
        Context context = RuntimeEnvironment.getApplication();
        // The SIM's country is the only country given, and the url checked below is the one for
        // tr.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tr");

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        TestData.idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://pictures.example.com/brochures/tr/", TestData.prefs().getString("url", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestData.idle();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).requireView()
                .findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        // Child 0 is skipped, and only the children from 1 on are read as name and date rows.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTxt);
            TextView date = list.getChildAt(i).findViewById(R.id.dateTxt);
            shown.add(name.getText() + " (" + date.getText() + ")");
        }
        // This prints the rows so that a run shows what the sample data produced.
        System.out.println("Latest brochures: " + shown);
        assertEquals(5, shown.size());
        // The fifth row is a brochure whose date field reads "Ended".
        assertEquals("A101 (Ended)", shown.get(4));
    }
}
