/*
 * Robolectric tests for the Favorite activity, which lists brochures whose grocer name is in the
 * favourite set in shared preferences. The start helper loads three brochures and stores the given
 * set before the activity is built, so it is read at creation. The tests check which rows are
 * listed and that unfavouriting drops a row at once, with no return after refresh. They also check
 * that the empty text shows when no rows remain.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

/** Favorite: the brochures of favourite grocers; un-favouriting removes them at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FavoriteTest {

    /**
     * A101 is never in the sets passed in, so its row must stay hidden. Favourites match by name
     * across categories, since BIM is in 3 and the others in 0.
     */
    private static Favorite start(Set<String> favorites) {
        TestData.database("{'Brochures':{'tr':{"
                + "'f1':{'n':'Migros','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':8,'c':0},"
                + "'f2':{'n':'A101','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':2,'c':0},"
                + "'f3':{'n':'BIM','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':4,'c':3}}}}");
        TestData.country("tr");
        TestData.prefs().edit().putStringSet("favoriteList", favorites).commit();
        Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
        TestData.idle();
        return favorite;
    }

    @Test
    public void showsFavouriteGrocersAndDropsUnfavouritedRows() {
        Favorite favorite = start(Set.of("Migros", "BIM"));
        RecyclerView list = favorite.findViewById(R.id.recyclerView);
        // Migros and BIM are listed, and A101 is left out because it is not a favourite.
        assertEquals(List.of("BIM (10 days left)", "Migros (10 days left)"), CategoryTest.rows(list));
        assertTrue(((FrameLayout) favorite.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        // Unfavouriting removes the row from the list immediately, not only on the next load.
        list.getChildAt(0).findViewById(R.id.favoriteImageView).performClick();
        TestData.idle();
        assertEquals("BIM removed from favourites ", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Migros (10 days left)"), CategoryTest.rows(list));
        // A refresh rereads the data but must not bring BIM back, since it is no longer a
        // favourite.
        TestData.refresh(favorite.findViewById(R.id.refreshLayout));
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Migros (10 days left)"), CategoryTest.rows(list));
        list.getChildAt(0).findViewById(R.id.favoriteImageView).performClick();
        TestData.idle();
        // Removing the last favourite empties the list and shows the empty text.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void noFavouritesShowsEmptyText() {
        // An empty favourite set gives an empty list from the start.
        Favorite favorite = start(Set.of());
        assertEquals(0, ((RecyclerView) favorite.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.textView).getVisibility());
    }
}
