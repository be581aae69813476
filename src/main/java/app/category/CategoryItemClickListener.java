/*
 * Click listener bound to one adapter row: it keeps the row position captured at creation and
 * forwards clicks to the adapter's card or favorite handler.
 */
package app.category;

import com.melvobex.currentproducts.Category;

public final class CategoryItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Category.BrochureAdapter target;
    /**
     * Captured when the listener is built and never updated, so the handler gets this value even
     * if the row's index changes later.
     */
    public final int position;

    public CategoryItemClickListener(Category.BrochureAdapter brochureAdapter, int position, int kind) {
        this.kind = kind;
        this.target = brochureAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                this.target.onCardClick(this.position, view);
                return;
            // Any kind other than 0 goes to the favorite handler.
            default:
                this.target.onFavoriteClick(this.position, view);
                return;
        }
    }
}
