/*
 * Passes a view click to one of two GrocersFragment handlers, chosen by the mode fixed at
 * construction.
 */
package app.category;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int mode;
    public final GrocersFragment target;

    public DelegatingClickListener(GrocersFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 clears; any other value, negative included, sorts.
        switch (mode) {
            case 0:
                target.onClearClick(view);
                break;
            default:
                target.onAzClick(view);
                break;
        }
    }
}
