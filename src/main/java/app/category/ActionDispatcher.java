/*
 * Routes an ads-SDK initialization-complete callback to one of four screen objects, so one
 * listener class can serve all of them. Each constructor fixes kind and target together.
 * onInitializationComplete switches on kind, casts target back to its type and calls that screen's
 * handler. The status is passed on to every handler except Category's addBannerAd, which takes no
 * arguments.
 */
package app.category;

import com.melvobex.currentproducts.Brochure;
import com.melvobex.currentproducts.Category;
import com.melvobex.currentproducts.Grocers;
import com.melvobex.currentproducts.Shopping_List;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class ActionDispatcher implements OnInitializationCompleteListener {
    /**
     * Set only by the constructors: 0 is Brochure, 1 Category, 2 Grocers and 3 Shopping_List; the
     * cast in onInitializationComplete relies on this pairing with target.
     */
    public final int kind;
    public final Object target;

    public ActionDispatcher(Brochure brochure) {
        this.kind = 0;
        this.target = brochure;
    }

    public ActionDispatcher(Category category) {
        this.kind = 1;
        this.target = category;
    }

    public ActionDispatcher(Grocers grocers) {
        this.kind = 2;
        this.target = grocers;
    }

    public ActionDispatcher(Shopping_List shopping_List) {
        this.kind = 3;
        this.target = shopping_List;
    }

    @Override // OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus status) {
        switch (this.kind) {
            case 0:
                ((Brochure) this.target).onBannerInitialized(status);
                return;
            case 1:
                ((Category) this.target).addBannerAd();
                return;
            case 2:
                ((Grocers) this.target).onAdsInitialized(status);
                return;
            // Only kind 3 reaches this branch, because kind is final and the constructors set only
            // 0 through 3.
            default:
                ((Shopping_List) this.target).onAdsInitialized(status);
                return;
        }
    }
}
