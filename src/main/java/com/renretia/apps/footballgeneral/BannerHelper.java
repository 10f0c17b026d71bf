/*
 * Fills the activity's ad container with a banner, trying a high-eCPM unit first and a high-fill
 * unit when that fails. setupBannersWithSandwich finds the container and hides it for pro users;
 * otherwise it sizes the container to the banner height and starts the chain. A loaded banner
 * replaces the container's children and fades in. The two AdView fields are static, so each setup
 * replaces them, and killAdRequests destroys the ones held. A failed fill load returns to the eCPM
 * unit after a delay, so loading keeps retrying, and native ads and interstitials are started here
 * when none exist.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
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

public class BannerHelper {

    /**
     * Replaced on each setup and after each failed load; the listeners read these fields, so they
     * add whichever view is current.
     */
    private static AdView adViewAM_HighEcpm;
    private static AdView adViewAM_HighFill;

    public static void setupBannersWithSandwich(final Activity activity) {

        try {

            // Inside a tab host the container belongs to the parent activity, so it is looked up
            // there first, then in the activity itself; with no container nothing is done.
            RelativeLayout llAdFinal = activity.getParent() != null
                    ? (RelativeLayout) activity.getParent().findViewById(R.id.ad) : null;

            if (llAdFinal == null) {
                llAdFinal = activity.findViewById(R.id.ad);
                if (llAdFinal == null) {
                    return;
                }
            }

            // Pro users get the container emptied and hidden.
            if (Globals.IsPro) {
                if (llAdFinal.getChildCount() > 0) {
                    llAdFinal.removeAllViews();
                }
                llAdFinal.setVisibility(View.GONE);
                return;
            }

            adViewAM_HighEcpm = new AdView(activity);
            adViewAM_HighFill = new AdView(activity);

            // The container is given the banner's pixel height before any ad loads.
            AdSize adSize = getAdSize(activity);
            int height;
            if (adSize != null) {
                height = adSize.getHeightInPixels(activity);
            }
            else {
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // Fallback height of 50 dp, scaled by the screen's density. For example, 320 dpi
                // gives 50 × 2 = 100 px.
                height = Math.round(50 * dm.density);
            }

            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            llParam.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginHalf), 0, 0);
            llAdFinal.setLayoutParams(llParam);

            // Kept hidden and fully transparent until a load succeeds.
            llAdFinal.setAlpha(0.0f);
            llAdFinal.setVisibility(View.GONE);

            // Start loading
            loadAdMobEcpm(activity, llAdFinal);
            // Native ads and interstitials are started only when none are held, so repeated setups
            // do not request them again.
            if (Globals.AdMobNativeAd == null) {
                loadFirstNative(activity);
            }
            if (Globals.InterstitialAdMob == null) {
                InterstitialHelper.setupInterstitials(activity);
            }

        } catch (Exception exc) {
            Globals.log(exc);
        }
    }

    /**
     * Reveals the container after a load. The first fade starts from the zero alpha set in setup;
     * later loads find alpha already at 1 and show at once.
     */
    private static void animate(final View view) {

        try {
            view.setVisibility(View.VISIBLE);
            view.animate().setDuration(1000).alpha(1.0f);

        } catch (Exception exc) {
            Globals.log(exc);
        }
    }

    /**
     * Listeners are removed before destroying, so these views' callbacks no longer reload or
     * re-add them. The fields keep the destroyed views until the next setup creates new ones, and
     * errors here are ignored.
     */
    public static void killAdRequests() {

        try {
            if (adViewAM_HighEcpm != null) {
                adViewAM_HighEcpm.setAdListener(null);
                adViewAM_HighEcpm.destroy();
            }
            if (adViewAM_HighFill != null) {
                adViewAM_HighFill.setAdListener(null);
                adViewAM_HighFill.destroy();
            }
        } catch (Exception exc) {

        }
    }

    private static void loadAdMobEcpm(final Activity activity, final RelativeLayout llAdFinal) {

        try {
            // On a failed load the view is destroyed, a new one takes its place for the next load,
            // and the fill unit is tried. A closed ad reloads from the eCPM unit.
            adViewAM_HighEcpm.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    try {
                        Globals.log("adViewAM_HighEcpm loaded");

                        if (llAdFinal != null) {
                            llAdFinal.removeAllViews();
                            llAdFinal.addView(adViewAM_HighEcpm);
                            animate(llAdFinal);
                        }
                    }
                    catch (Exception exc) {

                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                    try {
                        Globals.log("adViewAM_HighEcpm not loaded" + " -> " + errorCode);
                        // An AdView takes its ad unit id only once, so the next load from this
                        // unit needs a fresh view.
                        adViewAM_HighEcpm.destroy();
                        adViewAM_HighEcpm = new AdView(activity);
                        loadAdMobFillReady(activity, llAdFinal);
                    }
                    catch (Exception exc) {

                    }
                }

                @Override
                public void onAdClosed() {

                    try {
                        Globals.log("adViewAM_HighEcpm closed");
                        loadAdMobEcpm(activity, llAdFinal);
                    }
                    catch (Exception exc) {

                    }
                }
            });

            // Falls back to the standard banner size when the adaptive size could not be computed.
            AdSize adSize = getAdSize(activity);
            if (adSize != null) {
                adViewAM_HighEcpm.setAdSize(adSize);
            }
            else {
                adViewAM_HighEcpm.setAdSize(AdSize.BANNER);
            }
            adViewAM_HighEcpm.setAdUnitId(Globals.AdMobBannerHighEcpmID);
            adViewAM_HighEcpm.loadAd(getAdRequestAM(activity));
        }
        catch (Exception exc) {

        }
    }

    /**
     * Gets the anchored adaptive banner size for the current orientation from the screen width in
     * dp. For example, 1080 px at density 2.625 gives (int) 411.43 = 411 dp. Returns null if
     * anything throws.
     */
    private static AdSize getAdSize(final Activity activity) {

        AdSize adaptiveAdSize = null;

        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        }
        catch (Exception exc) {
            Globals.log(exc);
        }

        return adaptiveAdSize;
    }

    /**
     * Works like the eCPM loader for the fill unit, except that a failure waits before going back
     * to the eCPM unit.
     */
    private static void loadAdMobFillReady(final Activity activity, final RelativeLayout llAdFinal) {

        try {
            adViewAM_HighFill.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    try {
                        Globals.log("adViewAM_HighFill loaded");

                        if (llAdFinal != null) {
                            llAdFinal.removeAllViews();
                            llAdFinal.addView(adViewAM_HighFill);
                            animate(llAdFinal);
                        }
                    }
                    catch (Exception exc) {

                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                    try {
                        Globals.log("adViewAM_HighFill not loaded" + " -> " + errorCode);
                        // Replaced for the same reason as the eCPM view.
                        adViewAM_HighFill.destroy();
                        adViewAM_HighFill = new AdView(activity);

                        // wait 5 secs then run admob
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    loadAdMobEcpm(activity, llAdFinal);
                                }
                                catch (Exception exc) {

                                }
                            }
                        }, 5000);
                    }
                    catch (Exception exc) {

                    }
                }

                // Closing a fill banner reloads from the eCPM unit, not from fill.
                @Override
                public void onAdClosed() {

                    try {
                        Globals.log("adViewAM_HighFill not closed");
                        loadAdMobEcpm(activity, llAdFinal);
                    }
                    catch (Exception exc) {

                    }
                }
            });

            AdSize adSize = getAdSize(activity);
            if (adSize != null) {
                adViewAM_HighFill.setAdSize(adSize);
            }
            else {
                adViewAM_HighFill.setAdSize(AdSize.BANNER);
            }
            adViewAM_HighFill.setAdUnitId(Globals.AdMobBannerHighFillID);
            adViewAM_HighFill.loadAd(getAdRequestAM(activity));

        }
        catch (Exception exc) {

        }
    }

    /**
     * Only the first call sets up native ads; later calls see SetupNativeAdsCalled and do nothing,
     * even if no native ad is held yet.
     */
    private static void loadFirstNative(final Activity activity) {

        try {
            if (!Globals.SetupNativeAdsCalled) {
                Globals.SetupNativeAdsCalled = true;
                GUIContentHelper.setupNativeAds(activity);
            }
        }
        catch (Exception exc) {

        }
    }

    /**
     * Builds a request with no options; returns null if the builder throws.
     */
    public static AdRequest getAdRequestAM(final Context context) {

        AdRequest adRequest = null;

        try {
            adRequest = new AdRequest.Builder()
                    .build();
        } catch (Exception exc) {
            Globals.log(exc);
        }

        return adRequest;
    }
}
