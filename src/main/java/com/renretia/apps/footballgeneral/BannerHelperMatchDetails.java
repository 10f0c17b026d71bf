/*
 * Shows the match-details banner ad unless the app runs as Pro. initBanner takes the container
 * height from getAdHeight and the ad size from getAdSize, which gives an anchored adaptive banner
 * on phones and the standard banner otherwise, then starts a load with a request from
 * getAdRequestAM. The ad view joins the container only inside the load listener, and every failed
 * load queues another attempt.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Objects;

public class BannerHelperMatchDetails
{
    public void initBanner(final Activity activity, final RelativeLayout bannerAd, AdView adView, boolean isTablet)
    {
        if (! Globals.IsPro)
        {
            // The container gets its height before any load, so the space is reserved early;
            // LinearLayout params mean its parent must be a LinearLayout.
            bannerAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getAdHeight(activity, isTablet)));

            // Admob
            AdSize adSize = getAdSize(activity, isTablet);
            // Null comes back on tablets or when reading the display fails; the 50 dp standard
            // banner then matches the fallback height in getAdHeight.
            if (adSize != null)
            {
                adView.setAdSize(adSize);
            }
            else
            {
                adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdUnitId(Globals.AdViewBannerMatchDetailsID);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    try
                    {
                        super.onAdLoaded();

                        // The ad view is attached after the first successful load (a refresh finds
                        // it attached), starting fully transparent so the one-second fade-in that
                        // follows shows no empty frame.
                        bannerAd.setAlpha(0);
                        if (adView.getParent() == null)
                            bannerAd.addView(adView);

                        // The cast works only because adView was just added to a RelativeLayout,
                        // which gives it RelativeLayout params.
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        adView.setLayoutParams(rlp);

                        bannerAd.setVisibility(View.VISIBLE);
                        bannerAd.animate().setDuration(1000).alpha(1);
                    }
                    catch (Exception ex)
                    { Globals.log(ex); }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError)
                {
                    try
                    {
                        // Gets the ads again after a short while.
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The listener stays set, so every failure queues another load five
                        // seconds later on the main thread, with no limit on the number of
                        // retries; errors in the retry are dropped without logging.
                        handler.postDelayed(() ->
                        {
                            try
                            {
                                adView.loadAd(Objects.requireNonNull(getAdRequestAM()));
                            }
                            catch (Exception e)
                            { }
                        }, 5000);
                    }
                    catch (Exception ex)
                    { }
                }
            });
            // If getAdRequestAM returned null, requireNonNull throws a NullPointerException out of
            // initBanner instead of loading.
            adView.loadAd(Objects.requireNonNull(getAdRequestAM()));
        }
    }

    /**
     * Gives 0 for Pro or on any exception, which leaves the container with no height; otherwise it
     * gives the adaptive height in pixels or the 50 dp fallback.
     */
    private int getAdHeight(Activity activity, boolean isTablet)
    {
        int adHeight = 0;

        try
        {
            if (!Globals.IsPro)
            {
                AdSize adSize = getAdSize(activity, isTablet);

                if (adSize != null)
                {
                    adHeight = adSize.getHeightInPixels(activity);
                }
                else
                {
                    // Without an adaptive size this scales 50 dp by the system density; for
                    // example, 320 dpi gives 100 px.
                    adHeight = Math.round(Resources.getSystem().getDisplayMetrics().density * 50);
                }
            }
        }
        catch (Exception ex)
        { Globals.log(ex); }

        return adHeight;
    }

    /**
     * Converts the display width to dp, rounding up, and asks for an anchored adaptive banner of
     * that width in the current orientation; for example, 1080 px at density 2.625 gives 411.43,
     * so 412 dp. Tablets always get null.
     */
    private AdSize getAdSize(Activity activity, boolean isTablet)
    {
        if (isTablet)
        {
            return null;
        }

        try
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) Math.ceil(adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
        catch (Exception ex)
        { Globals.log(ex); }

        return null;
    }

    /**
     * Builds a plain request with no extras; the result is null only if building throws.
     */
    private AdRequest getAdRequestAM()
    {
        try
        {
            return new AdRequest.Builder().build();
        }
        catch (Exception ex)
        { Globals.log(ex); }

        return null;
    }
}
