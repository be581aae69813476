/*
 * Robolectric tests for the Category activity, started with a title and a category number over
 * brochure rows loaded through TestData. Each row has a name, start and end dates relative to
 * today, a page count and a category value. The rows helper reads the name and date text of
 * laid-out rows, and icon reads which drawable a favourite button was created from. The tests
 * cover filtering by number, row order, favourites kept in shared preferences, opening a brochure,
 * refresh and back.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Category: the brochures of one category number, ended last, with favourites and refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CategoryTest {

    /**
     * a1 runs now, a2 has ended and a3 starts in three days, all under category 3. a4 is under 5.
     * a5 stores its category as the text '3' and is not listed under 3, so only a numeric value
     * matches.
     */
    private static final String ROWS = "'a1':{'n':'Migros','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':8,'c':3},"
            + "'a2':{'n':'A101','s':'" + TestData.day(-9) + "','e':'" + TestData.day(-2) + "','t':6,'c':3},"
            + "'a3':{'n':'BIM','s':'" + TestData.day(3) + "','e':'" + TestData.day(9) + "','t':4,'c':3},"
            + "'a4':{'n':'Other','s':'" + TestData.day(-1) + "','e':'" + TestData.day(9) + "','t':2,'c':5},"
            + "'a5':{'n':'Text','s':'" + TestData.day(-1) + "','e':'" + TestData.day(9) + "','t':2,'c':'3'}";

    /** "name (date)" of each row on screen. */
    static List<String> rows(RecyclerView list) {
        // Reads laid-out children only, giving entries such as "Migros (10 days left)".
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.nameTxt)).getText() + " ("
                    + ((TextView) row.findViewById(R.id.dateTxt)).getText() + ")");
        }
        return shown;
    }

    /**
     * Uses the Robolectric shadow to get the resource id the favourite drawable was inflated from.
     */
    static int icon(RecyclerView list, int row) {
        ImageView image = list.getChildAt(row).findViewById(R.id.favoriteImageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static ActivityController<Category> start(int number) {
        Intent intent = new Intent().putExtra("name", "Food").putExtra("categoryNumber", number);
        ActivityController<Category> controller = Robolectric.buildActivity(Category.class, intent).setup();
        // Runs queued work so the loaded rows are bound before callers read the list.
        TestData.idle();
        return controller;
    }

    @Test
    public void showsOnlyItsNumberEndedLastWithFavouritesAndBanner() {
        TestData.database("{'Brochures':{'tr':{" + ROWS + "}}}");
        TestData.country("tr");
        // A101 starts as the only favourite, so it is the only row that begins with the focused
        // icon.
        TestData.prefs().edit().putStringSet("favoriteList", Collections.singleton("A101")).commit();
        ActivityController<Category> controller = start(3);
        Category category = controller.get();
        RecyclerView list = category.findViewById(R.id.recyclerView);

        assertEquals("Food", ((TextView) category.findViewById(R.id.titleTxt)).getText().toString());
        // The order is not yet started, then running, then ended. A start three days ahead reads
        // "2 days to start", and an end ten days ahead reads "10 days left".
        assertEquals(List.of("BIM (2 days to start)", "Migros (10 days left)", "A101 (Ended)"), rows(list));
        // The empty-list text is hidden (invisible, not gone) when rows exist.
        assertEquals(View.INVISIBLE, category.findViewById(R.id.textView).getVisibility());
        FrameLayout ads = category.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(R.drawable.ic_favorites, icon(list, 1));
        assertEquals(R.drawable.ic_favorites_focus, icon(list, 2));

        // Tapping Migros's star adds it; the toast text ends with a space.
        list.getChildAt(1).findViewById(R.id.favoriteImageView).performClick();
        TestData.idle();
        assertEquals("Migros added to favourites ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorites_focus, icon(list, 1));
        list.getChildAt(2).findViewById(R.id.favoriteImageView).performClick();
        TestData.idle();
        assertEquals("A101 removed from favourites ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorites, icon(list, 2));
        // The favourite set is checked after pause. After adding Migros and removing A101 it holds
        // exactly Migros.
        controller.pause();
        assertEquals(Collections.singleton("Migros"), TestData.prefs().getStringSet("favoriteList", null));

        list.getChildAt(1).findViewById(R.id.cardView).performClick();
        // A card tap starts Brochure with the row's page count as total, its name and its database
        // key.
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(Brochure.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("total", 0));
        assertEquals("Migros", next.getStringExtra("name"));
        assertEquals("a1", next.getStringExtra("key"));
    }

    @Test
    public void refreshReloadsEmptyShowsTextAndBackFinishes() throws Exception {
        TestData.database("{'Brochures':{'tr':{" + ROWS + "}}}");
        TestData.country("tr");
        // No row has category 7, so the empty text shows.
        Category category = start(7).get();
        assertEquals(View.VISIBLE, category.findViewById(R.id.textView).getVisibility());

        // Moves a4 from category 5 to 7, so the refresh finds exactly one row.
        TestData.database("{'Brochures':{'tr':{" + ROWS.replace("'c':5", "'c':7") + "}}}");
        TestData.refresh(category.findViewById(R.id.refreshLayout));
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        // a4 ends nine days ahead, hence "9 days left".
        assertEquals(List.of("Other (9 days left)"), rows(category.findViewById(R.id.recyclerView)));
        assertEquals(View.INVISIBLE, category.findViewById(R.id.textView).getVisibility());

        // With a country stored, the back icon finishes the activity.
        category.findViewById(R.id.backIcon).performClick();
        assertTrue(category.isFinishing());
    }
}
