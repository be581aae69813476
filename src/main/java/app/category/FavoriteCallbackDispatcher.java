/*
 * Ads-SDK initialization listener for two screens. When built with Favorite it calls
 * onAdsInitialized, and when built with MainActivity it calls setupBannerAd, each with the
 * InitializationStatus the SDK delivers. The kind fixed by each constructor selects the cast
 * applied to target.
 */
package app.category;

import com.melvobex.currentproducts.Favorite;
import com.melvobex.currentproducts.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class FavoriteCallbackDispatcher implements OnInitializationCompleteListener {
    public final int kind;
    public final Object target;

    public FavoriteCallbackDispatcher(Favorite favorite) {
        this.kind = 0;
        this.target = favorite;
    }

    public FavoriteCallbackDispatcher(MainActivity mainActivity) {
        this.kind = 1;
        this.target = mainActivity;
    }

    @Override // OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus status) {
        switch (this.kind) {
            case 0:
                ((Favorite) this.target).onAdsInitialized(status);
                return;
            // Only kind 1 comes here, so the MainActivity cast matches the constructor that set
            // it.
            default:
                ((MainActivity) this.target).setupBannerAd(status);
                return;
        }
    }
}
