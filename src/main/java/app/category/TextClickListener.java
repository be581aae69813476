/*
 * Click listener that pairs a screen with one extra value: MainActivity with a ConstraintLayout
 * for its block puzzle ad handler, or LastAddsFragment with a String for its header click handler.
 * onClick passes that value and the clicked view to the handler.
 */
package app.category;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvobex.currentproducts.MainActivity;

/**
 * argument is a ConstraintLayout for kind 0 and a String for kind 1, and the casts in onClick
 * depend on this.
 */
public final class TextClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TextClickListener(MainActivity mainActivity, ConstraintLayout constraintLayout) {
        this.kind = 0;
        this.target = mainActivity;
        this.argument = constraintLayout;
    }

    public TextClickListener(LastAddsFragment lastAddsFragment, String text) {
        this.kind = 1;
        this.target = lastAddsFragment;
        this.argument = text;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).openBlockPuzzleAd((ConstraintLayout) this.argument, view);
                return;
            // Only kind 1, set by the LastAddsFragment constructor, lands here.
            default:
                ((LastAddsFragment) this.target).handleHeaderClick((String) this.argument, view);
                return;
        }
    }
}
