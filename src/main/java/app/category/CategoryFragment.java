/*
 * Shows a fixed list of fourteen categories, each a localized name and an icon, in a RecyclerView
 * and lets the user narrow it with a search field. The full list is built in onCreateView; each
 * keystroke filters it into filteredList and sets a new adapter over that list. Tapping a row
 * opens the Category activity with the row's name and its index in the full list. The back-up icon
 * is enabled only while the search text is not empty, and setEditText shows or hides the search
 * field from outside.
 */
package app.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.currentproducts.Category;
import com.melvobex.currentproducts.R;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private EditText editText;
    private RecyclerView recyclerView;
    private Context context;
    private ImageView backUpIcon;
    private String searchText;
    /**
     * Reused on every search: cleared and refilled rather than replaced, so it holds the matches
     * for the latest text.
     */
    private final ArrayList<CategoryItem> filteredList = new ArrayList<>();
    /**
     * Fixed order of all categories; indexes into it are what the opened screen receives.
     */
    private final ArrayList<CategoryItem> arrayList = new ArrayList<>();

    public static class CategoryItem {
        private final String name;
        private final int iconRes;

        public CategoryItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    /**
     * An inner class so it can reach the fragment's full list and call the fragment's
     * startActivity; its own arrayList field hides the fragment's field of the same name.
     */
    public class CategoryAdapter extends RecyclerView.Adapter <CategoryAdapter.CategoryViewHolder> {

        private final ArrayList<CategoryItem> arrayList;
        private final Context context;
        public CategoryAdapter(Context context, ArrayList<CategoryItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }
        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.model_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows instead of failing.
            return this.arrayList == null ? 0 : this.arrayList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.imageView.setBackgroundResource(arrayList.get(position).iconRes);
            holder.textView.setText(arrayList.get(position).name);
            // A new listener is made on each bind, holding the position the row had at that
            // moment.
            holder.constraintLayout.setOnClickListener(new PositionClickListener(this, position));
        }

        void onItemClicked(int position, View v) {
            Intent intent = new Intent(context, Category.class);
            intent.putExtra("name", arrayList.get(position).name);
            // position indexes the list this adapter was built with, which a search filters, so
            // the category's index in the fragment's full list is sent.
            intent.putExtra("categoryNumber", CategoryFragment.this.arrayList.indexOf(arrayList.get(position)));
            startActivity(intent);
            ((Activity) (context)).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout constraintLayout;
            private final ImageView imageView;
            private final TextView textView;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                constraintLayout = itemView.findViewById(R.id.constraintLayout);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
            }
        }
    }

    // Shows only the categories whose name contains the text, ignoring case
    private void filter(String text) {
        filteredList.clear();
        for (int i=0;i<arrayList.size();i++) {
            // An empty text matches every name, because any string contains "", so clearing the
            // search restores the full list.
            if (arrayList.get(i).name.toLowerCase().contains(text.toLowerCase())){
                filteredList.add(arrayList.get(i));
            }
        }
        // The new adapter holds filteredList itself, so the next filter call changes that
        // adapter's data too.
        recyclerView.setAdapter(new CategoryAdapter(context,filteredList));
    }

    /**
     * Must be called only after onCreateView, since editText is assigned there.
     */
    public void setEditText(boolean isCategoryOpen) {
        if (isCategoryOpen) {
            editText.setVisibility(View.VISIBLE);
        }
        else {
            // Skips setText when the field is already empty, so the text watcher does not run a
            // needless filter.
            if (!editText.getText().toString().equals("")) {
                editText.setText("");
            }
            editText.setVisibility(View.GONE);
            // Set after the clear, because clearing fires afterTextChanged, which would otherwise
            // leave searchText as "".
            searchText = null;
        }
    }

    void clearText(View v) {
        editText.setText("");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_category, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        backUpIcon = view.findViewById(R.id.backUpIcon);
        editText = view.findViewById(R.id.editText);
        context = getContext();

        // The hint is the resource string followed by "...".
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
                // Kept so the current search can be read outside the watcher; it is null once the
                // field is hidden.
                searchText = s.toString();
                filter(searchText);
                // Non-empty text shows the opaque icon and enables it, and empty text shows the
                // transparent one and disables it.
                if (s.toString().length() > 0) {
                    backUpIcon.setImageResource(R.drawable.back_up);
                    backUpIcon.setEnabled(true);
                }
                else {
                    backUpIcon.setImageResource(R.drawable.back_up_transparent);
                    backUpIcon.setEnabled(false);
                }
            }
        });

        backUpIcon.setOnClickListener(new ClickDispatcher(this));

        // The order here sets each category's index in the full list, sent as "categoryNumber".
        // A view built again starts the list afresh.
        arrayList.clear();
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k1),R.drawable.ic_category_supermarkets));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k2),R.drawable.ic_category_clothing));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k3),R.drawable.mobilya));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k4),R.drawable.ic_category_electronic));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k5),R.drawable.cosmetics));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k6),R.drawable.ic_category_sport));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k7),R.drawable.ic_category_baby));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k8),R.drawable.ic_category_construction));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k9),R.drawable.ic_category_restaurant));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k10),R.drawable.ic_category_automotive));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k11),R.drawable.ic_category_travel));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k12),R.drawable.ic_category_book));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k13),R.drawable.cinema));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k14),R.drawable.others));

        // Set because row size does not change with the adapter's content.
        recyclerView.setHasFixedSize(true);
        // The first adapter shows the full list until any text is typed.
        recyclerView.setAdapter(new CategoryAdapter(context,arrayList));

        return view;
    }
}
