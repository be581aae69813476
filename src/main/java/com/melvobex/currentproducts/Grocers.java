/*
 * Shows the brochures of one grocer, whose name arrives as the "name" intent extra, in a list read
 * live from the Firebase path Brochures/<country>. The country and the image base url both come
 * from shared preferences. setCatalog attaches a value listener whose callback fills the parallel
 * item and key lists, orders them and installs a fresh GrocerAdapter; pull to refresh runs
 * setCatalog again, and onDestroy detaches the last listener. The adapter reads the activity's
 * keyList, favoriteList, url and date format directly, so items and keys must stay index-aligned.
 * Favorites are kept by name in memory and written back to preferences in onPause.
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
import app.category.ClickDispatcher;
import app.category.GrocersItemClickListener;

/**
 * Silences lint for the concatenated setText strings and for the whole-list notifyDataSetChanged
 * call in the adapter.
 */
@SuppressLint("SetTextI18n,NotifyDataSetChanged")

public class Grocers extends AppCompatActivity {

    /**
     * The activity itself, held so the inner listeners and the adapter can use it as a Context and
     * cast it to Activity for transitions.
     */
    private final Context context = this;
    /**
     * Shared by every image load; DiskCacheStrategy.ALL keeps both the source and the resized
     * image on disk.
     */
    private RequestOptions imgOptions;
    /**
     * Base of every image URL built in onBindViewHolder; read from preferences and null if none
     * was stored.
     */
    private String url;
    /**
     * Country code used both in the database path and in the image URLs.
     */
    private String country;
    private SharedPreferences preferences;
    /**
     * Empty-state label, shown when the query returns no children.
     */
    private TextView textView;
    private RecyclerView recyclerView;
    private DatabaseReference databaseReference;
    /**
     * The query and listener currently attached, kept as a pair so the next setCatalog or
     * onDestroy can detach exactly this listener from this query.
     */
    private Query catalogQuery;
    private ValueEventListener catalogListener;
    /**
     * Set by onRefresh and cleared after the next data callback, so a confirmation toast follows a
     * pull but not the ordinary live updates.
     */
    private boolean refresh = false;
    /**
     * Pattern dd MM yyyy hh:mm:ss with the default locale; the stored date strings get a time
     * appended before they are parsed.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Favorite brochure names; a name is added only when it is absent, so each appears at most
     * once.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * The same list object is handed to every adapter, so reordering it here is what the adapter
     * shows.
     */
    private final ArrayList<GrocerItem> arrayList = new ArrayList<>();
    /**
     * keyList.get(i) is the database key of arrayList.get(i); the adapter and openBrochure rely on
     * this pairing.
     */
    private final ArrayList<String> keyList = new ArrayList<>();
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    /**
     * Stays null when ads are turned off, which the null checks in the lifecycle methods handle.
     */
    private AdView adView;

