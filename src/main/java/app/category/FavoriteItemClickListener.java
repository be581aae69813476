/*
 * Row click listener for the Favorite adapter. It stores the row position and a caller-chosen
 * kind, then on click calls either the item handler (kind 0) or the favorite handler with that
 * position and the view.
 */
package app.category;

import com.melvobex.currentproducts.Favorite;

public final class FavoriteItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Favorite.FavoriteAdapter target;
    public final int position;

    public FavoriteItemClickListener(Favorite.FavoriteAdapter favoriteAdapter, int position, int kind) {
        this.kind = kind;
        this.target = favoriteAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                this.target.onItemClicked(this.position, view);
                return;
            // Any kind except 0 takes this path.
            default:
                this.target.onFavoriteClicked(this.position, view);
                return;
        }
    }
}
