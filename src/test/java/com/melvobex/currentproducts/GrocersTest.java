/*
 * Robolectric tests for the Grocers activity, started with a grocer name. It lists that grocer's
 * brochures with ended ones last, shows a banner ad, and keeps favourites by name. A card tap
 * opens a brochure, and pull-to-refresh toasts when it completes. The start helper builds the
 * activity and runs queued work so rows are bound. A second test covers a country with no
 * brochures.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Grocers: the brochures whose name is the grocer's, ended last, with favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GrocersTest {

    private static ActivityController<Grocers> start() {
        ActivityController<Grocers> controller = Robolectric
                .buildActivity(Grocers.class, new Intent().putExtra("name", "Migros")).setup();
        TestData.idle();
        return controller;
    }

    @Test
    public void showsOnlyItsGrocerEndedLastWithFavouritesAndBanner() {
        // b3's name only begins with Migros and is left out, so names must match exactly. b1 and
        // b2 are both listed despite different categories.
        TestData.database("{'Brochures':{'tr':{"
                + "'b1':{'n':'Migros','s':'" + TestData.day(-9) + "','e':'" + TestData.day(-2) + "','t':6,'c':0},"
                + "'b2':{'n':'Migros','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':8,'c':1},"
                + "'b3':{'n':'Migros Jet','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':3,'c':0},"
                + "'b4':{'n':'A101','s':'" + TestData.day(-5) + "','e':'" + TestData.day(10) + "','t':2,'c':0}}}}");
        TestData.country("tr");
        ActivityController<Grocers> controller = start();
        Grocers grocers = controller.get();
        RecyclerView list = grocers.findViewById(R.id.recyclerView);

        assertEquals(List.of("Migros (10 days left)", "Migros (Ended)"), CategoryTest.rows(list));
        assertTrue(((FrameLayout) grocers.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        // Tapping the star of the ended Migros row also turns the running row's icon on, because
        // favourites are held per name.
        list.getChildAt(1).findViewById(R.id.favoriteImageView).performClick();
        TestData.idle();
        assertEquals("Migros added to favourites ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorites_focus, CategoryTest.icon(list, 0));
        // Pause is where the favourite set is checked as saved.
        controller.pause();
        assertEquals(Collections.singleton("Migros"), TestData.prefs().getStringSet("favoriteList", null));

        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(grocers).getNextStartedActivity();
        assertEquals(Brochure.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("total", 0));
        assertEquals("Migros", next.getStringExtra("name"));
        // Row 0 is the running brochure b2, with its page count 8 as total.
        assertEquals("b2", next.getStringExtra("key"));

        TestData.refresh(grocers.findViewById(R.id.refreshLayout));
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        // Counts toasts so far to show that the refresh below produces no later toast.
        int shown = ShadowToast.shownToastCount();
        TestData.pull(grocers.findViewById(R.id.refreshLayout));
        // The pull is started and the activity destroyed before queued work runs, so a load
        // finishing after destroy must not toast.
        controller.stop().destroy();
        TestData.idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void countryWithoutBrochuresShowsEmptyText() {
        TestData.database("{'Brochures':{'tr':{'b1':{'n':'Migros','s':'01 01 2025','e':'31 12 2030','t':1,'c':0}}}}");
        // Country xx has no brochures, so the empty text shows.
        TestData.country("xx");
        assertEquals(View.VISIBLE, start().get().findViewById(R.id.textView).getVisibility());
    }
}
