/*
 * Shows the brochures of one category for the country saved in preferences, read live from the
 * Firebase Realtime Database under "Brochures/<country>", as cards in a RecyclerView. onCreate
 * loads preferences and saved favorites, then setCatalog attaches a value listener. Each update of
 * that listener rebuilds the parallel arrayList and keyList, reverses them, moves expired entries
 * last and sets a new BrochureAdapter. The inner adapter reads the activity's keyList,
 * favoriteList, url, country and date format directly, so they must be ready before the first
 * bind. Favorite toggles stay in memory until onPause writes them back.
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

import androidx.annotation.NonNull;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melvobex.currentproducts.refresh.PullRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.category.ActionDispatcher;
import app.category.CategoryItemClickListener;
import app.category.ClickDispatcher;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class Category extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous listener and the inner adapter can use it as a
     * Context and cast it back to Activity for transitions.
     */
    private final Context context = this;
    /**
     * Names (the n value) of favorited brochures; filled from the "favoriteList" string set in
     * onCreate and written back as a set in onPause, so order is not kept across runs and
     * duplicates collapse.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * Brochures in display order; kept index-aligned with keyList, because the adapter looks up a
     * card's database key by the same position.
     */
    private final ArrayList<BrochureInfo> arrayList = new ArrayList<>();
    /**
     * Database child keys, one per entry of arrayList at the same index; used to build the image
     * path and as the "key" passed to Brochure.
     */
    private final ArrayList<String> keyList = new ArrayList<>();
    private DatabaseReference databaseReference;
    /**
     * Query and listener of the most recent load, kept so the next load and onDestroy can detach
     * that listener.
     */
    private Query catalogQuery;
    private ValueEventListener catalogListener;
    private SharedPreferences preferences;
    /**
     * Base address for brochure images, read from preferences; null when no value is stored.
     */
    private String url;
    private String country;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    private AdView adView;
    private SimpleDateFormat simpleDateFormat;
    private RequestOptions imgOptions;
    private TextView textView;

    /**
     * Set by a pull-to-refresh and reset by the load it starts, which shows the refresh toast.
     */
    private boolean refresh = false;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Converts pixels to density-independent pixels, the unit the adaptive banner API takes;
        // e.g. 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Ad size for the current screen width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly;
     * reapplied on each window focus gain.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Creates the banner, puts it in the ad_view_container frame and starts a load; adView is only
     * ever assigned here, which is why the lifecycle methods check it for null.
     */
    public void addBannerAd() {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * The ad size must be set on the view before loadAd is called, so sizing comes first.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();

        AdSize adSize = getAdSize();
        // Set the ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    /**
     * Starts a live load of every brochure whose "c" child equals categoryNumber, replacing any
     * earlier listener, and shows the progress bar until a result or an error arrives.
     */
    private void setCatalog(int categoryNumber) {

        progressBar.setVisibility(View.VISIBLE);

        // Ordering by "c" is what makes the startAt and endAt bounds below apply to that child.
        Query query = databaseReference.orderByChild("c");

        // Restrict the query to entries matching the category number.
        double value = categoryNumber;

        // Only the latest load listens; the one before it is removed.
        if (catalogListener != null) {
            catalogQuery.removeEventListener(catalogListener);
        }

        // The same value is passed to both bounds, so only an exact match passes.
        catalogQuery = query.startAt(value).endAt(value);
        // The listener fires once with the current data and again on every later change, each time
        // with the full result.
        catalogListener = catalogQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Cleared first because each callback delivers the whole result, not a delta.
                arrayList.clear();
                keyList.clear();

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                    // A child whose conversion throws is skipped; the key is added only after the
                    // value succeeds, so both lists keep the same length.
                    try {
                        arrayList.add(dataSnapshot.getValue(BrochureInfo.class));
                        keyList.add(dataSnapshot.getKey());
                    } catch (Exception ignore) {

                    }

                }

                // The empty-state text is decided on the raw count, before expired entries are
                // reordered.
                if (arrayList.size() == 0) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }

                // Entries with equal "c" arrive sorted by key, so reversing both lists gives
                // descending key order while keeping them aligned.
                Collections.reverse(arrayList);
                Collections.reverse(keyList);

                ArrayList<BrochureInfo> expiredArrayList = new ArrayList<>();
                ArrayList<String> expiredKeyList = new ArrayList<>();

                // Collects entries whose end moment has passed. Appending " 24:00:00" to the end
                // day parses, under SimpleDateFormat's default lenient mode, to midnight starting
                // the next day, so a brochure counts as current through its whole last day.
                for (int j = 0; j < arrayList.size(); j++) {

                    try {
                        Date endDate = simpleDateFormat.parse(arrayList.get(j).getE() + " 24:00:00");
                        if (endDate != null) {

                            if (endDate.getTime() < System.currentTimeMillis()) {
                                expiredArrayList.add(arrayList.get(j));
                                expiredKeyList.add(keyList.get(j));
                            }

                        }
                    } catch (ParseException e) {
                        // An unparsable end value leaves the entry where it is, treated as not
                        // expired.
                        e.printStackTrace();
                    }

                }

                // Move expired brochures to the end of the list.
                arrayList.removeAll(expiredArrayList);
                // removeAll then addAll keeps the relative order inside both groups; e.g. A,X,B,Y
                // with X and Y expired becomes A,B,X,Y.
                arrayList.addAll(expiredArrayList);

                // keyList is moved the same way so each key stays at its brochure's index.
                keyList.removeAll(expiredKeyList);
                keyList.addAll(expiredKeyList);

                // A fresh adapter per update, holding this same list object.
                recyclerView.setAdapter(new BrochureAdapter(context, arrayList));

                progressBar.setVisibility(View.GONE);

                // Only the load started by a pull-to-refresh shows the toast; clearing the flag
                // keeps later live updates silent.
                if (refresh) {
                    Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
                }
                refresh = false;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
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

    /**
     * Country, url and the ad flag are read before any query, because the database path and image
     * addresses are built from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);

        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView backIcon = findViewById(R.id.backIcon);
        TextView titleTxt = findViewById(R.id.titleTxt);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        // Ads are initialized when "showAd" is true or was never stored.
        boolean showAd = preferences.getBoolean("showAd", true);
        if (showAd) {
            MobileAds.initialize(context, new ActionDispatcher(this));
        }

        databaseReference = FirebaseDatabase.getInstance().getReference("Brochures/" + preferences.getString("country", null));

        // A null set means no favorites were saved yet.
        Set<String> set = preferences.getStringSet("favoriteList", null);

        if (set != null) {
            favoriteList.addAll(set);
        }

        titleTxt.setText(getIntent().getStringExtra("name"));
        recyclerView.setHasFixedSize(true);

        // Falls back to category 0 when the launching intent carries no number.
        int categoryNumber = getIntent().getIntExtra("categoryNumber", 0);

        setCatalog(categoryNumber);

        // Refreshing Listener
        refreshLayout.setOnRefreshListener(() -> {

            // The pull spinner is hidden at once and the progress bar shows instead; the category
            // number captured from onCreate is reloaded.
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);

            refresh = true;

            setCatalog(categoryNumber);

        });

        backIcon.setOnClickListener(new ClickDispatcher(this));
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Detaches the live listener so no updates arrive after the activity is gone; catalogQuery
        // is set because onCreate always calls setCatalog.
        catalogQuery.removeEventListener(catalogListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        // Favorites are saved on every pause as a HashSet copy; apply writes in the background.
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
     * Splits startDate minus endDate into days, hours, minutes and seconds and writes only the
     * largest non-zero unit with its label and the given suffix. E.g. 90,061,000 ms is 1 day 1 h 1
     * min 1 s and shows only the day count. A difference under one second leaves the text as it
     * was.
     */
    public void printDifference(Date startDate, long endDate, TextView textView, String string) {

        //milliseconds
        long different = startDate.getTime() - endDate;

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
            textView.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + string);
        } else if (elapsedHours > 0) {
            textView.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + string);
        } else if (elapsedMinutes > 0) {
            textView.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + string);
        } else if (elapsedSeconds > 0) {
            textView.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + string);
        }

    }

    /**
     * Record filled by Firebase's getValue, which maps keys to the public fields and getters and
     * uses the implicit no-argument constructor.
     */
    public static class BrochureInfo {

        // Field names match the keys stored in the database.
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
     * Non-static so it can use the activity's keyList, favoriteList, url, country,
     * simpleDateFormat and startActivity; its own arrayList field receives the same list the
     * activity holds.
     */
    public class BrochureAdapter extends RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder> {

        private final ArrayList<BrochureInfo> arrayList;
        private final Context context;

        public BrochureAdapter(Context context, ArrayList<BrochureInfo> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        /**
         * Opens Brochure with the t value as "total", the n value as "name" and the database key,
         * relying on keyList matching the adapter's positions.
         */
        public void onCardClick(int position, View view) {
            Intent brochureIntent = new Intent(context, Brochure.class);
            brochureIntent.putExtra("total", arrayList.get(position).getT());
            brochureIntent.putExtra("name", arrayList.get(position).getN());
            brochureIntent.putExtra("key", keyList.get(position));
            startActivity(brochureIntent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Toggles the brochure's name in favoriteList and rebinds every row so the icon updates;
         * favorites are keyed by name, so brochures sharing a name share one state.
         */
        public void onFavoriteClick(int position, View view) {
            if (favoriteList.contains(arrayList.get(position).getN())) {

                favoriteList.remove(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();

            } else {

                favoriteList.add(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();

            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        /**
         * Loads the image at <url>/countries/<country>/<key>/a (1).jpg with a shimmer placeholder,
         * then labels the card as not started, running or ended.
         */
        @Override
        public void onBindViewHolder(@NonNull BrochureViewHolder holder, int position) {

            // A new shimmer is built on each bind, using two light greys at full alpha.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder().setBaseColor(Color.parseColor("#F3F3F3")).setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50)
                    .build();

            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);

            Glide.with(context)
                    .load(url + "/countries/" + country + "/" + keyList.get(position) + "/a (1).jpg")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmerDrawable)
                    .into(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());

            try {

                // End is taken as the next midnight and start as midnight of the start day,
                // matching the expiry check in setCatalog.
                Date endDate = simpleDateFormat.parse(arrayList.get(position).getE() + " 24:00:00");
                Date startDate = simpleDateFormat.parse(arrayList.get(position).getS() + " 00:00:00");

                // Not yet started: counts down to the start in colorSoon.
                if (startDate != null && endDate != null && startDate.getTime() > System.currentTimeMillis()) {

                    printDifference(startDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s11));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorSoon));

                } else {

                    // Started and not ended: counts down to the end in colorActive; otherwise the
                    // fixed ended label in colorPassive. A null start also falls through to these
                    // checks.
                    if (endDate != null && endDate.getTime() > System.currentTimeMillis()) {

                        printDifference(endDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s10));
                        holder.dateTxt.setTextColor(getResources().getColor(R.color.colorActive));
                    } else {

                        holder.dateTxt.setText(getResources().getString(R.string.app_s9));
                        holder.dateTxt.setTextColor(getResources().getColor(R.color.colorPassive));
                    }
                }

            } catch (ParseException e) {
                // Clearing the label on a parse failure keeps a recycled row from showing stale
                // text.
                holder.dateTxt.setText("");
                e.printStackTrace();
            }

            holder.cardView.setOnClickListener(new CategoryItemClickListener(this, position, 0));

            // The icon reflects favoriteList at bind time, which is why onFavoriteClick rebinds
            // all rows.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }

            holder.favoriteImageView.setOnClickListener(new CategoryItemClickListener(this, position, 1));
        }

        @NonNull
        @Override
        public BrochureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches item views itself.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            return new BrochureViewHolder(view);
        }

        public class BrochureViewHolder extends RecyclerView.ViewHolder {

            private final ImageView favoriteImageView;
            private final ImageView imageView;
            private final CardView cardView;
            private final TextView nameTxt;
            private final TextView dateTxt;

            public BrochureViewHolder(View itemView) {
                super(itemView);
                favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cardView);
                nameTxt = itemView.findViewById(R.id.nameTxt);
                dateTxt = itemView.findViewById(R.id.dateTxt);
            }
        }
    }
}
