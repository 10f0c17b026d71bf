// Stand-in for Google Mobile Ads (not available here): a native ad; none is ever loaded here.
package com.google.android.gms.ads.nativead;

import java.util.List;

public abstract class NativeAd {
    public abstract List<Image> getImages();
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract void destroy();

    public abstract static class Image { }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
