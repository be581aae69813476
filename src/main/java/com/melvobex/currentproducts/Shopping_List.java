/*
 * Manages shopping lists and their items, with all data kept in the default SharedPreferences
 * under keys made by Firebase push(). The string set "myList" holds the list keys. Each list key
 * maps to its name, and key+"list", key+"size" and key+"checkSize" hold its item keys, item count
 * and ticked count; each item key maps to its text, and item+"check" to its ticked flag. The outer
 * RecyclerView (ListAdapter) shows one row per list with a progress bar; opening a row fills an
 * in-layout panel whose RecyclerView (ItemAdapter) shows that list's items. The panel, the removal
 * selection in removeList and the dialog flag are shared state that the panel handlers,
 * onBackPressed and the menu actions all read and reset.
 */
package com.melvobex.currentproducts;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.firebase.database.FirebaseDatabase;

import app.category.ActionDispatcher;
import app.category.ClickDispatcher;
import app.category.DialogClickListener;
import app.category.MainActivityClickListener;
import app.category.NavigationClickListener;
import app.category.ShoppingListCancelListener;
import app.category.ShoppingListCheckClickListener;
import app.category.ShoppingListDialogClickListener;
import app.category.ShoppingListItemClickListener;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class Shopping_List extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * The activity itself, used by the inner adapters and dialogs wherever a Context is needed.
     */
    private final Context context = this;
    private SharedPreferences preferences;
    /**
     * A single editor made once in onCreate; every write in this class goes through it and is
     * committed with apply().
     */
    private SharedPreferences.Editor editor;
    private FloatingActionButton fab;
    /**
     * recyclerView lists the shopping lists; dRecyclerView lists the items of the list open in the
     * panel.
     */
    private RecyclerView recyclerView, dRecyclerView;
    /**
     * Item keys of the list open in the panel, unticked first and ticked last; each ItemAdapter
     * created here holds this same instance, so changes to it are what that adapter shows.
     */
    private final ArrayList<String> dialogArrayList = new ArrayList<>();
    /**
     * Scratch list for the share action only; it is cleared before each use.
     */
    private final ArrayList<String> shareArrayList = new ArrayList<>();
    /**
     * Item keys marked for removal in the open panel; a non-empty list means selection mode. It is
     * cleared when the panel closes and after a removal.
     */
    private final ArrayList<String> removeList = new ArrayList<>();
    /**
     * Keys of all lists in display order, new ones inserted at index 0. It is stored only as a set
     * in onPause, so after a reload the order follows the set's iteration, not the order of
     * creation.
     */
    private final ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Key, name and position of the list whose popup menu was last opened; onMenuItemClick reads
     * these after the menu closes.
     */
    private String clickListKey, clickListName;
    private int clickListPosition;
    private ConstraintLayout dConstraintLayout;
    private TextView textView, dTextView, dTitleTxt;
    private ImageView dAddIcon, dBackIcon, dRemoveIcon;
    private EditText dEditText;
    private TextWatcher dTextWatcher;
    private FirebaseDatabase db;
    private AdView adView;
    /**
     * True while the item panel is shown, so back closes the panel instead of leaving the
     * activity.
     */
    private boolean dialog = false;

    /**
     * The width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives 411
     * dp, which sizes an anchored adaptive banner for the current orientation.
     */
    private AdSize getAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels/density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly; it is
     * reapplied whenever the window regains focus.
     */
    private void hideSystemUI(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Needs adView to exist already, which onAdsInitialized ensures by creating it just before
     * calling this.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Binds the items of one list; mainKey is the owning list's key, used to keep that list's
     * ticked counter in step with the item ticks.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private final List<String> list;
        private final Context context;
        private final String mainKey;

        @Override
        public ItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.model_ic_list, parent, false);
            return new ItemViewHolder(v);
        }

        public ItemAdapter(Context context, List<String> list, String mainKey) {
            this.context = context;
            this.mainKey = mainKey;
            this.list = list;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // A one-element array lets the click listeners flip the ticked state they hold. Each
            // tap then toggles from the state the previous tap left, not the state at bind time.
            final boolean[] check = {preferences.getBoolean(list.get(position) + "check", false)};
            // The row shows the text stored under the item key, or an empty string if none is
            // stored.
            String text = preferences.getString(list.get(position), "");
            holder.textView.setText(text);

            // Ticked rows get a transparent tint and the tick image; unticked rows clear the tint
            // to restore the layout's own background.
            if (check[0]) {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                holder.imageView.setImageResource(R.drawable.tik);
            } else {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, null);
                holder.imageView.setImageResource(R.drawable.square);
            }

            // Selected rows are repainted blue after the tick styling, because recycled holders
            // would otherwise show the look of their previous item.
            if (removeList.contains(list.get(position)))
                ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
            // A long press starts selection mode only when nothing is selected yet; otherwise it
            // returns false and leaves the press unconsumed.
            holder.constraintLayout.setOnLongClickListener(v -> {
                if (removeList.size() < 1){
                    ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
                    dRemoveIcon.setVisibility(View.VISIBLE);
                    removeList.add(list.get(position));
                    return true;
                }
                return false;
            });

            // The row and its icon share the same check array, so ticks made through either one
            // stay consistent. The two constructor argument orders differ, and the listener class
            // decides which handler each one calls.
            holder.constraintLayout.setOnClickListener(new ShoppingListCheckClickListener(this, check, holder, position));

            holder.imageView.setOnClickListener(new ShoppingListCheckClickListener(this, position, check, holder));
        }

        /**
         * Acts only in selection mode, toggling the row's membership in removeList. Deselecting
         * restores the tick styling from check[0], and removing the last selection hides the
         * remove icon. Outside selection mode a tap on the row does nothing here.
         */
        public void onRowClick(boolean[] check, ItemViewHolder holder, int position, View view) {
            if (removeList.size() > 0) {
                if (removeList.contains(list.get(position))) {
                    if (check[0]) {
                        ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                        holder.imageView.setImageResource(R.drawable.tik);
                    } else {
                        ViewCompat.setBackgroundTintList(holder.constraintLayout, null);
                        holder.imageView.setImageResource(R.drawable.square);
                    }
                    removeList.remove(list.get(position));
                    if (removeList.size() < 1) dRemoveIcon.setVisibility(View.INVISIBLE);
                } else {
                    ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
                    removeList.add(list.get(position));
                }
            }
        }

        /**
         * Flips the stored tick and moves the list's checkSize by one: with 2 of 5 ticked, ticking
         * writes 3 and unticking writes 1. Only ticking plays the 300 ms rotation from 360 to 0
         * degrees.
         */
        public void onCheckClick(int position, boolean[] check, ItemViewHolder holder, View view) {
            int checkSize = preferences.getInt(mainKey + "checkSize", 0);
            if (check[0]) {
                ViewCompat.setBackgroundTintList(holder.constraintLayout,null);
                holder.imageView.setImageResource(R.drawable.square);
                editor.putBoolean(list.get(position) + "check", false);
                editor.putInt(mainKey + "checkSize", checkSize - 1);
            } else {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                holder.imageView.setImageResource(R.drawable.tik);
                editor.putBoolean(list.get(position) + "check", true);
                editor.putInt(mainKey + "checkSize", checkSize + 1);
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.imageView, "rotation", 360, 0);
                animator.setRepeatCount(0);
                animator.setDuration(300);
                animator.start();
            }
            // The writes above use check[0] before it is flipped, so the flip must come after
            // them.
            editor.apply();
            check[0] = !check[0];
            // The outer list is refreshed so its progress bar picks up the new checkSize; its
            // adapter stays the one whose add and remove handlers refresh it.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;
            private final ImageView imageView;
            private final ConstraintLayout constraintLayout;

            public ItemViewHolder (View view){
                super(view);
                constraintLayout = view.findViewById(R.id.constraintLayout);
                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
            }
        }
    }

    /**
     * One row per list key. It also hosts the panel handlers, which need this adapter's list to
     * turn a position into a key and need notifyDataSetChanged to refresh the progress bars.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {
        private final List<String> list;
        private final Context context;

        @Override
        public ListAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.model_shopping_list, parent, false);
            return new ListViewHolder(v);
        }

        public ListAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Progress is check times 100/size, truncated: 3 of 4 gives 75 and 1 of 3 gives 33.
            // With size 0 the divisor makes infinity, so 0 ticked gives NaN, which the cast turns
            // into 0.
            int check = preferences.getInt(list.get(position) + "checkSize", 0);
            int size = preferences.getInt(list.get(position) + "size", 0);
            holder.progressBar.setProgress((int) (check * (100 / (float) size)));

            // A complete list gets a green bar and a visible tick. The tint is set only on API 21
            // and up, where setProgressTintList exists.
            if (holder.progressBar.getProgress() == 100) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.gnt_ad_green)));
                holder.tikImageView.setVisibility(View.VISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                holder.tikImageView.setVisibility(View.INVISIBLE);
            }

            holder.sizeTxt.setText(check + "/" + size);
            // Lists with no stored name show the app_s28 string.
            String name = preferences.getString(list.get(position), getString(R.string.app_s28));
            holder.nameTxt.setText(name);

            // The trailing 0 and 1 tell the dot icon's listener from the row's; both carry the
            // position and the name bound here.
            holder.dotImageView.setOnClickListener(new ShoppingListDialogClickListener(this, position, name, 0));

            holder.constraintLayout.setOnClickListener(new ShoppingListDialogClickListener(this, position, name, 1));
        }

        /**
         * Saves the target list before the menu opens, because onMenuItemClick runs later with
         * only the MenuItem.
         */
        public void onItemMenuClick(int position, String name, View view) {
            clickListKey = list.get(position);
            clickListPosition = position;
            clickListName = name;
            showPopup(view);
        }

        /**
         * Shows the panel for the list at position and loads its item keys from key+"list". The
         * set gives no order, so the items are reordered with ticked keys last before the adapter
         * is made.
         */
        public void onItemOpen(int position, String name, View view) {
            dConstraintLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.INVISIBLE);
            dialog = true;
            Set<String> set = preferences.getStringSet(list.get(position) + "list", null);
            dialogArrayList.clear();

            // A missing or empty set shows the empty-list text instead.
            if (set != null && set.size() > 0) {
                dTextView.setVisibility(View.INVISIBLE);
                dialogArrayList.addAll(set);
                List<String> listCheck = new ArrayList<>();

                // checked items are moved to the end of the list
                for (int i = 0; i < dialogArrayList.size(); i++)
                    if (preferences.getBoolean(dialogArrayList.get(i) + "check", false)) listCheck.add(dialogArrayList.get(i));
                // removeAll and then addAll moves the ticked keys to the end and keeps their
                // relative order: [a, b, c] with b ticked becomes [a, c, b].
                dialogArrayList.removeAll(listCheck);
                dialogArrayList.addAll(listCheck);

            } else dTextView.setVisibility(View.VISIBLE);
            // A new adapter over the shared dialogArrayList, tied to this list's key for its
            // ticked counter.
            dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
            dTitleTxt.setText(name);
            dBackIcon.setOnClickListener(new NavigationClickListener(this));

            // The watcher of an earlier opening is replaced, not added to.
            dEditText.removeTextChangedListener(dTextWatcher);
            dTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A text that is just one space is cleared, so an item can't begin with a lone
                    // space. That setText re-runs this watcher, which then sees an empty field and
                    // shows the passive add button.
                    String str = dEditText.getText().toString();
                    if (str.equals(" ")) dEditText.setText("");
                    if (dEditText.getText().toString().length() > 0) dAddIcon.setBackgroundResource(R.drawable.add_btn_active);
                    else dAddIcon.setBackgroundResource(R.drawable.add_btn_passive);
                }
            };
            dEditText.addTextChangedListener(dTextWatcher);

            // The add and remove icons are rebound on every opening, so they always act on the
            // list now open.
            dAddIcon.setOnClickListener(new ShoppingListItemClickListener(this, position, 0));
            // The Done key hides the keyboard and drops focus without adding an item; returning
            // true consumes the action.
            dEditText.setOnEditorActionListener((v, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dEditText.clearFocus();
                    closeKeyboard();
                    return true;
                }
                return false;
            });
            dRemoveIcon.setOnClickListener(new ShoppingListItemClickListener(this, position, 1));
        }

        /**
         * Closes the panel like onBackPressed does, clearing the selection, and also hides the
         * keyboard using the tapped view's window token.
         */
        public void onDialogBackClick(View v) {
            dConstraintLayout.setVisibility(View.INVISIBLE);
            dRemoveIcon.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            removeList.clear();
            dialog = false;
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        /**
         * Empty text is ignored. Otherwise a new item key goes to the front, and the list's set
         * and size are rewritten from dialogArrayList, so 3 items become size 4. The new adapter
         * shows the item first, and notifyDataSetChanged updates this list's progress bar.
         */
        public void onDialogAddClick(int position, View view) {
            String text = dEditText.getText().toString();
            if (!text.equals("")){
                // push().getKey() makes a unique key on the device without writing anything to the
                // database.
                String ref = db.getReference("List").push().getKey();
                dialogArrayList.add(0, ref);
                Set<String> set = new HashSet<>(dialogArrayList);
                editor.putStringSet(list.get(position) + "list", set);
                editor.putInt(list.get(position) + "size", dialogArrayList.size());
                editor.putString(ref, text);
                editor.apply();
                dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
                dTextView.setVisibility(View.INVISIBLE);
                dEditText.setText("");
                notifyDataSetChanged();
            }
        }

        /**
         * Counts how many selected items are ticked and subtracts that from checkSize, so the
         * counter still equals the ticked items that remain. For example, with checkSize 3,
         * removing two items of which one is ticked writes 2.
         */
        public void onDialogRemoveClick(int position, View view) {
            int x = 0;
            for (int i = 0; i < removeList.size(); i++)
                if (preferences.getBoolean(removeList.get(i) + "check", false)) x += 1;
            int checkSize = preferences.getInt(list.get(position) + "checkSize", 0);
            editor.putInt(list.get(position) + "checkSize", checkSize - x);
            // Only the list's set and counters are rewritten below; the text and check entries
            // under the removed item keys stay in preferences.
            dialogArrayList.removeAll(removeList);
            removeList.clear();
            dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
            Set<String> set = new HashSet<>(dialogArrayList);
            editor.putStringSet(list.get(position) + "list", set);
            editor.putInt(list.get(position) + "size", dialogArrayList.size());
            editor.apply();
            notifyDataSetChanged();
            // Shows the empty-list text when the last item is removed.
            if (dialogArrayList.size() == 0) dTextView.setVisibility(View.VISIBLE);
            dRemoveIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameTxt;
            private final TextView sizeTxt;
            private final ProgressBar progressBar;
            private final ImageView dotImageView;
            private final ImageView tikImageView;
            private final ConstraintLayout constraintLayout;

            public ListViewHolder (View view) {
                super(view);
                constraintLayout = view.findViewById(R.id.constraintLayout);
                dotImageView = view.findViewById(R.id.dotImageView);
                tikImageView = view.findViewById(R.id.tikImageView);
                progressBar = view.findViewById(R.id.progressBar);
                nameTxt = view.findViewById(R.id.nameTxt);
                sizeTxt = view.findViewById(R.id.sizeTxt);
            }
        }
    }

    /**
     * While the panel is open, back closes it and clears the selection but leaves the keyboard as
     * it is. Otherwise the activity finishes with a fade.
     */
    @Override
    public void onBackPressed() {
        if (dialog) {
            dConstraintLayout.setVisibility(View.INVISIBLE);
            dRemoveIcon.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            removeList.clear();
            dialog = false;
        } else {
            super.onBackPressed();
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Looks up the views, creates the preferences and the single editor, and loads the list keys
     * from "myList". The adapter is set only when that set is non-empty; otherwise the empty text
     * shows and recyclerView has no adapter until the first list is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_list);

        dConstraintLayout = findViewById(R.id.dConstraintLayout);
        dRecyclerView = findViewById(R.id.dRecyclerView);
        dTextView = findViewById(R.id.dTextView);
        dTitleTxt = findViewById(R.id.dTitleTxt);
        dBackIcon = findViewById(R.id.dBackIcon);
        dEditText = findViewById(R.id.dEditText);
        dAddIcon = findViewById(R.id.dAddIcon);
        textView = findViewById(R.id.textView);
        fab = findViewById(R.id.fab);
        ImageView backIcon = findViewById(R.id.backIcon);
        dRemoveIcon = findViewById(R.id.dRemoveIcon);
        recyclerView = findViewById(R.id.recyclerView);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        db = FirebaseDatabase.getInstance();
        editor = preferences.edit();
        Set<String> listSet = preferences.getStringSet("myList", null);

        // Both lists get the overscroll effect from the overscroll library.
        OverScrollDecoratorHelper.setUpOverScroll(dRecyclerView, 0);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);

        dRecyclerView.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);

        if (listSet != null && listSet.size() != 0){
            arrayList.addAll(listSet);
            recyclerView.setAdapter(new ListAdapter(context, arrayList));
        } else textView.setVisibility(View.VISIBLE);

        fab.setOnClickListener(new NavigationClickListener(this));
        backIcon.setOnClickListener(new ClickDispatcher(this));

        // Ads are set up only when "showAd" is true, which is the default. When they are skipped
        // adView stays null, which is why the lifecycle methods check it.
        boolean showAd = preferences.getBoolean("showAd", true);
        if (showAd) MobileAds.initialize(context, new ActionDispatcher(this));
    }

    /**
     * Opens the create-list dialog with no dim and a transparent background, and hides the fab
     * until the dialog ends.
     */
    public void onAddClick(View v) {
        fab.setVisibility(View.INVISIBLE);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_shopping_list,null);
        ImageView imageView = dialogView.findViewById(R.id.imageView);
        TextView createTxt = dialogView.findViewById(R.id.createTxt);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        // The window is kept not focusable while it is shown, so it can take on the activity's
        // immersive flags before it gains focus.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.show();

        // Copies the activity's system UI flags, then clears the not-focusable flag so the text
        // field can take input.
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        createTxt.setOnClickListener(new MainActivityClickListener(this, alertDialog));

        alertDialog.setOnCancelListener(new ShoppingListCancelListener(this, 0));

        imageView.setOnClickListener(new DialogClickListener(this, alertDialog));
    }

    /**
     * An empty name falls back to app_s28. Only the name is stored, so the new row binds with size
     * and checkSize 0, showing "0/0" and a progress of 0. The key reaches "myList" only in
     * onPause.
     */
    public void onDialogPositiveClick(AlertDialog alertDialog, View view) {
        EditText editText = alertDialog.findViewById(R.id.editText);
        String text = editText.getText().toString();
        if (text.equals("")) text = getString(R.string.app_s28);
        String ref = db.getReference("ShoppingList").push().getKey();
        arrayList.add(0, ref);
        editor.putString(ref, text);
        editor.apply();
        recyclerView.setAdapter(new ListAdapter(context, arrayList));
        textView.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.VISIBLE);
        alertDialog.dismiss();
    }

    /**
     * Cancelling the dialog only brings the fab back.
     */
    public void onDialogCancel(DialogInterface dialogInterface) {
        fab.setVisibility(View.VISIBLE);
    }

    public void onDialogNegativeClick(AlertDialog alertDialog, View view) {
        fab.setVisibility(View.VISIBLE);
        alertDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();

        super.onDestroy();
    }

    /**
     * The only place list membership is saved: created and deleted lists reach storage here as the
     * set "myList".
     */
    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
        Set<String> listSet = new HashSet<>(arrayList);
        editor.putStringSet("myList", listSet);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Immersive mode is reapplied each time focus returns, for example after a dialog or the
     * keyboard has shown the system bars.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Creates the banner only after the ads SDK has started, adds it to its container and then
     * loads it.
     */
    public void onAdsInitialized(InitializationStatus initializationStatus) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    public void onSecondDialogCancel(DialogInterface dialogInterface) {
        closeKeyboard();
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Both helpers toggle the keyboard, so the result depends on whether it is already showing.
     */
    public void showKeyboard() {
        ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard() {
        ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Anchors the menu to the tapped view at its end edge; this activity handles the item clicks.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(context, v, Gravity.END);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Three actions, each on the list saved by onItemMenuClick: itemOne renames it, itemTwo
     * deletes it and itemThree shares its items as text.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.itemOne:
                // Renaming reuses the create dialog's layout with a different button label,
                // prefilled with the current name, cursor at the end and the keyboard up.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_shopping_list,null);
                EditText editText = dialogView.findViewById(R.id.editText);
                ImageView imageView = dialogView.findViewById(R.id.imageView);
                TextView createTxt = dialogView.findViewById(R.id.createTxt);

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setView(dialogView);
                dialog.setCancelable(true);
                AlertDialog alertDialog = dialog.create();
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alertDialog.show();

                alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                fab.setVisibility(View.INVISIBLE);
                createTxt.setText(getString(R.string.app_s33));
                editText.setText(clickListName);
                editText.setSelection(editText.length());
                editText.requestFocus();
                showKeyboard();

                alertDialog.setOnCancelListener(new ShoppingListCancelListener(this, 1));

                createTxt.setOnClickListener(v -> {
                    // The name is stored as typed; the default name is used only at creation.
                    editor.putString(clickListKey, editText.getText().toString());
                    editor.apply();
                    // A new adapter rebinds every row so the new name shows.
                    recyclerView.setAdapter(new ListAdapter(context, arrayList));
                    alertDialog.dismiss();
                    closeKeyboard();
                    fab.setVisibility(View.VISIBLE);
                });

                imageView.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    closeKeyboard();
                    fab.setVisibility(View.VISIBLE);
                });
                return true;
            case R.id.itemTwo:
                // Removes the key only from the in-memory list; its name, items and counters stay
                // in preferences, and "myList" drops the key at the next onPause.
                arrayList.remove(clickListKey);
                recyclerView.setAdapter(new ListAdapter(context, arrayList));
                if (arrayList.size() < 1) textView.setVisibility(View.VISIBLE);
                return true;
            case R.id.itemThree:
                // The list key is read by position, and the item texts come out in the set's
                // order. An item with no stored text shares as app_s28.
                Set<String> shareList = preferences.getStringSet(arrayList.get(clickListPosition) + "list", null);
                shareArrayList.clear();
                if (shareList != null) shareArrayList.addAll(shareList);
                List<String> S = new ArrayList<>();
                for (int i = 0; i < shareArrayList.size(); i++)
                    S.add(preferences.getString(shareArrayList.get(i), getString(R.string.app_s28)));
                // This local String hides the arrayList field for the rest of this case.
                String arrayList = S.toString();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The list's toString is stripped of its brackets: name "Food" with items milk and
                // eggs gives "Food = milk, eggs", and an empty list gives "Food = ".
                shareIntent.putExtra(Intent.EXTRA_TEXT, clickListName + " = " +arrayList.substring(1,arrayList.length()-1));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.app_s7)));

                return true;
            default:
                return false;
        }
    }
}
