// Stand-in for Google Mobile Ads (not available here): native ad options, kept but unused.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() { }

    public static final class Builder {
        /**
         * These builder setters store nothing here.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) { return this; }
        public Builder setRequestMultipleImages(boolean multiple) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
