/*
 * Click listener that forwards a view click to one of three Brochure actions, chosen by the kind
 * the caller passes when creating it.
 */
package app.category;

import android.view.View;

import com.melvobex.currentproducts.Brochure;

public final class BrochureActionListener implements View.OnClickListener {
    public final int kind;
    public final Brochure target;
    public BrochureActionListener(Brochure brochure, int kind) {
        this.kind = kind;
        this.target = brochure;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.target.toggleAspectRatio(view);
                return;
            case 1:
                this.target.showCropMode(view);
                return;
            // Any kind other than 0 or 1, not just 2, shares the image, since the constructor
            // accepts any int.
            default:
                this.target.shareImage(view);
                return;
        }
    }
}
