/*
 * Routes a click on a LastAddsFragment product row to its adapter: mode 0 calls handleItemClick
 * with the stored position, and any other mode calls handleFavoriteClick.
 */
package app.category;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final int mode;
	public final int position;
	public final LastAddsFragment.ProductAdapter owner;

	public ItemClickListener(LastAddsFragment.ProductAdapter productAdapter, int position, int mode) {
		this.mode = mode;
		this.owner = productAdapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		switch (this.mode) {
			case 0:
				owner.handleItemClick(position, view);
				return;
			default:
				owner.handleFavoriteClick(position, view);
				return;
		}
	}
}
