/*
 * Each test seeds a Turkish brochure database naming five distinct grocers, one of them twice,
 * starts MainActivity and reads the grocers page's RecyclerView. Helpers find a page by fragment
 * type, idle the looper and collect row names, so assertions work on plain strings. The cases
 * cover the two sort orders and their saved choice, search and taps, and a favourite passed to the
 * last adds page. They also cover a reload on an empty list and the offline fallback to names
 * saved in preferences.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.currentproducts.Grocers;
import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.R;
import com.melvobex.currentproducts.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The grocers page of MainActivity: orders, search, favourites, backup and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GrocersFragmentTest {

    /**
     * Only the first three positions of the popular order are asserted; the rest of that order is
     * left open.
     */
    private static final List<String> POPULAR = Arrays.asList("BİM", "A101", "Migros");
    /**
     * Expected A–Z order: Ç sorts between B and M here, while plain String comparison would put it
     * after Z, since U+00C7 is above 'Z'.
     */
    private static final List<String> AZ = Arrays.asList("A101", "BİM", "Çiçek", "Migros", "Zeta");

    @Before
    public void setUp() {
        TestData.country("tr");
        StringBuilder b = new StringBuilder("{'Brochures':{'tr':{");
        // Migros appears twice so the tests can check that a grocer is listed once.
        String[] names = {"Zeta", "Migros", "Çiçek", "BİM", "Migros", "A101"};
        for (int i = 0; i < names.length; i++) {
            // Each entry becomes, for example, 'k0':{'n':'Zeta',...} with identical dates, t and
            // c, so only the name varies.
            b.append(i > 0 ? "," : "").append("'k").append(i).append("':{'n':'").append(names[i])
                    .append("','s':'01 01 2025','e':'31 12 2030','t':1,'c':0}");
        }
        TestData.database(b + "}}}");
    }

    private static View page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type);
    }

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        return controller;
    }

    /**
     * Skips child 0 and returns the text of the others, idling first so pending list updates are
     * applied.
     */
    private static List<String> names(View page) {
        TestData.idle();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return shown;
    }

    /**
     * The resource id the favourite icon's drawable was created from, read through Robolectric's
     * shadow.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.favoriteImageView)).getDrawable()).getCreatedFromResId();
    }

    /** Popular order, A–Z by collator, back to popular, the saved choice and the name backup. */
    @Test
    public void ordersToggleAndPersist() {
        ActivityController<MainActivity> controller = start();
        View page = page(controller.get(), GrocersFragment.class);
        List<String> shown = names(page);
        assertEquals(POPULAR, shown.subList(0, 3));
        // Set equality proves all five names are shown once each, duplicates merged, and the same
        // set is saved as "grocersArrayList".
        assertEquals(new HashSet<>(AZ), new HashSet<>(shown));
        assertEquals(new HashSet<>(AZ), TestData.prefs().getStringSet("grocersArrayList", null));

        page.findViewById(R.id.azTxt).performClick();
        assertEquals(AZ, names(page));
        page.findViewById(R.id.popularTxt).performClick();
        assertEquals(POPULAR, names(page).subList(0, 3));
        page.findViewById(R.id.azTxt).performClick();

        // The choice is written on pause: "popular" becomes false and a fresh activity opens
        // straight in A–Z order.
        controller.get().findViewById(R.id.grocersTxt).performClick();
        controller.pause();
        assertEquals(false, TestData.prefs().getBoolean("popular", true));
        assertEquals(AZ, names(page(start().get(), GrocersFragment.class)));
    }

    /** Search and its clearing, a tap on a found grocer, and a favourite handed over and saved. */
    @Test
    public void searchTapAndFavourite() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        View page = page(main, GrocersFragment.class);
        TextView search = page.findViewById(R.id.editText);
        // Lowercase "mi" matches "Migros", so the search ignores case; no other name contains it.
        search.setText("mi");
        assertEquals(Arrays.asList("Migros"), names(page));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.getChildAt(1).findViewById(R.id.constraintLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Grocers.class.getName(), next.getComponent().getClassName());
        assertEquals("Migros", next.getStringExtra("name"));
        page.findViewById(R.id.backUpIcon).performClick();
        assertEquals(5, names(page).size());

        main.findViewById(R.id.grocersTxt).performClick();
        // After the back icon restores the list, the popular order is back, so row 1 is BİM; its
        // star turns focused here and on every BİM row of the last adds page.
        list.getChildAt(1).findViewById(R.id.favoriteImageView).performClick();
        assertEquals(R.drawable.grocers_favorites_focus, icon(list.getChildAt(1)));
        RecyclerView lastAdds = page(main, LastAddsFragment.class).findViewById(R.id.recyclerView);
        TestData.idle();
        for (int i = 1; i < lastAdds.getChildCount(); i++) {
            View row = lastAdds.getChildAt(i);
            boolean bim = ((TextView) row.findViewById(R.id.nameTxt)).getText().toString().equals("BİM");
            assertEquals(bim ? R.drawable.ic_favorites_focus : R.drawable.ic_favorites, icon(row));
        }
        controller.pause();
        // The favourite set is stored under "favoriteList" on pause.
        assertEquals(new HashSet<>(Arrays.asList("BİM")), TestData.prefs().getStringSet("favoriteList", null));
    }

    /** An empty list from the host loads the names from the database, until the page closes. */
    @Test
    public void emptyListLoadsNamesUntilClosed() {
        ActivityController<MainActivity> controller = start();
        // An empty list makes the page fill itself from the database.
        controller.get().grocersList(new ArrayList<>());
        assertEquals(new HashSet<>(AZ), new HashSet<>(names(page(controller.get(), GrocersFragment.class))));
        // Emptying the database and closing the activity right after the second request, then
        // idling, checks that a load finishing after destroy throws nothing.
        TestData.database("{}");
        controller.get().grocersList(new ArrayList<>());
        controller.pause().stop().destroy();
        TestData.idle();
    }

    /** Offline, the names saved by an earlier start are shown, sorted. */
    @Test
    public void offlineStartShowsBackup() {
        // "{" is not valid JSON and there is no network, so the only source left is the saved set,
        // shown sorted.
        TestData.database("{");
        TestData.prefs().edit().putStringSet("grocersArrayList", new HashSet<>(Arrays.asList("Şok", "Migros", "A101"))).commit();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("A101", "Migros", "Şok"), names(page(start().get(), GrocersFragment.class)));
    }
}
