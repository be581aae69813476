package app.category;

import com.melvobex.currentproducts.Favorite;
import com.melvobex.currentproducts.MainActivity;

import events.Event;
import events.EventCallback;

/**
 * Forwards events to Favorite for kind 0 and to MainActivity for kind 1, as chosen by the
 * constructor.
 */
public final class FavoriteCallbackDispatcher implements EventCallback {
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

    @Override // events.EventCallback
    public final void onEvent(Event event) {
        switch (this.kind) {
            case 0:
                com.melvobex.currentproducts.Favorite.onAdsInitialized((com.melvobex.currentproducts.Favorite) this.target, event);
                return;
            default:
                com.melvobex.currentproducts.MainActivity.setupBannerAd((com.melvobex.currentproducts.MainActivity) this.target, event);
                return;
        }
    }
}