    /**
     * Hides the navigation bar in sticky immersive mode; it is applied again on each focus gain
     * because the system can show the bars again.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 3.0
     * gives 360 dp. The cast truncates, so 1081 px at 3.0 still gives 360.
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
     * Called once when MobileAds.initialize finishes. The ad view is added to its container
     * before the first banner is requested.
     */
    public void onAdsInitialized(InitializationStatus status) {
        // The view is created in code and attached to the container from the grocers layout, so
        // loadBanner can set its size before the first request.
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * The pull spinner stops at once, and the progress bar stands in until the data callback hides
     * it.
     */
    private void onRefresh(String title) {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refresh = true;
        setCatalog(title);
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size has to be set before loadAd is called.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Attaches a live listener for the children whose n equals the title. The callback runs with
     * the current data and runs again whenever the matching data changes, rebuilding both lists
     * each time.
     */
    private void setCatalog(String brochureTitle) {

        progressBar.setVisibility(View.VISIBLE);

        // Both query calls get the same bound: the title, or null when there is no title.
        Query byName = databaseReference.orderByChild("n");
        // Using startAt and endAt with the same value narrows the children ordered by n to those
        // whose n is exactly that value.
        Query query = byName.startAt(brochureTitle);
        // Only the latest load listens; the one before it is removed.
        if (catalogListener != null)
            catalogQuery.removeEventListener(catalogListener);
        catalogQuery = query.endAt(brochureTitle);
        catalogListener = catalogQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Cleared on every callback so the lists reflect only the latest snapshot.
                arrayList.clear();
                keyList.clear();

                // Children arrive in n order, and since all matches share the same n, they are
                // ordered by key.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    arrayList.add(child.getValue(GrocerItem.class));

                    keyList.add(child.getKey());
                }
                // The empty-state check runs before expired items are moved, so a list holding
                // only expired items still hides the label.
                if (arrayList.size() == 0)
                    textView.setVisibility(View.VISIBLE);
                else
                    textView.setVisibility(View.INVISIBLE);

                // Both lists are reversed together so each key stays beside its item; the first
                // child becomes the last.
                Collections.reverse(arrayList);
                Collections.reverse(keyList);

                ArrayList<GrocerItem> removeObject = new ArrayList<>();
                ArrayList<String> removeKeys = new ArrayList<>();

                // An item counts as expired when its e value plus the time 24:00:00 parses to an
                // instant before now. A value that fails to parse is logged, and the item stays
                // where it is.
                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        Date date = simpleDateFormat.parse(arrayList.get(i).getE() + " 24:00:00");

                        if (date != null && date.getTime() < System.currentTimeMillis()) {
                            removeObject.add(arrayList.get(i));
                            removeKeys.add(keyList.get(i));
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Expired items move to the end and keep their relative order: the reversed list
                // [A, B, C] with B expired becomes [A, C, B]. removeAll matches items by identity
                // because GrocerItem has no equals. Keys move the same way, so the two lists stay
                // aligned.
                arrayList.removeAll(removeObject);
                arrayList.addAll(removeObject);

                keyList.removeAll(removeKeys);
                keyList.addAll(removeKeys);

                // Each callback installs a new adapter over the same arrayList rather than
                // notifying the old one.
                recyclerView.setAdapter(new GrocerAdapter(context, arrayList));

                progressBar.setVisibility(View.GONE);

                // Shown once for each pull to refresh.
                if (refresh) {
                    Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
                }
                refresh = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read, such as a denied permission, the load ends with a message, and
                // the lists keep their previous contents.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.app_s36), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fade pair replaces the default exit animation and is applied right after
        // super.onBackPressed.
        super.onBackPressed();
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grocers);

        refreshLayout = findViewById(R.id.refreshLayout);

        ImageView backIcon = findViewById(R.id.backIcon);
        TextView titleTxt = findViewById(R.id.titleTxt);

        recyclerView = findViewById(R.id.recyclerView);

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Ads start only when the preference showAd is unset or true; otherwise MobileAds is not
        // initialized here and adView stays null.
        if (preferences.getBoolean("showAd", true))
            MobileAds.initialize(context, new ActionDispatcher(this));

        // If country is missing, string concatenation turns the path into Brochures/null.
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        databaseReference = FirebaseDatabase.getInstance().getReference("Brochures/" + country);

        // Favorites persist as a string set, so their order is not kept across launches.
        Set<String> stringSet = preferences.getStringSet("favoriteList", null);
        if (stringSet != null)
            favoriteList.addAll(stringSet);

        String title = getIntent().getStringExtra("name");
        titleTxt.setText(title);


        // Lets RecyclerView skip relaying itself out when item contents change, because the item
        // size does not depend on them.
        recyclerView.setHasFixedSize(true);

        setCatalog(title);

        // The lambda captures the title, so each refresh queries the same grocer again.
        refreshLayout.setOnRefreshListener(() -> onRefresh(title));
        backIcon.setOnClickListener(new ClickDispatcher(this));
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // catalogQuery and catalogListener were set by the setCatalog call in onCreate, so they
        // are non-null here and the last attached listener is the one removed.
        catalogQuery.removeEventListener(catalogListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        // Every pause writes the favorites back, which is where toggles made on this screen get
        // saved; apply writes to disk asynchronously.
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
     * Binds one card per GrocerItem. Besides its own list it reads the activity's keyList,
     * favoriteList, url, country and date format, which is why it is an inner, non-static class.
     */
    public class GrocerAdapter extends RecyclerView.Adapter<GrocerAdapter.BrochureViewHolder> {

        private final ArrayList<GrocerItem> arrayList;
        private final Context context;

        public GrocerAdapter(Context context, ArrayList<GrocerItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        public class BrochureViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;
            private final ImageView favoriteImageView;
            private final TextView nameTxt;
            private final TextView dateTxt;
            private final CardView cardView;

            public BrochureViewHolder(View itemView) {
                super(itemView);

                favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cardView);
                nameTxt = itemView.findViewById(R.id.nameTxt);
                dateTxt = itemView.findViewById(R.id.dateTxt);
            }
        }

        @Override
        public void onBindViewHolder(BrochureViewHolder holder, int position) {

            // A new shimmer placeholder is built on every bind and shown until Glide delivers the
            // image.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50)
                    .build();

            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);

            // The image path joins the stored base url, the country and the item's database key,
            // taken from keyList at the same position because that list is aligned with arrayList.
            Glide.with(context)
                    .load(url + "/countries/" + country + "/" + keyList.get(position) + "/a (1).jpg")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmerDrawable)
                    .into(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());

            // The end date gets 24:00:00 and the start date 00:00:00. If the start is still ahead,
            // the text counts down to the start in the soon color. Otherwise, if the end is still
            // ahead, it counts down to the end in the active color, and failing both it shows the
            // passive text. If either date fails to parse, the text is cleared and the color is
            // left as it was.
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

            // The position is captured at bind time; the listener gets mode 0 for the card and
            // mode 1 for the favorite icon.
            holder.cardView.setOnClickListener(new GrocersItemClickListener(this, position, 0));

            // Favorite state is keyed by the item's n, so items that share a name also share the
            // state.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }

            holder.favoriteImageView.setOnClickListener(new GrocersItemClickListener(this, position, 1));
        }

        /**
         * Passes t, n and the database key at this position to the Brochure activity, then applies
         * the fade transition.
         */
        public void openBrochure(int position, View view) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", arrayList.get(position).getT());
            intent.putExtra("name", arrayList.get(position).getN());
            intent.putExtra("key", keyList.get(position));
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Toggles by name and shows the name with the removed or the added message.
         * notifyDataSetChanged rebinds every card, so every card with the same name updates its
         * icon. Nothing is saved until onPause.
         */
        public void toggleFavorite(int position, View view) {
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
        public GrocerAdapter.BrochureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            return new BrochureViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // An empty or null list yields zero rows.
            return arrayList == null ? 0 : arrayList.size();
        }
    }

