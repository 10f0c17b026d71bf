// Stand-in for Google Mobile Ads (not available here): ad event callbacks, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(LoadAdError adError) { }
    public void onAdClosed() { }
    public void onAdClicked() { }
}
