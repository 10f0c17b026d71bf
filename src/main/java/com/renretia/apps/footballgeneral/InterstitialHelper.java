/*
 * Loads and shows AdMob interstitials, gated by a next-show time kept in the cache file nas.
 * setupInterstitials loads an ad on the UI thread into Globals.InterstitialAdMob. callFullScreenAd
 * later shows it when online settings allow and the stored time has passed. Showing writes a new
 * time 15 minutes ahead and mutes the music stream; dismissal or a failed show unmutes and loads
 * the next ad. When no ad is shown, a rate-the-app prompt may appear instead.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialHelper {
    static void setupInterstitials(final Activity activity){
        try {
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    try{
                        loadAdMobReady(activity);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The loaded ad is kept only in Globals.InterstitialAdMob. A failed load clears it and its
     * callback, so callFullScreenAd sees null and shows nothing. Exceptions here are dropped
     * without logging.
     */
    private static void loadAdMobReady(final Activity activity){
        try{
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            InterstitialAd.load(activity,Globals.AdMobInterstitialID, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Globals.log("InterstitialAM loaded");
                            Globals.InterstitialAdMob = interstitialAd;
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            try{
                                if (Globals.InterstitialAdMob != null)
                                    Globals.InterstitialAdMob.setFullScreenContentCallback(null);
                                Globals.InterstitialAdMob = null;
                                Globals.log("InterstitialAM not loaded");
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception ex) {
        }
    }

    public static void callFullScreenAd(final Activity activity){
        try {
            // Does nothing unless online settings exist and enable interstitials on tab shift.
            if (Globals.getSettingsOnline(activity)==null
                    || !Globals.getSettingsOnline(activity).showInterstitialAdOnTabShift() )
                return;

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // On the first call no ad is shown; the gate is only set 900,000 ms (15
                        // min) ahead, stored through Globals.encrypt.
                        if (!Downloader.fileExists(activity, "nas")){
                            String nextAdShowTime = String.valueOf(System.currentTimeMillis() + 900000);
                            nextAdShowTime = Globals.encrypt(nextAdShowTime);
                            FileUtilities.writeToCacheFile(activity, "nas", nextAdShowTime);
                        } else {
                            // Zero means no restriction. It stays zero when the file is empty or
                            // when decrypting or parsing fails, because the value is only assigned
                            // after a successful parse.
                            long nextAdShowTimeMillis = 0;
                            try{
                                String nextAdShowTime = FileUtilities.readFromCacheFile(activity, "nas");
                                if (!nextAdShowTime.equals("")){
                                    nextAdShowTime = Globals.decrypt(nextAdShowTime);
                                    nextAdShowTimeMillis = Long.valueOf(nextAdShowTime);
                                    // Stored times more than 1,000,000 ms ahead, more than 24 h
                                    // behind, or negative are reset to 0. For example, at now =
                                    // 10,000,000 a stored 12,000,000 resets to 0, while 10,500,000
                                    // is kept.
                                    if (nextAdShowTimeMillis <= System.currentTimeMillis() + 1000000){
                                        if (nextAdShowTimeMillis < System.currentTimeMillis() - 24*60*60*1000 || nextAdShowTimeMillis < 0)
                                            nextAdShowTimeMillis = 0;
                                    } else {
                                        nextAdShowTimeMillis = 0;
                                    }
                                }
                            } catch (Exception e) {
                                Globals.log(e);
                            }

                            // Shows an ad only when one is loaded and the gate has passed. The new
                            // time is written first, so the next 15-minute window starts from this
                            // showing.
                            if (Globals.InterstitialAdMob != null && System.currentTimeMillis() > nextAdShowTimeMillis) {
                                String nextAdShowTime = String.valueOf(System.currentTimeMillis() + 900000);
                                nextAdShowTime = Globals.encrypt(nextAdShowTime);
                                FileUtilities.writeToCacheFile(activity, "nas", nextAdShowTime);

                                // Music is muted while the ad is up and unmuted when it is
                                // dismissed or fails to show.
                                muteSound(activity);

                                // Both end paths unmute and reload, so the music stream is also
                                // unmuted after a failed show.
                                Globals.InterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        try {
                                            unmuteSound(activity);
                                            loadAdMobReady(activity);
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // An ad that can't show (e.g. expired) is replaced as a
                                        // dismissed one is.
                                        onAdDismissedFullScreenContent();
                                    }
                                });

                                Globals.InterstitialAdMob.show(activity);
                            } else {
                                // If no ad is shown, the rate prompt appears when the gate is less
                                // than 300,000 ms (5 min) away. At now = 10,000,000, a gate of
                                // 10,200,000 prompts, 10,500,000 does not, and a gate of 0 does.
                                if (nextAdShowTimeMillis < System.currentTimeMillis() + 300000)
                                    GUIContentHelper.showRateTheApp(activity);
                            }
                        }

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Changes only STREAM_MUSIC and skips a null AudioManager. muteSound below is the matching
     * call before an ad shows.
     */
    private static void unmuteSound(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static void muteSound(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
