/*
 * Shows a searchable three-column grid of grocer names under a full-width header row, ordered
 * either by a per-country popularity string array or alphabetically. The names arrive through
 * setGrocersList, either passed in or loaded from the Firebase node Brochures/<country>. They are
 * deduplicated, ordered, bound and backed up to SharedPreferences, and that backup is shown
 * instead when the device is offline at view creation. Every rebind creates a new GrocersAdapter
 * over arrayList, or over filteredList (built from arrayList) while searchText is set. Favorites
 * and the popular/A–Z choice are persisted in onPause and reloaded in onStart, and favorite
 * toggles are reported to the host activity.
 */
package app.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvobex.currentproducts.Grocers;
import com.melvobex.currentproducts.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n")
public class GrocersFragment extends Fragment {

    /**
     * Raw records from the latest Firebase snapshot; cleared and refilled on each onDataChange
     * before names are extracted.
     */
    private final ArrayList<Grocer> grocerRecords = new ArrayList<>();
    /**
     * Search results, reused across calls: filter clears and refills this same list object and
     * binds it.
     */
    private final ArrayList<String> filteredList = new ArrayList<>();
    /**
     * Names marked as favorite; the adapter reads it to pick each item's icon, and it is stored as
     * a string set, so its order does not survive a restart.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * Master list of names in the current display order; every reordering and every filter starts
     * from this list.
     */
    private final ArrayList<String> arrayList = new ArrayList<>();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView popularTxt;
    private TextView azTxt;
    private CardView popularCardView;
    private CardView azCardView;
    private ImageView backUpIcon;
    private EditText editText;
    /**
     * Null means no search is applied; an empty string still routes rebinds through filter, which
     * then matches every name.
     */
    private String searchText;
    private GridLayoutManager gridLayoutManager;
    /**
     * Last saved grid scroll state, reapplied after the adapter is replaced so the grid does not
     * jump back to the top.
     */
    private Parcelable parcelable;
    private String country;
    private String url;
    /**
     * True for popularity order, false for A–Z; defaults to true when nothing is stored.
     */
    private boolean popular;
    private RequestOptions imgOptions;
    private ValueEventListener grocersListener;
    /**
     * Position 0 is always the header; items occupy positions 1 and up, so position p shows list
     * entry p - 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_grocers, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        popularTxt = rootView.findViewById(R.id.popularTxt);
        backUpIcon = rootView.findViewById(R.id.backUpIcon);
        textView = rootView.findViewById(R.id.textView);
        editText = rootView.findViewById(R.id.editText);
        azTxt = rootView.findViewById(R.id.azTxt);
        popularCardView = rootView.findViewById(R.id.popularCardView);
        azCardView = rootView.findViewById(R.id.azCardView);

        context = getContext();

        editText.setHint(getString(R.string.app_s37) + "...");

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit refilters immediately, so the grid always matches the current text.
                searchText = s.toString();

                filter(searchText);

                // The clear icon is clickable only while there is text to clear.
                if (s.toString().length() > 0) {
                    backUpIcon.setImageResource(R.drawable.back_up);
                    backUpIcon.setEnabled(true);
                } else {
                    backUpIcon.setImageResource(R.drawable.back_up_transparent);
                    backUpIcon.setEnabled(false);
                }

            }
        });

        backUpIcon.setOnClickListener(new DelegatingClickListener(this, 0));

        // Disk caching of both the original and the transformed images lets grocer images load
        // again without refetching.
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Restores the sort choice saved in onPause, plus the country and image base URL used for
        // lookups and image paths.
        popular = preferences.getBoolean("popular", true);
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        gridLayoutManager = new GridLayoutManager(context, 3);
        GrocersAdapter myAdapter = new GrocersAdapter(context, arrayList);
        // The header row spans the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                // The header takes all three columns and each item takes one; the type depends
                // only on position, so asking this separate adapter instance gives the same answer
                // as the bound one.
                return (myAdapter.getItemViewType(i) == TYPE_HEADER ? 3 : 1);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Offline
        if (!isOnline()) {

            // Offline, the backup written by setGrocersList is shown instead of waiting for a
            // load.
            Set set = preferences.getStringSet("grocersArrayList", null);

            arrayList.clear();

            if (set != null) {
                arrayList.addAll(set);
            }

            // Plain String order here, not collator or popularity order, because the stored string
            // set carries no order of its own.
            Collections.sort(arrayList);

            recyclerView.setAdapter(new GrocersAdapter(context, arrayList));

            progressBar.setVisibility(View.GONE);

        }

        // When A–Z was the stored choice, the A–Z card is highlighted with the same colors
        // onAzClick uses.
        if (!popular) {
            popularCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            popularTxt.setTextColor(Color.parseColor("#000000"));
            azTxt.setTextColor(Color.parseColor("#FFFFFF"));
        }

        popularTxt.setOnClickListener(new ClickDispatcher(this));

        azTxt.setOnClickListener(new DelegatingClickListener(this, 1));

        return rootView;
    }

    /**
     * Clearing the text fires afterTextChanged, which refilters with an empty string and disables
     * the icon.
     */
    void onClearClick(View v) {
        editText.setText("");
    }

