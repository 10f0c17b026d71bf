// Stand-in for Google Mobile Ads (not available here): a banner view that loads nothing, reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Ignored; unlike the real view, loadAd here needs no size or unit id.
     */
    public void setAdSize(AdSize adSize) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            AdListener l = adListener;
            if (l != null) l.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        });
    }

    public void destroy() { handler.removeCallbacksAndMessages(null); }
}
