/*
 * Robolectric tests for MainActivity over one fixed database with two brochures. They cover its
 * three fragment pages and the tab labels that switch them. The search icon toggles a field on
 * every page, and the bar icons start other activities. The vote dialog, promotion, thanks toast,
 * back press and banner ad are tested too, as is the sharing of favourites between pages. Each
 * test gets a freshly built activity from the @Before method.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.category.CategoryFragment;
import app.category.GrocersFragment;
import app.category.LastAddsFragment;

/** MainActivity: its pages, bar icons, dialogs, ads and the favourites shared between pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MainActivityTest {

    /**
     * Set before every test; bannerUnlessAdsAreOff replaces it with a second instance.
     */
    private MainActivity main;

    @Before
    public void start() {
        TestData.country("tr");
        // Neither brochure has a category value; both start a day ago and end in five days.
        TestData.database("{'Brochures':{'tr':{'a':{'n':'Migros','s':'" + TestData.day(-1) + "','e':'"
                + TestData.day(5) + "','t':2},'b':{'n':'Şok','s':'" + TestData.day(-1) + "','e':'" + TestData.day(5) + "','t':3}}}}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
    }

    /**
     * Indexes fragments in the fragment manager's order, which the first test checks as last adds,
     * grocers, category.
     */
    private View page(int i) {
        return main.getSupportFragmentManager().getFragments().get(i).requireView();
    }

    /**
     * Matching starts at child 1, so the first laid-out child is never matched. textId differs per
     * page: nameTxt on page 0, textView on page 1. It throws if no row carries the name.
     */
    private ImageView favourite(int page, int textId, String name) {
        TestData.idle();
        RecyclerView list = page(page).findViewById(R.id.recyclerView);
        for (int i = 1; i < list.getChildCount(); i++)
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText()))
                return list.getChildAt(i).findViewById(R.id.favoriteImageView);
        throw new AssertionError(name);
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pagesTabsSearchAndIcons() {
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof LastAddsFragment);
        assertTrue(pages.get(1) instanceof GrocersFragment);
        assertTrue(pages.get(2) instanceof CategoryFragment);
        ViewPager pager = main.findViewById(R.id.viewPager);
        int[] tabs = {R.id.grocersTxt, R.id.categoryTxt, R.id.lastAddsTxt};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            // Tapping grocers selects 1, category selects 2 and last adds selects 0, which is (i +
            // 1) % 3.
            assertEquals((i + 1) % 3, pager.getCurrentItem());
        }

        View search = main.findViewById(R.id.searchIcon);
        // One search icon opens the field on all three pages at once.
        search.performClick();
        for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, page(i).findViewById(R.id.editText).getVisibility());
        ((EditText) page(0).findViewById(R.id.editText)).setText("Mig");
        // Closing search hides every field and clears the text typed on page 0.
        search.performClick();
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, page(i).findViewById(R.id.editText).getVisibility());
        assertEquals("", ((EditText) page(0).findViewById(R.id.editText)).getText().toString());

        main.findViewById(R.id.favoriteIcon).performClick();
        assertEquals(Favorite.class.getName(), started());
        main.findViewById(R.id.shoppingListIcon).performClick();
        assertEquals(Shopping_List.class.getName(), started());
        main.findViewById(R.id.cityIcon).performClick();
        assertEquals(City.class.getName(), started());
    }

    @Test
    public void favouritePassesBetweenPages() {
        // Favouriting Şok on page 0 must show on the grocers page, with the focused drawable for
        // Şok and the plain one for Migros.
        favourite(0, R.id.nameTxt, "Şok").performClick();
        ImageView grocer = favourite(1, R.id.textView, "Şok");
        assertEquals(R.drawable.grocers_favorites_focus, shadowOf(grocer.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.grocers_favorites,
                shadowOf(favourite(1, R.id.textView, "Migros").getDrawable()).getCreatedFromResId());

        // Unfavouriting Şok on page 1 resets its page 0 icon. Favouriting Migros on page 1 then
        // sets its page 0 icon.
        grocer.performClick();
        assertEquals(R.drawable.ic_favorites,
                shadowOf(favourite(0, R.id.nameTxt, "Şok").getDrawable()).getCreatedFromResId());
        favourite(1, R.id.textView, "Migros").performClick();
        assertEquals(R.drawable.ic_favorites_focus,
                shadowOf(favourite(0, R.id.nameTxt, "Migros").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void voteDialogPromotionThanksAndBack() {
        main.findViewById(R.id.voteIcon).performClick();
        Dialog vote = ShadowDialog.getLatestDialog();
        // Voting opens this app's store page and dismisses the dialog.
        vote.findViewById(R.id.voteTxt).performClick();
        assertEquals("market://details?id=com.melvobex.currentproducts", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(vote.isShowing());
        main.findViewById(R.id.voteIcon).performClick();
        Dialog later = ShadowDialog.getLatestDialog();
        // Later only dismisses; the null check confirms no activity was started.
        later.findViewById(R.id.laterTxt).performClick();
        assertFalse(later.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        View promotion = main.findViewById(R.id.promotionLayout);
        // Closing the promotion hides it without starting anything. Once shown again, a tap opens
        // the other app's store page and hides it too.
        main.findViewById(R.id.closeIcon).performClick();
        assertEquals(View.GONE, promotion.getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        promotion.setVisibility(View.VISIBLE);
        promotion.performClick();
        assertEquals("market://details?id=com.melvobex.blockpuzzle", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, promotion.getVisibility());

        main.findViewById(R.id.thanksTxt).performClick();
        assertEquals("Thank you for using the app!", ShadowToast.getTextOfLatestToast());

        // Back opens the home screen instead of finishing.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bannerUnlessAdsAreOff() {
        FrameLayout ads = main.findViewById(R.id.ad_view_container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // With showAd false, a rebuilt activity adds no view to the ad container.
        TestData.prefs().edit().putBoolean("showAd", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.ad_view_container)).getChildCount());
    }
}
