/*
 * Click listener that sends a click on the Brochure screen either to its back handler (kind 0) or
 * to browse mode.
 */
package app.category;

import android.view.View;

import com.melvobex.currentproducts.Brochure;

public final class BrochureClickListener implements View.OnClickListener {
    public final int kind;
    public final Brochure target;
    public BrochureClickListener(Brochure brochure, int kind) {
        this.kind = kind;
        this.target = brochure;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.target.onBackClicked(view);
                return;
            // Every kind except 0, including negative or unexpected values, opens browse mode.
            default:
                this.target.showBrowseMode(view);
                return;
        }
    }
}
