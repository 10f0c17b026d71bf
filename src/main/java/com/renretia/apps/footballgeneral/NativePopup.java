/*
 * Loads AdMob native ads for non-pro users and places a loaded ad into a popup's ad slot. State is
 * shared through Globals: AdMobNativeAd holds at most one ad, AdMobNativeAdIsReady marks whether
 * it may still be shown, and CurrentPopup is the popup to close when an ad is clicked.
 * prepareNativeAds must load an ad before addNativeAd can show anything. A successful show clears
 * the ready flag, so the same ad is not placed twice until a new one loads. MyPopup's dismiss
 * listener calls prepareNativeAds, so each closed popup requests the next ad.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativePopup {
    /**
     * Does nothing for pro users. Loading is asynchronous, and its result arrives later in the
     * loader callbacks.
     */
    public static void prepareNativeAds(Activity activity) {
        try {
            if (!Globals.IsPro) {
                loadAdMobReady(activity);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns true only when an ad view was added and its container made visible. It returns false
     * for pro users, when no ad is held, when the ad cannot be shown, or on an exception.
     */
    public static boolean addNativeAd(Activity activity, LinearLayout parent) {
        try {
            if (!Globals.IsPro) {
                boolean ret = addAdMob(activity, parent);
                if (ret) {
                    Globals.AdMobNativeAdIsReady = false;
                }
                return ret;
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return false;
    }

    /**
     * Requests one native ad, with video starting muted and only a single image.
     */
    private static void loadAdMobReady(final Activity activity) {
        try {
            // Load ad NativeAM
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setRequestMultipleImages(false)
                    .build();

            // Globals.AdMobNativePopupKey is passed as the ad unit for the loader.
            AdLoader adLoader = new AdLoader.Builder(activity, Globals.AdMobNativePopupKey)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // The latest loaded ad replaces and destroys any earlier one in
                                // Globals; only one native ad is held at a time.
                                if (Globals.AdMobNativeAd != null)
                                    Globals.AdMobNativeAd.destroy();
                                Globals.AdMobNativeAd = nativeAd;
                                Globals.AdMobNativeAdIsReady = true;
                            } catch (Exception e) {
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            try {
                                // A failed load leaves any earlier ad and its ready flag as they
                                // were.
                                Globals.log("NativeAM not loaded -> " + adError.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            Globals.log("NativeAM loaded");
                        }

                        // Clicking the ad closes the popup that shows it; that dismissal then
                        // preloads the next ad.
                        @Override
                        public void onAdClicked() {
                            try {
                                if (Globals.CurrentPopup != null) {
                                    Globals.CurrentPopup.dismiss();
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            // The request object comes from BannerHelper.
            adLoader.loadAd(BannerHelper.getAdRequestAM(activity));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Without a held ad, nothing is inflated and the slot stays hidden.
     */
    private static boolean addAdMob(Activity activity, LinearLayout parent) {
        if (Globals.AdMobNativeAd != null) {
            return addToLayoutAdMob(activity, parent);
        }
        return false;
    }

    private static boolean addToLayoutAdMob(Activity activity, LinearLayout parent) {
        try {
            // The slot stays hidden for pro users, when online settings are unavailable, or when
            // no ready ad is held.
            boolean hideAd = Globals.IsPro;
            if (Globals.getSettingsOnline(activity) == null) {
                hideAd = true;
            }

            if (Globals.AdMobNativeAd == null || !Globals.AdMobNativeAdIsReady) {
                hideAd = true;
            }

            if (hideAd) return false;

            // The target container is found by id two view levels above the given parent, so the
            // parent must sit inside a layout containing R.id.native_ad.
            LinearLayout llAdContainer = (LinearLayout) ((View) parent.getParent().getParent()).findViewById(R.id.native_ad);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (Globals.AdMobNativeAdIsReady) {
                if (Globals.AdMobNativeAd != null) {
                    boolean hasImage = Globals.AdMobNativeAd.getImages() != null && Globals.AdMobNativeAd.getImages().size() > 0;
                    // Ads without images are skipped and left marked ready; false keeps the slot
                    // hidden.
                    if (hasImage) {
                        // The flag is cleared before binding, so this ad is not offered again even
                        // if a later step throws.
                        Globals.AdMobNativeAdIsReady = false;

                        // Inflated without a parent; it is attached to the container further down.
                        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_one_admob_ad, null);

                        LinearLayout llAll = (LinearLayout) adView.findViewById(R.id.llAll);
                        TextView tvTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
                        TextView tvSubTitle = (TextView) adView.findViewById(R.id.nativeAdSubTitle);
                        TextView tvCallToAction = (TextView) adView.findViewById(R.id.callToActionText);
                        MediaView mediaView = (MediaView) adView.findViewById(R.id.nativeAdMediaView);
                        ImageView callToActionImage = (ImageView) adView.findViewById(R.id.nativeAdImageView);

                        // Set the text views.
                        tvTitle.setText(Globals.AdMobNativeAd.getHeadline());
                        // The subtitle falls back to the headline when the body is null or empty.
                        if (Globals.AdMobNativeAd.getBody() != null && !Globals.AdMobNativeAd.getBody().equals("")) {
                            tvSubTitle.setText(Globals.AdMobNativeAd.getBody());
                        } else {
                            tvSubTitle.setText(Globals.AdMobNativeAd.getHeadline());
                        }
                        // The call-to-action text is shown upper-cased.
                        tvCallToAction.setText(Globals.AdMobNativeAd.getCallToAction().toUpperCase());

                        // Set the buttons, images, etc. into the view.
                        adView.setHeadlineView(tvTitle);
                        adView.setBodyView(tvSubTitle);
                        adView.setCallToActionView(tvCallToAction);
                        // The whole llAll layout is registered as the store view.
                        adView.setStoreView(llAll);

                        // Media is shown through the MediaView, and the plain image view is
                        // hidden.
                        mediaView.setVisibility(View.VISIBLE);
                        callToActionImage.setVisibility(View.GONE);
                        adView.setMediaView(mediaView);

                        // Called after all asset views are registered on the NativeAdView, so the
                        // ad is bound to them.
                        adView.setNativeAd(Globals.AdMobNativeAd);

                        llAdContainer.addView(adView);
                    } else {
                        return false;
                    }
                }
            }

            // Reached only with the ad view added to the container.
            if(llAdContainer != null) {
                llAdContainer.setVisibility(View.VISIBLE);
                return true;
            }
        } catch (Exception e) {
            // Exceptions are logged, and the method returns false.
            Globals.log(e);
        }

        return false;
    }
}