    /**
     * Does nothing if popularity order is already active; otherwise it recolors the toggles and
     * reorders arrayList in place.
     */
    void onPopularClick(View v) {

        if (!popular) {

            popular = true;

            popularCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            popularTxt.setTextColor(Color.parseColor("#FFFFFF"));
            azTxt.setTextColor(Color.parseColor("#000000"));

            // The popularity ranking is a string array named after the country; with no such array
            // the id is 0, and only the flag and colors change.
            int resID = getResources().getIdentifier(country, "array", context.getPackageName());

            if (resID != 0) {
                List<String> list = Arrays.asList(context.getResources().getStringArray(resID));

                Collections.reverse(list);

                // Each ranked name present in the list is moved to the end, least popular first.
                // Example: list [A,B,C,D] and ranking [C,A] give reversed ranking [A,C]; moving A
                // gives [B,C,D,A], moving C gives [B,D,A,C].
                for (int i = 0; i < list.size(); i++) {
                    if (arrayList.contains(list.get(i))) {
                        arrayList.remove(list.get(i));
                        arrayList.add(list.get(i));
                    }
                }

                // Reversing puts ranked names first in ranking order: [B,D,A,C] becomes [C,A,D,B].
                // Unranked names follow in reversed prior order.
                Collections.reverse(arrayList);

                // An active search stays applied to the new order.
                if (searchText != null) {
                    filter(searchText);
                } else {
                    recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
                }
            }
        }

    }

    /**
     * Does nothing if A–Z is already active; otherwise it recolors the toggles and sorts arrayList
     * in place.
     */
    void onAzClick(View v) {

        if (popular) {

            popular = false;

            popularCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            popularTxt.setTextColor(Color.parseColor("#000000"));
            azTxt.setTextColor(Color.parseColor("#FFFFFF"));

            // ~ Alphabetical order

            Collator collator = Collator.getInstance(Locale.getDefault());

            // Primary strength ignores case and accent differences, so "apple" and "Äpple" compare
            // equal and sort side by side.
            collator.setStrength(Collator.PRIMARY);

            Collections.sort(arrayList, collator);

            if (searchText != null) {
                filter(searchText);
            } else {
                recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
            }

        }

    }

    /**
     * Case-insensitive substring match over arrayList, keeping its current order; an empty text
     * matches every name.
     */
    private void filter(String text) {
        // clearing the previous filter results.
        filteredList.clear();

        // running a for loop to compare elements.
        for (int i = 0; i < arrayList.size(); i++) {
            // checking if the entered string matched with any item of our recycler view.
            if (arrayList.get(i).toLowerCase().contains(text.toLowerCase())) {
                // if the item is matched we are adding it to our filtered list.
                filteredList.add(arrayList.get(i));
            }
        }
        // The new adapter holds filteredList itself, so it always shows the latest filter result.
        recyclerView.setAdapter(new GrocersAdapter(context, filteredList));

    }

