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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.currentproducts.refresh.PullRefreshLayout;

import i.h_2 ;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kb.g_2;
import kb.s_2;

import v6.f_2;

import xa.n_2;

/**
 * The suppressed lint checks cover the concatenated UI strings and the full-list
 * notifyDataSetChanged calls in the adapter.
 */
@SuppressLint("SetTextI18n,NotifyDataSetChanged")

public class Grocers extends h_2 {

    private final Context context = this;
    private x5.f_2 imgOptions;
    private String url;
    private String country;
    private SharedPreferences preferences;
    private TextView textView;
    private RecyclerView recyclerView;
    private xa.d_2 databaseReference;
    private boolean refresh = false;
    private SimpleDateFormat simpleDateFormat;
    private final ArrayList<String> favoriteList = new ArrayList<>();
    private final ArrayList<GrocerItem> arrayList = new ArrayList<>();
    private final ArrayList<String> keyList = new ArrayList<>();
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    private f_2 adView;

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Adaptive banner width in dp is the screen width in pixels divided by density. For example,
     * 1080 px at density 2.625 gives 411.
     */
    private v6.d_2 getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return v6.d_2.a(context, adWidth);
    }

    /**
     * Called once when v6.i_2.a finishes. The ad view is added to its container before the first
     * banner is requested.
     */
    private void onAdLoaded(y6.b_2 status) {
        FrameLayout adContainerView = findViewById(R.id_2.ad_view_container);
        adView = new f_2(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    private void onRefresh(String title) {
        progressBar.setVisibility(View.VISIBLE);
        // The layout's own spinner is stopped at once. The progress bar shows until the new data
        // arrives.
        refreshLayout.setRefreshing(false);
        refresh = true;
        setCatalog(title);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadBanner() {
        v6.c_2 adRequest = new v6.c_2(new v6.c_2.a_2());
        v6.d_2 adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.b(adRequest);
    }

    private void setCatalog(String brochureTitle) {

        progressBar.setVisibility(View.VISIBLE);

        // Both query calls get the same bound, built from the title, or g_2.q when there is no
        // title.
        com.google.firebase.database.a_2 databaseReference = this.databaseReference.c("n");
        databaseReference.e();
        com.google.firebase.database.a_2 query = databaseReference.d(brochureTitle != null ? new s_2(brochureTitle, g_2.q) : g_2.q, null);
        query.b(brochureTitle != null ? new s_2(brochureTitle, g_2.q) : g_2.q, null).a(new n_2() {
            @Override
            public void onDataChange(xa.a_2 dataSnapshot) {

                // The lists are emptied on every data change so items aren't appended twice.
                // arrayList[i] must always stay paired with keyList[i].
                arrayList.clear();
                keyList.clear();

                for (xa.a_2 child : dataSnapshot.a()) {
                    arrayList.add(gb.a_2.b(child.a.m.getValue(), GrocerItem.class));

                    keyList.add(child.b());
                }
                if (arrayList.size() == 0)
                    textView.setVisibility(View.VISIBLE);
                else
                    textView.setVisibility(View.INVISIBLE);

                // Both lists are reversed together so that each item keeps its key's index.
                Collections.reverse(arrayList);
                Collections.reverse(keyList);

                ArrayList<GrocerItem> removeObject = new ArrayList<>();
                ArrayList<String> removeObject1 = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        // The pattern uses "hh" and parsing is lenient, so " 24:00:00" rolls over
                        // to midnight of the following day. The item therefore stays current
                        // through all of its last day.
                        Date date = simpleDateFormat.parse(arrayList.get(i).getE() + " 24:00:00");

                        if (date != null && date.getTime() < System.currentTimeMillis()) {
                            removeObject.add(arrayList.get(i));
                            removeObject1.add(keyList.get(i));
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Expired items move to the end and keep their relative order. keyList gets the
                // same move, which keeps indices paired only while child keys are distinct.
                arrayList.removeAll(removeObject);
                arrayList.addAll(removeObject);

                keyList.removeAll(removeObject1);
                keyList.addAll(removeObject1);

                // A new adapter is built for each load. It holds arrayList itself, and its bind
                // code reads the outer keyList by the same position.
                recyclerView.setAdapter(new GrocerAdapter(context, arrayList));

                progressBar.setVisibility(View.GONE);

                // Once refresh is set it stays true, so every later data change also shows this
                // message.
                if (refresh) {
                    Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(xa.b_2 databaseError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grocers);

        refreshLayout = findViewById(R.id_2.refreshLayout);

        ImageView backIcon = findViewById(R.id_2.backIcon);
        TextView titleTxt = findViewById(R.id_2.titleTxt);

        recyclerView = findViewById(R.id_2.recyclerView);

        progressBar = findViewById(R.id_2.progressBar);
        textView = findViewById(R.id_2.textView);
        // "hh" is a 1–12 hour field. Start times use "00" and end times use "24", and both roll
        // over under lenient parsing.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new x5.f_2()
                .d(h5.k_2.a);

        preferences = t2.a_2.a(context);

        // Ads are on unless "showAd" was stored as false.
        if (preferences.getBoolean("showAd", true))
            v6.i_2.a(context, this::onAdLoaded);

        // country and url are read once and then used in every image path and database path on
        // this screen.
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        databaseReference = xa.g_2.a().b("Brochures/" + country);

        // Favorites are stored as a set, so their order isn't kept. They are matched by item name.
        Set<String> stringSet = preferences.getStringSet("favoriteList", null);
        if (stringSet != null)
            favoriteList.addAll(stringSet);

        String title = getIntent().getStringExtra("name");
        titleTxt.setText(title);


        recyclerView.setHasFixedSize(true);

        setCatalog(title);

        refreshLayout.setOnRefreshListener(() -> onRefresh(title));
        backIcon.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onDestroy() {
        // The ad view only exists if an ad was initialised. Each lifecycle call is forwarded only
        // then.
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.c();
        }
        super.onPause();

        // Favorites are saved on every pause, after any toggles in the list. A copy is taken into
        // a new HashSet.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.d();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUI();
        }
    }

    public class GrocerAdapter extends RecyclerView.e_2<GrocerAdapter.BrochureViewHolder> {

        private final ArrayList<GrocerItem> arrayList;
        private final Context context;

        public GrocerAdapter(Context context, ArrayList<GrocerItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        public class BrochureViewHolder extends RecyclerView.a0_2 {

            private final ImageView imageView;
            private final ImageView favoriteImageView;
            private final TextView nameTxt;
            private final TextView dateTxt;
            private final CardView cardView;

            public BrochureViewHolder(View itemView) {
                super(itemView);

                favoriteImageView = itemView.findViewById(R.id_2.favoriteImageView);
                imageView = itemView.findViewById(R.id_2.imageView);
                cardView = itemView.findViewById(R.id_2.cardView);
                nameTxt = itemView.findViewById(R.id_2.nameTxt);
                dateTxt = itemView.findViewById(R.id_2.dateTxt);
            }
        }

        @Override
        public void onBindViewHolder(BrochureViewHolder holder, int position) {

            xd.a_2 shimmer = new xd.a_2.b_2()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropOff(50)
                    .build();

            xd.c_2 shimmerDrawable = new xd.c_2();
            shimmerDrawable.setShimmer(shimmer);

            // The image path combines the stored url, the country and the child key at this
            // position.
            c5
                    .b_2.d(context)
                    .b(url + "/countries/" + country + "/" + keyList.get(position) + "/a (1).jpg")
                    .A(q5.c_2.b())
                    .a(imgOptions)
                    .h(shimmerDrawable)
                    .w(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());

            try {

                // An item is upcoming when its start lies in the future, active while its end lies
                // in the future, and expired otherwise.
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
                e.printStackTrace();
            }

            // The position is captured at bind time. Every toggle calls notifyDataSetChanged, so
            // rows are rebound before it can go stale.
            holder.cardView.setOnClickListener(view -> openBrochure(position, view));

            // Favorite state is keyed by the item's name, so items with the same name share it.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }

            holder.favoriteImageView.setOnClickListener(view -> toggleFavorite(position, view));
        }

        private void openBrochure(int position, View view) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", arrayList.get(position).getT());
            intent.putExtra("name", arrayList.get(position).getN());
            intent.putExtra("key", keyList.get(position));
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void toggleFavorite(int position, View view) {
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
            // A null list is treated as empty.
            return arrayList == null ? 0 : arrayList.size();
        }
    }

    /**
     * The fields are public and there is only the implicit no-arg constructor. s and e hold days
     * in "dd MM yyyy" form and are parsed with the pattern above.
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
     * Shows only the largest non-zero unit. For example, 90,061,000 ms is 1 day, 1 h, 1 min and 1
     * s, and displays as the day count alone.
     */
    public void printDifference(Date startDate, long endDateTime, TextView textView, String type) {

        long differenceMilliSeconds = startDate.getTime() - endDateTime;
        long differenceSeconds = differenceMilliSeconds / 1000 % 60;
        long differenceMinutes = differenceMilliSeconds / (60 * 1000) % 60;
        long differenceHours = differenceMilliSeconds / (60 * 60 * 1000) % 24;
        // 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
        long differenceDays = differenceMilliSeconds / (24 * 60 * 60 * 1000);

        // Under one second no branch runs, so the text is left unchanged.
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
