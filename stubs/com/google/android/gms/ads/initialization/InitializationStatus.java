// Stand-in for the Google Mobile Ads SDK (AdMob): shows no ad.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
