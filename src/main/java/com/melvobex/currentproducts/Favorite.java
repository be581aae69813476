/*
 * Shows the brochures the user has marked as favorites for the country stored in preferences, each
 * with a cover image and a countdown label. onCreate reads the country, base URL and favorite
 * names from the default SharedPreferences, then setCatalog listens on the Firebase node
 * "Brochures/<country>". Each snapshot rebuilds the index-aligned lists fullList/fullKeyList,
 * filters them by favorite name into arrayList/keyList, reverses them, moves expired brochures to
 * the end and installs a new FavoriteAdapter. Toggling a heart edits favoriteList and re-filters
 * through notifyChanged, and onPause writes favoriteList back to preferences.
 */
package com.melvobex.currentproducts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.melvobex.currentproducts.refresh.PullRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.category.ClickDispatcher;
import app.category.FavoriteCallbackDispatcher;
import app.category.FavoriteItemClickListener;

@SuppressLint("SetTextI18n")
public class Favorite extends AppCompatActivity {
    private final Context context = this;
    /**
     * Brochure names (BrochureItem.n) the user marked; matching is by name, and the list is seeded
     * from and saved to the "favoriteList" preference set.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * Database child keys, kept at the same index as their item in fullList so a filtered item can
     * find its key.
     */
    private final ArrayList<String> fullKeyList = new ArrayList<>();
    /**
     * Visible favorites; keyList holds their keys at matching indexes, and FavoriteAdapter keeps
     * this same list object, so clearing it empties the adapter's data too.
     */
    private final ArrayList<BrochureItem> arrayList = new ArrayList<>();
    private final ArrayList<BrochureItem> fullList = new ArrayList<>();
    private final ArrayList<String> keyList = new ArrayList<>();
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    private String url;
    private TextView textView;
    private RequestOptions imgOptions;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Set by a pull to refresh and cleared by the next onDataChange, which shows a toast while it
     * is set.
     */
    private boolean refresh = false;
    private String country;
    private DatabaseReference databaseReference;
    /**
     * The listener added last, kept so it can be removed before a reload and in onDestroy.
     */
    private ValueEventListener catalogListener;
    private AdView adView;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Hides the navigation bar in sticky immersive mode; it is reapplied each time the window
     * regains focus because the flags can be cleared when focus leaves.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView backIcon = findViewById(R.id.backIcon);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Start and end dates are stored as day-month-year strings, so a time is appended before
        // parsing with this pattern.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Ads are on unless "showAd" was stored as false; the banner is only built in
        // onAdsInitialized, so adView stays null otherwise.
        if (preferences.getBoolean("showAd", true))
            MobileAds.initialize(context, new FavoriteCallbackDispatcher(this));

        country = preferences.getString("country", null);
        url = preferences.getString("url", null);
        databaseReference = FirebaseDatabase.getInstance().getReference("Brochures/" + country);
        Set<String> strings = preferences.getStringSet("favoriteList", null);
        // The favorites must be loaded before setCatalog, since the first snapshot filters against
        // them.
        if (strings != null) favoriteList.addAll(strings);

