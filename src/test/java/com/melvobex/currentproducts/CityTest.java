/*
 * Robolectric tests for country choice. Start opens City when no country is stored, and City lists
 * countries with the SIM country first. Its search field filters the list, and a tapped country is
 * stored in preferences before Start runs again. The sim helper sets the SIM country through the
 * TelephonyManager shadow. A second test covers back with and without a stored country.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** City: reached without a country, lists, filters and stores the chosen country; back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CityTest {

    /**
     * City reads the SIM country at creation, so this must run before the activity is built.
     */
    private static void sim(String iso) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.countryName)).getText().toString();
    }

    @Test
    public void firstStartChoosesCountryInCity() {
        // With an empty SIM country and no stored country, Start opens City.
        sim("");
        // A stale url is stored so the test can show that choosing a country removes it.
        TestData.prefs().edit().putString("url", "https://old.test").commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(City.class.getName(), next.getComponent().getClassName());

        sim("nl");
        City city = Robolectric.buildActivity(City.class, next).setup().get();
        RecyclerView list = city.findViewById(R.id.recyclerView);
        TestData.idle();
        // Six rows are laid out, with the nl SIM country first and France second.
        assertEquals(6, list.getChildCount());
        assertEquals("Netherlands", row(list, 0));
        assertEquals("France", row(list, 1));

        EditText search = city.findViewById(R.id.editText);
        city.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // The upper-case query still matches two rows, so filtering ignores case; United States is
        // the second of them.
        search.setText("UNITED");
        TestData.idle();
        assertEquals(2, list.getChildCount());
        assertEquals("United States", row(list, 1));

        list.getChildAt(1).performClick();
        // Choosing a country stores its lower-case code, removes the url and starts Start again.
        assertEquals("us", TestData.prefs().getString("country", null));
        assertNull(TestData.prefs().getString("url", null));
        assertEquals(Start.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesHomeWithoutCountryAndFinishesWithOne() {
        City city = Robolectric.buildActivity(City.class).setup().get();
        // With no country stored, back opens the home screen and leaves City running.
        city.onBackPressed();
        Intent home = shadowOf(city).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(city.isFinishing());

        // Once a country is stored, the back icon finishes City instead.
        TestData.country("de");
        city = Robolectric.buildActivity(City.class).setup().get();
        city.findViewById(R.id.backIcon).performClick();
        assertTrue(city.isFinishing());
    }
}
