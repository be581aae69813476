/*
 * Item click listener for three list adapters: City's, CategoryFragment's and GrocersFragment's.
 * Each constructor records the adapter type as kind, along with the row position. onClick casts
 * target back and calls that adapter's item handler with the position and the view.
 */
package app.category;

import com.melvobex.currentproducts.City;

public final class PositionClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Captured at construction and passed unchanged to the adapter's handler.
     */
    public final int position;

    public PositionClickListener(City.CityAdapter cityAdapter, int position) {
        this.kind = 0;
        this.target = cityAdapter;
        this.position = position;
    }

    public PositionClickListener(CategoryFragment.CategoryAdapter categoryAdapter, int position) {
        this.kind = 1;
        this.target = categoryAdapter;
        this.position = position;
    }

    public PositionClickListener(GrocersFragment.GrocersAdapter grocersAdapter, int position) {
        this.kind = 2;
        this.target = grocersAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((City.CityAdapter) this.target).onItemClick(this.position, view);
                return;
            case 1:
                ((CategoryFragment.CategoryAdapter) this.target).onItemClicked(this.position, view);
                return;
            // Kind 2, a GrocersFragment adapter, is the only value left for this branch.
            default:
                ((GrocersFragment.GrocersAdapter) this.target).onItemClick(this.position, view);
                return;
        }
    }
}
