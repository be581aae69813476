/*
 * Hosts three pages in a ViewPager and passes data between them: each PageNavigationListener
 * method forwards to one of the fragment fields, which instantiateItem fills as pages are created
 * or restored. Header icons open other screens or flip search on all pages at once. The vote
 * dialog and promotion panel hand this activity to listener objects that call its public methods.
 * Ads start only when the "showAd" preference isn't false. setupBannerAd builds the banner, and
 * the pause, resume and destroy hooks act on adView only after that has happened.
 */
package com.melvobex.currentproducts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;

import app.category.CategoryFragment;
import app.category.DialogClickListener;
import app.category.FavoriteCallbackDispatcher;
import app.category.GrocersFragment;
import app.category.LastAddsFragment;
import app.category.MainActivityClickListener;
import app.category.NavigationClickListener;
import app.category.PageNavigationListener;
import app.category.TextClickListener;

/**
 * Home screen: last adds, grocers and categories as the three pages of a ViewPager. The pages
 * reach each other through this activity's PageNavigationListener calls.
 */
public class MainActivity extends AppCompatActivity implements PageNavigationListener {

    /**
     * Kept as a Context for the helpers below; since it is this activity, the cast to Activity in
     * openActivity always succeeds.
     */
    private final Context context = this;
    private ViewPager viewPager;
    /**
     * The three page fields stay null until instantiateItem runs for their position, so the relay
     * methods further down need the pager to have created the target page first.
     */
    private LastAddsFragment lastAddsFragment;
    private GrocersFragment grocersFragment;
    private CategoryFragment categoryFragment;
    /**
     * Null until setupBannerAd runs, which is why the lifecycle overrides check it.
     */
    private AdView adView;
    /**
     * true means the next click on the search icon opens the search boxes.
     */
    private boolean search = true;