    /**
     * Firebase fills it from each child through the implicit no-argument constructor and the
     * public fields. s and e must start in dd MM yyyy form for the date parsing to succeed. n is
     * matched against the title and shown as the name, and t is passed on as total.
     */
    public static class GrocerItem {

        public String s;
        public String e;
        public String n;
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
     * Takes the target instant first and now second. The difference is split into whole days plus
     * leftover hours, minutes and seconds, and only the largest non-zero unit is shown with the
     * type word. For 90,061,000 ms that is 1 day, 1 hour, 1 minute and 1 second, and only the day
     * count is printed. A difference that is negative or under one second matches no branch and
     * leaves the text untouched.
     */
    public void printDifference(Date startDate, long endDateTime, TextView textView, String type) {

        long differenceMilliSeconds = startDate.getTime() - endDateTime;
        long differenceSeconds = differenceMilliSeconds / 1000 % 60;
        long differenceMinutes = differenceMilliSeconds / (60 * 1000) % 60;
        long differenceHours = differenceMilliSeconds / (60 * 60 * 1000) % 24;
        long differenceDays = differenceMilliSeconds / (24 * 60 * 60 * 1000);

        if (differenceDays > 0) {
            textView.setText(differenceDays + " " + getString(R.string.app_s12) + " " + type);
        } else if (differenceHours > 0) {
            textView.setText(differenceHours + " " + getString(R.string.app_s13) + " " + type);
        } else if (differenceMinutes > 0) {
            textView.setText(differenceMinutes + " " + getString(R.string.app_s14) + " " + type);
        } else if (differenceSeconds > 0) {
            textView.setText(differenceSeconds + " " + getString(R.string.app_s15) + " " + type);
        }
    }
}