        recyclerView.setHasFixedSize(true);
        setCatalog();

        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        backIcon.setOnClickListener(new ClickDispatcher(this));
    }

    /**
     * Creates the banner view in code, adds it to the container and requests an ad; the lifecycle
     * methods null-check adView because this may never run.
     */
    public void onAdsInitialized(InitializationStatus initializationStatus) {
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainer.addView(adView);
        loadBanner();
    }

    /**
     * The pull spinner is hidden at once and the progress bar shows the load instead; setCatalog
     * re-attaches the listener, which delivers the current data again.
     */
    private void onRefreshRequested() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refresh = true;
        setCatalog();
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Re-filters the cached fullList after a favorite toggle without touching the database. For
     * names [A, B, C] and favorites {A, C}, the result is [C, A]. Unlike onDataChange, it does not
     * move expired brochures to the end.
     */
    private void notifyChanged() {
        arrayList.clear();
        keyList.clear();
        for (int i = 0; i < fullList.size(); i++) {
            if (favoriteList.contains(fullList.get(i).getN())) {
                arrayList.add(fullList.get(i));
                keyList.add(fullKeyList.get(i));
            }
        }
        if (arrayList.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        Collections.reverse(arrayList);
        Collections.reverse(keyList);
        // A new adapter is set so that the positions captured by the click listeners match the
        // rebuilt lists.
        recyclerView.setAdapter(new FavoriteAdapter(context, arrayList));
    }

    /**
     * addValueEventListener fires once with the current data and again on every change under the
     * country node, so the list also rebuilds on remote edits.
     */
    private void setCatalog() {
        progressBar.setVisibility(View.VISIBLE);
        // Only the latest load listens; the one before it is removed.
        if (catalogListener != null)
            databaseReference.removeEventListener(catalogListener);
        catalogListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                fullKeyList.clear();
                arrayList.clear();
                fullList.clear();
                keyList.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    try {
                        // A child that cannot be mapped to BrochureItem is skipped together with
                        // its key, which keeps fullList and fullKeyList aligned.
                        BrochureItem data = dataSnapshot1.getValue(BrochureItem.class);
                        fullList.add(data);
                        fullKeyList.add(dataSnapshot1.getKey());
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; i < fullList.size(); i++) {
                    if (favoriteList.contains(fullList.get(i).getN())) {
                        arrayList.add(fullList.get(i));
                        keyList.add(fullKeyList.get(i));
                    }
                }
                if (arrayList.size() == 0) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
                // Firebase returns children in key order, so reversing puts the highest key first;
                // both lists are reversed to stay aligned.
                Collections.reverse(arrayList);
                Collections.reverse(keyList);

                // Move brochures whose end date has passed to the end of the list
                List<BrochureItem> endBrochureItems = new ArrayList<>();
                List<String> endBrochureKeys = new ArrayList<>();
                for (int j = 0; j < arrayList.size(); j++) {
                    try {
                        // An end date that fails to parse is only logged, and the item keeps its
                        // place.
                        Date endDate = simpleDateFormat.parse(arrayList.get(j).getE() + " 24:00:00");
                        if (endDate != null && endDate.getTime() < System.currentTimeMillis()) {
                            endBrochureItems.add(arrayList.get(j));
                            endBrochureKeys.add(keyList.get(j));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Expired items keep their relative order at the tail; for [X (expired), Y, Z
                // (expired)] the result is [Y, X, Z]. Keys are moved the same way so indexes still
                // match.
                arrayList.removeAll(endBrochureItems);
                arrayList.addAll(endBrochureItems);
                keyList.removeAll(endBrochureKeys);
                keyList.addAll(endBrochureKeys);

                recyclerView.setAdapter(new FavoriteAdapter(context, arrayList));
                progressBar.setVisibility(View.GONE);
                // Shown once for each pull to refresh.
                if (refresh) {
                    Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
                }
                refresh = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.app_s36), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // catalogListener is set in onCreate through setCatalog, so it is present here.
        databaseReference.removeEventListener(catalogListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Favorites are persisted on every pause, so toggles made here survive the activity; the
        // list is copied into a new HashSet for storage.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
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
     * Splits the millisecond gap into days, hours, minutes and seconds and shows only the largest
     * non-zero unit. For a gap of 97,200,000 ms (1 day 3 hours) it shows "1" with the day label.
     * If the gap is under one second or negative, the text is left unchanged.
     */
    public void printDifference(Date endDate, long current, TextView textTime, String text) {
        long different = endDate.getTime() - current;

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0) {
            textTime.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + text);
        } else {
            if (elapsedHours > 0) {
                textTime.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + text);
            } else {
                if (elapsedMinutes > 0) {
                    textTime.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + text);
                } else {
                    if (elapsedSeconds > 0) {
                        textTime.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + text);
                    }
                }
            }
        }
    }

    /**
     * Firebase maps a child's fields e, n, s and t onto these public fields. e and s are the end
     * and start date strings, n is the name used as the favorite identity, and t is passed on as
     * "total".
     */
    public static class BrochureItem {
        public String e;
        public String n;
        public String s;
        public int t;

        public String getE() {
            return e;
        }

        public String getN() {
            return n;
        }

        public String getS() {
            return s;
        }

        public int getT() {
            return t;
        }
    }

    /**
     * An inner class, so it reads the activity's url, country, keyList, favoriteList and date
     * format; a position indexes both its own arrayList and the outer keyList.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {
        private final ArrayList<BrochureItem> arrayList;
        private final Context context;

        public FavoriteAdapter(Context context, ArrayList<BrochureItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A grey shimmer serves as the placeholder until Glide delivers the cover image.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50f)
                    .build();
            ShimmerDrawable shimmerframe = new ShimmerDrawable();
            shimmerframe.setShimmer(shimmer);
            // The cover path is built from the saved base URL, the country and the item's database
            // key, so keyList must stay aligned with arrayList.
            Glide.with(context)
                    .load(url + "/countries/" + country + "/" + keyList.get(position) + "/a (1).jpg")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmerframe)
                    .into(holder.imageView);
            holder.nameTxt.setText(arrayList.get(position).getN());

            // A future start shows a countdown to the start in colorSoon. Otherwise a future end
            // shows a countdown to the end in colorActive. Anything else gets the expired label in
            // colorPassive, and a parse failure blanks the label.
            try {
                Date endDate = simpleDateFormat.parse(arrayList.get(position).getE() + " 24:00:00");
                Date startDate = simpleDateFormat.parse(arrayList.get(position).getS() + " 00:00:00");
                if (startDate != null && endDate != null && startDate.getTime() > System.currentTimeMillis()) {
                    printDifference(startDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s11));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorSoon));
                } else if (endDate != null && endDate.getTime() > System.currentTimeMillis()) {
                    printDifference(endDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s10));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorActive));
                } else {
                    holder.dateTxt.setText(getResources().getString(R.string.app_s9));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorPassive));
                }
            } catch (ParseException e) {
                holder.dateTxt.setText("");
                e.printStackTrace();
            }

            // The same listener class serves both targets; flag 0 is passed for the card and 1 for
            // the heart icon.
            holder.cardView.setOnClickListener(new FavoriteItemClickListener(this, position, 0));

            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }
            holder.favoriteImageView.setOnClickListener(new FavoriteItemClickListener(this, position, 1));
        }

        /**
         * Opens Brochure with the item's total, name and database key, using the same fade
         * transition as going back.
         */
        public void onItemClicked(int position, View view) {
            Intent i = new Intent(context, Brochure.class);
            i.putExtra("total", arrayList.get(position).getT());
            i.putExtra("name", arrayList.get(position).getN());
            i.putExtra("key", keyList.get(position));
            startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Toggles favorite membership by name, shows a toast naming the brochure, then rebuilds
         * through notifyChanged; a removed favorite no longer passes the filter, so its card
         * disappears.
         */
        public void onFavoriteClicked(int position, View view) {
            if (favoriteList.contains(arrayList.get(position).getN())) {
                favoriteList.remove(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.add(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
            }
            notifyChanged();
        }

        @Override
        public int getItemCount() {
            // Returns zero when no list was given.
            return arrayList == null ? 0 : arrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView nameTxt;
            private final TextView dateTxt;
            private final CardView cardView;
            private final ImageView favoriteImageView;

            public ViewHolder(View view) {
                super(view);
                favoriteImageView = view.findViewById(R.id.favoriteImageView);
                imageView = view.findViewById(R.id.imageView);
                cardView = view.findViewById(R.id.cardView);
                nameTxt = view.findViewById(R.id.nameTxt);
                dateTxt = view.findViewById(R.id.dateTxt);
            }
        }
    }
}
