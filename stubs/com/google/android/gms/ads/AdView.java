// Stand-in for the Google Mobile Ads SDK (AdMob): shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

// An empty FrameLayout, so a wrap_content banner container takes no room.
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