    /**
     * Saves favorites and the sort choice whenever the page pauses, so onStart and the next
     * onCreateView can restore them.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Copied into a HashSet because SharedPreferences stores only string sets, which drops the
        // favorites' order.
        Set set = new HashSet(favoriteList);

        editor.putStringSet("favoriteList", set);
        editor.putBoolean("popular", popular);
        editor.apply();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Grid scroll position, read back in onViewStateRestored.
        parcelable = gridLayoutManager.onSaveInstanceState();
        outState.putParcelable("Page_Grocers", parcelable);
    }

    /**
     * Relies on preferences having been set in onCreateView; reloads favorites, then rebinds so
     * their icons reflect stored state.
     */
    @Override
    public void onStart() {
        super.onStart();

        Set set = preferences.getStringSet("favoriteList", null);

        favoriteList.clear();

        if (set != null) {
            favoriteList.addAll(set);
        }

        // While searching, the filtered view is rebound; otherwise the full list is rebound only
        // if names have already been loaded.
        if (searchText != null) {
            filter(searchText);

        } else if (arrayList.size() != 0) {

            recyclerView.setAdapter(new GrocersAdapter(context, arrayList));

            // Applied after setAdapter so the saved scroll position lands on the new adapter's
            // items.
            if (parcelable != null) {
                gridLayoutManager.onRestoreInstanceState(parcelable);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Picks up the scroll state saved in onSaveInstanceState so onStart can reapply it.
        if (savedInstanceState != null){
            parcelable = savedInstanceState.getParcelable("Page_Grocers");
        }
    }

    /**
     * Shows or hides the search box; hiding also ends the search.
     */
    public void setEditText(boolean visible) {

        if (visible) {

            editText.setVisibility(View.VISIBLE);

        } else {

            // Setting empty text fires the watcher, which binds the full list; searchText is then
            // nulled so later rebinds skip filter altogether.
            if (!editText.getText().toString().equals("")) {
                editText.setText("");
            }

            editText.setVisibility(View.GONE);

            searchText = null;
        }

    }

    /**
     * Without a non-empty list it loads names from Firebase; either path ends by binding the grid,
     * hiding the progress bar and backing up the names.
     */
    public void setGrocersList(ArrayList<String> grocersList) {

        // Only the latest list counts, so a load still listening from an earlier call is removed.
        if (grocersListener != null) {
            // Uses the current country to rebuild the reference path, so the listener is detached
            // from Brochures/<country>.
            FirebaseDatabase.getInstance().getReference("Brochures/" + country).removeEventListener(grocersListener);
        }

        if (grocersList != null && grocersList.size() > 0) {

            arrayList.clear();

            // A LinkedHashSet drops duplicates but keeps first-occurrence order, e.g. [B,A,B]
            // becomes [B,A].
            LinkedHashSet hashSet = new LinkedHashSet(grocersList);

            arrayList.addAll(hashSet);

            if (arrayList.size() == 0) {
                textView.setText(getString(R.string.app_s35) + "\n" + getString(R.string.app_s36));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }

            // Same move-to-end-then-reverse ranking as onPopularClick, applied to the freshly
            // loaded list.
            if (popular) {

                int resID = getResources().getIdentifier(country, "array", context.getPackageName());

                if (resID != 0) {

                    List<String> list = Arrays.asList(context.getResources().getStringArray(resID));

                    Collections.reverse(list);

                    for (int i = 0; i < list.size(); i++) {
                        if (arrayList.contains(list.get(i))) {
                            arrayList.remove(list.get(i));
                            arrayList.add(list.get(i));
                        }
                    }

                    Collections.reverse(arrayList);
                }

            // ~ Alphabetical order

        } else {

                // Same primary-strength collator order as onAzClick.
                Collator collator = Collator.getInstance(Locale.getDefault());

                collator.setStrength(Collator.PRIMARY);

                Collections.sort(arrayList, collator);
            }

            recyclerView.setAdapter(new GrocersAdapter(context, arrayList));

            progressBar.setVisibility(View.GONE);

            // Backup
            Set set = new HashSet(arrayList);

            // This key is read back by the offline path in onCreateView.
            editor.putStringSet("grocersArrayList", set);
            editor.apply();

        } else {

            // The listener stays attached and fires again on every change under the node,
            // rebuilding the whole list each time.
            grocersListener = FirebaseDatabase.getInstance().getReference("Brochures/" + country).addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Both lists are cleared first so repeated callbacks replace the data instead
                    // of appending to it.
                    grocerRecords.clear();
                    arrayList.clear();

                    for (DataSnapshot dataSnapshots : dataSnapshot.getChildren()) {

                        // Firebase maps each child's "n" property onto the public field of the
                        // same name in Grocer.
                        Grocer databaseGrocers = dataSnapshots.getValue(Grocer.class);

                        grocerRecords.add(databaseGrocers);

                    }

                    for (int i = 0; i < grocerRecords.size(); i++) {
                        // Keeps only the first occurrence of each name, since several records can
                        // share one name.
                        if (!arrayList.contains(grocerRecords.get(i).getN())) {
                            arrayList.add(grocerRecords.get(i).getN());
                        }
                    }

                    if (arrayList.size() == 0) {
                        textView.setText(getString(R.string.app_s35) + "\n" + getString(R.string.app_s36));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }

                    Collator collator = Collator.getInstance(Locale.getDefault());

                    collator.setStrength(Collator.PRIMARY);

                    // Names from this listener are always sorted A–Z, whatever popular holds.
                    Collections.sort(arrayList, collator);

                    recyclerView.setAdapter(new GrocersAdapter(context, arrayList));

                    progressBar.setVisibility(View.GONE);

                    // Backup
                    Set set = new HashSet(arrayList);

                    editor.putStringSet("grocersArrayList", set);
                    editor.apply();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read hides the spinner and shows a short error toast
                    // instead.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.app_s36), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Detaches the Firebase listener so later data changes do not touch views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (grocersListener != null) {
            FirebaseDatabase.getInstance().getReference("Brochures/" + country).removeEventListener(grocersListener);
        }
    }

    /**
     * Replaces the favorites with a list from outside and rebinds, saving and restoring the scroll
     * position around the adapter swap.
     */
    public void setRefreshFavorite(ArrayList<String> list) {

        parcelable = gridLayoutManager.onSaveInstanceState();

        favoriteList.clear();

        favoriteList.addAll(list);

        if (searchText != null) {
            filter(searchText);

        } else {

            recyclerView.setAdapter(new GrocersAdapter(context, arrayList));

        }

        if (parcelable != null) {
            gridLayoutManager.onRestoreInstanceState(parcelable);
        }

    }

    /**
     * Firebase model for one grocer record; only its n value is used, as the displayed name.
     */
    public static class Grocer {
        public String n;

        public String getN() {
            return n;
        }
    }

    /**
     * Inner class, so it reads the fragment's favoriteList, url, country and imgOptions directly.
     */
    public class GrocersAdapter extends RecyclerView.Adapter<GrocersAdapter.ViewHolder> {

        /**
         * Shadows the fragment's field and holds whichever list was passed in, either the full
         * list or filteredList.
         */
        private final ArrayList<String> arrayList;
        private final Context context;

        public GrocersAdapter(Context context, ArrayList<String> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view;

            if (viewType == TYPE_HEADER) {
                view = LayoutInflater.from(context).inflate(R.layout.header_grocers, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.model_grocers, parent, false);
            }

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            if (getItemViewType(position) == TYPE_ITEM) {

                // Item position p maps to entry p - 1 because of the header; e.g. position 1 loads
                // url/grocers/<country>/<first name>/1.jpg.
                Glide.with(context).load(url + "/grocers/" + country + "/" + arrayList.get(position - 1) + "/1.jpg").transition(DrawableTransitionOptions.withCrossFade()).apply(imgOptions).into(holder.imageView);

                holder.textView.setText(arrayList.get(position - 1));

                // The icon is set on every bind, because recycled holders keep the previous item's
                // icon.
                if (favoriteList.contains(arrayList.get(position - 1))) {
                    holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites_focus);
                } else {
                    holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites);
                }

                holder.favoriteImageView.setOnClickListener(new ShoppingListDialogClickListener(this, position, holder));

                holder.constraintLayout.setOnClickListener(new PositionClickListener(this, position));

            }
        }

        /**
         * Toggles the name in favoriteList, shows a toast and swaps the icon without a rebind,
         * then reports the updated list to the activity.
         */
        void onFavoriteClick(int position, ViewHolder holder, View v) {

            if (favoriteList.contains(arrayList.get(position - 1))) {

                favoriteList.remove(arrayList.get(position - 1));

                Toast.makeText(context, arrayList.get(position - 1) + " " + getResources().getString(R.string.app_s16)
                        + " ", Toast.LENGTH_SHORT).show();

                holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites);

            } else {

                favoriteList.add(arrayList.get(position - 1));

                Toast.makeText(context, arrayList.get(position - 1) + " " + getResources().getString(R.string.app_s17)
                        + " ", Toast.LENGTH_SHORT).show();

                holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites_focus);

            }

            // The host activity must implement PageNavigationListener; otherwise the cast throws
            // ClassCastException.
            if (getActivity() != null) {

                ((PageNavigationListener) getActivity()).pageGrocers_go_pageLastAdds(favoriteList);

            }

        }

        /**
         * Opens the Grocers screen for the tapped name; the context must be an Activity for the
         * transition override.
         */
        void onItemClick(int position, View v) {

            Intent intent = new Intent(context, Grocers.class);
            intent.putExtra("name", arrayList.get(position - 1));
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }

        @Override
        public int getItemCount() {
            // One extra row for the header, e.g. 5 names give 6 rows; a null list gives 0 rows and
            // no header.
            return (arrayList == null ? 0 : arrayList.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;
            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout constraintLayout;
            private final ImageView imageView, favoriteImageView;
            private final TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                this.constraintLayout = itemView.findViewById(R.id.constraintLayout);
                this.imageView = itemView.findViewById(R.id.imageView);
                this.textView = itemView.findViewById(R.id.textView);
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline here.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
