/*
 * Row click listener for the Grocers adapter that either opens the row's brochure (kind 0) or
 * toggles its favorite, passing the position fixed at construction and the clicked view.
 */
package app.category;

import com.melvobex.currentproducts.Grocers;

public final class GrocersItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Grocers.GrocerAdapter target;
    public final int position;

    public GrocersItemClickListener(Grocers.GrocerAdapter grocerAdapter, int position, int kind) {
        this.kind = kind;
        this.target = grocerAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                this.target.openBrochure(this.position, view);
                return;
            // Every kind other than 0 toggles the favorite, because the constructor takes any int.
            default:
                this.target.toggleFavorite(this.position, view);
                return;
        }
    }
}
