/*
 * Forwards a click to LastAddsFragment with the clicked view: mode 0 calls handleClearClick, and
 * any other mode calls handleScrollToTop.
 */
package app.category;

import android.view.View;

public final class PageClickListener implements View.OnClickListener {
	public final int mode;
	public final LastAddsFragment owner;

	public PageClickListener(LastAddsFragment lastAddsFragment, int mode) {
		this.mode = mode;
		this.owner = lastAddsFragment;
	}

	@Override
	public final void onClick(View view) {
		switch (this.mode) {
			case 0:
				owner.handleClearClick(view);
				return;
			default:
				owner.handleScrollToTop(view);
				return;
		}
	}
}
