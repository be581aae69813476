/*
 * Lets the user pick a country from the codes in the languageList resource, each shown with its
 * localized name and a flag drawable named by the code. onCreate builds the list sorted by display
 * name with the SIM's country placed first, and a text watcher refilters it by name on every edit.
 * Picking a row saves the code as "country", removes "url" and opens Start. Back leaves to the
 * home screen while no country is saved, otherwise returns normally.
 */
package com.melvobex.currentproducts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.category.ClickDispatcher;
import app.category.EditorActionDispatcher;
import app.category.NavigationClickListener;
import app.category.PositionClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class City extends AppCompatActivity {

    /**
     * Codes from R.array.languageList; the SIM's code is removed here before sorting and re-added
     * at the top.
     */
    private final ArrayList<String> languageList = new ArrayList<>();
    /**
     * Full list, shown when no filter text is set; filter builds a separate list from it.
     */
    private final ArrayList<CountryItem> arrayList = new ArrayList<>();
    private final Context context = this;

    private SharedPreferences preferences;
    private String country;
    private RecyclerView recyclerView;
    private SharedPreferences.Editor editor;
    private EditText editText;
    /**
     * True while the search field is hidden, so the next search click reveals it.
     */
    private boolean search = true;

    /**
     * Toggles the soft keyboard instead of hiding it outright; it is called only from
     * onEditorAction after a search action, while the keyboard is showing.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Case-insensitive substring match on the display name; empty text matches every item. A new
     * adapter is set each time, so click positions refer to the filtered list.
     */
    private void filter(String text) {
        ArrayList<CountryItem> filteredList = new ArrayList<>();

        for (CountryItem item : arrayList) {
            if (item.country.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        recyclerView.setAdapter(new CityAdapter(context, filteredList));
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Consumes only the search action, dropping focus; other actions return false so the field
     * handles them itself.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            editText.clearFocus();
            closeKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Hiding the field also empties it, which through the text watcher restores the full list.
     */
    public void onSearchClick(View view) {
        if (search) {
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
        } else {
            editText.setVisibility(View.GONE);
            editText.setText("");
        }

        search = !search;
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no saved country, back sends the user to the home screen rather than finishing this
        // activity.
        if (country == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);

        recyclerView = findViewById(R.id.recyclerView);
        ImageView searchIcon = findViewById(R.id.searchIcon);
        ImageView backIcon = findViewById(R.id.backIcon);
        editText = findViewById(R.id.editText);

        languageList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.languageList)));

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        country = preferences.getString("country", null);

        // The back icon appears only once a country has been chosen.
        if (country != null) {
            backIcon.setVisibility(View.VISIBLE);
        } else {

            // Without a saved country, the "Url/tr" value is read live and only logged.
            FirebaseDatabase.getInstance().getReference("Url/tr").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    String url = (String) snapshot.getValue();
                    if (url != null) {
                        Log.e("url", url);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        editText.setOnEditorActionListener(new EditorActionDispatcher(this));
        searchIcon.setOnClickListener(new ClickDispatcher(this));
        backIcon.setOnClickListener(new NavigationClickListener(this));

        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));


        // getSimCountryIso is empty when no SIM is present; only a code found in languageList is
        // moved to the top.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();

        // The SIM's country is moved to the top of the list.
        boolean firstAdd = false;
        if (countryCodeValue != null && languageList.contains(countryCodeValue)) {
            languageList.remove(countryCodeValue);
            firstAdd = true;
        }

        for (int k = 0; k < languageList.size(); k++) {
            // Each item pairs the code with its country name in the device's language, via a
            // Locale with an empty language part.
            arrayList.add(new CountryItem(languageList.get(k), new Locale("", languageList.get(k)).getDisplayCountry()));

        }

        // Plain String ordering, so the sort is case-sensitive and not locale-aware.
        Collections.sort(arrayList, (countryItem, t1) -> countryItem.country.compareTo(t1.country));

        if (firstAdd) {
            // Inserted after sorting so it stays at index 0.
            arrayList.add(0, new CountryItem(countryCodeValue, new Locale("", countryCodeValue).getDisplayCountry()));
        }

        recyclerView.setAdapter(new CityAdapter(context, arrayList));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Pairs a code (the language field) with its display name; sorting and filtering use the name,
     * while saving and the flag lookup use the code.
     */
    public static class CountryItem {
        private final String language;
        private final String country;

        public CountryItem(String language, String country) {
            this.language = language;
            this.country = country;
        }
    }

    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        private final ArrayList<CountryItem> arrayList;
        private final Context context;

        public CityAdapter(Context context, ArrayList<CountryItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        /**
         * Saves the chosen code, removes "url" (a null value removes the key), then starts Start
         * with a fade.
         */
        public void onItemClick(int position, View view) {
            editor = preferences.edit();
            editor.putString("country", arrayList.get(position).language);
            editor.putString("url", null);
            editor.apply();
            Intent categoryIntent = new Intent(context, Start.class);
            startActivity(categoryIntent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        @Override
        public int getItemCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {

            // The flag drawable is looked up at runtime by using the code as its resource name.
            holder.flagImage.setImageResource(getResources().getIdentifier(arrayList.get(position).language, "drawable", context.getPackageName()));
            holder.countryName.setText(arrayList.get(position).country);
            // The listener captures this adapter and position, so a click reads from this
            // adapter's list, filtered or not.
            holder.itemView.setOnClickListener(new PositionClickListener(this, position));

        }

        @NonNull
        @Override
        public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.model_city, parent, false);
            return new CityViewHolder(view);
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {

            private final TextView countryName;
            private final ImageView flagImage;

            public CityViewHolder(View itemView) {
                super(itemView);

                countryName = itemView.findViewById(R.id.countryName);
                flagImage = itemView.findViewById(R.id.flagImage);
            }
        }
    }
}
