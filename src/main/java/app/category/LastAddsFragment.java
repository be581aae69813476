/*
 * Shows a two-column grid of catalog entries for the country stored in shared preferences, read
 * live from the Firebase Realtime Database under Brochures/<country>, with a full-width header
 * image in the first slot. setCatalog's listener fills the parallel lists arrayList and keyList,
 * moves expired entries to the end, caches both lists as JSON in preferences for an offline start,
 * and binds a new ProductAdapter. filter builds a second pair of parallel lists from the search
 * box. Each pair must stay index-aligned, and every adapter maps grid position p to list index p -
 * 1 because position 0 is the header. Favorites are held as entry names, loaded in onStart and
 * written back in onPause.
 */
package app.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvobex.currentproducts.Brochure;
import com.melvobex.currentproducts.R;
import com.melvobex.currentproducts.refresh.PullRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class LastAddsFragment extends Fragment {

    /**
     * View types for the adapter. TYPE_HEADER is also the header's grid position, because
     * isPositionHeader compares the position with it.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;

    /**
     * Filtered counterparts of keyList and arrayList, rebuilt by filter. They keep the same index
     * alignment as the full lists.
     */
    private final ArrayList<String> filteredKeyList = new ArrayList<>();
    private final ArrayList<ProductItem> filteredList = new ArrayList<>();
    /**
     * Favorite entries identified by their name value (getN), not by their database key.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * Full catalog in display order; keyList holds the database key for the entry at the same
     * index.
     */
    private final ArrayList<ProductItem> arrayList = new ArrayList<>();
    private final ArrayList<String> keyList = new ArrayList<>();
    private PullRefreshLayout refreshLayout;
    /**
     * Set by a pull-to-refresh so that the next catalog update shows a toast once and then resets
     * the flag.
     */
    private boolean refresh = false;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textView;
    private EditText editText;
    private ImageView backUpIcon;
    private GridLayoutManager gridLayoutManager;
    private Context context;
    private RequestOptions imgOptions;
    private DatabaseReference databaseReference;
    private ValueEventListener catalogListener;
    /**
     * Saved GridLayoutManager state, used to restore the scroll position after a new adapter is
     * set.
     */
    private Parcelable parcelable;
    private SimpleDateFormat simpleDateFormat;
    private String country;
    /**
     * Header click link, cached after the first lookup. Java null means not fetched yet, and the
     * string "null" means the database has no link, which stops repeated lookups.
     */
    private String aUrl;
    /**
     * Base address for header and item images. It starts from preferences and is replaced when the
     * Url/<country> node changes.
     */
    private String url;
    /**
     * Current search text. Null means no search is active, so reloads bind the full list; an empty
     * string still goes through filter.
     */
    private String searchText;
    private FloatingActionButton fab;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private FirebaseDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_last_adds, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        backUpIcon = view.findViewById(R.id.backUpIcon);
        editText = view.findViewById(R.id.editText);
        textView = view.findViewById(R.id.textView);
        fab = view.findViewById(R.id.fab);
        context = getContext();

        editText.setHint(getString(R.string.app_s37) + "...");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored before filtering so that later reloads in onStart, setCatalog and
                // setRefreshFavorite apply the same query.
                searchText = editable.toString();
                filter(searchText);
                if (editable.toString().length() > 0) {
                    backUpIcon.setImageResource(R.drawable.back_up);
                    backUpIcon.setEnabled(true);
                } else {
                    backUpIcon.setImageResource(R.drawable.back_up_transparent);
                    backUpIcon.setEnabled(false);
                }
            }
        });
        backUpIcon.setOnClickListener(new PageClickListener(this, 0));
        editText.setOnEditorActionListener(new EditorActionDispatcher(this));

        // Used for both start and end dates. The item code appends a time part to the stored day
        // string before parsing it.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());

        // Item images cache their source data on disk. The header request below uses
        // DiskCacheStrategy.NONE instead, so it is fetched again on each bind.
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        db = FirebaseDatabase.getInstance();
        editor = preferences.edit();

        // If no country was ever stored, string concatenation turns null into the literal segment
        // "null" in both database paths.
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);
        databaseReference = db.getReference("Brochures/" + country);

        // Keeps url and the stored preference in step with the database. It writes only when a
        // non-null value differs, so repeated callbacks with the same value cost nothing.
        db.getReference("Url/" + country).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String dbUrl = (String) snapshot.getValue();
                if (dbUrl != null && !dbUrl.equals(url)) {
                    url = dbUrl;
                    editor.putString("url", dbUrl);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // Attaches the live listener first. When offline, the list cached by the last successful
        // load is shown straight away, and the progress bar is hidden because no callback may
        // arrive soon.
        setCatalog();
        if (!isOnline()) {
            // If nothing was ever cached, Gson returns null for the missing string, and the
            // adapter reports zero items for a null list.
            recyclerView.setAdapter(new ProductAdapter(context, getArrayAdapterList("lastArrayList"), getArrayList("lastKeyList")));
            progressBar.setVisibility(View.GONE);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        gridLayoutManager = new GridLayoutManager(context, 2);
        /* span number in row | product: image, name, date | header: header image*/
        /* Grid recyclerView header*/
        ProductAdapter myAdapter = new ProductAdapter(context, arrayList, keyList);
        // The header spans both columns and each item spans one. The lookup asks myAdapter, which
        // depends only on the position, so it answers correctly for whichever adapter is currently
        // set.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return myAdapter.getItemViewType(position) == TYPE_HEADER ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears only when the first visible row is past position 1 and the
                // user scrolls up by more than 33 pixels in one step. For example, dy = -40 at
                // position 5 shows it, while dy = 40 or reaching position 1 hides it.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 1 && dy < -33)
                    fab.setVisibility(View.VISIBLE);
                else if (gridLayoutManager.findFirstVisibleItemPosition() <= 1 | dy > 33)
                    fab.setVisibility(View.INVISIBLE);
            }
        });
        fab.setOnClickListener(new PageClickListener(this, 1));
        // Pull-to-refresh reloads by re-attaching the catalog listener.
        refreshLayout.setOnRefreshListener(this::handleRefresh);
        return view;
    }

    /**
     * Rebuilds the filtered pair from the full lists and binds a new adapter, which resets the
     * scroll position. Items whose name is null never match, even for an empty query.
     */
    private void filter(String text) {
        /* new list for filtered items */
        filteredKeyList.clear();
        filteredList.clear();

        // Case-insensitive substring match. An empty query keeps every named item, but it still
        // builds a separate filtered copy.
        for (int i = 0; i < arrayList.size(); i++)
            if (arrayList.get(i).getN() != null && arrayList.get(i).getN().toLowerCase().contains(text.toLowerCase())) {
                filteredKeyList.add(keyList.get(i));
                filteredList.add(arrayList.get(i));
            }
        recyclerView.setAdapter(new ProductAdapter(context, filteredList, filteredKeyList));
    }

    /**
     * Shows only the largest non-zero unit of startDate - current. For example, 90,061,000 ms is 1 day
     * 1 h 1 min 1 s and shows as "1" plus the day label.
     */
    public void printDifference(Date startDate, long current, TextView dateTxt, String daysLeft) {
        // If startDate is at or before current, the difference is zero or negative, so every unit
        // is at most zero and the text is left as it was.
        long different = startDate.getTime() - current;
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
        if (elapsedDays > 0)
            dateTxt.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + daysLeft);
        else if (elapsedHours > 0)
            dateTxt.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + daysLeft);
        else if (elapsedMinutes > 0)
            dateTxt.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + daysLeft);
        else if (elapsedSeconds > 0)
            dateTxt.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + daysLeft);
    }

    /**
     * The list is stored as one JSON string under arrayName, and apply writes it asynchronously.
     * Saving again under the same name overwrites the earlier copy.
     */
    public void saveArrayAdapterList(ArrayList<ProductItem> arrayList, String arrayName) {
        Gson gs = new Gson();
        String json = gs.toJson(arrayList);
        editor.putString(arrayName, json);
        editor.apply();
    }

    public void saveArrayList(ArrayList<String> list, String arrayName) {
        Gson gs = new Gson();
        String json = gs.toJson(list);
        editor.putString(arrayName, json);
        editor.apply();
    }

    public ArrayList<ProductItem> getArrayAdapterList(String arrayName) {
        Gson gs = new Gson();
        String listString = preferences.getString(arrayName, null);
        // The TypeToken keeps the element type so that Gson rebuilds ProductItem objects rather
        // than generic maps. A missing key yields null, not an empty list.
        return gs.fromJson(listString, new TypeToken<ArrayList<ProductItem>>() {
        }.getType());
    }

    public ArrayList<String> getArrayList(String arrayName) {
        Gson gs = new Gson();
        String listString = preferences.getString(arrayName, null);
        return gs.fromJson(listString, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Reports only whether an active network exists and is connected, not whether the database can
     * be reached.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onPause() {
        super.onPause();

        // A set keeps no order, and duplicate names collapse into one entry.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the scroll position into the field as well, so that onStart can reuse it when
        // the fragment returns without being recreated.
        parcelable = gridLayoutManager.onSaveInstanceState();
        outState.putParcelable("Page_Last_Adds", parcelable);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On recreation the bundle holds the position saved in onSaveInstanceState. It is applied
        // in onStart once data is present.
        if (savedInstanceState != null)
            parcelable = savedInstanceState.getParcelable("Page_Last_Adds");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Favorites are reloaded from preferences on every start, replacing the in-memory list so
        // that changes written elsewhere are picked up.
        Set<String> favoriteSet = preferences.getStringSet("favoriteList", null);
        favoriteList.clear();
        if (favoriteSet != null)
            favoriteList.addAll(favoriteSet);

        // An active search wins over restoring the full list, and its scroll position is not
        // restored. Without loaded data, the adapter comes from the offline path or the next
        // catalog callback.
        if (searchText != null)
            filter(searchText);
        else if (arrayList.size() != 0) {
            recyclerView.setAdapter(new ProductAdapter(context, arrayList, keyList));
            if (parcelable != null)
                gridLayoutManager.onRestoreInstanceState(parcelable);
        }
    }

    /**
     * Assigns the click handler only after a header link is known, so a header without a link does
     * not react to clicks.
     */
    private void headerClick(final View headerImageView, final String link) {
        headerImageView.setOnClickListener(new TextClickListener(this, link));
    }

    private void setCatalog() {
        progressBar.setVisibility(View.VISIBLE);
        // Only the latest load listens; the one before it is removed.
        if (catalogListener != null)
            databaseReference.removeEventListener(catalogListener);
        // A value listener fires once with the current data and again on every change under
        // Brochures/<country>, so the whole rebuild below runs on each update.
        catalogListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are rebuilt from scratch. Any filtered adapter still points at the
                // old filtered lists until filter runs again.
                arrayList.clear();
                keyList.clear();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // The key is added only after the value maps, so a child that throws adds to
                    // neither list and indices stay aligned.
                    try {
                        arrayList.add(postSnapshot.getValue(ProductItem.class));
                        keyList.add(postSnapshot.getKey());
                    } catch (Exception e) {
                        // entries that cannot be mapped are skipped
                    }
                }

                if (arrayList.size() == 0) {
                    textView.setText(getString(R.string.app_s35) + "\n" + getString(R.string.app_s36));
                    textView.setVisibility(View.VISIBLE);
                } else
                    textView.setVisibility(View.INVISIBLE);

                // The children are reversed together, so the child read last appears first and
                // keys still line up with entries.
                Collections.reverse(arrayList);
                Collections.reverse(keyList);

                ArrayList<String> grocerTabData = new ArrayList<>();

                ArrayList<ProductItem> expiredArrayList = new ArrayList<>();
                ArrayList<String> expiredKeyList = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        // The stored day string gets a time of 24:00:00 appended. Under lenient
                        // parsing this rolls over to midnight that ends the day, so an entry
                        // counts as expired only once its end day is over.
                        Date endDate = simpleDateFormat.parse(arrayList.get(i).getE() + " 24:00:00");
                        if (endDate != null) {
                            if (endDate.getTime() < System.currentTimeMillis()) {
                                expiredArrayList.add(arrayList.get(i));
                                expiredKeyList.add(keyList.get(i));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Names are collected here for the activity. Unmapped entries were already
                    // skipped, and a null name is left out.
                    if (arrayList.get(i).getN() != null)
                        grocerTabData.add(arrayList.get(i).getN());
                }
                // Moves expired entries to the end while keeping their relative order. For
                // example, if entries A, B and C are in order and only B has expired, the list
                // becomes A, C, B. keyList is moved the same way so pairs stay aligned.
                arrayList.removeAll(expiredArrayList);
                arrayList.addAll(expiredArrayList);
                keyList.removeAll(expiredKeyList);
                keyList.addAll(expiredKeyList);

                // Reapplies any active search to the new data. Otherwise the full list is bound,
                // which starts again at the top.
                if (searchText != null)
                    filter(searchText);

                else
                    recyclerView.setAdapter(new ProductAdapter(context, arrayList, keyList));
                progressBar.setVisibility(View.GONE);

                // Caches the reordered lists so that the next offline start shows this same order.
                saveArrayAdapterList(arrayList, "lastArrayList");
                saveArrayList(keyList, "lastKeyList");

                // The toast appears only for updates caused by a pull-to-refresh. Updates pushed
                // by the database leave refresh false.
                if (refresh)
                    Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
                refresh = false;

                // The hosting activity must implement PageNavigationListener, or this cast throws.
                // A detached fragment gets null and skips the call.
                PageNavigationListener activity = (PageNavigationListener) getActivity();
                if (activity != null)
                    activity.grocersList(grocerTabData);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves the current lists and adapter as they were and only
                // reports the failure.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.app_s36), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the catalog listener with the view, so later database changes do not touch
        // views that are gone.
        databaseReference.removeEventListener(catalogListener);
    }

    /**
     * Inner class, so it reads the fragment's url, country, favoriteList and editText directly.
     * Its own arrayList and keyList hide the fragment's fields and may be either the full pair or
     * the filtered pair.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        private final ArrayList<ProductItem> arrayList;
        private final ArrayList<String> keyList;
        private final Context context;

        public ProductAdapter(Context context, ArrayList<ProductItem> arrayList, ArrayList<String> keyList) {
            this.arrayList = arrayList;
            this.keyList = keyList;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == TYPE_HEADER;
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the header. An empty list still shows the header, and only a null
            // list shows nothing.
            return arrayList == null ? 0 : arrayList.size() + 1;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            /**
             * One holder type serves both layouts. The views missing from the inflated layout are
             * null, so each bind branch touches only the views its layout has.
             */
            private final ImageView favoriteImageView, headerImageView, imageView;
            private final CardView cardView;
            private final TextView nameTxt, dateTxt;

            public ProductViewHolder(View itemView) {
                super(itemView);
                favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                headerImageView = itemView.findViewById(R.id.headerImageView);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cardView);
                nameTxt = itemView.findViewById(R.id.nameTxt);
                dateTxt = itemView.findViewById(R.id.dateTxt);
            }
        }

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            if (viewType == TYPE_HEADER)
                view = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            else
                view = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);

            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ProductViewHolder holder, final int position) {

            // The header image loads only while the search box is empty, so during a search a
            // recycled header view keeps whatever it showed before.
            if (getItemViewType(position) == TYPE_HEADER) {
                if (editText.getText().toString().equals("")) {
                    Glide.with(context)
                            .load(url + "/headers/" + country + "/a.jpg")
                            .transition(DrawableTransitionOptions.withCrossFade())

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    // Looks up the click link only once per fragment instance.
                                    // Later successful loads reuse the cached value or skip it
                                    // when the cached value is the string "null".
                                    if (aUrl == null) {
                                        db.getReference("Headers/" + country + "/a")
                                                .addValueEventListener(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        // The value listener stays attached, so a later
                                                        // change to the link is stored and reattached to the
                                                        // holder captured in this closure.
                                                        aUrl = snapshot.getValue(String.class);
                                                        if (aUrl != null)
                                                            headerClick(holder.headerImageView, aUrl);
                                                        else
                                                            aUrl = "null";
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError error) {
                                                    }
                                                });
                                    } else if (!aUrl.equals("null"))
                                        headerClick(holder.headerImageView, aUrl);

                                    // Returning false lets Glide go on to place the loaded image
                                    // into the view.
                                    return false;
                                }
                            })

                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(holder.headerImageView);
                }
            } else {
                // Placeholder with a moving highlight, shown while each item image loads.
                Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                        .setBaseColor(Color.parseColor("#F3F3F3"))
                        .setBaseAlpha(1)
                        .setHighlightColor(Color.parseColor("#E7E7E7"))
                        .setHighlightAlpha(1)
                        .setDropoff(50)
                        .build();

                ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
                shimmerDrawable.setShimmer(shimmer);

                // The image path joins the base url, country and the entry's database key, so it
                // depends on keyList being aligned with arrayList.
                Glide.with(context)
                        .load(url + "/countries/" + country + "/" + keyList.get(position - 1) + "/a (1).jpg")
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(imgOptions)
                        .placeholder(shimmerDrawable)
                        .into(holder.imageView);

                holder.nameTxt.setText(arrayList.get(position - 1).getN());

                try {
                    // A value that fails to parse shows no date.
                    Date endDate = simpleDateFormat.parse(arrayList.get(position - 1).getE() + " 24:00:00");
                    Date startDate = simpleDateFormat.parse(arrayList.get(position - 1).getS() + " 00:00:00");
                    // Three cases by current time. If the start is still ahead, it counts down to
                    // the start in one color. If the start has passed but the end has not, it
                    // counts down to the end in a second color. Otherwise it shows the expired
                    // label in a third color.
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
                // The adapter and the bound position are passed along, so the click acts on this
                // adapter's own lists, which may be the filtered ones.
                holder.cardView.setOnClickListener(new ItemClickListener(this, position, 0));
                // Favorites are matched by name, so two entries with the same name share one
                // favorite state.
                if (favoriteList.contains(arrayList.get(position - 1).getN()))
                    holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
                else
                    holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
                holder.favoriteImageView.setOnClickListener(new ItemClickListener(this, position, 1));
            }
        }

        /**
         * The position is a grid position, so index position - 1 addresses the entry. The brochure
         * screen receives the entry's number value, name and database key as extras.
         */
        void handleItemClick(int position, View view) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", arrayList.get(position - 1).getT());
            intent.putExtra("name", arrayList.get(position - 1).getN());
            intent.putExtra("key", keyList.get(position - 1));
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Toggles the name in the shared favorites list and reports the new list to the activity.
         * Preferences are updated only later, in onPause.
         */
        void handleFavoriteClick(int position, View view) {
            if (favoriteList.contains(arrayList.get(position - 1).getN())) {
                favoriteList.remove(arrayList.get(position - 1).getN());
                Toast.makeText(context, arrayList.get(position - 1).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.add(arrayList.get(position - 1).getN());
                Toast.makeText(context, arrayList.get(position - 1).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
            }
            PageNavigationListener activity = (PageNavigationListener) getActivity();
            if (activity != null)
                activity.pageLastAdds_go_pageGrocers(favoriteList);
            // Rebinds every row so that each favorite icon reflects the change.
            notifyDataSetChanged();
        }
    }

    /**
     * A link that is not a valid URL is shown as a toast instead of being opened.
     */
    void handleHeaderClick(String link, View view) {
        try {
            if (!URLUtil.isValidUrl(link)) {
                Toast.makeText(context, link, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app available to open the link
        }
    }

    /**
     * Clearing the text runs afterTextChanged, which filters with an empty query and disables the
     * icon.
     */
    void handleClearClick(View view) {
        editText.setText("");
    }

    /**
     * Consumes only the search action: it hides the keyboard through the activity and drops focus.
     * Other actions return false, so the default handling still runs.
     */
    boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            PageNavigationListener activity = (PageNavigationListener) getActivity();
            if (activity != null)
                activity.setCloseKeyboard();
            editText.clearFocus();
            return true;
        }
        return false;
    }

    void handleScrollToTop(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * The pull indicator is hidden at once and the progress bar takes over until the next catalog
     * callback hides it.
     */
    private void handleRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refresh = true;
        setCatalog();
    }

    /**
     * Fields are public with a no-argument constructor, which the database mapper uses to fill
     * them. s and e are parsed as day strings, n is used as the displayed name and favorite key,
     * and t is passed on as the brochure's "total" extra.
     */
    public static class ProductItem {
        public String n;
        public String s;
        public String e;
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
     * Hiding the box also ends the search. Showing it does not restore an earlier query.
     */
    public void setEditText(boolean visible) {
        if (visible)
            editText.setVisibility(View.VISIBLE);

        else {
            if (!editText.getText().toString().equals(""))
                editText.setText("");
            editText.setVisibility(View.GONE);
            // Must come after setText(""), because clearing the text runs afterTextChanged, which
            // would set searchText back to "". Null means no search is active, so reloads show
            // the full list instead of filtering.
            searchText = null;
        }
    }

    /**
     * Replaces the favorites with a list from the caller and rebinds. The scroll state is taken
     * before setAdapter resets it and restored afterwards, so the grid stays where it was.
     */
    public void setRefreshFavorite(ArrayList<String> arrayListFavorite) {
        parcelable = gridLayoutManager.onSaveInstanceState();

        favoriteList.clear();
        favoriteList.addAll(arrayListFavorite);

        if (searchText != null)
            filter(searchText);
        else
            recyclerView.setAdapter(new ProductAdapter(context, arrayList, keyList));

        if (parcelable != null)
            gridLayoutManager.onRestoreInstanceState(parcelable);
    }
}