    /**
     * Width in dp of the whole display: for example, 1080 pixels at density 2.75 gives (int) 392.7
     * = 392, which the ads library turns into an anchored adaptive banner size for the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Converts pixels to dp.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Sticky immersive mode with the navigation bar hidden; onWindowFocusChanged reapplies it each
     * time the window gains focus.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Opens a store listing through a market URI; without an app for that scheme the exception is
     * swallowed and the click does nothing.
     */
    private void openStore(String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no app available to open the link
        }
    }

    private void openActivity(Class<?> activity) {
        startActivity(new Intent(context, activity));
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Hands the current flag to all three pages and then flips it: the first click passes true,
     * the next false, so the pages open and close their search boxes together.
     */
    private void onSearchClick(View view) {
        lastAddsFragment.setEditText(search);
        grocersFragment.setEditText(search);
        categoryFragment.setEditText(search);
        search = !search;
    }

    /**
     * The listeners are attached after show(), each given this activity and the dialog so it can
     * act on both; because the dialog is cancelable, back also closes it.
     */
    private void onVoteClick(View view) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vote, null);
        TextView voteTxt = dialogView.findViewById(R.id.voteTxt);
        TextView laterTxt = dialogView.findViewById(R.id.laterTxt);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        voteTxt.setOnClickListener(new MainActivityClickListener(this, alertDialog));
        laterTxt.setOnClickListener(new DialogClickListener(this, alertDialog));
    }

    /**
     * Start lies below this screen and ignores back, so back opens the home screen.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity; it stays in the task
        // underneath.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ImageView searchIcon = findViewById(R.id.searchIcon);
        ImageView favoriteIcon = findViewById(R.id.favoriteIcon);
        ImageView shoppingListIcon = findViewById(R.id.shoppingListIcon);
        ImageView cityIcon = findViewById(R.id.cityIcon);
        ImageView voteIcon = findViewById(R.id.voteIcon);
        ImageView closeIcon = findViewById(R.id.closeIcon);
        TextView lastAddsTxt = findViewById(R.id.lastAddsTxt);
        TextView grocersTxt = findViewById(R.id.grocersTxt);
        TextView categoryTxt = findViewById(R.id.categoryTxt);
        TextView thanksTxt = findViewById(R.id.thanksTxt);
        ConstraintLayout promotionLayout = findViewById(R.id.promotionLayout);
        viewPager = findViewById(R.id.viewPager);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Ads are shown unless the preference was explicitly set to false.
        if (preferences.getBoolean("showAd", true))
            MobileAds.initialize(context, new FavoriteCallbackDispatcher(this));

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; the others are
        // held at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 and 1 yields the category page; getCount keeps
                // positions within 0 to 2.
                if (position == 0) return new LastAddsFragment();
                if (position == 1) return new GrocersFragment();
                return new CategoryFragment();
            }

            // Also called for the pages restored after a recreation, so the fields follow them.
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // super returns the fragment already in the manager for this position if there is
                // one, and only otherwise calls getItem.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) lastAddsFragment = (LastAddsFragment) fragment;
                else if (position == 1) grocersFragment = (GrocersFragment) fragment;
                else categoryFragment = (CategoryFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // All three pages stay alive, so each one can be reached at any time.
        viewPager.setOffscreenPageLimit(2);

        // Tab indexes match getItem: 0 last adds, 1 grocers, 2 categories.
        lastAddsTxt.setOnClickListener(view -> setPosition(0));
        grocersTxt.setOnClickListener(view -> setPosition(1));
        categoryTxt.setOnClickListener(view -> setPosition(2));

        searchIcon.setOnClickListener(view -> onSearchClick(view));
        favoriteIcon.setOnClickListener(view -> openActivity(Favorite.class));
        shoppingListIcon.setOnClickListener(view -> openActivity(Shopping_List.class));
        cityIcon.setOnClickListener(view -> openActivity(City.class));
        voteIcon.setOnClickListener(view -> onVoteClick(view));
        thanksTxt.setOnClickListener(new NavigationClickListener(this));
        closeIcon.setOnClickListener(new DialogClickListener(this, promotionLayout));
        promotionLayout.setOnClickListener(new TextClickListener(this, promotionLayout));
    }

    /**
     * The status argument is not read. The unit id and size are set before loadAd, since the
     * AdView needs both before it can request an ad.
     */
    public void setupBannerAd(InitializationStatus status) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    /**
     * Dismisses the dialog even when no store app exists, since openStore swallows that case.
     */
    public void openStoreAndDismissVoteDialog(AlertDialog dialog, View view) {
        openStore(getPackageName());
        dialog.dismiss();
    }

    public void dismissVoteDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public void showThanksToast(View view) {
        Toast.makeText(context, getString(R.string.main_thanks_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * GONE rather than INVISIBLE, so the panel no longer takes layout space.
     */
    public void hideAdOnClose(ConstraintLayout panel, View view) {
        panel.setVisibility(View.GONE);
    }

    /**
     * As in hideAdOnClose, the panel is hidden after the store is asked to open, whether or not
     * that worked.
     */
    public void openBlockPuzzleAd(ConstraintLayout panel, View view) {
        // The promoted game's store page.
        openStore("com.melvobex.blockpuzzle");
        panel.setVisibility(View.GONE);
    }

    /**
     * Favourite names from the grocers page go to the last adds page; the next method carries them
     * the other way.
     */
    @Override
    public void pageGrocers_go_pageLastAdds(ArrayList<String> list) {
        lastAddsFragment.setRefreshFavorite(list);
    }

    @Override
    public void pageLastAdds_go_pageGrocers(ArrayList<String> list) {
        grocersFragment.setRefreshFavorite(list);
    }

    @Override
    public void setPosition(int value) {
        viewPager.setCurrentItem(value);
    }

    @Override
    public void setCloseKeyboard() {
        // With nothing focused, the decor view still supplies a window token, so the keyboard can
        // be hidden either way.
        View view = getCurrentFocus();
        if (view == null) view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Forwards a grocer name list to the grocers page; GrocersFragmentTest sends an empty one to
     * make the page load names itself.
     */
    @Override
    public void grocersList(ArrayList<String> list) {
        grocersFragment.setGrocersList(list);
    }

    @Override
    public void onDestroy() {
        // adView stays null when ads are disabled or initialization has not finished yet.
        if (adView != null) adView.destroy();
        // The ad view is stopped before the activity's own teardown; onPause and onResume keep the
        // same order, pausing the ad first and resuming it last.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on gaining focus; losing it, for example to a dialog, leaves the bars as they
        // are.
        if (hasFocus) {
            hideSystemUI();
        }
    }
}
